/*
 * Shows the signed-in user's message list, fetched from the server a page at a time, and lets the
 * user reply to a message with text or with a held-down voice recording, or clear every message.
 * loadData requests a slice by offset and limit, paseData turns the JSON array into MessageBean
 * objects, and the result either replaces or extends arrayList before it is handed to
 * MessageAdapter. Tapping reply on a row fills the static userReply. sendReply and
 * uploadAudioRecord then post that reply, and on success they send message 1 to handler, which
 * resets the input bar and reloads the list. State shared across callbacks includes arrayList,
 * page, flag and the static input-bar widgets.
 */
package com.ixvizo.pfys.ui.personal;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.MessageAdapter;
import com.ixvizo.pfys.adapter.MessageAdapter.Reply_ivClickListener;
import com.ixvizo.pfys.bean.MessageBean;
import com.ixvizo.pfys.bean.MsgActBean;
import com.ixvizo.pfys.bean.MsgContentBean;
import com.ixvizo.pfys.bean.MsgReplyBean;
import com.ixvizo.pfys.bean.ShareBean;
import com.ixvizo.pfys.bean.UserReplyBean;
import com.ixvizo.pfys.face.FaceRelativeLayout;
import com.ixvizo.pfys.request.MultiPartRequest;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.utils.AudioRecordManager;
import com.ixvizo.pfys.utils.DeviceManager;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.XListView;
import com.ixvizo.pfys.wight.ui.XListView.IXListViewListener;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyMsgActivity extends BaseActivity implements OnClickListener{
	/**
	 * Stays null until the first offset-0 load succeeds or the list is cleared; its size doubles
	 * as the offset for the next load-more request.
	 */
	private ArrayList<MessageBean> arrayList = null;

	private MessageAdapter adapter;
	/**
	 * Count of pages the user has asked for: load-more raises it, and a failed load-more lowers it
	 * again. loadData compares arrayList.size() with page * limit to decide whether more can be
	 * pulled, e.g. page 2, limit 10 and 20 items keeps load-more on, while 15 items turns it off.
	 */
	int page = 1;
	private int limit = 10;
	/**
	 * Used only to stop the pull indicators one second after a refresh or load-more starts,
	 * whether or not the response has arrived.
	 */
	private Handler myhandler = new Handler();//handler对象

	/**消息列表*/
	private XListView circle_list;
	private ShareBean shareBean;
	private LinearLayout title_back_layout;//返回按钮
	private LinearLayout title_more_layout;//清空消息按钮
	
	// 聊天输入框布局
	public static FaceRelativeLayout mFaceRelativeLayout;
	private String 	post_id;//帖子ID
	private String 	post_uid;//帖子发布者的ID
	/**
	 * Filled by myReply_ivClickListener when a reply icon is tapped, then read by sendReply and
	 * uploadAudioRecord for the ids they post.
	 */
	public static UserReplyBean userReply;//回复人资料
	
	private EditText et_sendmessage;
	private TextView send_tv;
	/** 表情 */
	private ImageButton face_ib;
	/** 声音 */
	private ImageButton voice_ib;
	public static GridView reply_gvimg;
	/** 选择照片布局 */
	public static LinearLayout ll_choose_pic;
	private ImageButton more_ib;//图库
	private TextView voice_tv;
	private View rcChat_popup;
	
	/**
	 * Wall-clock milliseconds at press and release; their difference decides whether a recording
	 * is long enough to keep.
	 */
	private long startVoiceT,endVoiceT;
	private String voiceName;
	private ImageView volume;
	
	/**
	 * Recording state for voice_tv: 1 means idle and ready, 2 means recording, 3 means released
	 * and waiting for the recorder to stop. A press only starts a recording in state 1, and a
	 * release or cancel only acts in state 2.
	 */
	private int flag = 1;
	/**
	 * Count of whole seconds recorded, raised by the timer task once per second and sent to the
	 * server as "sec".
	 */
	private int audioseconds;
	
	/**
	 * Runs on the main thread and handles only what == 1, which is sent after a text reply or
	 * voice upload succeeds. It closes the keyboard and the panels, clears the draft, and reloads
	 * from offset 0.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				DeviceManager.hideSoftInputMode(mContext, et_sendmessage);//隐藏软键盘
				et_sendmessage.setText("");
				et_sendmessage.setHint("");
				//隐藏表情布局
				FaceRelativeLayout.view.setVisibility( View.GONE);
				mFaceRelativeLayout.setVisibility(View.GONE);
				ll_choose_pic.setVisibility(View.GONE);
				page = 1;
				// Reloads at least one page but otherwise as many items as are already shown, so
				// the user keeps their place: with 25 loaded it calls loadData(0, 25), and with 7
				// it calls loadData(0, 10).
				if (arrayList.size() <= limit) {
					loadData(0, limit);
				} else {
					loadData(0, arrayList.size());
				}
				break;
			default:
				break;
			}
		}
	};
	//录音状态及音频路径
	private boolean mIsRecording = false;
	/**
	 * Folder for recordings on external storage; it is created on the first press if it does not
	 * exist.
	 */
	private String localpath = Utils.getSDCardPath() + "/AudioRecord/";
	private TimerTask mTimerTask = null;
	private Timer mTimer = null;
	/**
	 * 回复的时候。
	 */
	Reply_ivClickListener myReply_ivClickListener = new MessageAdapter.Reply_ivClickListener() {

		@Override
		public void MyonClick(int position, View v) {
			if(PreferenceUtil.getInstance(mContext).getLogin()){
				voice_ib.setBackgroundResource(R.drawable.voice_icon);
				voice_tv.setVisibility(View.GONE);
				et_sendmessage.setVisibility(View.VISIBLE);
				/**显示表情*/
				face_ib.setBackgroundResource(R.drawable.reply_style_face);
				mFaceRelativeLayout.setVisibility(View.VISIBLE);
				FaceRelativeLayout.view.setVisibility(View.GONE);
				et_sendmessage.requestFocus();
				/**显示键盘*/
				DeviceManager.showSoftInputMode(mContext, et_sendmessage);
				/** 清空上次输入内容 */
				et_sendmessage.setText("");
				// Maps the row's content onto the reply: post id and post owner, to_uid from the
				// author's account_id, first_reply_id carried over, and to_reply_id set to this
				// message's own id.
				userReply =new  UserReplyBean(arrayList.get(position).getContent().getPost_id(),arrayList.get(position).getContent().getPost_uid());
				et_sendmessage.setHint("回复"+arrayList.get(position).getContent().getName());
				userReply.setTo_uid(arrayList.get(position).getContent().getAccount_id());
				userReply.setFirst_reply_id(arrayList.get(position).getContent().getFirst_reply_id());
				userReply.setTo_reply_id(arrayList.get(position).getContent().getId());
				userReply.setPosition(position);
			}else{
				mContext.startActivity(new Intent(mContext, VerificationCodeLoginActivity.class));
			}
			
		}
	};
	
	
	/**
	 * findView must run before loadData, because the load callbacks use circle_list and the
	 * listener it installs.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_msg);
		findView();
		loadData(0, limit);
	}

	/**
	 * Looks up the views and attaches their listeners. mFaceRelativeLayout is found first because
	 * the input-bar widgets are taken from its fields.
	 */
	private void findView() {
	
		title_back_layout = (LinearLayout) findViewById(R.id.title_back_layout);
		title_back_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_more_layout = (LinearLayout) findViewById(R.id.title_more_layout);
		title_more_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//清除系统通知
				title_more_layout.setEnabled(false);
				clearSysNotes();
			}
		});
		circle_list = (XListView)findViewById(R.id.circle_list);
		circle_list.setPullLoadEnable(true);
		circle_list.setPullRefreshEnable(true);
		circle_list.setXListViewListener(new IXListViewListener() {

			@Override
			public void onRefresh() {

				// Pull-to-refresh re-fetches only the first page and resets the page count to
				// match.
				loadData(0, limit);
				page = 1;
				myhandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						circle_list.stopRefresh();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {

				// Before any list has loaded there is no offset to continue from, so the spinner
				// is just stopped.
				if (arrayList == null) {
					circle_list.stopLoadMore();
					return;
				}
				// Uses the count already loaded as the offset, so with 10 items shown the request
				// asks for items 10 to 19.
				loadData(arrayList.size(), limit);
				page++;
				myhandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						circle_list.stopLoadMore();
					}
				}, 1000);
			}
		});
		//列表滑动监听
		circle_list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Once scrolling comes to rest, the reply panel, photo picker and keyboard are
				// closed and any draft or hint is discarded.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
					//如果键盘显示，隐藏
					mFaceRelativeLayout.setVisibility(View.GONE);
					ll_choose_pic.setVisibility(View.GONE);
					face_ib.setBackgroundResource(R.drawable.reply_style_face);
					DeviceManager.hideSoftInputMode(MyMsgActivity.this,
							et_sendmessage);//隐藏软键盘
					et_sendmessage.setText("");
					et_sendmessage.setHint("");
					
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// The input bar's child widgets come from public fields of FaceRelativeLayout rather than
		// from findViewById.
		mFaceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		mFaceRelativeLayout.setVisibility(View.GONE);
		reply_gvimg=mFaceRelativeLayout.reply_gvimg;
		reply_gvimg.setVisibility(View.GONE);
		ll_choose_pic = mFaceRelativeLayout.ll_choose_pic;
		ll_choose_pic.setVisibility(View.GONE);
		send_tv = mFaceRelativeLayout.send_tv;
		send_tv.setOnClickListener(this);
		et_sendmessage = mFaceRelativeLayout.et_sendmessage;
		// A touch on the text field closes the photo picker and, if the emoji panel is open, swaps
		// it for the soft keyboard. Returning false lets the EditText still handle the touch
		// itself.
		et_sendmessage.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					//选择照片布局隐藏
					ll_choose_pic.setVisibility(View.GONE);
					face_ib.setBackgroundResource(R.drawable.reply_style_face);
					if (mFaceRelativeLayout.view.getVisibility()==View.VISIBLE) {
						mFaceRelativeLayout.view.setVisibility(View.GONE);
						DeviceManager.showSoftInputMode(MyMsgActivity.this,	et_sendmessage);
					}
				}
				return false;
			}
		});
		face_ib = mFaceRelativeLayout.face_ib;
		face_ib.setOnClickListener(this);
		more_ib= mFaceRelativeLayout.more_ib;
		more_ib.setVisibility(View.GONE);
		voice_ib = mFaceRelativeLayout.voice_ib;
		voice_ib.setOnClickListener(this);
		
		voice_tv = mFaceRelativeLayout.voice_tv;
		
		// Press-and-hold recording. Returning true consumes the ACTION_DOWN, so this view keeps
		// receiving the ACTION_UP or ACTION_CANCEL that finishes the gesture.
		voice_tv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
						// 按下录音
					if (flag==1) {
						// 记录开始录音时间
						startVoiceT = System.currentTimeMillis();
						voice_tv.setText(getResources().getString(R.string.voice_text_pressed));
						voice_tv.setBackgroundResource(R.drawable.voice_bg_pressed);
						// 语音文件名称，以开始录音时间命名。
						voiceName = startVoiceT + ".amr";
						File file=new File(localpath);
						/**判断保存路径是否存在*/
						if (!file.exists()) {
							file.mkdirs();
						} 
						audioseconds=0;
						
						// 录音计时，满60秒自动结束并上传
						mTimerTask = new TimerTask() {
							public void run() {
								audioseconds++;
								if (audioseconds == 60) {
									handler.post(new Runnable() {
										public void run() {
											Utils.showToast(mContext, "录音结束");
											mTimer.cancel();
											mTimerTask.cancel();
											endVoiceT = System.currentTimeMillis();
											voice_tv.setText(getResources().getString(R.string.voice_text_nomal));
											voice_tv.setBackgroundResource(R.drawable.voice_bg_nomal);
											AudioRecordManager.getIntance(mContext).stop();
											flag=1;
											mIsRecording=false;
											uploadAudioRecord(localpath+voiceName,audioseconds+"");
											
										}
									});
								}
								// Also cancels from the timer thread itself, so no further ticks
								// run while the posted stop is still waiting in the queue.
								if (audioseconds == 60) {
									mTimer.cancel();
									mTimerTask.cancel();
								}
							};
						};
						mIsRecording = true;
						// The timer runs as a daemon thread, so it does not keep the process alive
						// by itself.
						mTimer = new Timer(true);
						mTimer.schedule(mTimerTask, 1000, 1000); 
						AudioRecordManager.getIntance(mContext).start(voiceName, localpath,volume);
						flag=2;	
						
					}			
					
				}else if (event.getAction() == MotionEvent.ACTION_UP) {
								//松开发送录音
							if (flag==2) {
								if (mIsRecording) {
									mTimer.cancel();
									mTimerTask.cancel();
									endVoiceT = System.currentTimeMillis();
									voice_tv.setText(getResources().getString(R.string.voice_text_nomal));
									voice_tv.setBackgroundResource(R.drawable.voice_bg_nomal);
									flag=3;
									// Integer division truncates: a press held for 800 ms gives 0
									// and the file is thrown away, while one held for 3.4 s gives
									// 3.
									int time=(int) ((endVoiceT - startVoiceT) / 1000);
									if (time < 1) {
										// For a too-short recording, the recorder is stopped one
										// second later, then flag returns to 1 and the file is
										// deleted.
										handler.postDelayed(new Runnable() {
											public void run() {
												AudioRecordManager.getIntance(mContext).stop();
												flag=1;
												// 删除录音文件
												File file = new File(localpath + voiceName);
												if (file.exists()) {
													file.delete();
												}
											}
										}, 1000);
									} else {
										AudioRecordManager.getIntance(mContext).stop();
										flag=1;
										// The upload reports audioseconds, the number of timer
										// ticks, rather than the time computed above. Both are
										// whole seconds.
										uploadAudioRecord(localpath+voiceName,audioseconds+"");
										
									}	
									mIsRecording = false;									
								}
							}	
						
				}else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
						if (flag==2) {
							if (mIsRecording) {
								mTimer.cancel();
								mTimerTask.cancel();
								endVoiceT = System.currentTimeMillis();
								voice_tv.setText(getResources().getString(R.string.voice_text_nomal));
								voice_tv.setBackgroundResource(R.drawable.voice_bg_nomal);
								flag=3;	
								handler.postDelayed(new Runnable() {
									public void run() {
										AudioRecordManager.getIntance(mContext).stop();
										flag=1;
										// 删除录音文件
										File file = new File(localpath + voiceName);
										if (file.exists()) {
											file.delete();
										}
									}
								}, 1000);
								mIsRecording = false;	
							}
						}	
						
					}			
				return true;
			}
		});
		
		volume = (ImageView) findViewById(R.id.volume);
		rcChat_popup = findViewById(R.id.rcChat_popup);
	}

	
	
	
	/**
	 * 上传录音
	 * @param filepath
	 * @param sec
	 */
	private void uploadAudioRecord(String filepath,String sec) {
		showProgress();
		if (NetWork.isConnect(getApplicationContext())) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("post_id", userReply.getPost_id());
			params.put("post_uid", userReply.getPost_uid());
			params.put("to_reply_id", userReply.getTo_reply_id()); 
			params.put("first_reply_id", userReply.getFirst_reply_id()); 
			params.put("to_uid", userReply.getTo_uid());
			params.put("is_record", "1");
			params.put("content","");
			params.put("file",filepath);
			params.put("sec",sec);
			File file=new File(filepath);
			MultiPartRequest mpr = new MultiPartRequest(
					"http://api.msgapp.example/post/reply", mContext,
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.cancel();
							Toast.makeText(getApplicationContext(),"上传失败！", 0).show();
						}
					}, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject json = new JSONObject(response.toString());
								// Code "1" means the upload was accepted. If the server reports a
								// positive integral, a points animation is shown, and message 1
								// then resets the input bar and reloads the list.
								if (json.optString("code").equals("1")) {
									json.optString("surl");
									json.optString("url");
									String integral = json.optString("integral");
									if (!StringUtils.isEmpty(integral)) {
										if (Integer.valueOf(integral)>0) {
											Utils.AnimDialog(mContext, integral, false);
										}
									}
									Utils.showToast(mContext, "上传成功！");
									handler.sendEmptyMessage(1);
								} else {
									Utils.showToast(mContext, "上传失败！");
								}
								progressDialog.cancel();
								} catch (JSONException e) {
									progressDialog.cancel();
										e.printStackTrace();
								}
						}
					}, "file", file, params);
			requestQueue.add(mpr);
		} else {
			Toast.makeText(mContext, "网络错误", 0).show();
			progressDialog.cancel();
		}
	}
	
	
	/**
	 * Requests deletion of all of the user's messages. On success the local list is emptied, a
	 * fresh adapter is attached, and load-more is turned off because nothing is left to page
	 * through.
	 */
	private void clearSysNotes(){
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				Request.Method.GET, this, "http://api.msgapp.example/message/del",
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response.optString("code").equals("1")) {
							Toast.makeText(MyMsgActivity.this, "清空成功", Toast.LENGTH_SHORT).show();
							// Either empties the existing list or creates one when nothing was
							// loaded yet, so the new adapter is always given a list.
							if (arrayList!=null) {
								arrayList.clear();
							}else{
								arrayList=new ArrayList<MessageBean>();
							}
							adapter = new MessageAdapter(MyMsgActivity.this,
									arrayList, myReply_ivClickListener,shareBean);
							circle_list.setAdapter(adapter);
							circle_list.setPullLoadEnable(false);
						}
						else {
							Toast.makeText(MyMsgActivity.this, response.optString("msg"), 0).show();
						} 
						title_more_layout.setEnabled(true);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						title_more_layout.setEnabled(true);
						Toast.makeText(MyMsgActivity.this, "清空失败", Toast.LENGTH_SHORT).show();
					}
				},false);
		requestQueue.add(jsonObjectRequest);
	}
	
	/**
	 * Converts each element of the server array into a MessageBean. The "type" field selects which
	 * extra fields are read: 2 is a reply, possibly with a nested reply; 3, 4 and 7 carry obj_id;
	 * 5 carries an act object; 6 carries a url. An element whose JSON fails to parse is left out,
	 * and the rest are returned in server order.
	 */
	private ArrayList<MessageBean> paseData(JSONArray jsonArrayPost) { 
		
		ArrayList<MessageBean> arraydata = new ArrayList<MessageBean>();
		for (int j = 0; j < jsonArrayPost.length(); j++) { 
			try {
				JSONObject obj = jsonArrayPost.optJSONObject(j); 
				MessageBean msgbean = new MessageBean();
				MsgContentBean contentBean = new MsgContentBean();
				MsgReplyBean replyBean = new MsgReplyBean();
				MsgActBean actBean = new MsgActBean();
				msgbean.setType(obj.optString("type"));
				msgbean.setCdate(obj.optString("cdate"));
				msgbean.setIs_read(obj.optString("is_read"));
				// "content" arrives as a JSON-encoded string, so it is read as text and parsed
				// again; a missing or malformed value throws JSONException and that element is
				// skipped.
				JSONObject  contentobj=new JSONObject(obj.optString("content"));
				contentBean.setName(contentobj.optString("name"));
				contentBean.setAvatar(contentobj.optString("avatar"));
				contentBean.setAccount_type(contentobj.optString("account_type"));
				contentBean.setContent(contentobj.optString("content"));
				contentBean.setIs_record(contentobj.optString("is_record"));
				contentBean.setRecord_sec(contentobj.optString("record_sec"));
				switch (Integer.valueOf(obj.optString("type"))) {
				//回复
				case 2:
					contentBean.setId(contentobj.optString("id"));
					contentBean.setAccount_id(contentobj.optString("account_id"));
					contentBean.setFirst_reply_id(contentobj.optString("first_reply_id"));
					contentBean.setTo_uid(contentobj.optString("to_uid"));
					contentBean.setPost_id(contentobj.optString("post_id"));
					contentBean.setPost_uid(contentobj.optString("post_uid"));
					contentBean.setTitle(contentobj.optString("title"));
					contentBean.setContentcdate(contentobj.optString("cdate"));
					contentBean.setContentmemo(contentobj.optString("memo"));
					String reply=contentobj.optString("reply");
					// The nested reply is parsed only when present; otherwise the bean keeps an
					// empty MsgReplyBean.
					if (!StringUtils.isEmpty(reply)) {
						JSONObject replyobj=new JSONObject(reply);
						replyBean.setAccount_id(replyobj.optString("account_id"));
						replyBean.setContent(replyobj.optString("content"));
						replyBean.setMemo(replyobj.optString("memo"));
						replyBean.setIs_record(replyobj.optString("is_record"));
						replyBean.setRecord_sec(replyobj.optString("record_sec"));
					}
					break;
				case 3:case 4:
						contentBean.setObj_id(contentobj.optString("obj_id"));
									break;
				case 5:
						JSONObject  actobj  = new JSONObject (contentobj.optString("act"));
						actBean.setId(actobj.optString("id"));
						actBean.setTitle(actobj.optString("title"));
						actBean.setType(actobj.optString("type"));
						actBean.setStart(actobj.optString("start"));
						actBean.setEnd(actobj.optString("end"));
						actBean.setGoods_id(actobj.optString("goods_id"));
						// For type 5 the url is read from the content object but stored on the act
						// bean.
						actBean.setUrl(contentobj.optString("url"));
									  break;
				case 6:
						contentBean.setUrl(contentobj.optString("url"));
									  break;
				case 7:
						contentBean.setObj_id(contentobj.optString("obj_id"));
									  break;
				default:
									  break;
				}
				
				// Act and reply beans are attached for every type, empty when the type did not
				// fill them, so the adapter can read them without null checks here.
				contentBean.setAct(actBean);
				contentBean.setReply(replyBean);
				msgbean.setContent(contentBean);
				arraydata.add(msgbean); 
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return arraydata;
	}
	
	
	
	/**
	 * Fetches limit items starting at offset. An offset of 0 replaces the list and refreshes
	 * shareBean from the "page" object; any other offset appends to the list. Afterwards load-more
	 * is turned on only if the loaded count reaches page * limit, and the adapter is created or
	 * updated.
	 */
	private void loadData(final int offset, final int limit) {

		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				Request.Method.GET, this,
				"http://api.msgapp.example/message/get_msg_list/"+limit+"/"+offset,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response.optString("code").equals("1")) {
							if (offset == 0) {
								JSONArray jsonArrayPost;
								try {
									JSONObject page=new JSONObject(response.optString("page"));
									page.optString("title");
									shareBean=new ShareBean();
									shareBean.setInvite_url(page.optString("invite_url"));
									shareBean.setShare_url(page.optString("share_url"));
									shareBean.setShare_title(page.optString("share_title"));
									shareBean.setShare_txt(page.optString("share_txt"));
									shareBean.setShare_icon(page.optString("share_icon"));
									// The list is replaced before parsing, so if "message" fails
									// to parse, the screen shows an empty list rather than the old
									// one.
									arrayList = new ArrayList<MessageBean>();
									jsonArrayPost = new JSONArray(response.optString("message"));
								arrayList = paseData(jsonArrayPost);
								} catch (JSONException e1) {
									e1.printStackTrace();
								}
							}else{
								ArrayList<MessageBean> moreList = new ArrayList<MessageBean>();
								try {
									JSONArray jsonArrayPost = new JSONArray(response.optString("message"));
									moreList = paseData(jsonArrayPost);
								} catch (JSONException e) {
									e.printStackTrace();
								}
								// A load-more that brings back nothing leaves arrayList unchanged;
								// the check below then turns load-more off and shows the "no more
								// data" toast.
								if (moreList != null && moreList.size() > 0) {
									arrayList.addAll(moreList);
								}
							} 
							if (arrayList != null) {
								// Here limit is the parameter, not the field. After a reload that
								// used limit 25, page is 1, so 25 items keep load-more on and 24
								// turn it off.
								if (arrayList.size() >= (page * limit)) {
									circle_list.setPullLoadEnable(true);
									} else {
										if (offset != 0) {
											Toast.makeText(MyMsgActivity.this,
												"已无更多数据！", Toast.LENGTH_SHORT).show();
										}
										circle_list.setPullLoadEnable(false);
									}

									// The adapter is built once, with the shareBean current at
									// that moment; later loads only swap in the list and notify
									// the adapter.
									if (adapter == null) {
										adapter = new MessageAdapter(
												MyMsgActivity.this, arrayList,
												myReply_ivClickListener,shareBean);
										circle_list.setAdapter(adapter);
									} else {
										adapter.setData(arrayList);
										adapter.notifyDataSetChanged();
									}
								} else {
									circle_list.setPullLoadEnable(false);
									}
							} else {
								// Code "0" means the server has no messages. The empty-state view
								// is shown only for a first-page load.
								if (response.optString("code").equals("0")) {// no data
									if(offset == 0){
										setEmptyContent("我的消息",	"没有找到相应内容" , true);
									}
								} else if (response.optString("code").equals("-1")) {
									// A failed load-more takes back the page increment made in
									// onLoadMore, so the page * limit check stays in line with the
									// items actually loaded.
									if (offset != 0) {
										page--;
									}
									if (arrayList != null && arrayList.size() > 0) {
										Utils.showToast(mContext, R.string.service_error);
									} else {
										setErrorContent("我的消息", getString(R.string.service_error), true);
									}
								}
							}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (offset != 0) {
							page--;
						}
						// When items are already on screen, only a toast is shown and the list
						// stays; otherwise the full error view replaces it.
						if (arrayList != null && arrayList.size() > 0) {
							Utils.showToast(mContext, R.string.network_error);
						} else {
							setErrorContent("我的消息", null, true);
						}
					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}
	
	/**
	 * Handles the emoji, voice and send buttons of the input bar, whose listeners were attached in
	 * findView.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.face_ib:
			//录音图标处理
				voice_ib.setBackgroundResource(R.drawable.voice_icon);
				voice_tv.setVisibility(View.GONE);
				//设置输入框状态
				et_sendmessage.setVisibility(View.VISIBLE);
				//使输入框获取焦点
				et_sendmessage.requestFocus();
				//隐藏选择照片布局
				ll_choose_pic.setVisibility(View.GONE);
				//如果表情布局在展示，隐藏
				if (FaceRelativeLayout.view.getVisibility()==View.VISIBLE) {
					FaceRelativeLayout.view.setVisibility(View.GONE);
					face_ib.setBackgroundResource(R.drawable.reply_style_face);
				}else{
					DeviceManager.hideSoftInputMode(MyMsgActivity.this,	et_sendmessage);
					//如果表情布局在隐藏，展示
					FaceRelativeLayout.view.setVisibility( View.VISIBLE);
					face_ib.setBackgroundResource(R.drawable.reply_style_keyboard);
				}
			
			break;
		case R.id.voice_ib:
			face_ib.setBackgroundResource(R.drawable.reply_style_face);
			//选择照片布局隐藏
			ll_choose_pic.setVisibility(View.GONE);
			 //隐藏表情布局
			FaceRelativeLayout.view.setVisibility( View.GONE);
			// Toggles between the voice button panel and the text field. The keyboard is hidden
			// whenever voice mode is switched on.
			if (voice_tv.getVisibility()==View.VISIBLE) {
				//切换为语音图标
				voice_ib.setBackgroundResource(R.drawable.voice_icon);
				//隐藏语音面板
				voice_tv.setVisibility(View.GONE);
				//设置输入框状态
				et_sendmessage.setVisibility(View.VISIBLE);
			}else{
				//切换为键盘图标
				voice_ib.setBackgroundResource(R.drawable.reply_style_keyboard);
				//显示语音面板
				voice_tv.setVisibility(View.VISIBLE);
				//设置输入框状态
				et_sendmessage.setVisibility(View.GONE);
				//隐藏键盘
				DeviceManager.hideSoftInputMode(mContext, et_sendmessage);
			}
			
			break;
		case R.id.send_tv:
			// Disabled until the request finishes; sendReply enables it again on success, on error
			// and when offline.
			send_tv.setEnabled(false);
			DeviceManager.hideSoftInputMode(MyMsgActivity.this, et_sendmessage);//隐藏软键盘
			if (!TextUtils.isEmpty(et_sendmessage.getText().toString().trim())) {
				showProgress();
				// The text is copied into userReply, which the reply listener must have set up,
				// and its ids then go to sendReply.
				userReply.setContent(et_sendmessage.getText()+"");
				sendReply(userReply);
			} else{
				Toast.makeText(mContext, "输入内容不能为空", 0).show();
				send_tv.setEnabled(true);
			}
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Only one dialog reference is kept: each showProgress call replaces it, and the callbacks
	 * cancel whichever dialog was shown last.
	 */
	ProgressDialog progressDialog = null;
	private void showProgress() {
		progressDialog = ProgressDialog.show(mContext, "回帖", "正在提交数据...");
		progressDialog.setCancelable(false);
	}
	
	
	/**
	 * Posts a text reply with the ids stored in userReply. Code "1" shows any positive integral as
	 * an animation and sends message 1 to reset the input bar and reload the list. Any other code
	 * only re-enables the send button and closes the dialog, without a toast.
	 */
	private void sendReply(UserReplyBean userReply){
		if (NetWork.isConnect(getApplicationContext())) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("post_id", userReply.getPost_id());
			params.put("post_uid", userReply.getPost_uid());
			params.put("to_reply_id", userReply.getTo_reply_id()); 
			params.put("first_reply_id", userReply.getFirst_reply_id()); 
			params.put("to_uid", userReply.getTo_uid());
			params.put("is_record", userReply.getIs_record());
			params.put("content", userReply.getContent());
			PostJsonRequest jsonObjectRequest = new PostJsonRequest(
					Request.Method.POST, mContext,"http://api.msgapp.example/post/reply",params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response.optString("code").equals("1")) {
								// 保存回复自动加积分。
								// integral 增加的积分数，
								String integral = response.optString("integral");
								if (!StringUtils.isEmpty(integral)) {
									if (Integer.valueOf(integral)>0) {
										Utils.AnimDialog(mContext, integral, false);
									}
								}
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}
							send_tv.setEnabled(true);
							progressDialog.cancel();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.cancel();
							Toast.makeText(mContext, "回复失败.", 0).show();
							send_tv.setEnabled(true);
						}
					}, false);
			requestQueue.add(jsonObjectRequest);
		} else {
			send_tv.setEnabled(true);
			progressDialog.cancel();
			Toast.makeText(mContext, "网络错误", 0).show();
		}
	}
	
	
		
	/**
	 * Paired with onResume so that MobclickAgent records when this screen becomes visible and when
	 * it is left.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyMsgActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyMsgActivity");
		MobclickAgent.onResume(this); 
	}
	

}
