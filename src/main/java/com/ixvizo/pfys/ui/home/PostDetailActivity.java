/*
 * Shows one forum post and its replies, and lets a logged-in user answer it with text, emoji,
 * images or a voice clip. `loadData` fetches the post, page flags, an optional promotion (`act`),
 * optional recommendations (`rec`) and one page of replies, then calls `initData`. `initData` adds
 * one header (Q&A, diary or article layout, picked by `post_type`) and fills it. Sending runs
 * `send_tv` → `sendPic` chain → `sendReply`, or voice touch → `uploadAudioRecord`, and then
 * handler message 1 resets the composer and reloads. The static `userReply` holds the target of
 * the next reply, and `hasList` mirrors the pending images in `nomalhasList` for the grid.
 */
package com.ixvizo.pfys.ui.home;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.android.volley.Request.Method;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.ArticleListAdapter;
import com.ixvizo.pfys.adapter.DiaryListAdapter;
import com.ixvizo.pfys.adapter.PostDetailImagesAdapter;
import com.ixvizo.pfys.adapter.PostReplyAdapter;
import com.ixvizo.pfys.adapter.PostReplyAdapter.MyLinearListViewItemClickListener;
import com.ixvizo.pfys.adapter.PostReplyAdapter.MyReplypraiseClickListener;
import com.ixvizo.pfys.adapter.PostReplyAdapter.Reply_ivClickListener;
import com.ixvizo.pfys.adapter.ReplyImagesAdapter;
import com.ixvizo.pfys.bean.ActBean;
import com.ixvizo.pfys.bean.PhotoInfo;
import com.ixvizo.pfys.bean.PostBean;
import com.ixvizo.pfys.bean.PostReplyBean;
import com.ixvizo.pfys.bean.RecBean;
import com.ixvizo.pfys.bean.ShareBean;
import com.ixvizo.pfys.bean.UserReplyBean;
import com.ixvizo.pfys.face.FaceConversionUtil;
import com.ixvizo.pfys.face.FaceRelativeLayout;
import com.ixvizo.pfys.request.MultiPartRequest;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.ShareActivity;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.ui.bargain.SalesDetailAct;
import com.ixvizo.pfys.ui.circle.CategoryPostListActivity;
import com.ixvizo.pfys.ui.circle.SelectPhotoActivity;
import com.ixvizo.pfys.ui.circle.SendPostActivity;
import com.ixvizo.pfys.ui.circle.UpdateDiaryAct;
import com.ixvizo.pfys.ui.doctor.DoctorDetailActivity;
import com.ixvizo.pfys.ui.doctor.IxviZoDoctorDetailActivity;
import com.ixvizo.pfys.ui.personal.PersonalSpace;
import com.ixvizo.pfys.ui.personal.VerificationCodeLoginActivity;
import com.ixvizo.pfys.utils.AudioRecordManager;
import com.ixvizo.pfys.utils.DeviceManager;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.linearlistview.LinearListView;
import com.ixvizo.pfys.wight.ui.RoundImageView;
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

public class PostDetailActivity extends BaseActivity implements OnClickListener{

	/**
	 * Reply list with pull-to-refresh and load-more. The post header is added to it as a header
	 * view once the first response arrives.
	 */
	private XListView post_detail_list;
	/**
	 * Post id read from the "pid" intent extra, defaulting to 0. It is placed in the request path
	 * of every `loadData` call.
	 */
	private int id;
	private LinearLayout ll_author_post;
	private RoundImageView post_author_img;
	private TextView post_author_name;
	private ImageView is_doctor_iv;
	/**
	 * Bottom bar holding the follow and comment buttons. It is hidden while the reply composer is
	 * open, and shown again when the list stops scrolling or after a reply succeeds.
	 */
	public static LinearLayout footer_layout;
	/**
	 * Number of reply pages expected to be loaded. `onLoadMore` increments it before the response
	 * arrives, failures decrement it, and refresh resets it to 1.
	 */
	private int page=1;
	/**
	 * Page size, and the default count for a first-page load. Load-more stays enabled only while
	 * the reply count is at least `page*limit`.
	 */
	private int limit=5;
	private PostBean postBean;
	private String post_id;
	private String post_uid;
	private ArrayList<PostReplyBean> postReplyArrayList;
	private PostReplyAdapter adapter;
	private TextView post_time;
	private TextView shi_tiezi_title;
	private TextView post_content;
	private GridView post_gv_img;
	private TextView attention;
	private TextView comment;
	private FaceRelativeLayout mFaceRelativeLayout;
	private EditText et_sendmessage;
	private ImageButton face_ib;
	private ImageButton more_ib;
	private View rcChat_popup;
	private LinearLayout ll_choose_pic;
	private LinearLayout choose_pic_layout;
	private LinearLayout camera_pic_layout;
	private TextView post_type_tv;
	/**
	 * Guards header creation. `initData` runs after every successful response, so without this
	 * flag each reload would stack another header on the list.
	 */
	private boolean addheader=false;
	private ImageView post_praise;
	private TextView post_praise_num;
	/**
	 * Flags from the response's "page" object, rebuilt on every successful load. `is_follow` and
	 * `is_like` go through `optInt`, so they hold "0" when missing; `is_show_btn` keeps the raw
	 * string.
	 */
	private HashMap<String, String> pageinfo;
	private LinearLayout replay_title_ll;
	private int position;
	/**
	 * Index of the reply whose praise icon was tapped last. `setPraise` copies it into a final
	 * local so a later tap cannot redirect a pending response.
	 */
	private int replyposition;
	private ReplyImagesAdapter replyAdapter;
	private ImageButton voice_ib;
	private TextView voice_tv;
	private TextView update_tv;
	private TextView doctor_tv;
	private TextView hospital_tv;
	private TextView category_tv;
	
	private TextView schema_tv;
	/**
	 * Voice-button state. 1 means idle and ready for ACTION_DOWN, 2 means recording, and 3 means
	 * released and waiting for the delayed stop. A new recording can start only from 1.
	 */
	private int flag=1;
	/** 开始语音时间  **/
	private long startVoiceT;  
	/** 结束语音时间 **/
	private long endVoiceT;
	private TextView article_title_tv;
	private TextView type_tv;
	private LinearListView article_list;
	private LinearListView diary_list;
	private TextView act_tv;
	/**
	 * Screen title set by `initData` for the post type. It stays empty until the first successful
	 * parse, so early error pages get an empty title.
	 */
	private String title="";
	private ShareBean shareBean;
	private TextView send_tv;
	/**
	 * Target of the next reply: the post, a top-level reply, or a nested comment. It is reset to
	 * the post on the comment button, after a successful reply, and on each first-page load. The
	 * reply tap listeners narrow it.
	 */
	public static UserReplyBean userReply;
	/**
	 * Recommendation entries parsed from "rec". It is only rebuilt when "rec" is present, and
	 * entries whose image list is empty are not added.
	 */
	private ArrayList<RecBean> recBeanArrayList;
	/** 录音所存放的本地路径  **/
	private String localpath=Utils.getSDCardPath()+"/AudioRecord/";
	/**  录音文件的名称  **/
	private String voiceName;
	private ImageView volume;
	
	/** 定时器的任务 **/
	private TimerTask mTimerTask = null;  
	/**  录音的秒数 **/
	private int audioseconds;
	/**  用于录音时，统计录音时间的定时器 **/
	private Timer mTimer=null;
	/**  一个标记来标识是否处于录音状态 **/
	private boolean mIsRecording = false;
	private ActBean actBean;
	private ShareBean actshareBean;
	TitleManager manager;
	
