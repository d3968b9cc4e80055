/*
 * Shows the detail screen of one post. loadData fetches the post and its replies as JSON, builds a
 * PostBean and PostReplyBean objects, and binds them to an XListView through PostReplyAdapter. A
 * load at offset 0 rebuilds the post, the reply list and the adapter, while a nonzero offset
 * appends replies to the existing list and only refreshes the adapter. sendReply posts the text in
 * the input box using the static userReply target; on success, the handler clears the input and
 * reloads from offset 0. The page counter supplies both the load-more offset and the check for
 * whether more replies remain.
 */
package com.ixvizo.pfys.ui.home;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.HomeFacialGalleryAdapter;
import com.ixvizo.pfys.adapter.PostReplyAdapter;
import com.ixvizo.pfys.bean.PostBean;
import com.ixvizo.pfys.bean.PostReplyBean;
import com.ixvizo.pfys.bean.UserReplyBean;
import com.ixvizo.pfys.config.AppTools;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.utils.DeviceManager;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.wight.ui.RoundImageView;
import com.ixvizo.pfys.wight.ui.XListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailActivity2 extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private PostBean postBean;// 帖子信息
	private ArrayList<PostReplyBean> postReplyArrayList;
	/**
	 * id is the post id from the "pid" extra. page starts at 1 and counts the reply pages
	 * requested so far.
	 */
	private int id, page = 1,position;
	private PostReplyAdapter adapter;
	private LinearLayout reply_input,reply_voice;
	private TextView send_btn;
	private RoundImageView post_author_img;
	private TextView post_author_name , post_time , shi_tiezi_title , post_content;
	private HomeFacialGalleryLiayoutView skin_health_item_gallery;
	/**
	 * These fields are static, so every instance of this activity shares the same input box and
	 * the same reply target.
	 */
	public static EditText reply_input_content;
	private ImageView reply_style_voice;
	private XListView post_detail_list;
	private String post_id , post_uid;
	/**
	 * Rebuilt from post_id and post_uid after each offset-0 load and after each successful send,
	 * which makes it a top-level reply to the post.
	 */
	public static UserReplyBean userReply;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Copies the current postBean into the header views and image gallery, then ends any refresh
	 * or load-more in progress. It runs after every parsed response, so postBean must already
	 * exist, and only an offset-0 load creates it.
	 */
	private void initData() {
		post_author_name.setText(postBean.getName());
		ToolsManager.imageLoader(mContext).displayImage(postBean.getAvatar(), post_author_img, ToolsManager.getOptions(mContext));
		post_time.setText(postBean.getCdate());
		shi_tiezi_title.setText(postBean.getTitle());
		post_content.setText(postBean.getContent());
		//添加gallery图片
		HomeFacialGalleryAdapter adapterGallery = new HomeFacialGalleryAdapter(mContext, postBean.getImgs());
		skin_health_item_gallery.setAdapter(adapterGallery);
		
		post_detail_list.stopLoadMore();
		post_detail_list.stopRefresh();
		
	}

	/**
	 * Built during construction without a Looper argument, so it runs on the activity's main
	 * thread. This lets the success path of sendReply update views here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Message 1 means a reply was accepted. The handler hides the keyboard, resets the
			// target to the post itself, clears the box, and reloads page 1 so the new reply
			// appears.
			case 1:
				DeviceManager.hideSoftInputMode(mContext, reply_input_content);	
				userReply = new UserReplyBean(post_id,post_uid);
				Toast.makeText(mContext, "回复成功", Toast.LENGTH_SHORT).show();
				reply_input_content.setText("");
				reply_input_content.setHint("");
				page = 1;
				loadData(0);
			   break;

			}
		}
	};
	
	/**
	 * offset goes into the request path after the post id and the fixed 5. Offset 0 means a first
	 * load or a refresh; any other value asks for later replies.
	 */
	private void loadData(final int offset) {
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				Request.Method.GET,
				mContext,
				"http://api.demo-app.example/sns/get_post_by_id/" + id + "/5/" + offset,
				null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						String code = response.optString("code");
						boolean equals = code.equals("1");
						if (equals) { 
							JSONArray jsonArrayImgs;
							try {
								// Only a first load parses the post and starts a new reply list.
								// Later offsets append to the list built then.
								if (offset == 0) {
									JSONObject post = new JSONObject(response.optString("post"));
									// 帖子图片
									jsonArrayImgs = new JSONArray(post.optString("img"));
									ArrayList<String> thumbsMap = new ArrayList<String>();
									ArrayList<String> imgsMap = new ArrayList<String>();
									// Each img entry supplies a thumb and a full image at the same
									// index, so thumbsMap and imgsMap stay parallel. A missing key
									// throws JSONException.
									for (int i = 0; i < jsonArrayImgs.length(); i++) {
										thumbsMap.add(jsonArrayImgs.getJSONObject(i).getString("thumb"));
										imgsMap.add(jsonArrayImgs.getJSONObject(i).getString("img"));
									}

									post_id = post.optString("id");
									post_uid = post.optString("account_id");
									postBean = new PostBean(post.optInt("account_type"),
											post_id, 
											post_uid, 
											post.optString("tag_title"),
											post.optString("title"), 
											post.optString("content"), 
											post.optString("cdate"),
											post.optString("read_count"), 
											post.optString("reply_count"), 
											post.optString("tag_level_1"), 
											post.optString("tag_level_2"), 
											post.optString("tag_level_3"), 
											post.optString("top"), 
											post.optString("recommend"), 
											post.optString("lock"), 
											post.optString("status"), 
											post.optString("last_redate"), 
											post.optString("is_doctor"), 
											post.optString("is_hot"), 
											post.optString("avatar"), 
											post.optString("name"), 
											thumbsMap, 
											imgsMap);
									userReply = new UserReplyBean(post_id,post_uid);
									postReplyArrayList = new ArrayList<PostReplyBean>();
								}	
								System.out.println("postReplyArrayList=="+postReplyArrayList.size());
								JSONArray replyJsonArray = new JSONArray( response.optString("reply"));
								for (int i = 0; i < replyJsonArray.length() ; i++) {
									PostReplyBean postReplyBean = new PostReplyBean();
									postReplyBean.setId(replyJsonArray.getJSONObject(i).optString("id"));
									postReplyBean.setAccount_id(replyJsonArray.getJSONObject(i).optString("account_id"));
									postReplyBean.setAvatar(replyJsonArray.getJSONObject(i).optString("avatar"));
									postReplyBean.setName(replyJsonArray.getJSONObject(i).optString("name"));
									postReplyBean.setStorey(replyJsonArray.getJSONObject(i).optString("storey"));
									postReplyBean.setContent(replyJsonArray.getJSONObject(i).optString("content"));
									postReplyBean.setCdate(replyJsonArray.getJSONObject(i).optString("cdate"));
									ArrayList<PostReplyBean> comments = new ArrayList<PostReplyBean>();
									// optString returns "" when a reply has no nested "reply" key.
									// The check then skips parsing and leaves comments empty.
									String commentString = replyJsonArray.getJSONObject(i).optString("reply");
									if(commentString != null && !commentString.equals("")){
										JSONArray commentsJsonArray = new JSONArray(commentString);
										for (int j = 0; j < commentsJsonArray.length(); j++) {
											PostReplyBean comment = new PostReplyBean();
											comment.setId(commentsJsonArray.getJSONObject(j).optString("id"));
											comment.setName(commentsJsonArray.getJSONObject(j).optString("name"));
											comment.setTo_name(commentsJsonArray.getJSONObject(j).optString("to_name"));
											comment.setContent(commentsJsonArray.getJSONObject(j).optString("content"));
											comment.setTo_uid(commentsJsonArray.getJSONObject(j).optString("account_id"));
											comments.add(comment);			
										}	
									}
									
									postReplyBean.setComments(comments);
									postReplyArrayList.add(postReplyBean);
								}
									
								if (postReplyArrayList != null) {
									if (offset == 0) {
										adapter = new PostReplyAdapter(mContext,postReplyArrayList);
									}
									System.out.println("postReplyArrayList.size() >= page * AppTools.INDEX_SIZE=="+postReplyArrayList.size()+"||"+page*3);
									// Worked example: on page 1 with 4 replies loaded, 4 >= 3
									// keeps load-more on. With 2 replies, load-more turns off, and
									// the "no more data" toast appears only if this was a
									// load-more call.
									if (postReplyArrayList.size() >= page * 3) {
										post_detail_list.setPullLoadEnable(true);
									} else {
										if (offset != 0) {
											Toast.makeText(mContext,"已无更多数据！", Toast.LENGTH_SHORT).show();
										}
										post_detail_list.setPullLoadEnable(false);
									}
									// A first load attaches the newly built adapter. Later loads
									// only notify it, because the new beans were added to the list
									// it already holds.
									if (offset == 0) {
										post_detail_list.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}

								} else {
									post_detail_list.setPullLoadEnable(false);
								}
								initData();
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Stopping both indicators lets the user pull again after a failure.
						post_detail_list.stopLoadMore();
						post_detail_list.stopRefresh();
						Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
					}
				}, false);

		// 将请求对象添加到请求队列中，就可以自动发出网络请求了
		requestQueue.add(jsonObjectRequest);

	}
	private void initView() {
		mContext = this;
		id = getIntent().getIntExtra("pid", 0);
		reply_input = (LinearLayout)findViewById(R.id.reply_input);
		reply_voice = (LinearLayout)findViewById(R.id.reply_voice);
		myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		new TitleManager(PostDetailActivity2.this, "帖子详情", true, true, 0);
		post_detail_list = (XListView) findViewById(R.id.post_detail_list);
		send_btn = (TextView)findViewById(R.id.send_btn);
		send_btn.setOnClickListener(this);
		reply_input_content = (EditText)findViewById(R.id.reply_input_content);
		reply_style_voice = (ImageView)findViewById(R.id.reply_style_voice);
		reply_style_voice.setOnClickListener(this);
		post_detail_list.setPullLoadEnable(true);
		post_detail_list.setPullRefreshEnable(true);
		// Pull-down refresh and pull-up load-more both lead into loadData.
		post_detail_list.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				post_detail_list.setPullLoadEnable(true);
				// page is reset after loadData returns. The response arrives later, so its
				// has-more check still sees page 1.
				loadData(0);
				page = 1;
			}
			
			@Override
			public void onLoadMore() {
				// No first load has finished, so there is no list to append to; the load-more
				// gesture just ends.
				if (postReplyArrayList == null) {
					post_detail_list.stopLoadMore();
					return;
				}
				// The offset uses page before the increment. With page 1, this requests offset 5,
				// and page then becomes 2.
				loadData(page*5);
				page++;
			}
		});
		addHeader();
	}

	private LayoutInflater myInflater;

	private void addHeader() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.send_btn:
			// A reply target exists only after an offset-0 load or a successful send. Until then,
			// tapping send does nothing.
			if (userReply == null) {
				break;
			}
			if(!TextUtils.isEmpty(reply_input_content.getText())){
				// Appending "" turns the Editable into a String.
				userReply.setContent(reply_input_content.getText()+""); //回复内容
				sendReply(userReply);
			}else{
				Toast.makeText(mContext, "输入内容不能为空", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}
	
	private void sendReply(UserReplyBean userReply) {
		// When AppTools.ISWIFI is false, no request is sent and the network-error toast is shown
		// instead.
		if (AppTools.ISWIFI) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("post_id", userReply.getPost_id());
			params.put("post_uid", userReply.getPost_uid());
			params.put("to_reply_id", userReply.getTo_reply_id());
			params.put("first_reply_id", userReply.getFirst_reply_id());
			params.put("to_uid", userReply.getTo_uid());
			params.put("is_record", userReply.getIs_record());
			params.put("content", userReply.getContent());
			params.put("img", userReply.getImgs());
			System.out.println("params==" + params.toString());
			
			PostJsonRequest jsonObjectRequest = new PostJsonRequest(
					Request.Method.POST,
					mContext,
					"http://api.demo-app.example/post/reply",
					params,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							String code = response.optString("code");
							boolean equals = code.equals("1");
							// Success is handed to the handler as message 1. Responses with any
							// other code show nothing.
							if (equals) {
								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
						}
					}, false);
			
			
				requestQueue.add(jsonObjectRequest);
			} else {
				Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
			}

	}
	

}
