/*
 * Shows one feedback post with its paged replies and lets a signed-in user answer with text,
 * picked or captured pictures, or a held-to-record voice clip. loadData fetches the post, the page
 * flags and a slice of replies in one GET. The first slice (offset 0) also builds postBean and a
 * default UserReplyBean, and every successful response ends by calling initData to refresh the
 * header. Text replies go through sendReply, after sendPic has uploaded each chosen picture in
 * turn; voice replies go through uploadAudioRecord. Each successful reply posts message 1 to the
 * handler, which clears the composer and reloads from offset 0, while likes on the post or a reply
 * go through setPraise.
 */
package com.ixvizo.pfys.ui.personal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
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
import com.ixvizo.pfys.adapter.FeedbackReplyAdapter;
import com.ixvizo.pfys.adapter.PostDetailImagesAdapter;
import com.ixvizo.pfys.adapter.ReplyImagesAdapter;
import com.ixvizo.pfys.bean.PhotoInfo;
import com.ixvizo.pfys.bean.PostBean;
import com.ixvizo.pfys.bean.PostReplyBean;
import com.ixvizo.pfys.bean.UserReplyBean;
import com.ixvizo.pfys.face.FaceConversionUtil;
import com.ixvizo.pfys.face.FaceRelativeLayout;
import com.ixvizo.pfys.request.MultiPartRequest;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.ShareActivity;
import com.ixvizo.pfys.ui.circle.CategoryPostListActivity;
import com.ixvizo.pfys.ui.circle.SelectPhotoActivity;
import com.ixvizo.pfys.ui.circle.SendPostActivity;
import com.ixvizo.pfys.ui.doctor.DoctorDetailActivity;
import com.ixvizo.pfys.ui.doctor.IxviZoDoctorDetailActivity;
import com.ixvizo.pfys.utils.AudioRecordManager;
import com.ixvizo.pfys.utils.DeviceManager;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.RoundImageView;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	private LayoutInflater myInflater;

	private TextView post_type_tv, post_author_name, post_time, shi_tiezi_title,
			post_content, post_praise_num, opinion;
	private TextView send_tv;
	private ImageView is_doctor_iv, post_praise,volume;
	private RoundImageView post_author_img;
	private GridView post_gv_img;
	private LinearLayout ll_author_post;
	private XListView post_detail_list;

	private ArrayList<PostReplyBean> postReplyArrayList;
	private FeedbackReplyAdapter adapter;
	/**
	 * Post id read from the "pid" extra in initView, 0 when absent; it is the first path segment
	 * after the endpoint in every loadData request.
	 */
	private int id;
	/**
	 * Null until the first successful offset-0 load; initData, the share button and the header
	 * click cases in onClick all read it.
	 */
	private PostBean postBean; // 帖子详情实体
	/**
	 * Copied from the loaded post and used to seed each new UserReplyBean; both stay null until a
	 * first load has parsed a post.
	 */
	private String post_id, post_uid;
	private Context mContext;
	private ReplyImagesAdapter replyAdapter;

	/**
	 * Static, so these and the other static widgets below point at the views bound by the most
	 * recent initView, and other classes can reach them.
	 */
	public static LinearLayout feedback_footer_layout, footer_layout;

	// 键盘表情布局的控件
	public static FaceRelativeLayout mFaceRelativeLayout;
	public static ImageButton btn_more;
	public static GridView reply_gvimg;
	public static LinearLayout ll_choose_pic;
	private LinearLayout choose_pic_layout, camera_pic_layout;
	/**
	 * The reply being composed; it is recreated for the post itself on each first load, each time
	 * the input is opened and after each successful send.
	 */
	public static UserReplyBean userReply;

	/**
	 * Number of limit-sized slices the list is expected to hold; loadData keeps load-more enabled
	 * only while the list has at least page*limit rows.
	 */
	private int page = 1;
	private int limit = 5;
	/**
	 * Blocks a second send tap while a text or picture reply is in flight; every failure path and
	 * the reply response set it back to false.
	 */
	private boolean ischecked = false;

	/**
	 * Rebuilt from the "page" object on each successful load; is_follow and is_like are stored as
	 * text from optInt, so a missing flag reads "0".
	 */
	private HashMap<String, String> pageinfo;

	/**
	 * Backing list of the picture grid adapter; each change refills it from nomalhasList instead
	 * of editing it in place, and being static it outlives the activity.
	 */
	public static ArrayList<PhotoInfo> hasList = new ArrayList<PhotoInfo>();

	/**
	 * Touch handling starts a recording only from state 1 and ends one only from state 2; state 3
	 * covers the gap while a stop is pending.
	 */
	private int flag = 1;// 1-》普通 2-》录音中 3-》停止录音中
	/**
	 * setPraise reads this to find the reply whose like count it updates.
	 */
	private int replyposition; // 回复数据的点击position

	/**
	 * Message 1 is the only case handled; it is sent after any successful text, picture or voice
	 * reply.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Resets the composer: keyboard and panels closed, footer bar back, chosen pictures
			// and the temp folder removed, and userReply pointed back at the post.
			case 1:
				feedback_footer_layout.setVisibility(View.VISIBLE);
				DeviceManager.hideSoftInputMode(mContext,
						FaceRelativeLayout.et_sendmessage);
				userReply = new UserReplyBean(post_id, post_uid);
				Toast.makeText(mContext, "发表成功", Toast.LENGTH_SHORT).show();
				FaceRelativeLayout.et_sendmessage.setText("");
				FaceRelativeLayout.et_sendmessage.setHint("");
				FaceRelativeLayout.view.setVisibility(View.GONE);
				mFaceRelativeLayout.setVisibility(View.GONE);
				btn_more.setVisibility(View.GONE);
				ll_choose_pic.setVisibility(View.GONE);
				hasList.clear();
				imgsString = "";
				nomalhasList.clear();
				replyAdapter = new ReplyImagesAdapter(mContext,
						reply_gvimg, hasList,null);
				reply_gvimg.setAdapter(replyAdapter);
				Utils.DeleteFile(new File(Utils.getSDCardPath() + File.separator + "temp" + File.separator));
				page = 1;
				// Reloads from offset 0 with enough rows to cover what was shown: with 8 replies
				// loaded the call is loadData(0, 8), with 3 it is loadData(0, 5), so the new reply
				// appears without shrinking the list.
				if (postReplyArrayList.size() <= limit) {
					loadData(0, limit);
				} else {
					loadData(0, postReplyArrayList.size());
				}
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Called by the reply adapter when a row's like control is tapped; the position is stored
	 * first because setPraise looks the reply up through replyposition.
	 */
	private FeedbackReplyAdapter.MyFeedbackClickListener myreplyListener = new FeedbackReplyAdapter.MyFeedbackClickListener() {
		@Override
		public void MyonClick(int position, View v) {
			replyposition = position;
			setPraise("2", postReplyArrayList.get(position).getId(), v); // 点赞回复

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_detail);
		// initView must come first: it sets mContext, the post id and the list view that loadData
		// and its callbacks use.
		initView();
		loadData(0, limit);
	}

	/**
	 * Copies postBean into the header views and runs at the end of each successful load, so it
	 * needs postBean and pageinfo set. Title and content go through the expression converter,
	 * which turns emoticon codes in the text into images.
	 */
	private void initData() {
		post_author_name.setText(postBean.getName());
		ToolsManager.imageLoader(mContext).displayImage(
				postBean.getAvatar(), post_author_img,
				ToolsManager.getRoundImageViewOptions(mContext));
		post_time.setText(postBean.getCdate());

		SpannableString spannableTitle = FaceConversionUtil.getInstace()
				.getExpressionString(mContext, postBean.getTitle());
		shi_tiezi_title.setText(spannableTitle);

		SpannableString spannableString = FaceConversionUtil.getInstace()
				.getExpressionString(mContext, postBean.getContent());
		post_content.setText(spannableString);

		PostDetailImagesAdapter imagesAdapter = new PostDetailImagesAdapter(
				mContext, post_gv_img, postBean.getMaplist());
		post_gv_img.setAdapter(imagesAdapter);

		// Account type 1 hides the badge, 2 shows the doctor badge and 3 the official badge; any
		// other value leaves the badge as it was.
		int account_type = postBean.getAccount_type();
		if (account_type == 1) {
			is_doctor_iv.setVisibility(View.GONE);
			is_doctor_iv.setBackgroundResource(0);
		} else if (account_type == 2) {
			is_doctor_iv.setVisibility(View.VISIBLE);
			is_doctor_iv.setBackgroundResource(R.drawable.authenticate_doctor);
		} else if (account_type == 3) {
			is_doctor_iv.setVisibility(View.VISIBLE);
			is_doctor_iv.setBackgroundResource(R.drawable.official_pic);
		}
		post_type_tv
				.setText(StringUtils.isEmpty(postBean.getTag_title()) ? "其它"
						: postBean.getTag_title());
		// Likes are offered only on posts by account type 2; once is_like is "1" the button is
		// disabled, so the post cannot be liked twice from this screen.
		if (postBean.getAccount_type() == 2) {
			post_praise.setVisibility(View.VISIBLE);
			post_praise_num.setVisibility(View.VISIBLE);
			post_praise_num.setText(postBean.getBe_like_count());
			if (pageinfo.get("is_like").equals("1")) {
				post_praise.setEnabled(false);
				post_praise.setBackgroundResource(R.drawable.praise_pressed);
			} else {
				post_praise.setEnabled(true);
				post_praise.setOnClickListener(this);
				post_praise.setBackgroundResource(R.drawable.praise_nomal);
			}
		} else {
			post_praise.setVisibility(View.GONE);
		}
	}

	/**
	 * Sends a like for the post (obj_type "1") or a reply (obj_type "2") and changes the local
	 * count only after the server answers code "1". The tapped view stays disabled during the
	 * request and is re-enabled only on failure, so repeated taps send at most one request.
	 */
	private void setPraise(final String obj_type, final String obj_id,
			final View view) {
		view.setEnabled(false);
		// Looked up before the request is queued, so the callback updates the reply that was
		// tapped even if replyposition changes while the request runs.
		final PostReplyBean praiseReply = "2".equals(obj_type) ? postReplyArrayList.get(replyposition) : null;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("obj_id", obj_id);
		params.put("obj_type", obj_type);
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				Request.Method.POST, mContext,
				"http://api.appservice.example/post/like", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response.optString("code").equals("1")) {
							if ("1".equals(obj_type)) {
								pageinfo.put("is_like", "1");
								// Counts are kept as strings: "7" is parsed, becomes 8 and is
								// stored back as "8"; a non-numeric count makes Integer.valueOf
								// throw.
								int be_like_count = Integer.valueOf(postBean
										.getBe_like_count()) + 1;
								postBean.setBe_like_count(new StringBuilder(String.valueOf(be_like_count)).toString());
								post_praise_num.setText(postBean
										.getBe_like_count());
								view.setBackgroundResource(R.drawable.praise_pressed);
							} else if ("2".equals(obj_type)) {
								int be_like_count = Integer
										.valueOf(praiseReply
												.getBe_like_count()) + 1;
								praiseReply
										.setBe_like_count(new StringBuilder(String.valueOf(be_like_count)).toString());
								praiseReply
										.setIs_like(1);
								adapter.notifyDataSetChanged();
							}
							Toast.makeText(getApplicationContext(), "点赞成功！",
									Toast.LENGTH_SHORT).show();
						} else {
							view.setEnabled(true);
							Toast.makeText(getApplicationContext(), "点赞失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						view.setEnabled(true);
					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * 
	 * @param offset
	 *            从第几条开始取起
	 * @param limit
	 *            取出多少条
	 */
	private void loadData(final int offset, final int limit) {
		// The request path ends with the post id, then limit, then offset, so loadData(10, 5) for
		// post 12 ends in 12/5/10.
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				Request.Method.GET, mContext, "http://api.appservice.example/sns/get_post_by_id/" + id + "/"
						+ limit + "/" + offset, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response.optString("code").equals("1")) {
							try {
								// Replaced on every successful response, load-more ones included.
								pageinfo = new HashMap<String, String>();
								// page
								JSONObject pagejson = new JSONObject(response
										.optString("page"));
								pageinfo.put("title",
										pagejson.optString("title"));

								pageinfo.put(
										"is_follow",
										String.valueOf(pagejson
												.optInt("is_follow")));
								pageinfo.put(
										"is_like",
										String.valueOf(pagejson
												.optInt("is_like")));

								// Only the first slice carries the post. It rebuilds postBean,
								// resets userReply and starts a fresh reply list, which is how a
								// refresh drops rows loaded earlier. If the post string is empty,
								// the old list is kept and appended to.
								if (offset == 0) {
									// post
									String poststring = response
											.optString("post");
									if (poststring != null
											&& poststring.length() > 0) {
										JSONObject post = new JSONObject(
												response.optString("post"));
										// The img field is a JSON array encoded as a string; each
										// entry becomes a map with id, thumb, img, width and
										// height for the header picture grid.
										String imgsString = post
												.optString("img");
										JSONArray jsonArrayImgs;
										ArrayList<HashMap<String, String>> maplist = new ArrayList<HashMap<String, String>>();
										if (!StringUtils.isEmpty(imgsString)) {
											jsonArrayImgs = new JSONArray(
													imgsString);
											for (int j = 0; j < jsonArrayImgs
													.length(); j++) {
												JSONObject imgobj = jsonArrayImgs
														.optJSONObject(j);
												HashMap<String, String> map = new HashMap<String, String>();
												map.put("id",
														imgobj.optString("id"));
												map.put("thumb",
														imgobj.optString("thumb"));
												map.put("img",
														imgobj.optString("img"));
												map.put("width",
														imgobj.optString("width"));
												map.put("height",
														imgobj.optString("height"));
												maplist.add(map);
											}
										}

										post_id = post.optString("id");
										post_uid = post.optString("account_id");
										// Unlike the optString calls around it, getString throws
										// when name is missing, which sends the whole response to
										// the JSONException handler and skips the list update and
										// initData.
										String name = post.getString("name");
										int account_type = post
												.optInt("account_type");
										String be_like_count = post
												.optString("be_like_count");
										postBean = new PostBean(
												post.optString("type"),
												be_like_count,
												account_type,
												post_id,
												post_uid,
												post.optString("type_name"),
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
												post.optString("avatar"), name,
												maplist);
										userReply = new UserReplyBean(post_id,
												post_uid);
										postReplyArrayList = new ArrayList<PostReplyBean>();

									}
								}

								// reply
								JSONArray replyJsonArray = new JSONArray(
										response.optString("reply"));
								// Each reply maps onto a PostReplyBean; its pictures use the same
								// five-key maps as the post, and its nested "reply" string holds
								// the second-level comments.
								for (int i = 0; i < replyJsonArray.length(); i++) {
									PostReplyBean postReplyBean = new PostReplyBean();
									postReplyBean.setId(replyJsonArray
											.getJSONObject(i).optString("id"));
									postReplyBean
											.setAccount_id(replyJsonArray
													.getJSONObject(i)
													.optString("account_id"));
									postReplyBean
											.setAvatar(replyJsonArray
													.getJSONObject(i)
													.optString("avatar"));
									postReplyBean
											.setIs_record(replyJsonArray
													.getJSONObject(i)
													.optString("is_record"));
									postReplyBean
											.setRecord_sec(replyJsonArray
													.getJSONObject(i)
													.optString("record_sec"));

									String replyname = replyJsonArray
											.getJSONObject(i).optString("name");
									int account_type = replyJsonArray
											.getJSONObject(i).optInt(
													"account_type");
									String be_like_count = replyJsonArray
											.getJSONObject(i).optString(
													"be_like_count");
									postReplyBean
											.setBe_like_count(be_like_count);
									postReplyBean.setAccount_type(account_type);
									postReplyBean.setName(replyname);

									postReplyBean.setStorey(replyJsonArray
											.getJSONObject(i).optString(
													"storey"));
									postReplyBean.setContent(replyJsonArray
											.getJSONObject(i)
											.optString("content"));
									postReplyBean.setCdate(replyJsonArray
											.getJSONObject(i).optString("cdate"));
									postReplyBean.setIs_like(replyJsonArray
											.getJSONObject(i)
											.optInt("is_like"));

									String replyImgs = replyJsonArray.getJSONObject(i)
											.optString("img");
									// An empty img string means no pictures; setMaplist is called
									// only when at least one picture exists, otherwise the bean
									// keeps its own default.
									JSONArray jsonArrayImgs = StringUtils.isEmpty(replyImgs)
											? null : new JSONArray(replyImgs);

									ArrayList<HashMap<String, String>> maplist = new ArrayList<HashMap<String, String>>();
									if (jsonArrayImgs != null
											&& jsonArrayImgs.length() > 0) {
										for (int j = 0; j < jsonArrayImgs
												.length(); j++) {
											JSONObject imgobj = jsonArrayImgs
													.getJSONObject(j);
											HashMap<String, String> map = new HashMap<String, String>();
											map.put("id",
													imgobj.optString("id"));
											map.put("thumb",
													imgobj.optString("thumb"));
											map.put("img",
													imgobj.optString("img"));
											map.put("width",
													imgobj.optString("width"));
											map.put("height",
													imgobj.optString("height"));
											maplist.add(map);
										}
										postReplyBean.setMaplist(maplist);
									}
									ArrayList<PostReplyBean> comments = new ArrayList<PostReplyBean>();
									String commentString = replyJsonArray
											.getJSONObject(i)
											.optString("reply");
									// Nested comments carry both author and addressee names and
									// account types; to_uid is filled from the comment's own
									// account_id field.
									if (commentString != null && !commentString.equals("")) {
										JSONArray commentsJsonArray = new JSONArray(
												commentString);
										for (int j = 0; j < commentsJsonArray
												.length(); j++) {
											PostReplyBean comment = new PostReplyBean();
											comment.setId(commentsJsonArray.getJSONObject(j).optString("id"));
											String name = commentsJsonArray.getJSONObject(j).optString("name");
											int type = commentsJsonArray.getJSONObject(j).optInt("account_type");
											comment.setAccount_type(type);
											comment.setName(name);
											comment.setIs_record(commentsJsonArray.getJSONObject(j).optString("is_record"));
											comment.setRecord_sec(commentsJsonArray.getJSONObject(j).optString("record_sec"));
											String to_name = commentsJsonArray.getJSONObject(j).optString("to_name");
											int to_type = commentsJsonArray.getJSONObject(j).optInt("to_account_type");
											comment.setTo_account_type(to_type);
											comment.setTo_name(to_name);
											comment.setContent(commentsJsonArray
													.getJSONObject(j).optString(
															"content"));
											comment.setTo_uid(commentsJsonArray
													.getJSONObject(j).optString(
															"account_id"));
											comments.add(comment);

										}
									}
									postReplyBean.setComments(comments);
									// Appends to whichever list the offset-0 branch left, so a
									// load-more response extends the rows already shown.
									postReplyArrayList.add(postReplyBean);
								}
								if (postReplyArrayList != null) {
									// At page 1 with limit 5 the list needs 5 rows to keep
									// load-more. onLoadMore has already raised page before this
									// response arrives, so after the second slice a list of 8 is
									// below 10: load-more turns off and the no-more-data toast
									// appears.
									if (postReplyArrayList.size() >= page
											* limit) {
										post_detail_list.setPullLoadEnable(true);
									} else {
										if (offset != 0) {
											Toast.makeText(mContext,
													"已无更多数据！",
													Toast.LENGTH_SHORT).show();
										}
										post_detail_list.setPullLoadEnable(false);

									}
									// The adapter is created once and later handed the current
									// list, since an offset-0 load may have replaced the list
									// object.
									if (adapter == null) {
										adapter = new FeedbackReplyAdapter(
												mContext, postReplyArrayList,
												myreplyListener);
										post_detail_list.setAdapter(adapter);
									} else {
										adapter.setdata(postReplyArrayList);
										adapter.notifyDataSetChanged();
									}
								} else {
									post_detail_list.setPullLoadEnable(false);
								}
								initData();
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							// A response code other than "1" is treated as an empty result; on a
							// first load the list is replaced by an empty one.
							if (offset == 0) {
								postReplyArrayList = new ArrayList<PostReplyBean>();
								adapter = new FeedbackReplyAdapter(mContext,
										postReplyArrayList, myreplyListener);
								post_detail_list.setAdapter(adapter);
							}
							post_detail_list.setPullLoadEnable(false);
						}
						// The reply entry is enabled once any response is delivered, whatever its
						// code; a request error leaves it as it was.
						opinion.setEnabled(true);

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A request error on the first load shows an empty list. On load-more
						// the rows already shown stay.
						if (offset == 0) {
							postReplyArrayList = new ArrayList<PostReplyBean>();
							adapter = new FeedbackReplyAdapter(mContext,
									postReplyArrayList, myreplyListener);
							post_detail_list.setAdapter(adapter);
						}
						post_detail_list.setPullLoadEnable(false);
					}
				}, false);

		requestQueue.add(jsonObjectRequest);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics page tracking; the end and pause calls pair with the start and resume calls in
		// onResume.
		MobclickAgent.onPageEnd("FeedBackActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FeedBackActivity");
		MobclickAgent.onResume(this);
	}

	private void initView() {
		mContext = this;
		id = getIntent().getIntExtra("pid", 0);
		myInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		TitleManager manager = new TitleManager(this, "意见反馈", true, true, 0);
		// Shares the title, the content and a web link built from the post id; it reads postBean,
		// which only a successful first load sets.
		manager.title_more_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(FeedBackActivity.this,
						ShareActivity.class);
				intent.putExtra("title", postBean.getTitle());
				intent.putExtra("content", postBean.getContent());
				intent.putExtra("url", "http://m.appservice.example/"
						+ "sns/detail/" + postBean.getId());
				startActivity(intent);
			}
		});

		post_detail_list = (XListView) findViewById(R.id.post_detail_list);
		send_tv = (TextView) findViewById(R.id.send_tv);
		send_tv.setOnClickListener(this);

		// Load-more starts enabled; the first response decides whether it stays on.
		post_detail_list.setPullLoadEnable(true);
		post_detail_list.setPullRefreshEnable(true);
		post_detail_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Reloads from offset 0 and resets page; the refresh indicator stops after a fixed
				// second, whenever the response arrives.
				post_detail_list.setPullLoadEnable(true);
				loadData(0, limit);

				page = 1;
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						post_detail_list.stopRefresh();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				// With no list yet there is no offset to continue from, so the indicator stops at
				// once.
				if (postReplyArrayList == null) {
					post_detail_list.stopLoadMore();
					return;
				}
				// The next slice starts at the current row count: with 5 rows loaded it asks for 5
				// more from offset 5. page is raised right after queuing, before the response is
				// handled.
				loadData(postReplyArrayList.size(), limit);
				page++;

				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						post_detail_list.stopLoadMore();
					}
				}, 1000);
			}
		});

		post_detail_list.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// When scrolling settles, an open composer collapses back to the footer bar, the
				// buttons return to their resting icons and the keyboard hides.
				if (scrollState == SCROLL_STATE_IDLE) {
					feedback_footer_layout.setVisibility(View.VISIBLE);
					mFaceRelativeLayout.setVisibility(View.GONE);
					btn_more.setVisibility(View.GONE);
					ll_choose_pic.setVisibility(View.GONE);
					btn_more.setBackgroundResource(R.drawable.reply_style_more);
					FaceRelativeLayout.face_ib
							.setBackgroundResource(R.drawable.reply_style_face);
					DeviceManager.hideSoftInputMode(FeedBackActivity.this,
							FaceRelativeLayout.et_sendmessage);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		// This screen reuses the post detail layout; the feedback footer bar is shown and the
		// other footer hidden.
		feedback_footer_layout = (LinearLayout) findViewById(R.id.feedback_footer_layout);
		feedback_footer_layout.setVisibility(View.VISIBLE);
		footer_layout = (LinearLayout) findViewById(R.id.footer_layout);
		footer_layout.setVisibility(View.GONE);

		opinion = (TextView) findViewById(R.id.opinion);
		opinion.setOnClickListener(this);
		// Disabled until a load response arrives; loadData enables it.
		opinion.setEnabled(false);
		// Must follow binding post_detail_list, since addHeader adds its view to that list.
		addHeader();

		mFaceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
		mFaceRelativeLayout.setVisibility(View.GONE);

		btn_more = (ImageButton) findViewById(R.id.more_ib);
		btn_more.setOnClickListener(this);
		btn_more.setVisibility(View.GONE);

		reply_gvimg = (GridView) findViewById(R.id.reply_gvimg);
		reply_gvimg.setVisibility(View.GONE);

		ll_choose_pic = (LinearLayout) findViewById(R.id.ll_choose_pic);
		ll_choose_pic.setVisibility(View.GONE);

		choose_pic_layout = (LinearLayout) findViewById(R.id.choose_pic_layout);
		choose_pic_layout.setOnClickListener(this);
		camera_pic_layout = (LinearLayout) findViewById(R.id.camera_pic_layout);
		camera_pic_layout.setOnClickListener(this);
		FaceRelativeLayout.face_ib.setOnClickListener(this);

		FaceRelativeLayout.et_sendmessage.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// A tap in the text box closes the picture chooser, and if the emoticon panel is
				// open it swaps that panel for the keyboard.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					ll_choose_pic.setVisibility(View.GONE);
					btn_more.setBackgroundResource(R.drawable.reply_style_more);
					FaceRelativeLayout.face_ib
							.setBackgroundResource(R.drawable.reply_style_face);
					if (FaceRelativeLayout.view.getVisibility() == View.VISIBLE) {
						FaceRelativeLayout.view.setVisibility(View.GONE);
						DeviceManager.showSoftInputMode(FeedBackActivity.this,
								FaceRelativeLayout.et_sendmessage);
					}
				}

				// Returning false lets the text box handle the touch as well, so focus and cursor
				// placement still work.
				return false;
			}

		});

		/*------------------------voice---------------------------*/
		voice_ib = FaceRelativeLayout.voice_ib;
		voice_ib.setOnClickListener(this);
		voice_tv = FaceRelativeLayout.voice_tv;
		voice_tv.setOnTouchListener(new android.view.View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Starting a recording: the file is named from the start time in milliseconds plus
				// .amr and placed in localpath, whose folder is created when missing.
				if (event.getAction() == MotionEvent.ACTION_DOWN && flag == 1) { // 开始录制

					startVoiceT = System.currentTimeMillis();
					voice_tv.setText(getResources().getString(
							R.string.voice_text_pressed));
					voice_tv.setBackgroundResource(R.drawable.voice_bg_pressed);

					voiceName = startVoiceT + ".amr";
					File dir = new File(localpath);
					if (!dir.exists()) {
						dir.mkdirs();
					}
					audioseconds = 0;
					// Runs on the timer thread once a second after a one-second delay, counting
					// whole seconds. At 60 it cancels itself and posts the stop and upload to the
					// main thread.
					mTimerTask = new TimerTask() {
						public void run() {
							audioseconds++;
							if (audioseconds == 60) {
								handler.post(new Runnable() {
									public void run() {
										// If the button was already released, the release path has
										// stopped and uploaded the clip, so this late run does
										// nothing.
										if (!mIsRecording) {
											return;
										}
										Utils.showToast(mContext, "录音结束");
										mTimer.cancel();
										mTimerTask.cancel();
										endVoiceT = System.currentTimeMillis();
										voice_tv.setText(getResources()
												.getString(
														R.string.voice_text_nomal));
										voice_tv.setBackgroundResource(R.drawable.voice_bg_nomal);
										AudioRecordManager
												.getIntance(mContext).stop();
										flag = 1;
										mIsRecording = false;
										uploadAudioRecord(localpath + voiceName,
												audioseconds + "");
									}
								});
							}

							if (audioseconds == 60) {
								mTimer.cancel();
								mTimerTask.cancel();
							}
						}
					};
					mIsRecording = true;
					// A daemon timer, so it does not keep the process alive on its own.
					mTimer = new Timer(true);
					mTimer.schedule(mTimerTask, 1000, 1000);
					AudioRecordManager.getIntance(mContext).start(voiceName,
							localpath, volume);
					flag = 2;
				} else if (event.getAction() == MotionEvent.ACTION_UP
						&& flag == 2){ // 录制结束
						if (mIsRecording) {
							mTimer.cancel();
							mTimerTask.cancel();
							endVoiceT = System.currentTimeMillis();
							voice_tv.setText(getResources().getString(
									R.string.voice_text_nomal));
							voice_tv.setBackgroundResource(R.drawable.voice_bg_nomal);
	
							flag = 3;
							// Whole seconds by integer division: a 900 ms press gives 0 and is
							// discarded, while 1500 ms gives 1 and is uploaded.
							int time = (int) ((endVoiceT - startVoiceT) / 1000);
							if (time < 1) { // 录音时长过短
								// The stop is delayed by a second while flag stays 3, so a new
								// press cannot start before the recorder has stopped and the short
								// file is deleted.
								handler.postDelayed(new Runnable() {
	
									@Override
									public void run() {
										AudioRecordManager.getIntance(mContext)
												.stop();
										flag = 1;
										File file = new File(localpath + voiceName);
										if (file.exists()) {
											file.delete();
										}
									}
								}, 1000);
							} else {
	
								AudioRecordManager.getIntance(mContext).stop();
								flag = 1;
								// The duration sent is the timer's count: a 1.5 s press reaches
								// here with audioseconds 1, since the first tick comes at one
								// second.
								uploadAudioRecord(localpath + voiceName, audioseconds + "");
							}
							mIsRecording = false;
						}
				} else if (event.getAction() == MotionEvent.ACTION_CANCEL && flag == 2) {
					// A cancelled gesture, such as a touch taken over by a parent view, discards
					// the recording the same way a too-short one is discarded.
					if (mIsRecording) {
						mTimer.cancel();
						mTimerTask.cancel();
						endVoiceT = System.currentTimeMillis();
						voice_tv.setText(getResources().getString(
								R.string.voice_text_nomal));
						voice_tv.setBackgroundResource(R.drawable.voice_bg_nomal);
						flag = 3;
						handler.postDelayed(new Runnable() {
	
							@Override
							public void run() {
								AudioRecordManager.getIntance(mContext).stop();
								flag = 1;
								File file = new File(localpath + voiceName);
								if (file.exists()) {
									file.delete();
								}
							}
						}, 1000);
						mIsRecording = false;
					}
				}
				// Consuming every event keeps this view receiving the release or cancel that ends
				// the recording.
				return true;
			}
		});
		
		volume = (ImageView) findViewById(R.id.volume);
		rcChat_popup = (View) findViewById(R.id.rcChat_popup);
	}

	/**
	 * Folder for voice files; voiceName is appended directly, so the path must end with a
	 * separator.
	 */
	private String localpath = Utils.getSDCardPath() + "/AudioRecord/";
	private boolean mIsRecording = false;
	private TimerTask mTimerTask = null;
	private Timer mTimer = null;
	private String voiceName;
	private int audioseconds;
	private TextView voice_tv;
	private ImageButton voice_ib;
	private long startVoiceT, endVoiceT;
	/**
	 * Set by showProgress; each upload and reply path cancels it on every exit, so showProgress
	 * has to run before any request starts.
	 */
	ProgressDialog progressDialog = null;

	/**
	 * Posts a voice reply as a multipart upload of the recorded file, with userReply's fields,
	 * is_record "1" and empty content. On code "1" it may show the integral dialog and then lets
	 * the handler reset the composer and reload.
	 */
	private void uploadAudioRecord(String filepath, String sec) {
		showProgress();
		if (NetWork.isConnect(getApplicationContext())) {
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("post_id", userReply.getPost_id());
			params.put("post_uid", userReply.getPost_uid());
			params.put("to_reply_id", userReply.getTo_reply_id());
			params.put("first_reply_id", userReply.getFirst_reply_id());
			params.put("to_uid", userReply.getTo_uid());
			params.put("is_record", "1");
			params.put("content", "");
			params.put("file", filepath);
			params.put("sec", sec);
			File file = new File(filepath);
			MultiPartRequest mpr = new MultiPartRequest("http://api.appservice.example/post/reply",
					mContext, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.cancel();
							Toast.makeText(getApplicationContext(), "上传失败！",
									Toast.LENGTH_SHORT).show();
						}
					}, new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							try {
								JSONObject json = new JSONObject(
										response.toString());
								if (json.optString("code").equals("1")) {

									String surl = json.optString("surl");
									String url = json.optString("url");
									String integral = json
											.optString("integral");

									// A positive integral value opens the animated dialog; an
									// empty or zero value skips it.
									if (!StringUtils.isEmpty(integral)
											&& Integer.valueOf(integral) > 0) {
										Utils.AnimDialog(mContext, integral, false);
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
			Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
			progressDialog.cancel();
		}
	}

	/**
	 * Not cancelable, so only the request callbacks can close it.
	 */
	private void showProgress() {
		progressDialog = ProgressDialog.show(mContext, "回帖", "正在提交数据...");
		progressDialog.setCancelable(false);
	}

	/**
	 * Compresses picture j of nomalhasList, uploads it, and from the success callback calls itself
	 * with j+1, so pictures go up one at a time in list order. After the last picture, imgsString
	 * becomes a JSON array and sendReply sends the text with it.
	 */
	private void sendPic(int j) {
		if (NetWork.isConnect(getApplicationContext())) {
			HashMap<String, String> params = new HashMap<String, String>();
			String path = Utils.compressPic(nomalhasList.get(j).getPath_absolute());
			File file = new File(path);
			final int num = j;
			MultiPartRequest mpr = new MultiPartRequest("http://api.appservice.example/post/upload_img", mContext, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					progressDialog.cancel();
					Toast.makeText(getApplicationContext(), "上传失败！",Toast.LENGTH_SHORT).show();
					ischecked = false;
				}
			}, new Response.Listener<String>() {
				@Override
				public void onResponse(String response) {
					try {
						JSONObject json = new JSONObject(response.toString());
						if (json.optString("code").equals("1")) {
							String surl = json.optString("surl");
							// With two pictures, the first pass leaves {"url":"a"}, and the last
							// pass adds {"url":"b"} and wraps the whole text in brackets, giving
							// [{"url":"a"},{"url":"b"}].
							if (num == nomalhasList.size() - 1) {
								imgsString += "{\"url\":\"" + surl + "\"}";
								imgsString = "[" + imgsString + "]";
								sendReply(userReply);
							} else {
								imgsString += "{\"url\":\"" + surl + "\"},";
								sendPic(num+1);
							}
						} else {
							// A failure at any picture ends the chain and releases the send guard;
							// the reply itself is not sent.
							ischecked = false;
							progressDialog.cancel();
							Toast.makeText(getApplicationContext(), "上传失败！",Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						ischecked = false;
						progressDialog.cancel();
						e.printStackTrace();
					}
				}
			}, "file", file, params);
			requestQueue.add(mpr);
		} else {
			ischecked = false;
			Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
			progressDialog.cancel();
		}
	}

	/**
	 * Inflates the post header and adds it as the list's first row; the like button and count
	 * start hidden until initData decides.
	 */
	private void addHeader() {
		View view = myInflater.inflate(R.layout.item_post_head, null);
		ll_author_post = (LinearLayout) view.findViewById(R.id.ll_author_post);
		ll_author_post.setOnClickListener(this);
		post_author_img = (RoundImageView) view
				.findViewById(R.id.post_author_img);
		post_author_name = (TextView) view.findViewById(R.id.post_author_name);
		is_doctor_iv = (ImageView) view.findViewById(R.id.is_doctor_iv);
		post_time = (TextView) view.findViewById(R.id.post_time);
		shi_tiezi_title = (TextView) view.findViewById(R.id.shi_tiezi_title);
		post_content = (TextView) view.findViewById(R.id.post_content);

		post_gv_img = (GridView) view.findViewById(R.id.post_gv_img);
		post_type_tv = (TextView) view.findViewById(R.id.post_type_tv);
		post_type_tv.setOnClickListener(this);
		post_praise = (ImageView) view.findViewById(R.id.post_praise);
		post_praise.setVisibility(View.GONE);
		post_praise_num = (TextView) view.findViewById(R.id.post_praise_num);
		post_praise_num.setVisibility(View.GONE);

		post_detail_list.addHeaderView(view);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only account types 2 and 3 open a profile, each on its own screen; the author's account
		// id is parsed as an integer for the extra.
		case R.id.ll_author_post:
			if (postBean.getAccount_type() == 2) {
				Intent intent = new Intent(this, DoctorDetailActivity.class);
				intent.putExtra("pid", Integer.valueOf(postBean.getAccount_id()));
				startActivity(intent);
			} else if (postBean.getAccount_type() == 3) {
				Intent intent = new Intent(this, IxviZoDoctorDetailActivity.class);
				intent.putExtra("pid", Integer.valueOf(postBean.getAccount_id()));
				startActivity(intent);
			}
			break;
		case R.id.post_praise:
			setPraise("1", postBean.getId(), post_praise);
			break;
		case R.id.post_type_tv:
			Intent typeintent = new Intent(this, CategoryPostListActivity.class);
			typeintent.putExtra("type", postBean.getType());
			typeintent.putExtra("title", postBean.getTag_title());
			startActivity(typeintent);
			break;
		// Toggles the emoticon panel against the keyboard, closing the picture chooser and voice
		// button first so only one input panel is open.
		case R.id.face_ib: // 表情图标的点击事件
			ll_choose_pic.setVisibility(View.GONE); // 隐藏选择照片布局
			voice_tv.setVisibility(View.GONE); // 隐藏语音触摸tv按钮
			btn_more.setBackgroundResource(R.drawable.reply_style_more);
			if (FaceRelativeLayout.view.getVisibility() == View.VISIBLE) { // 表情布局可见
				FaceRelativeLayout.view.setVisibility(View.GONE);
				FaceRelativeLayout.face_ib
						.setBackgroundResource(R.drawable.reply_style_face);
			} else { // 表情布局不可见
				DeviceManager.hideSoftInputMode(this,
						FaceRelativeLayout.et_sendmessage);
				FaceRelativeLayout.view.setVisibility(View.VISIBLE);
				FaceRelativeLayout.face_ib
						.setBackgroundResource(R.drawable.reply_style_keyboard);
			}
			break;
		case R.id.more_ib: // 图片图标按钮的点击事件
			FaceRelativeLayout.view.setVisibility(View.GONE); // 表情布局不可见
			FaceRelativeLayout.face_ib
					.setBackgroundResource(R.drawable.reply_style_face);
			DeviceManager.hideSoftInputMode(mContext,
					FaceRelativeLayout.et_sendmessage);
			// Toggles the picture chooser; the emoticon panel and keyboard are closed first so
			// they do not overlap it.
			if (ll_choose_pic.getVisibility() == View.VISIBLE) {
				btn_more.setBackgroundResource(R.drawable.reply_style_more);
				ll_choose_pic.setVisibility(View.GONE); // 隐藏选择照片布局
			} else {
				btn_more.setBackgroundResource(R.drawable.reply_style_keyboard);
				ll_choose_pic.setVisibility(View.VISIBLE); // 显示选择照片布局
				reply_gvimg.setVisibility(View.VISIBLE);
			}
			break;

		case R.id.voice_ib:
			FaceRelativeLayout.face_ib
					.setBackgroundResource(R.drawable.reply_style_face);
			ll_choose_pic.setVisibility(View.GONE); // 隐藏选择照片布局
			FaceRelativeLayout.view.setVisibility(View.GONE); // 表情布局不可见
			// Switches between the voice button and the text box; only one of them is visible at a
			// time.
			if (voice_tv.getVisibility() == View.VISIBLE) {
				voice_ib.setBackgroundResource(R.drawable.voice_icon);
				voice_tv.setVisibility(View.GONE);
				FaceRelativeLayout.et_sendmessage.setVisibility(View.VISIBLE);
			} else {
				voice_ib.setBackgroundResource(R.drawable.reply_style_keyboard);
				voice_tv.setVisibility(View.VISIBLE);
				FaceRelativeLayout.et_sendmessage.setVisibility(View.GONE);
				DeviceManager.hideSoftInputMode(mContext,
						FaceRelativeLayout.et_sendmessage);
			}
			break;

		case R.id.send_tv:
			// The guard is set first so further taps are ignored until the request finishes; an
			// empty or whitespace-only message clears the guard and shows a toast.
			if (!ischecked) {
				ischecked = true;
				DeviceManager.hideSoftInputMode(this,
						FaceRelativeLayout.et_sendmessage);
				if (!TextUtils.isEmpty(FaceRelativeLayout.et_sendmessage.getText().toString().trim())) {
					showProgress();
					// The message is sent as typed; trimming is used only for the emptiness check.
					userReply.setContent(FaceRelativeLayout.et_sendmessage.getText() + "");
					// With pictures chosen, the reply is sent later by the last picture upload
					// callback instead of here.
					if (nomalhasList != null && nomalhasList.size() > 0) { // 增加图片
						imgsString = "";
						sendPic(0);
					} else {
						imgsString = "";
						sendReply(userReply);
					}
				} else {
					ischecked = false;
					Toast.makeText(mContext, "输入内容不能为空", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		case R.id.choose_pic_layout:
			Intent intent = new Intent(this, SelectPhotoActivity.class);
			// The current picture count is written into a static field of the post-sending screen
			// before the picker opens.
			if (nomalhasList != null && nomalhasList.size() > 0) {
				SendPostActivity.isSelected = nomalhasList.size();
			} else {
				SendPostActivity.isSelected = 0;
			}
			startActivityForResult(intent, 100);
			break;

		case R.id.camera_pic_layout:
			Intent camarer = new Intent(
					MediaStore.ACTION_IMAGE_CAPTURE);
			String out_file_path = Utils.getSDCardPath() + File.separator
					+ "pic" + File.separator;
			File dir = new File(out_file_path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The capture path is kept in capturePath before the camera starts, so
			// onActivityResult can find the file under request code 112.
			capturePath = out_file_path + System.currentTimeMillis() + ".jpg";
			camarer.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(
					capturePath)));
			camarer.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0.7);
			startActivityForResult(camarer, 112);
			break;

		case R.id.opinion: // 打开回复输入框
			// Signed-in users get the composer with a fresh UserReplyBean aimed at the post;
			// others are sent to the login screen.
			if (PreferenceUtil.getInstance(FeedBackActivity.this).getLogin()) {
				feedback_footer_layout.setVisibility(View.GONE);
				mFaceRelativeLayout.setVisibility(View.VISIBLE);
				btn_more.setVisibility(View.VISIBLE);
				ll_choose_pic.setVisibility(View.GONE);
				FaceRelativeLayout.et_sendmessage.requestFocus();
				DeviceManager.showSoftInputMode(mContext, FaceRelativeLayout.et_sendmessage);
				FaceRelativeLayout.et_sendmessage.setText("");
				FaceRelativeLayout.et_sendmessage.setHint("");
				userReply = new UserReplyBean(post_id, post_uid);
			} else {
				startActivity(new Intent(this, VerificationCodeLoginActivity.class));
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Posts a text reply with userReply's fields, plus the img JSON from sendPic when it is not
	 * empty. On code "1" it may show the integral dialog and lets the handler reset the composer.
	 * The guard and the progress dialog are released on every outcome.
	 */
	private void sendReply(UserReplyBean userReply) {
		if (NetWork.isConnect(getApplicationContext())) {
			HashMap<String, String> params = new HashMap<String, String>();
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
			PostJsonRequest jsonObjectRequest = new PostJsonRequest(
					Request.Method.POST, mContext,
					"http://api.appservice.example/post/reply", params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							if (response.optString("code").equals("1")) {
								String integral = response.optString("integral");
								if (!StringUtils.isEmpty(integral) && Integer.valueOf(integral) > 0) {
									Utils.AnimDialog(mContext, integral, false);
								}

								Message msg = new Message();
								msg.what = 1;
								handler.sendMessage(msg);
							}
							ischecked = false;
							progressDialog.cancel();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							progressDialog.cancel();
							Toast.makeText(mContext, "回复失败.", Toast.LENGTH_SHORT).show();
							ischecked = false;
						}
					}, false);
			requestQueue.add(jsonObjectRequest);
		} else {
			ischecked = false;
			progressDialog.cancel();
			Toast.makeText(mContext, "网络错误", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Removes the tapped picture from nomalhasList, copies the rest into hasList and sets a new
	 * adapter with this same listener, so the remaining pictures can still be removed.
	 */
	private ReplyImagesAdapter.MyClickListener mListener = new ReplyImagesAdapter.MyClickListener() {

		@Override
		public void myOnClick(int position, View v) {

			nomalhasList.remove(position);

			if (nomalhasList != null && nomalhasList.size() > 0) {
				hasList.clear();
				hasList.addAll(nomalhasList);
				replyAdapter = new ReplyImagesAdapter(FeedBackActivity.this,
						reply_gvimg, hasList,mListener);
				
			} else {
				hasList.clear();
				replyAdapter = new ReplyImagesAdapter(FeedBackActivity.this,
						reply_gvimg, hasList,mListener);
			}
			
			reply_gvimg.setAdapter(replyAdapter);
			replyAdapter.notifyDataSetChanged();
		}

	};

	/**
	 * Set when the camera is launched and read when its result returns; null before the first
	 * capture.
	 */
	private String capturePath = null;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The camera writes straight to capturePath, so the result intent is not read. The picture
		// is added only when storage is mounted and the file exists, which also skips a cancelled
		// capture.
		if (requestCode == 112) {
			if (!Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				Log.d("Tag", "sd card unmount");
			} else {
				if (new File(capturePath).exists()) {
					PhotoInfo photoInfo = new PhotoInfo();
					photoInfo.setPath_absolute(capturePath);
					photoInfo.setPath_file("file://" + capturePath);
					photoInfo.setPath_absolute(capturePath);
					nomalhasList.add(photoInfo);
					if (nomalhasList != null && nomalhasList.size() > 0) {
						hasList.clear();
						hasList.addAll(nomalhasList);
						replyAdapter = new ReplyImagesAdapter(FeedBackActivity.this,
								reply_gvimg, hasList,mListener);
						reply_gvimg.setAdapter(replyAdapter);
					} 

				}
			}
		} else if (requestCode == 100) {
			// The picker returns its PhotoInfo list in the "data" extra; it is appended to the
			// current pictures, so repeated picks add up, and a null intent adds nothing.
			@SuppressWarnings("unchecked")
			ArrayList<PhotoInfo> returnList = data == null ? null : (ArrayList<PhotoInfo>) data.getSerializableExtra("data");
			if (returnList != null && returnList.size() > 0) {
				nomalhasList.addAll(returnList);
			} 

			if (nomalhasList != null && nomalhasList.size() > 0) {
				hasList.clear();
				hasList.addAll(nomalhasList);
				replyAdapter = new ReplyImagesAdapter(FeedBackActivity.this,
						reply_gvimg, hasList,mListener);
				reply_gvimg.setAdapter(replyAdapter);
			}
		}
	}

	/**
	 * JSON text built by sendPic and read by sendReply; it is set to empty before each send and
	 * after each successful one.
	 */
	String imgsString = "";
	/**
	 * Pictures chosen for the pending reply, in upload order; sendPic indexes into it, and hasList
	 * mirrors it for display.
	 */
	ArrayList<PhotoInfo> nomalhasList = new ArrayList<>();

	private View rcChat_popup;

}