	/**
	 * Created on the main thread, so its messages and posted runnables run there. Background
	 * compression threads and timer ticks use it to touch views and image lists. Message 1
	 * finishes a successful reply; message 2 rebuilds the image grid with the delete listener.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// After a successful reply, the composer is reset, the target returns to the post,
				// and both image lists and the built image JSON are emptied so the next reply
				// starts clean.
				DeviceManager.hideSoftInputMode(mContext, et_sendmessage);
				userReply=new UserReplyBean(post_id, post_uid);
				Utils.showToast(getApplicationContext(), "回复成功");
				et_sendmessage.setText("");
				et_sendmessage.setHint("");
				FaceRelativeLayout.view.setVisibility(View.GONE);
				mFaceRelativeLayout.setVisibility(View.GONE);
				more_ib.setVisibility(View.GONE);
				ll_choose_pic.setVisibility(View.GONE);
				hasList.clear();
				imgsString="";
				nomalhasList.clear();
				replyAdapter=new ReplyImagesAdapter(mContext, reply_gvimg,hasList,null);
				reply_gvimg.setAdapter(replyAdapter);
				footer_layout.setVisibility(View.VISIBLE);
				page=1;
				// Reload from offset 0 so the new reply appears, keeping as many replies as are
				// now shown. For example, with 12 loaded it calls `loadData(0,12)`, and with 3
				// loaded it calls `loadData(0,5)`. `page` was just reset to 1, so 12 ≥ 1*5 keeps
				// load-more on.
				if (postReplyArrayList.size()<=limit) {
					loadData(0,limit);
				}else {
					loadData(0,postReplyArrayList.size());
				}
				break;
			case 2:
				// Unlike the reset in message 1, this adapter gets `mListener`, so each thumbnail
				// can be removed from the pending list.
				replyAdapter=new ReplyImagesAdapter(PostDetailActivity.this, reply_gvimg,hasList,mListener);
				reply_gvimg.setAdapter(replyAdapter);
				break;
			default:
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// `initView` must run first. It binds views and listeners that `loadData`'s callback and
		// `initData` use.
		setContentView(R.layout.activity_post_detail);
		initView();
		loadData(0,limit);
	}
	
	/**
	 * Fills the header from `postBean` and `pageinfo`, which must already be set by `loadData`.
	 * Post types "1", "2" and "3" each inflate their own header on first use. Any other type adds
	 * no header, and only the reply-title and follow steps at the end run.
	 */
	private void initData() {
		if ("1".equals(postBean.getPost_type())) {
			title="问答详情" ;
			initTitle(title);
			// The header is built only on the first successful load. Later calls reuse the bound
			// header fields and just refresh their text and images.
			if (!addheader) {
				addHeader();
			}
			addheader=true;
			post_author_name.setText(postBean.getName());
			ToolsManager.imageLoader(mContext).displayImage(postBean.getAvatar(), post_author_img, ToolsManager.getRoundImageViewOptions(mContext));
			post_time.setText(postBean.getCdate());
			SpannableString spannableTitle= FaceConversionUtil.getInstace().getExpressionString(mContext, postBean.getTitle());
			shi_tiezi_title.setText(spannableTitle);
			
			SpannableString spannableString = FaceConversionUtil.getInstace().getExpressionString(mContext, postBean.getContent());
			post_content.setText(spannableString);
			PostDetailImagesAdapter imagesAdapter=new PostDetailImagesAdapter(PostDetailActivity.this, post_gv_img, postBean.getMaplist());
			post_gv_img.setAdapter(imagesAdapter);
			initDoctorFlag();
			if (!StringUtils.isEmpty(postBean.getTag_title())) {
				post_type_tv.setText(postBean.getTag_title());
			}else {
				post_type_tv.setText("其它");
			}
			// In the Q&A layout, praise is offered only when the author's account type is 2 or 3.
			// Otherwise the icon stays hidden, and the count stays hidden from `addHeader`.
			if (postBean.getAccount_type()==2||postBean.getAccount_type()==3) {
				initPraise();
			}else {
				post_praise.setVisibility(View.GONE);
			}
		}else if("2".equals(postBean.getPost_type())) {
			title="日记详情";
			initTitle(title);
			if (!addheader) {
				addDiaryHeader();
			}
			addheader=true;
			
			// Only "1" shows the edit button. It opens the diary update screen, and a reload
			// follows on return.
			if ("1".equals(pageinfo.get("is_show_btn"))) {
				update_tv.setVisibility(View.VISIBLE);
			}else {
				update_tv.setVisibility(View.GONE);
			}
			post_author_name.setText(postBean.getName());
			ToolsManager.imageLoader(mContext).displayImage(postBean.getAvatar(), post_author_img, ToolsManager.getRoundImageViewOptions(mContext));
			// Each optional diary row is hidden when its field is empty. Otherwise its text view
			// is filled.
			if(StringUtils.isEmpty(postBean.getDoctor())){
				findViewById(R.id.doctor_ll).setVisibility(View.GONE);
			}else {
				doctor_tv.setText(postBean.getDoctor());
			}
			if(StringUtils.isEmpty(postBean.getHosp())){
				findViewById(R.id.hospital_ll).setVisibility(View.GONE);
			}else {
				hospital_tv.setText(postBean.getHosp());
			}
			if(StringUtils.isEmpty(postBean.getTag_title())){
				findViewById(R.id.category_ll).setVisibility(View.GONE);
			}else {
				category_tv.setText(postBean.getTag_title());
			}
			
			if(StringUtils.isEmpty(postBean.getSchema())){
				findViewById(R.id.schema_ll).setVisibility(View.GONE);
			}else {
				schema_tv.setText(postBean.getSchema());
			}
			
			if(StringUtils.isEmpty(postBean.getAct_title())){
				findViewById(R.id.act_ll).setVisibility(View.GONE);
			}else {
				act_tv.setText(postBean.getAct_title());
				// The tap handler is attached only when the response carried an "act" object. When
				// a later response omits it, the previous `actBean` is kept.
				if (actBean!=null) {
					act_tv.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String type=actBean.getType();
							// Act types "2", "3" and "4" open a web page after a login check. Type
							// "4" uses the invite URL and passes the share data along. Any other
							// type opens the goods detail screen by `goods_id`.
							if (type.equals("2")||type.equals("3")||type.equals("4")) {
								
								if (Utils.isLogin(mContext,null)) {
									Intent intent=new Intent(mContext,WebViewActivity.class);
									intent.putExtra("type", type);
									intent.putExtra("title", actBean.getTitle());
									if (type.equals("4")) {
										intent.putExtra("url", actshareBean.getInvite_url());
										intent.putExtra("bean", actshareBean);
									}else {
										intent.putExtra("url", actBean.getUrl());
									}
									startActivity(intent);
								}
							}else {
								Intent intent=new Intent(mContext,SalesDetailAct.class);
								intent.putExtra("goods_id", actBean.getGoods_id());
								startActivity(intent);
							}
							
							
						}
					});
				}
				
			}
			DiaryListAdapter diaryAdapter=new DiaryListAdapter(mContext, recBeanArrayList);
			diary_list.setAdapter(diaryAdapter);
			initDoctorFlag();
			initPraise();
			// A one-time guide popup for the diary's own author. Once the "DIARY" preference holds
			// a value, it is skipped on later loads.
			String diaryflag=PreferenceUtil.getInstance(mContext).preference.getString("DIARY", "");
			if (StringUtils.isEmpty(diaryflag)&&PreferenceUtil.getInstance(mContext).getUid().equals(postBean.getAccount_id())) {
				showWindowByUser();
				PreferenceUtil.getInstance(mContext).preference.edit().putString("DIARY", "DIARY").commit();
			}
			
		}else if ("3".equals(postBean.getPost_type())) {
			title="文章详情";
			initTitle(title);
			if (!addheader) {
				addArticleHeader();
			}
			addheader=true;
			article_title_tv.setText(postBean.getTitle());
			post_author_name.setText(postBean.getName());
			ToolsManager.imageLoader(mContext).displayImage(postBean.getAvatar(), post_author_img, ToolsManager.getRoundImageViewOptions(mContext));
			post_time.setText(postBean.getCdate());
			category_tv.setText(postBean.getTag_title());
			type_tv.setText("文章");
			ArticleListAdapter apAdapter=new ArticleListAdapter(mContext, recBeanArrayList);
			article_list.setAdapter(apAdapter);
			initDoctorFlag();
			initPraise();
		}
		// The reply section title is only ever made visible here, once at least one reply is
		// loaded.
		if (postReplyArrayList!=null&&postReplyArrayList.size()>0) {
			replay_title_ll.setVisibility(View.VISIBLE);
		}
		// Also re-enables the follow button, which starts disabled in `initView`.
		setAttentionStatus();
	}

	/**
	 * Shows the praise icon and count. When `is_like` is "1", the icon is shown pressed and
	 * disabled so the post cannot be liked twice. Otherwise it is enabled and routed to
	 * `onClick`'s `post_praise` case. `pageinfo` must hold "is_like", which `loadData` always
	 * puts.
	 */
	private void initPraise() {
		post_praise.setVisibility(View.VISIBLE);
		post_praise_num.setVisibility(View.VISIBLE);
		post_praise_num.setText(postBean.getBe_like_count());
		if (pageinfo.get("is_like").equals("1")) {
			post_praise.setEnabled(false);
			post_praise.setBackgroundResource(R.drawable.praise_big_pressed);
		}else {
			post_praise.setEnabled(true);
			post_praise.setOnClickListener(this);
			post_praise.setBackgroundResource(R.drawable.praise_big_nomal);
		}
	}

	/**
	 * Author badge: type 1 hides it, 2 shows the doctor badge, and 3 shows the official badge. Any
	 * other value leaves the badge as it was.
	 */
	private void initDoctorFlag() {
		int account_type=postBean.getAccount_type();
		if (account_type==1) {
			is_doctor_iv.setVisibility(View.GONE);
			is_doctor_iv.setBackgroundResource(0);
		}else if (account_type==2) {
			is_doctor_iv.setVisibility(View.VISIBLE);
			is_doctor_iv.setBackgroundResource(R.drawable.authenticate_doctor);
		}else if(account_type==3){
			is_doctor_iv.setVisibility(View.VISIBLE);
			is_doctor_iv.setBackgroundResource(R.drawable.official_pic);
		}
	}
	
	private void initTitle(String title) {
		// A new title bar manager is created on each `initData` call. `showWindowByUser` anchors
		// its popup on this manager's title view, so the manager must exist before the popup is
		// shown.
		manager=new TitleManager(this, title, true, true, 0);
		manager.title_more_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The share data comes from the latest response's "page" object.
				Intent shareintent=new Intent(PostDetailActivity.this,ShareActivity.class);
				shareintent.putExtra("title", shareBean.getShare_title());
				shareintent.putExtra("content", shareBean.getShare_txt());
				shareintent.putExtra("url", shareBean.getShare_url());
				shareintent.putExtra("share_icon", shareBean.getShare_icon());
				startActivity(shareintent);
			}
		});
	}

	/**
	 * Sends a like. `obj_type` "1" likes the post and "2" likes the reply at `replyposition`. The
	 * tapped view is disabled while the request runs. It is re-enabled on a non-"1" code or a
	 * network error, and it stays disabled after success so the like is not sent twice. Nothing is
	 * sent unless `Utils.isLogin` passes.
	 */
	private void setPraise(final String obj_type,String obj_id,final View view) {
		if (Utils.isLogin(mContext,null)) {
			view.setEnabled(false);
			HashMap<String, String> params=new HashMap<String, String>();
			params.put("obj_id", obj_id);
			params.put("obj_type", obj_type);
			final int likePosition=replyposition;
			PostJsonRequest jsonObjectRequest=new PostJsonRequest(Method.POST, mContext, "http://api.forum.example/post/like", params, new Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (response.optString("code").equals("1")) {
								if ("1".equals(obj_type)) {
									pageinfo.put("is_like", "1");
									// Local count update instead of a reload. For example, a count
									// of "7" becomes 8, is stored back as "8" and is shown.
									int be_like_count=Integer.valueOf(postBean.getBe_like_count())+1;
									postBean.setBe_like_count(be_like_count+"");
									post_praise_num.setText(postBean.getBe_like_count());
									view.setBackgroundResource(R.drawable.praise_big_pressed);
								}else if ("2".equals(obj_type)) {
									// Updates the liked reply in place and marks it liked, then
									// redraws the list through the adapter.
									int be_like_count=Integer.valueOf(postReplyArrayList.get(likePosition).getBe_like_count())+1;
									postReplyArrayList.get(likePosition).setBe_like_count(be_like_count+"");
									postReplyArrayList.get(likePosition).setIs_like(1);
									adapter.notifyDataSetChanged();
								}
								Utils.showToast(getApplicationContext(), "点赞成功！");
							}else {
								view.setEnabled(true);
								Utils.showToast(getApplicationContext(), "点赞失败！");
							}
						}
					}, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					view.setEnabled(true);
				}
			}, false);
			requestQueue.add(jsonObjectRequest);
		}
	}
	
	/**
	 * Picks the followed or not-followed icon from `pageinfo`'s "is_follow". A missing or empty
	 * value counts as not followed.
	 */
	private void setAttentionStatus() {
		Drawable drawable=null;

		if (!TextUtils.isEmpty(pageinfo.get("is_follow"))) {
			if (Integer.valueOf(pageinfo.get("is_follow"))==1) {
				drawable= getResources().getDrawable(R.drawable.got_attention);
			}else {
				drawable= getResources().getDrawable(R.drawable.no_attention);
			}
		}else {
			drawable= getResources().getDrawable(R.drawable.no_attention);
		}
		// `setCompoundDrawables` draws a drawable at its current bounds, so without `setBounds`
		// the icon would have zero size and not appear.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		attention.setCompoundDrawables(drawable, null, null, null);
		attention.setEnabled(true);
	}
	
	/**
	 * Fetches `limit` replies starting at `offset`; the parameter shadows the field. For example,
	 * the first load is offset 0, limit 5, and load-more with 5 shown is offset 5, limit 5. An
	 * offset of 0 also rebuilds the post and clears the reply list. Replies from the response are
	 * appended, and `initData` runs at the end.
	 */
	private void loadData(final int offset,final int limit) {
		PostJsonRequest jsonObjectRequest=new PostJsonRequest(Method.GET, mContext, "http://api.forum.example/sns/get_post_by_id/"+id+"/"+limit+"/"+offset, null, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				
				// Code "1" means success, "0" means nothing found, and "-1" means a server error.
				// Any other code only re-enables the follow and comment buttons.
				if (response.optString("code").equals("1")) {
					try {
						pageinfo=new HashMap<String, String>();
						JSONObject pagejson=new JSONObject(response.optString("page"));
						pageinfo.put("title", pagejson.optString("title"));
						pageinfo.put("is_follow", pagejson.optInt("is_follow")+"");
						pageinfo.put("is_like", pagejson.optInt("is_like")+"");
						pageinfo.put("is_show_btn", pagejson.optString("is_show_btn")+"");
						shareBean=new ShareBean();
						shareBean.setShare_url(pagejson.optString("share_url"));
						shareBean.setShare_title(pagejson.optString("share_title"));
						shareBean.setShare_txt(pagejson.optString("share_txt"));
						shareBean.setShare_icon(pagejson.optString("share_icon"));
						// Only a first-page load parses the post. The reply list is cleared or
						// created here, so the replies appended below replace the old ones instead
						// of doubling them.
						if (offset==0) {
							String poststring=response.optString("post");
							
							if (poststring!=null&&poststring.length()>0) {
								JSONObject post=new JSONObject(poststring);
								String imgsString=post.optString("img");
								JSONArray jsonArrayImgs;
								ArrayList<HashMap<String, String>> maplist=new ArrayList<HashMap<String,String>>();
								if (!StringUtils.isEmpty(imgsString)) {
									jsonArrayImgs= new JSONArray(imgsString);
									for(int k=0;k<jsonArrayImgs.length();k++){      
						    		    JSONObject imgobj=jsonArrayImgs.optJSONObject(k);
						    		    HashMap<String, String> map=new HashMap<String, String>();
						    		    map.put("id", imgobj.optString("id"));
						    		    map.put("thumb", imgobj.optString("thumb"));
						    		    map.put("img", imgobj.optString("img"));
						    		    map.put("width", imgobj.optString("width"));
						    		    map.put("height", imgobj.optString("height"));
										maplist.add(map);
						    		} 
								}
								post_id=post.optString("id");
								post_uid=post.optString("account_id");
								// Unlike the `optString` calls around it, `getString` throws when
								// "name" is missing, which sends the whole response to the catch
								// block below.
								String name=post.getString("name");
								int account_type=post.optInt("account_type");
								String be_like_count=post.optString("be_like_count");
								String type=post.optString("type");
								postBean=new PostBean(type,be_like_count,account_type, post_id, post_uid, post.optString("type_name"), post.optString("title"), post.optString("content"), post.optString("cdate"), 
										post.optString("read_count"), post.optString("reply_count"), post.optString("tag_level_1"), post.optString("tag_level_2"), post.optString("tag_level_3"), 
										post.optString("top"), post.optString("recommend"), post.optString("lock"), post.optString("status"), post.optString("last_redate"), post.optString("is_doctor"), 
										post.optString("is_hot"), post.optString("avatar"), name,maplist);
								String schema=post.optString("schema");
								String doctor=post.optString("doctor");
								String hosp=post.optString("hosp");
								String act_title=post.optString("act_title");
								String post_type=post.optString("post_type");
								postBean.setSchema(schema);
								postBean.setDoctor(doctor);
								postBean.setHosp(hosp);
								postBean.setAct_title(act_title);
								postBean.setPost_type(post_type);
								// Each first-page load points the reply target back at the post.
								userReply = new UserReplyBean(post_id, post_uid);
								if (postReplyArrayList!=null&&postReplyArrayList.size()>0) {
									postReplyArrayList.clear();
								}else {
									postReplyArrayList=new ArrayList<PostReplyBean>();
								}
								
							}
						}
						
						// A promotion block is parsed only when "act" is non-empty. Its nested
						// "share" object, when present, replaces `actshareBean` for the type-"4"
						// web page.
						if (!StringUtils.isEmpty(response.optString("act"))) {
							JSONObject act=new JSONObject(response.optString("act"));
							actBean=new ActBean();
							String id=act.optString("id");
							String title=act.optString("title");
							String img=act.optString("img");
							String type=act.optString("type");
							String start=act.optString("start");
							String end=act.optString("end");
							String goods_id=act.optString("goods_id");
							String url=act.optString("url");
							actBean.setId(id);
							actBean.setTitle(title);
							actBean.setImg(img);
							actBean.setType(type);
							actBean.setStart(start);
							actBean.setEnd(end);
							actBean.setGoods_id(goods_id);
							actBean.setUrl(url);
							
							String actshare=act.optString("share");
							if (!StringUtils.isEmpty(actshare)) {
								JSONObject shareJson=new JSONObject(actshare);
								actshareBean=new ShareBean();
								actshareBean.setInvite_url(shareJson.optString("invite_url"));
								actshareBean.setShare_url(shareJson.optString("share_url"));
								actshareBean.setShare_title(shareJson.optString("share_title"));
								actshareBean.setShare_txt(shareJson.optString("share_txt"));
								actshareBean.setShare_icon(shareJson.optString("share_icon"));
							}
							
						}
						
						// Recommendations are rebuilt only when "rec" is present. An entry with an
						// empty "img" string is skipped, not added without images.
						if (!StringUtils.isEmpty(response.optString("rec"))) {
							
							JSONArray recJsonArray=new JSONArray(response.optString("rec"));
							recBeanArrayList=new ArrayList<RecBean>();
							if (recJsonArray!=null&&recJsonArray.length()>0) {
								for (int i = 0; i < recJsonArray.length(); i++) {
									JSONObject obj=recJsonArray.optJSONObject(i);
									String content=obj.optString("content");
									String cdate=obj.optString("cdate");
									String imgString=obj.optString("img");
									JSONArray imgarray;
									if (imgString!=null&&imgString.length()>0) {
										imgarray=new JSONArray(imgString);
										ArrayList<HashMap<String, String>> maplist=new ArrayList<HashMap<String,String>>();
							    		for(int j=0;j<imgarray.length();j++){      
							    		    JSONObject imgobj=imgarray.optJSONObject(j);
							    		    HashMap<String, String> map=new HashMap<String, String>();
							    		    map.put("id", imgobj.optString("id"));
							    		    map.put("thumb", imgobj.optString("thumb"));
							    		    map.put("img", imgobj.optString("img"));
							    		    map.put("width", imgobj.optString("width"));
							    		    map.put("height", imgobj.optString("height"));
											maplist.add(map);
							    		} 
							    		RecBean recBean=new RecBean(content,cdate,maplist);
							    		recBeanArrayList.add(recBean);
									}
								}
							}
						}
						
						// When "reply" is missing, `optString` yields an empty string, and `new
						// JSONArray("")` throws `JSONException`, so the catch block below handles
						// it.
						JSONArray replyJsonArray=new JSONArray(response.optString("reply"));
						for (int i = 0; i < replyJsonArray.length(); i++) {
							PostReplyBean postReplyBean=new PostReplyBean();
							postReplyBean.setId(replyJsonArray.getJSONObject(i).optString("id"));
							postReplyBean.setAccount_id(replyJsonArray.getJSONObject(i).optString("account_id"));
							postReplyBean.setAvatar(replyJsonArray.getJSONObject(i).optString("avatar"));
							postReplyBean.setIs_record(replyJsonArray.getJSONObject(i).optString("is_record"));
							postReplyBean.setRecord_sec(replyJsonArray.getJSONObject(i).optString("record_sec"));
							String replyname=replyJsonArray.getJSONObject(i).optString("name");
							int account_type=replyJsonArray.getJSONObject(i).optInt("account_type");
							String be_like_count=replyJsonArray.getJSONObject(i).optString("be_like_count");
							postReplyBean.setBe_like_count(be_like_count);
							postReplyBean.setAccount_type(account_type);
							postReplyBean.setName(replyname);
							postReplyBean.setStorey(replyJsonArray.getJSONObject(i).optString("storey"));
							postReplyBean.setContent(replyJsonArray.getJSONObject(i).optString("content"));
							postReplyBean.setCdate(replyJsonArray.getJSONObject(i).optString("cdate"));
							postReplyBean.setIs_like(replyJsonArray.getJSONObject(i).optInt("is_like"));
							String replyImgString=replyJsonArray.getJSONObject(i).optString("img");
							// Reply images are attached only for a non-empty array, so
							// `getMaplist` stays unset for replies without pictures.
							JSONArray jsonArrayImgs=StringUtils.isEmpty(replyImgString)?null:new JSONArray(replyImgString);
							if (jsonArrayImgs!=null&&jsonArrayImgs.length()>0) {
								ArrayList<HashMap<String, String>> maplist=new ArrayList<HashMap<String,String>>();
								for(int k=0;k<jsonArrayImgs.length();k++){      
					    		    JSONObject imgobj=jsonArrayImgs.optJSONObject(k);
					    		    HashMap<String, String> map=new HashMap<String, String>();
					    		    map.put("id", imgobj.optString("id"));
					    		    map.put("thumb", imgobj.optString("thumb"));
					    		    map.put("img", imgobj.optString("img"));
					    		    map.put("width", imgobj.optString("width"));
					    		    map.put("height", imgobj.optString("height"));
									maplist.add(map);
					    		} 
								postReplyBean.setMaplist(maplist);
							}
							
							// Nested comments of this reply. Each comment's `to_uid` is filled
							// from its own author's account_id, which becomes the target when the
							// user replies to that comment.
							ArrayList<PostReplyBean> comments=new ArrayList<PostReplyBean>();
							String commentString=replyJsonArray.getJSONObject(i).optString("reply");
							if (commentString!=null&&!commentString.equals("")) {
								JSONArray commentsJsonArray=new JSONArray(commentString);
								PostReplyBean comment;
								for (int j = 0; j < commentsJsonArray.length(); j++) {
									comment=new PostReplyBean();
									comment.setId(commentsJsonArray.getJSONObject(j).optString("id"));
									String name=commentsJsonArray.getJSONObject(j).optString("name");
									int type=commentsJsonArray.getJSONObject(j).optInt("account_type");
									comment.setAccount_type(type);
									comment.setName(name);
									comment.setIs_record(commentsJsonArray.getJSONObject(j).optString("is_record"));
									comment.setRecord_sec(commentsJsonArray.getJSONObject(j).optString("record_sec"));
									String to_name=commentsJsonArray.getJSONObject(j).optString("to_name");
									int to_type=commentsJsonArray.getJSONObject(j).optInt("to_account_type");
									comment.setTo_account_type(to_type);
									comment.setTo_name(to_name);
									comment.setContent(commentsJsonArray.getJSONObject(j).optString("content"));
									comment.setTo_uid(commentsJsonArray.getJSONObject(j).optString("account_id"));
									comments.add(comment);
								}
							}
							postReplyBean.setComments(comments);
							postReplyArrayList.add(postReplyBean);
						}
						
						if (postReplyArrayList!=null) {
							// Load-more stays on only while the list has at least a full set of
							// pages. With `page` 2 and `limit` 5, 10 replies keep it on. With 8 it
							// turns off, and because the offset is non-zero, a no-more-data toast
							// is shown.
							if (postReplyArrayList.size()>=page*limit) {
								post_detail_list.setPullLoadEnable(true);
							}else{
								if (offset!=0) {
									Utils.showToast(getApplicationContext(), "已无更多数据！");
								}
								post_detail_list.setPullLoadEnable(false);
							}
							// The adapter is created once and bound to the list. Later loads hand
							// it the same list object and ask it to redraw.
							if (adapter==null) {
								adapter=new PostReplyAdapter<ArrayList<PostReplyBean>>(mContext, postReplyArrayList, myReplypraiseClickListener,myReply_ivClickListener,myLinearListViewItemClickListener);
								post_detail_list.setAdapter(adapter);
							}else{
								adapter.setData(postReplyArrayList);
								adapter.notifyDataSetChanged();
							}
						}else {
							post_detail_list.setPullLoadEnable(false);
						}
						initData();
					} catch (JSONException e) {
						e.printStackTrace();
						if (postBean!=null) {
							Utils.showToast(getApplicationContext(), R.string.service_error);
						}else {
							setErrorContent(title, getString(R.string.service_error), true);
						}
					}
				}else if (response.optString("code").equals("0")) {
					// The empty-content page is shown only for a first-page load. An empty later
					// page just disables load-more.
					if (offset==0) {
						setEmptyContent(title, "没有找到相应内容", true);
					}
					post_detail_list.setPullLoadEnable(false);
				}else if (response.optString("code").equals("-1")) {
					if (offset != 0) {
						// Undoes the increment made in `onLoadMore`, so the `page*limit` check
						// stays in step with what is loaded.
						page--;
					}
					if (postBean!=null) {
						Utils.showToast(getApplicationContext(), R.string.service_error);
					}else {
						setErrorContent(title, getString(R.string.service_error), true);
					}
				}
				// The follow and comment buttons start disabled in `initView` and are enabled once
				// any response is handled, whatever its code.
				attention.setEnabled(true);
				comment.setEnabled(true);
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failure: roll back the page count for a load-more, as for code "-1".
				if (offset != 0) {
					page--;
				}
				if (postBean!=null) {
					Utils.showToast(getApplicationContext(), R.string.network_error);
				}else {
					setErrorContent(title, null, true);
				}
			}
		}, false);
		requestQueue.add(jsonObjectRequest);
	}
	
	/**
	 * Empties the grid shown in the composer by clearing `hasList` and giving the grid a fresh
	 * adapter without the delete listener.
	 */
	private void setGridEmpty(){
		
		hasList.clear();
		ReplyImagesAdapter replyAdapter=new ReplyImagesAdapter(mContext, reply_gvimg,hasList,null);
		reply_gvimg.setAdapter(replyAdapter);
	}
	
	/**
	 * Binds list, footer and composer views. The composer parts are static fields of
	 * `FaceRelativeLayout`, so that layout must already be inflated by `setContentView` before
	 * these reads.
	 */
	private void initView() {
		id=getIntent().getIntExtra("pid", 0);
		post_detail_list = (XListView) findViewById(R.id.post_detail_list);
		post_detail_list.setPullLoadEnable(true);
		post_detail_list.setPullRefreshEnable(true);
		post_detail_list.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				// Refresh reloads the first page and resets `page`. The spinner is stopped after a
				// fixed second, not when the response arrives.
				loadData(0, limit);
				page=1;
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						post_detail_list.stopRefresh();
					}
				}, 1000);
			}
			
			@Override
			public void onLoadMore() {
				// The offset is the number of replies already held. `page` is raised right away
				// and rolled back on failure.
				loadData(postReplyArrayList.size(), limit);
				page+=1;
				handler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						post_detail_list.stopLoadMore();
					}
				}, 1000);
				
			}
		});
		post_detail_list.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling stops, the composer collapses: the emoji, picture and more panels
				// hide, the footer returns, the icons reset and the keyboard closes.
				if (scrollState==OnScrollListener.SCROLL_STATE_IDLE) {
					mFaceRelativeLayout.setVisibility(View.GONE);
					more_ib.setVisibility(View.GONE);
					ll_choose_pic.setVisibility(View.GONE);
					footer_layout.setVisibility(View.VISIBLE);
					more_ib.setBackgroundResource(R.drawable.reply_style_more);
					face_ib.setBackgroundResource(R.drawable.reply_style_face);
					DeviceManager.hideSoftInputMode(PostDetailActivity.this, et_sendmessage);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
		});
		footer_layout=(LinearLayout) findViewById(R.id.footer_layout);
		footer_layout.setVisibility(View.VISIBLE);
		attention = (TextView) findViewById(R.id.attention);
		attention.setOnClickListener(this);
		attention.setEnabled(false);
		comment = (TextView) findViewById(R.id.comment);
		comment.setOnClickListener(this);
		comment.setEnabled(false);
		mFaceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		mFaceRelativeLayout.setVisibility(View.GONE);
		reply_gvimg=FaceRelativeLayout.reply_gvimg;
		ll_choose_pic=FaceRelativeLayout.ll_choose_pic;
		choose_pic_layout=FaceRelativeLayout.choose_pic_layout;
		choose_pic_layout.setOnClickListener(this);
		camera_pic_layout=FaceRelativeLayout.camera_pic_layout;
		camera_pic_layout.setOnClickListener(this);
		et_sendmessage=FaceRelativeLayout.et_sendmessage;
		// Touching the text box while the emoji panel is open switches back to the keyboard.
		// Returning false lets the EditText still handle the touch for focus and cursor placement.
		et_sendmessage.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					ll_choose_pic.setVisibility(View.GONE);
					more_ib.setBackgroundResource(R.drawable.reply_style_more);
					face_ib.setBackgroundResource(R.drawable.reply_style_face);
					if (FaceRelativeLayout.view.getVisibility()==View.VISIBLE) {
						FaceRelativeLayout.view.setVisibility(View.GONE);
						DeviceManager.showSoftInputMode(PostDetailActivity.this, et_sendmessage);
					}
				}
				return false;
			}
		});
		face_ib=FaceRelativeLayout.face_ib;
		face_ib.setOnClickListener(this);
		more_ib=FaceRelativeLayout.more_ib;
		more_ib.setOnClickListener(this);
		voice_ib=FaceRelativeLayout.voice_ib;
		voice_ib.setOnClickListener(this);
		voice_tv=FaceRelativeLayout.voice_tv;
		voice_tv.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN is honoured only from state 1, so a touch during the post-release
				// delay (state 3) is ignored. The file is named after the press time in
				// milliseconds with ".amr".
				if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) {  
                    startVoiceT = System.currentTimeMillis();  
                    voice_tv.setText(getResources().getString(R.string.voice_text_pressed));
                    voice_tv.setBackgroundResource(R.drawable.voice_bg_pressed);
                    voiceName = startVoiceT + ".amr";  
                    File dir  = new File(localpath); 
                    if (!dir.exists()) {  
                        dir.mkdirs();  
                    }  
                    audioseconds=0;
					// The timer task counts whole seconds on the timer thread, starting one second
					// after the press. At 60 it posts an automatic stop to the main thread.
					mTimerTask = new TimerTask() {
						@Override
						public void run() {
							audioseconds++;
							if (audioseconds == 60) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										// Automatic stop at 60 seconds: it stops recording,
										// returns to state 1 and clears `mIsRecording`, then
										// uploads. The later ACTION_UP then finds state 1 and does
										// nothing.
										Utils.showToast(getApplicationContext(),"录音结束");
										mTimer.cancel();
										mTimerTask.cancel();
										endVoiceT = System.currentTimeMillis();  
				                    	voice_tv.setText(getResources().getString(R.string.voice_text_nomal));
					                    voice_tv.setBackgroundResource(R.drawable.voice_bg_nomal);
					        			AudioRecordManager.getIntance(mContext)
					        					.stop();  
					        			flag = 1; 
										mIsRecording=false;
										uploadAudioRecord(localpath + voiceName, String.valueOf(audioseconds));
									}
								});

							}
							if (audioseconds == 60) {
								mTimer.cancel();
								mTimerTask.cancel();
							}
						}
					};
					mIsRecording=true;
					// A daemon timer, so it does not keep the process alive. It is created fresh
					// for each press because a cancelled `Timer` cannot be reused.
					mTimer = new Timer(true);
					mTimer.schedule(mTimerTask, 1000, 1000);
                    AudioRecordManager.getIntance(mContext)  
                    .start(voiceName, localpath,volume); 
                    flag = 2;
                } else if (event.getAction() == MotionEvent.ACTION_UP && flag == 2) {
                	if (mIsRecording) {
						mTimer.cancel();
						mTimerTask.cancel();
						endVoiceT = System.currentTimeMillis();  
                    	voice_tv.setText(getResources().getString(R.string.voice_text_nomal));
	                    voice_tv.setBackgroundResource(R.drawable.voice_bg_nomal);
	        			flag = 3;
	                    int time = (int) ((endVoiceT - startVoiceT) / 1000);  
	                    // Clips under one second are discarded. The recorder is stopped and the
	                    // file deleted after a one-second delay, and state 3 blocks a new press
	                    // until then.
	                    if (time < 1) {
	                        handler.postDelayed(new Runnable() {  
	                            @Override  
	                            public void run() { 
	                                AudioRecordManager.getIntance(mContext)
	                                .stop();  
	                                flag = 1;  
	                                File file = new File(localpath + voiceName) ; 
	                                if (file.exists())  
	                                    file.delete();  
	                            }  
	                        }, 1000);  
	                    } else {  
	                        AudioRecordManager.getIntance(mContext)
	                        .stop();  
	                        flag = 1;  
	                        uploadAudioRecord(localpath + voiceName, String.valueOf(audioseconds));
	                    }  
	                    mIsRecording=false;
					}  
                } else if(event.getAction() == MotionEvent.ACTION_CANCEL&&flag==2&&mIsRecording){  
                	mTimer.cancel();
					mTimerTask.cancel();
					endVoiceT = System.currentTimeMillis();  
                	voice_tv.setText(getResources().getString(R.string.voice_text_nomal));
                    voice_tv.setBackgroundResource(R.drawable.voice_bg_nomal);
        			flag = 3; 
                    handler.postDelayed(new Runnable() {  
                        @Override  
                        public void run() { 
                            AudioRecordManager.getIntance(mContext)
                            .stop();  
                            flag = 1;  
                            File file = new File(localpath + voiceName) ; 
                            if (file.exists())  
                                file.delete();  
                        }  
                    }, 1000);  
                    mIsRecording=false;
                }  
				// Consuming every event keeps the ACTION_UP and ACTION_CANCEL events coming to
				// this view after ACTION_DOWN.
				return true;
			}
		});
		
		send_tv=FaceRelativeLayout.send_tv;
		send_tv.setOnClickListener(this);
		volume = (ImageView) findViewById(R.id.volume);
		rcChat_popup = findViewById(R.id.rcChat_popup);
	}
	
	
	/** 
     * 上传录音文件 
     *  
     * @param filepath 
     *            录音文件路径 
     * @param sec 
     *            录音长度 
     */  
    private void uploadAudioRecord(String filepath,String sec) {  
		showProgress();
    	if (NetWork.isConnect(getApplicationContext())) {
			HashMap<String, String> params=new HashMap<String, String>();
			params.put("post_id", userReply.getPost_id());
			params.put("post_uid", userReply.getPost_uid());
			params.put("to_reply_id", userReply.getTo_reply_id());
			params.put("first_reply_id", userReply.getFirst_reply_id());
			params.put("to_uid", userReply.getTo_uid());
			params.put("is_record", "1");
			params.put("sec", audioseconds+"");
			params.put("content", "");
			params.put("file", filepath);
			File file=new File(filepath);
			MultiPartRequest mpr=new MultiPartRequest("http://api.forum.example/post/reply", mContext, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.cancel();
					Utils.showToast(getApplicationContext(), "上传失败！");
				}
			}, new Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						JSONObject json=new JSONObject(response.toString());
						if (json.optString("code").equals("1")) {
							String surl=json.optString("surl");
							String url=json.optString("url");
							String integral=json.optString("integral");
							// A positive "integral" value from the server shows the animated award
							// dialog before the success toast.
							if (!StringUtils.isEmpty(integral)&&Integer.valueOf(integral)>0) {
								Utils.AnimDialog(mContext, integral, false);
							}
							Utils.showToast(getApplicationContext(), "上传成功！");
							handler.sendEmptyMessage(1);
						}else {
							Utils.showToast(getApplicationContext(), "上传失败！");
						}
						progressDialog.cancel();
					} catch (JSONException e) {
						progressDialog.cancel();
						e.printStackTrace();
					}
				}
			}, "file", file, params);
			requestQueue.add(mpr);
		}else {
			Utils.showToast(getApplicationContext(), "网络错误");
			progressDialog.cancel();
		}
    }
    
    ProgressDialog progressDialog=null;
    
	/**
	 * A non-cancelable dialog. Every send path must call `progressDialog.cancel()` on each
	 * outcome, or the screen stays blocked.
	 */
	private void showProgress() {
		progressDialog = ProgressDialog.show(mContext, "回帖", "正在提交数据...");
		progressDialog.setCancelable(false);
	}
    

	/**
	 * Image list JSON built by `sendPic` and sent as the "img" parameter. For two uploads
	 * returning a and b: after index 0 it is `{"url":"a"},` and after index 1 it is
	 * `[{"url":"a"},{"url":"b"}]`. It is reset to "" before each send and after success.
	 */
	String imgsString="";
	/**
	 * Uploads pending images one at a time, in list order. Each success callback starts the next
	 * index, and the last one sends the reply. Any failure stops the chain, cancels the dialog and
	 * re-enables the send button, so the reply text is not posted.
	 */
	private void sendPic(final int index) {
		if (NetWork.isConnect(getApplicationContext())) {
			HashMap<String, String> params=new HashMap<String, String>();
			// The path is compressed again before upload. The list holds paths that were already
			// compressed when the images were picked.
			String path=Utils.compressPic(nomalhasList.get(index).getPath_absolute());
			File file=new File(path);
			MultiPartRequest mpr=new MultiPartRequest("http://api.forum.example/post/upload_img", mContext, new ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.cancel();
					Utils.showToast(getApplicationContext(), "上传失败！");
					send_tv.setEnabled(true);
				}
			}, new Listener<String>() {

				@Override
				public void onResponse(String response) {
					try {
						JSONObject json=new JSONObject(response.toString());
						if (json.optString("code").equals("1")) {
							String surl=json.optString("surl");
							// The last image closes the array and sends the reply with the target
							// stored in `userReply`.
							if (index==nomalhasList.size()-1) {
								imgsString+="{\"url\":\""+surl+"\"}";
								imgsString="["+imgsString+"]";
								sendReply(userReply);
							}else{
								imgsString+="{\"url\":\""+surl+"\"},";
								sendPic(index+1);
							}
						}else {
							send_tv.setEnabled(true);
							progressDialog.cancel();
							Utils.showToast(getApplicationContext(), "上传失败！");
						}
					} catch (JSONException e) {
						send_tv.setEnabled(true);
						progressDialog.cancel();
						e.printStackTrace();
					}
				}
			}, "file", file, params);
			requestQueue.add(mpr);
		}else {
			send_tv.setEnabled(true);
			Utils.showToast(getApplicationContext(), "网络错误");
			progressDialog.cancel();
		}
		
	}
	
	/**
	 * Builds the Q&A header. `addDiaryHeader` and `addArticleHeader` bind the same shared field
	 * names to their own layouts, and only one of the three runs per screen because of
	 * `addheader`.
	 */
	private void addHeader() {
		View view = myInflater.inflate(R.layout.item_post_head, null);
		ll_author_post=(LinearLayout) view.findViewById(R.id.ll_author_post);
		ll_author_post.setOnClickListener(this);
		post_author_img = (RoundImageView) view.findViewById(R.id.post_author_img);
		post_author_name = (TextView) view.findViewById(R.id.post_author_name);
		is_doctor_iv = (ImageView) view.findViewById(R.id.is_doctor_iv);
		post_time = (TextView) view.findViewById(R.id.post_time);
		shi_tiezi_title = (TextView) view.findViewById(R.id.shi_tiezi_title);
		post_content = (TextView) view.findViewById(R.id.post_content);
		post_gv_img = (GridView) view.findViewById(R.id.post_gv_img);
		post_type_tv = (TextView) view.findViewById(R.id.post_type_tv);
		post_type_tv.setOnClickListener(this);
		post_praise = (ImageView) view.findViewById(R.id.post_praise);
		// Praise is hidden until `initData` decides whether this post's author type allows it.
		post_praise.setVisibility(View.GONE);
		post_praise_num = (TextView) view.findViewById(R.id.post_praise_num);
		post_praise_num.setVisibility(View.GONE);
		replay_title_ll=(LinearLayout) view.findViewById(R.id.replay_title_ll);
		replay_title_ll.setVisibility(View.GONE);
		post_detail_list.addHeaderView(view);
	}
	
	/**
	 * Article header: it carries an article title and recommendation list instead of content and
	 * image grid, and its praise views are shown by `initPraise`.
	 */
	private void addArticleHeader() {
		View view = myInflater.inflate(R.layout.article_head, null);
		article_title_tv=(TextView) view.findViewById(R.id.article_title_tv);
		ll_author_post=(LinearLayout) view.findViewById(R.id.ll_author_post);
		ll_author_post.setOnClickListener(this);
		post_author_img = (RoundImageView) view.findViewById(R.id.post_author_img);
		post_author_name = (TextView) view.findViewById(R.id.post_author_name);
		is_doctor_iv = (ImageView) view.findViewById(R.id.is_doctor_iv);
		post_time = (TextView) view.findViewById(R.id.post_time);
		category_tv=(TextView) view.findViewById(R.id.category_tv);
		category_tv.setOnClickListener(this);
		type_tv=(TextView) view.findViewById(R.id.type_tv);
		article_list=(LinearListView) view.findViewById(R.id.article_list);
		post_praise = (ImageView) view.findViewById(R.id.post_praise);
		post_praise_num = (TextView) view.findViewById(R.id.post_praise_num);
		replay_title_ll=(LinearLayout) view.findViewById(R.id.replay_title_ll);
		replay_title_ll.setVisibility(View.GONE);
		post_detail_list.addHeaderView(view);
	}
	
	/**
	 * Diary header: it carries the doctor, hospital, category, schema and promotion rows plus the
	 * edit button. `initData` hides each row whose field is empty.
	 */
	private void addDiaryHeader(){
		View view = myInflater.inflate(R.layout.diary_head, null);
		ll_author_post=(LinearLayout) view.findViewById(R.id.ll_author_post);
		ll_author_post.setOnClickListener(this);
		post_author_img = (RoundImageView) view.findViewById(R.id.post_author_img);
		post_author_name = (TextView) view.findViewById(R.id.post_author_name);
		is_doctor_iv = (ImageView) view.findViewById(R.id.is_doctor_iv);
		update_tv=(TextView) view.findViewById(R.id.update_tv);
		update_tv.setOnClickListener(this);
		doctor_tv=(TextView) view.findViewById(R.id.doctor_tv);
		hospital_tv=(TextView) view.findViewById(R.id.hospital_tv);
		category_tv=(TextView) view.findViewById(R.id.category_tv);
		category_tv.setOnClickListener(this);
		schema_tv=(TextView) view.findViewById(R.id.schema_tv);
		act_tv=(TextView) view.findViewById(R.id.act_tv);
		diary_list=(LinearListView) view.findViewById(R.id.diary_list);
		post_praise = (ImageView) view.findViewById(R.id.post_praise);
		post_praise_num = (TextView) view.findViewById(R.id.post_praise_num);
		replay_title_ll=(LinearLayout) view.findViewById(R.id.replay_title_ll);
		replay_title_ll.setVisibility(View.GONE);
		post_detail_list.addHeaderView(view);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_author_post:
			// Author tap by account type: 2 opens the doctor page and 3 opens the other doctor
			// page, both with the account id parsed as an int. Other types open the personal space
			// with the raw id string.
			if (postBean.getAccount_type()==2) {
				Intent intent=new Intent(this,DoctorDetailActivity.class);
				intent.putExtra("pid", Integer.valueOf(postBean.getAccount_id()));
				startActivity(intent);
			}else if (postBean.getAccount_type()==3) {
				Intent intent=new Intent(this,IxviZoDoctorDetailActivity.class);
				intent.putExtra("pid", Integer.valueOf(postBean.getAccount_id()));
				startActivity(intent);
			}else {
				Intent intent=new Intent(mContext,PersonalSpace.class);
				intent.putExtra("uid", postBean.getAccount_id());
				startActivity(intent);
			}
			break;
		case R.id.category_tv:
		// Both category labels open the category list for the post's type.
		case R.id.post_type_tv:
			Intent typeintent=new Intent(this,CategoryPostListActivity.class);
			typeintent.putExtra("type", postBean.getType());
			typeintent.putExtra("title", postBean.getTag_title());
			startActivity(typeintent);
			break;
		case R.id.post_praise:
			setPraise("1", postBean.getId(), post_praise);
			break;
		case R.id.attention:
			// Disabled until the follow request answers. `setAttentionStatus` or the error
			// listener re-enables it. When the user is not logged in it is re-enabled at once.
			attention.setEnabled(false);
			if (Utils.isLogin(this,null)) {
				followPost();
			}else {
				attention.setEnabled(true);
			}
			break;
		case R.id.comment:
            // A logged-in user gets the composer opened on the post. Others are sent to the code
            // login screen.
            if (PreferenceUtil.getInstance(this).getLogin()) {
            	if ("2".equals(PreferenceUtil.getInstance(mContext).getDoctor())) {
            		
				}else if ("3".equals(PreferenceUtil.getInstance(mContext).getDoctor())) {
				}
            	footer_layout.setVisibility(View.GONE);
        		mFaceRelativeLayout.setVisibility(View.VISIBLE);
        		more_ib.setVisibility(View.VISIBLE);
        		ll_choose_pic.setVisibility(View.GONE);
        		et_sendmessage.requestFocus();
        		DeviceManager.showSoftInputMode(mContext, et_sendmessage);
        		et_sendmessage.setText("");
        		et_sendmessage.setHint("");
        		userReply = new UserReplyBean(post_id, post_uid);
			}else {
				startActivity(new Intent(this, VerificationCodeLoginActivity.class));
			}
			
			break;
		// Toggles between the emoji panel and the keyboard. It also leaves voice mode and closes
		// the picture chooser, so only one input panel is open at a time.
		case R.id.face_ib:
			voice_ib.setBackgroundResource(R.drawable.voice_icon);
			voice_tv.setVisibility(View.GONE);
			et_sendmessage.setVisibility(View.VISIBLE);
			et_sendmessage.requestFocus();
			ll_choose_pic.setVisibility(View.GONE);
			more_ib.setBackgroundResource(R.drawable.reply_style_more);
			if (FaceRelativeLayout.view.getVisibility()==View.VISIBLE) {
				FaceRelativeLayout.view.setVisibility(View.GONE);
				face_ib.setBackgroundResource(R.drawable.reply_style_face);
			}else {
				DeviceManager.hideSoftInputMode(PostDetailActivity.this, et_sendmessage);
				FaceRelativeLayout.view.setVisibility(View.VISIBLE);
				face_ib.setBackgroundResource(R.drawable.reply_style_keyboard);
			}
			break;
		// Toggles the picture chooser. Opening it hides the emoji panel and keyboard and shows the
		// pending image grid.
		case R.id.more_ib:
			voice_ib.setBackgroundResource(R.drawable.voice_icon);
			voice_tv.setVisibility(View.GONE);
			et_sendmessage.setVisibility(View.VISIBLE);
			FaceRelativeLayout.view.setVisibility(View.GONE);
			face_ib.setBackgroundResource(R.drawable.reply_style_face);
			DeviceManager.hideSoftInputMode(mContext, et_sendmessage);
			
			if (ll_choose_pic.getVisibility()==View.VISIBLE) {
				more_ib.setBackgroundResource(R.drawable.reply_style_more);
				ll_choose_pic.setVisibility(View.GONE);
			}else {
				more_ib.setBackgroundResource(R.drawable.reply_style_keyboard);
				ll_choose_pic.setVisibility(View.VISIBLE);
				reply_gvimg.setVisibility(View.VISIBLE);
			}
			break;
		// Toggles between voice mode (hold-to-talk button) and text mode, closing the other
		// panels.
		case R.id.voice_ib:
			more_ib.setBackgroundResource(R.drawable.reply_style_more);
			face_ib.setBackgroundResource(R.drawable.reply_style_face);
			ll_choose_pic.setVisibility(View.GONE);
			FaceRelativeLayout.view.setVisibility(View.GONE);
			
			if (voice_tv.getVisibility()==View.VISIBLE) {
				voice_ib.setBackgroundResource(R.drawable.voice_icon);
				voice_tv.setVisibility(View.GONE);
				et_sendmessage.setVisibility(View.VISIBLE);
			}else {
				voice_ib.setBackgroundResource(R.drawable.reply_style_keyboard);
				voice_tv.setVisibility(View.VISIBLE);
				et_sendmessage.setVisibility(View.GONE);
				DeviceManager.hideSoftInputMode(mContext, et_sendmessage);
			}
			break;
		case R.id.send_tv:
			// Disabled until the send finishes, to prevent double posting. Text is required even
			// when images are attached, and empty text re-enables the button right away.
			send_tv.setEnabled(false);
			DeviceManager.hideSoftInputMode(this, et_sendmessage);
			if (!TextUtils.isEmpty(et_sendmessage.getText().toString().trim())) {
				showProgress();
				userReply.setContent(et_sendmessage.getText()+"");
				if (nomalhasList!=null&&nomalhasList.size()>0) {
					imgsString="";
					sendPic(0);
				}else {
					imgsString="";
					sendReply(userReply);
				}
			}else {
				send_tv.setEnabled(true);
				Utils.showToast(getApplicationContext(), "输入内容不能为空");
			}
			break;
		case R.id.choose_pic_layout:
			// The count of already-picked images is passed through a static field of
			// `SendPostActivity`.
			Intent intent=new Intent(this,SelectPhotoActivity.class);
			if (nomalhasList!=null&&nomalhasList.size()>0) {
				SendPostActivity.isSelected=nomalhasList.size();
			}else {
				SendPostActivity.isSelected=0;
			}
			startActivityForResult(intent, 100);
			break;
		case R.id.camera_pic_layout:
			Intent camarer=new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to a timestamped file under the "pic" folder. `capturePath` is
			// kept so `onActivityResult` can find the file.
			String out_file_path=Utils.getSDCardPath()+File.separator+"pic"+File.separator;
			File dir=new File(out_file_path);  
			if(!dir.exists()){  
				dir.mkdirs();    
			}   
			capturePath=out_file_path+ System.currentTimeMillis()+ ".jpg";
			camarer.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(new File(capturePath)));
			camarer.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,0.7);
			startActivityForResult(camarer, 112);	
			break;
		case R.id.update_tv:
			// Returns through request code 111, which triggers a reload.
			Intent updateintent=new Intent(this,UpdateDiaryAct.class);
			updateintent.putExtra("post_id", postBean.getId());
			startActivityForResult(updateintent, 111);
			break;
		default:
			break;
		}
	}
	
	/**
	 * A single request toggles following. Code "1" means now followed and "0" means unfollowed.
	 * Any other code leaves `pageinfo` unchanged, but the button is still redrawn and enabled.
	 */
	private void followPost() {
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("obj_id", postBean.getId()+"");
		params.put("obj_type", "1");
		PostJsonRequest jsonObjectRequest=new PostJsonRequest(Method.POST, mContext, "http://api.forum.example/post/follow", params, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response.optString("code").equals("1")) {
					pageinfo.put("is_follow", "1");
					Utils.showToast(getApplicationContext(), "关注成功！");
				}else if (response.optString("code").equals("0")) {
					pageinfo.put("is_follow", "0");
					Utils.showToast(getApplicationContext(), "取消成功！");
				}
				setAttentionStatus();
			}
		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				attention.setEnabled(true);
			}
		}, false);
		requestQueue.add(jsonObjectRequest);
	}
	
	
	/**
	 * Posts a text reply using the given target; the parameter shadows the static field. "img" is
	 * added only when `sendPic` built a list. Success goes through handler message 1. On every
	 * outcome the send button is re-enabled and the dialog cancelled.
	 */
	private void sendReply(UserReplyBean userReply) {
		if (NetWork.isConnect(getApplicationContext())) {
			HashMap<String, String> params=new HashMap<String, String>();
			params.put("post_id", userReply.getPost_id());
			params.put("post_uid", userReply.getPost_uid());
			params.put("to_reply_id", userReply.getTo_reply_id());
			params.put("first_reply_id", userReply.getFirst_reply_id());
			params.put("to_uid", userReply.getTo_uid());
			params.put("is_record", userReply.getIs_record());
			params.put("content", userReply.getContent());
			if (!StringUtils.isEmpty(imgsString)) {
				params.put("img", imgsString);
			}
			PostJsonRequest jsonObjectRequest=new PostJsonRequest(Method.POST, mContext, "http://api.forum.example/post/reply", params, new Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							if (response.optString("code").equals("1")) {
								String integral=response.optString("integral");
								// A positive "integral" from the server shows the animated award
								// dialog.
								if (!StringUtils.isEmpty(integral)&&Integer.valueOf(integral)>0) {
									Utils.AnimDialog(mContext, integral, false);
								}
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}else {
								Utils.showToast(getApplicationContext(), response.optString("msg"));
							}
							send_tv.setEnabled(true);
							progressDialog.cancel();
						}
					}, new ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.cancel();
							Utils.showToast(getApplicationContext(), "回复失败.");
							send_tv.setEnabled(true);
						}
					}, false);
			requestQueue.add(jsonObjectRequest);
		}else {
			send_tv.setEnabled(true);
			progressDialog.cancel();
			Utils.showToast(getApplicationContext(), "网络错误");
		}
	}
	
	/**
	 * Tap on a nested comment: `parentIndex` picks the top-level reply and `postion` the comment
	 * inside it. The target becomes that comment's author, with `first_reply_id` set to the
	 * top-level reply and `to_reply_id` to the comment. The picture button is hidden in this mode
	 * and the shown image grid is emptied.
	 */
	MyLinearListViewItemClickListener myLinearListViewItemClickListener=new MyLinearListViewItemClickListener() {
		
			@Override
		public void MyItemClick(int parentIndex, int postion) {
				if (PreferenceUtil.getInstance(mContext).getLogin()) {
					if (hasList!=null&&hasList.size()>0) {
						setGridEmpty();
					}
					voice_ib.setBackgroundResource(R.drawable.voice_icon);
					voice_tv.setVisibility(View.GONE);
					et_sendmessage.setVisibility(View.VISIBLE);
					more_ib.setBackgroundResource(R.drawable.reply_style_more);
					face_ib.setBackgroundResource(R.drawable.reply_style_face);
					footer_layout.setVisibility(View.GONE);
		    		mFaceRelativeLayout.setVisibility(View.VISIBLE);
		    		FaceRelativeLayout.view.setVisibility(View.GONE);//表情弹出窗隐藏
		    		more_ib.setVisibility(View.GONE);
		    		ll_choose_pic.setVisibility(View.GONE);
		    		et_sendmessage.requestFocus();
		    		DeviceManager.showSoftInputMode(mContext, et_sendmessage);
		    		et_sendmessage.setText("");
		    		et_sendmessage.setHint("回复"+postReplyArrayList.get(parentIndex).getComments().get(postion).getName()+"");
		    		userReply.setTo_uid(postReplyArrayList.get(parentIndex).getComments().get(postion).getTo_uid());
		    		userReply.setFirst_reply_id(postReplyArrayList.get(parentIndex).getId());
		            userReply.setTo_reply_id(postReplyArrayList.get(parentIndex).getComments().get(postion).getId());
				} else {
					mContext.startActivity(new Intent(mContext, VerificationCodeLoginActivity.class));
				}
		}
	};
	
	/**
	 * Tap on a top-level reply. Both `first_reply_id` and `to_reply_id` become that reply's id,
	 * the target user is its author, and the position is recorded in `userReply`.
	 */
	Reply_ivClickListener myReply_ivClickListener=new Reply_ivClickListener() {
		
		@Override
		public void MyonClick(int position, View v) {
			if (PreferenceUtil.getInstance(mContext).getLogin()) {
				if (hasList!=null&&hasList.size()>0) {
					setGridEmpty();
				}
				voice_ib.setBackgroundResource(R.drawable.voice_icon);
				voice_tv.setVisibility(View.GONE);
				et_sendmessage.setVisibility(View.VISIBLE);
				more_ib.setBackgroundResource(R.drawable.reply_style_more);
				face_ib.setBackgroundResource(R.drawable.reply_style_face);
				footer_layout.setVisibility(View.GONE);
	    		mFaceRelativeLayout.setVisibility(View.VISIBLE);
	    		FaceRelativeLayout.view.setVisibility(View.GONE);//表情弹出窗隐藏
	    		more_ib.setVisibility(View.GONE);
	    		ll_choose_pic.setVisibility(View.GONE);
	    		et_sendmessage.requestFocus();
	    		DeviceManager.showSoftInputMode(mContext, et_sendmessage);
	    		et_sendmessage.setText("");
	    		et_sendmessage.setHint("回复"+postReplyArrayList.get(position).getName()+"");
	    		userReply.setTo_uid(postReplyArrayList.get(position).getAccount_id());
	    		userReply.setFirst_reply_id(postReplyArrayList.get(position).getId());
	            userReply.setTo_reply_id(postReplyArrayList.get(position).getId());
	            userReply.setPosition(position);
			} else {
				mContext.startActivity(new Intent(mContext, VerificationCodeLoginActivity.class));
			}
		}
	};
	
	/**
	 * Stores the tapped index before `setPraise`, which reads it into the request's closure.
	 */
	private MyReplypraiseClickListener myReplypraiseClickListener=new MyReplypraiseClickListener() {
		
		@Override
		public void MyonClick(int position,View v) {
			replyposition=position;
			setPraise("2", postReplyArrayList.get(position).getId(), v);
		}
	};
	
	/**
	 * Request codes matching the `startActivityForResult` calls for the picker, camera and diary
	 * update.
	 */
	private static final int SELECT_PICTURE = 100;
	private static final int CAMERA_PICTURE = 112;
	private static final int UPDATE_DIARY = 111;
	private String capturePath=null;
	/**
	 * Images shown in the composer grid. After each change it is made equal to `nomalhasList`,
	 * except in `setGridEmpty`, which clears only this list.
	 */
	public static ArrayList<PhotoInfo> hasList=new ArrayList<PhotoInfo>(); //图片列表
	public static GridView reply_gvimg;
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
		// Camera results are checked by whether the capture file exists, not by `resultCode`. A
		// cancelled capture leaves no file, so nothing is added.
		if (requestCode == CAMERA_PICTURE) {
			String executcat_state = Environment.getExternalStorageState();
			if (!executcat_state.equals(Environment.MEDIA_MOUNTED)) {
				Log.d("Tag", "sd card unmount");
			}else if (!StringUtils.isEmpty(capturePath)&&new File(capturePath).exists()) {
				
				// Compression runs off the main thread. The list update is posted back through the
				// handler so lists and the grid are only changed on the main thread.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						String path=Utils.compressPic(capturePath);
						if (!StringUtils.isEmpty(path)) {
							final PhotoInfo photoInfo=new PhotoInfo();
							photoInfo.setPath_absolute(path);
							photoInfo.setPath_file("file://"+path);
							handler.post(new Runnable() {
								
								@Override
								public void run() {
									nomalhasList.add(photoInfo);
									if (nomalhasList!=null&&nomalhasList.size()>0) {
										hasList.clear();
										hasList.addAll(nomalhasList);
										handler.sendEmptyMessage(2);
									}
								}
							});
						}
					}
				}).start();
			}
		} 
		else if (requestCode == SELECT_PICTURE) {
            // For the picker, a null intent is ignored. Each returned photo is compressed on a
            // worker thread.
            if (data != null) {
            	new Thread(new Runnable() {
					
					@SuppressWarnings("unchecked")
					@Override
					public void run() {
						ArrayList<PhotoInfo> returnList = (ArrayList<PhotoInfo>) data.getSerializableExtra("data");
						final ArrayList<PhotoInfo> pickedList=new ArrayList<PhotoInfo>();
			    		if (returnList!=null&&returnList.size()>0) {
			    			for (int i = 0; i < returnList.size(); i++) {
			    				PhotoInfo photoinfo=new PhotoInfo();
			    				String path=Utils.compressPic(returnList.get(i).getPath_absolute());
			    				if (!StringUtils.isEmpty(path)) {
			    					photoinfo.setPath_absolute(path);
			    					photoinfo.setPath_file("file://"+path);
			    					pickedList.add(photoinfo); 
								}else {
									// A photo that fails compression is dropped, and `i--` keeps
									// the loop from skipping the element that shifts into its
									// slot.
									returnList.remove(i);
									i--;
								}
							}
			    		}
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								nomalhasList.addAll(pickedList);
								if (nomalhasList!=null&&nomalhasList.size()>0) {
									hasList.clear();
									hasList.addAll(nomalhasList);
									handler.sendEmptyMessage(2);
								}
							}
						});
					}
				}).start();
            }
        }else if (requestCode == UPDATE_DIARY) {

        	// After a diary update, the first page is reloaded so the header and replies show the
        	// edited post.
        	loadData(0, limit);
        }
        
    }
	
	/**
	 * Delete listener for a pending image. It removes the image at that position from
	 * `nomalhasList`, copies the result into `hasList` (or empties it), and rebuilds the grid
	 * through message 2.
	 */
	private ReplyImagesAdapter.MyClickListener mListener = new ReplyImagesAdapter.MyClickListener() {
		
		@Override
		public void myOnClick(final int position, View v) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					nomalhasList.remove(position);
					if (nomalhasList!=null&&nomalhasList.size()>0) {
						hasList.clear();
						hasList.addAll(nomalhasList);
					}else {
						hasList.clear();
					}
					handler.sendEmptyMessage(2);
				}
			});
		}
	};

	/**
	 * Images waiting to be uploaded with the next reply, in upload order. It is changed on the
	 * main thread and emptied after a successful reply.
	 */
	ArrayList<PhotoInfo> nomalhasList=new ArrayList<PhotoInfo>();
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PostDetailActivity"); 
		MobclickAgent.onPause(this);
		// Stops any voice reply that is playing when the screen leaves the foreground.
		AudioRecordManager.getIntance(mContext).StopPlaying();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PostDetailActivity"); 
		MobclickAgent.onResume(this);
	}
	
	/**
	 * Shows the full-width guide popup centred over the title bar. Any touch on its content
	 * dismisses it. It needs `manager`, which `initTitle` sets before `initData` calls this.
	 */
	public void showWindowByUser()
	{
		LinearLayout layout = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.guide_pop_dialog, null);
		final PopupWindow popupWindow = new PopupWindow(mContext);
		popupWindow.setWidth(DeviceManager.getScreenWidth(mContext));
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAtLocation(manager.main_title_tv, Gravity.CENTER, 0, 0);
		
		layout.setOnTouchListener(new OnTouchListener()
		{
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				popupWindow.dismiss();
				return false;
			}
		});

		popupWindow.setOnDismissListener(new OnDismissListener()
		{
			@Override
			public void onDismiss()
			{
			}
		});
	}

}
