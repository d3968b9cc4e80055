/*
 * Shows one user's personal space: a list header with profile, follow counts and rotating wishes,
 * and a list that switches between a posts tab and a diary tab, each paged by row offset. The
 * posts request at offset 0 also returns the page flags, user profile and wish list; each
 * successful posts response renders them through setUsetData, while the diary request returns rows
 * only. The state shared by the callbacks, listener and click handler is flag (the current tab),
 * one page counter and one row list per tab, and pageinfo/user/wishList for the header. findView
 * must run before any load because every callback writes to views it looks up, and each onResume
 * reloads the first posts page. A Timer rotates the wishes every 3 seconds on the main thread, and
 * onDestroy stops it.
 */
package com.ixvizo.pfys.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.CirclePostAdapter;
import com.ixvizo.pfys.bean.CirclePostBean;
import com.ixvizo.pfys.bean.WishBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.RoundImageView;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人空间
 */
public class PersonalSpace extends BaseActivity implements View.OnClickListener {
	/**
	 * TextViews of the title bar, the bottom bar and the list header; the header ones exist only
	 * after addHeader has inflated the header layout.
	 */
	private TextView send_wish_tv,follow_tv,info_tv,wishfrom_tv,wishword_tv,wishcount_tv
					,post_tv,diary_tv,main_title_tv,attention_tv,be_follow_tv;
	private LinearLayout title_back_layout,title_more_layout,bottom_layout,post_layout,diary_layout;
	private RoundImageView author_iv;
	private View post_line,diary_line;
	private CirclePostAdapter postadapter,diaryadapter;
	/**
	 * Profile JSON taken from the offset-0 posts response; setUsetData swaps null for an empty
	 * object so its opt lookups fall back to "" and 0.
	 */
	private JSONObject user = null;
	/**
	 * Rows of the posts and diary tabs; each stays null until that tab's first offset-0 response
	 * parses, is replaced on every later offset-0 load, and grows on load-more.
	 */
	private ArrayList<CirclePostBean> arrayPList,arrayDiaryList;
	/**
	 * Rebuilt from every offset-0 posts response; changeWishWord and the wish click read from it
	 * by index.
	 */
	private ArrayList<WishBean>wishList;
	/** ListView控件 */
	private XListView mListview;
	/**
	 * firstpage/secondpage count the pages each tab should hold, and a response keeps load-more on
	 * only when its list size reaches page × limit; flag holds the selected tab index.
	 */
	private int firstpage = 1,secondpage = 1, limit = 10,flag = 0;
	/**
	 * Values stored in flag and passed to updateTopStatu: 0 is the posts tab, 1 the diary tab.
	 */
	public static final int FIRST_PAGE_INDEX = 0, SECOND_PAGE_INDEX = 1;
	/**
	 * Built during activity construction on the main thread, so anything it posts (wish ticks,
	 * delayed stop calls) runs where views may be touched.
	 */
	Handler myhandler = new Handler();
	/**
	 * Position of the wish on screen; -1 before the first rotation tick, so that tick moves to
	 * item 0.
	 */
	private int index = -1;
	private RelativeLayout wish_rl;
	/**
	 * Keys title, is_edit, is_send and isfollowed, each compared against "1"; null until an
	 * offset-0 posts response parses, and setUsetData runs only once it exists.
	 */
	private HashMap<String, String> pageinfo;
	private Timer timer = null;
	/**
	 * Whose space is shown; read from the "uid" extra and, if empty, replaced with the logged-in
	 * user's id by loadPostData.
	 */
	private String uid;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_space);
		Intent intent = getIntent();
		uid = intent.getStringExtra("uid");
		// Wires the views and, through updateTopStatu(0), queues the first posts request.
		findView();
	}

	/**
	 * 找到各控件
	 */
	private void findView() {
		title_back_layout = (LinearLayout) findViewById(R.id.title_back_layout);
		title_more_layout = (LinearLayout) findViewById(R.id.title_more_layout);
		// Edit entry stays hidden until setUsetData sees is_edit equal to "1".
		title_more_layout.setVisibility(View.GONE);
		title_back_layout.setOnClickListener(this);
		title_more_layout.setOnClickListener(this);
		main_title_tv = (TextView) findViewById(R.id.main_title_tv);

		bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
		// Bottom bar (send wish, follow) stays hidden until setUsetData knows whether this space
		// belongs to someone else.
		bottom_layout.setVisibility(View.GONE);
		send_wish_tv = (TextView) findViewById(R.id.send_wish_tv);
		send_wish_tv.setOnClickListener(this);
		attention_tv = (TextView)findViewById(R.id.attention_tv);
		attention_tv.setOnClickListener(this);
		mListview = (XListView) findViewById(R.id.mListview);
		mListview.setPullLoadEnable(true);
		mListview.setPullRefreshEnable(true);

		mListview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh reloads the current tab from offset 0 and resets its page counter;
				// Volley delivers the response later on the main thread, so the counter is already
				// back to 1 when the response checks it.
				switch (flag) {
				case FIRST_PAGE_INDEX:
					loadPostData(0);
					firstpage = 1;
					break;
				case SECOND_PAGE_INDEX:
					loadDiary(0);
					secondpage = 1;
					break;
				}
				// Stops the refresh spinner after a fixed second, whether or not the response has
				// arrived.
				myhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mListview.stopRefresh();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				// Load-more passes the number of rows already held as the offset and counts one
				// more page. Example: 10 posts held, offset 10, firstpage 2; if 10 more arrive, 20
				// ≥ 2×10 keeps load-more on.
				switch (flag) {
				case FIRST_PAGE_INDEX:
					// With no first page loaded there is no offset to page from, so the spinner is
					// just stopped.
					if (arrayPList == null) {
						mListview.stopLoadMore();
						return;
					}
					loadPostData(arrayPList.size());
					firstpage++;
					break;
				case SECOND_PAGE_INDEX:
					if (arrayDiaryList == null) {
						mListview.stopLoadMore();
						return;
					}
					loadDiary(arrayDiaryList.size());
					secondpage++;
					break;
				}
				myhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mListview.stopLoadMore();
					}
				}, 1000);
			}
		});
		// The header is attached before updateTopStatu sets any adapter; with arrayPList still
		// null, updateTopStatu(0) clears the list and requests page 1 of posts.
		addHeader();
		updateTopStatu(0);
	}
	/**
	 * 每3秒轮换显示一条祝福
	 */
	private void changeWishWord(){
		// Cancels a previous rotation first, because every successful posts response can call this
		// again and timers would otherwise stack.
		if (timer != null) {
			timer.cancel();
		}
		timer = new Timer();
		// The TimerTask runs on the Timer's own thread, so it only posts to myhandler and all view
		// work happens on the main thread.
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				myhandler.post(new Runnable() {
					@Override
					public void run() {
						// wishList may be replaced by a later response between ticks, so emptiness
						// is checked on every tick.
						if (wishList == null || wishList.isEmpty()) {
							return;
						}
						// Wraps around the list: with 3 wishes the first tick (delay 0) shows item
						// 0, then 1, 2, 0, … every 3000 ms.
						index++;
						if (index >= wishList.size()) {
							index = 0;
						}
						WishBean bean = wishList.get(index);
						wishfrom_tv.setText(bean.getFrom());
						wishword_tv.setText("\t\t" + bean.getWord());
					}
				});
			}
		}, 0, 3000);
		
	}
	/**
	 * 添加ListView Header
	 */
	private void addHeader() {
		View view = LayoutInflater.from(this).inflate(R.layout.space_header,
				null);
		follow_tv = (TextView) view.findViewById(R.id.follow_tv);
		follow_tv.setOnClickListener(this);
		// Follow, fan and wish areas start disabled and are enabled by setUsetData once data is
		// present.
		follow_tv.setEnabled(false);
		be_follow_tv = (TextView) view.findViewById(R.id.be_follow_tv);
		be_follow_tv.setOnClickListener(this);
		be_follow_tv.setEnabled(false);
		wish_rl = (RelativeLayout)view.findViewById(R.id.wish_rl);
		wish_rl.setOnClickListener(this);
		wish_rl.setEnabled(false);
		author_iv = (RoundImageView) view.findViewById(R.id.author_iv);// 头像
		info_tv = (TextView) view.findViewById(R.id.info_tv);
		wishfrom_tv = (TextView) view.findViewById(R.id.wishfrom_tv);// 发自
		wishword_tv = (TextView) view.findViewById(R.id.wishword_tv);
		wishcount_tv = (TextView) view.findViewById(R.id.wishcount_tv);
		post_tv = (TextView) view.findViewById(R.id.post_tv);
		diary_tv = (TextView) view.findViewById(R.id.diary_tv);

		post_line = view.findViewById(R.id.post_line);
		diary_line = view.findViewById(R.id.diary_line);
		post_layout = (LinearLayout) view.findViewById(R.id.post_layout);
		diary_layout = (LinearLayout) view.findViewById(R.id.diary_layout);

		post_layout.setOnClickListener(this);
		diary_layout.setOnClickListener(this);
		// The header scrolls as the list's first row and stays in place when either tab's adapter
		// is swapped in.
		mListview.addHeaderView(view);
	}

	/**
	 * 顶部菜单状态变化
	 */
	private void updateTopStatu(int index) {
		// flag is set before any load so responses arriving later can tell whether their adapter
		// belongs on screen.
		flag = index;
		switch (flag) {
		case FIRST_PAGE_INDEX:
			setPage(true);
			// Rows cached from an earlier load are shown with no request; otherwise the list is
			// cleared and page 1 is fetched with the counter reset.
			if(arrayPList != null && arrayPList.size() > 0){
				postadapter = new CirclePostAdapter(mContext, arrayPList);
				mListview.setAdapter(postadapter);
			}else{
				mListview.setAdapter(null);
				firstpage = 1;
				loadPostData(0);
			}
			
			break;
		case SECOND_PAGE_INDEX:
			setPage(false);
			if(arrayDiaryList != null && arrayDiaryList.size() > 0){
				diaryadapter = new CirclePostAdapter(mContext, arrayDiaryList);
				mListview.setAdapter(diaryadapter);
			}else{
				mListview.setAdapter(null);
				secondpage = 1;
				loadDiary(0);
			}
			break;
		}
	}

	/**
	 * 顶部菜单状态变化
	 */
	private void setPage(boolean isSelect) {
		// true highlights the posts tab (red underline, dark text) and greys the diary tab; false
		// does the reverse.
		if (isSelect) {
			post_line.setBackgroundColor(getResources().getColor(R.color.red));// 帖子部分
			diary_line.setBackgroundColor(getResources().getColor(
					R.color.qian_gray));
			post_tv.setTextColor(getResources().getColor(R.color.normal_black));
			diary_tv.setTextColor(getResources().getColor(R.color.normal_gray));
		} else {
			post_line.setBackgroundColor(getResources().getColor(
					R.color.qian_gray));// 日记部分
			diary_line.setBackgroundColor(getResources().getColor(R.color.red));
			post_tv.setTextColor(getResources().getColor(R.color.normal_gray));
			diary_tv.setTextColor(getResources().getColor(R.color.normal_black));
		}
	}
	
	/**
	 * Renders pageinfo and user into the title, bottom bar and header; the posts callback calls it
	 * after every successful response, load-more included.
	 */
	private void setUsetData(){
		main_title_tv.setText(pageinfo.get("title"));
		String is_edit = pageinfo.get("is_edit");
		// Only "1" shows the edit entry; nothing here hides it again.
		if(is_edit.equals("1")){
			title_more_layout.setVisibility(View.VISIBLE);
		}
		//是否能发祝福
		if(pageinfo.get("is_send").equals("1")){
			send_wish_tv.setEnabled(true);
			send_wish_tv.setTextColor(getResources().getColor(R.color.normal_black));
		}else{
			send_wish_tv.setEnabled(false);
			send_wish_tv.setTextColor(getResources().getColor(R.color.normal_gray));
		}
		//是否关注
		if(pageinfo.get("isfollowed").equals("1")){
			attention_tv.setTextColor(getResources().getColor(R.color.normal_gray));
			attention_tv.setText("已关注");
		}else{
			attention_tv.setTextColor(getResources().getColor(R.color.normal_red));
			attention_tv.setText("+关注");
		}
		// The send-wish and follow bar appears only when the shown uid differs from the logged-in
		// user's.
		if(!uid.equals(PreferenceUtil.getInstance(PersonalSpace.this).getUid())){
			bottom_layout.setVisibility(View.VISIBLE);
		}else{
			bottom_layout.setVisibility(View.GONE);
		}
		// With no profile in the response the opt calls below yield "" and 0, so the header shows
		// zero counts instead of failing.
		if (user == null) {
			user = new JSONObject();
		}
		user.optString("id");
		String username = user.optString("name");
		String avatar = user.optString("avatar");
		int wish_count = user.optInt("wish_count");
		String sex = user.optString("sex");
		int follow_count = user.optInt("follow_count");
		int be_follow_count = user.optInt("be_follow_count");
		follow_tv.setText("关注\t" + follow_count);
		be_follow_tv.setText("粉丝\t" + be_follow_count);
		follow_tv.setEnabled(true);
		be_follow_tv.setEnabled(true);
		ToolsManager.imageLoader(mContext).displayImage(avatar, author_iv,
				ToolsManager.getRoundImageViewOptions(mContext));
		info_tv.setText(username + "\t" + sex);
		// A single wish is shown statically at index 0; two or more start the 3-second rotation;
		// an empty list leaves the wish area as it was.
		if(wishList != null && wishList.size() > 0){
			wish_rl.setEnabled(true);
			if(wishList.size() == 1){
				index=0;
				wishfrom_tv.setText(wishList.get(index).getFrom());
				wishword_tv.setText("\t\t" + wishList.get(index).getWord());
			}else{
				changeWishWord();
			}
		}
		
		wishcount_tv.setText("已收到" + wish_count + "人祝福");
	}
	/**
	 * 访问用户数据
	 */
	private void loadPostData(final int offset) {
		// Falls back to the logged-in user when no uid was passed in.
		if(StringUtils.isEmpty(uid)){
			uid = PreferenceUtil.getInstance(mContext).getUid();
		}
		// GET with uid, limit and offset as query parameters; offset is the number of post rows
		// already held.
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Method.GET,
				mContext, "http://api.app.example/sns/get_person_by_id?uid="
						+ uid + "&limit=" + limit + "&offset=" + offset, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// "1" is success and "-1" a server error; any other code leaves state
						// unchanged.
						String code = response.optString("code");
						if (code.equals("1")) {
							try {
								// Only the offset-0 response is parsed for page, user and wish
								// data as well as posts; load-more responses are read for posts
								// only.
								if(offset == 0){
									// The page field is parsed from its string form; if it is
									// missing or malformed the JSONException skips the rest of
									// this block and earlier pageinfo and rows stay.
									JSONObject page = new JSONObject(response.optString("page"));									
									pageinfo = new HashMap<String, String>();
									pageinfo.put("title", page.optString("title"));
									pageinfo.put("is_edit", page.optString("is_edit"));
									// is_send and isfollowed are read as ints and turned to
									// strings, so a missing key becomes "0"; is_edit keeps the raw
									// string.
									pageinfo.put("is_send", page.optInt("is_send") + "");
									pageinfo.put("isfollowed", page.optInt("isfollowed") + "");									
									String userinfo = response.optString("user");
									if (!StringUtils.isEmpty(userinfo)) {
										user = new JSONObject(userinfo);
									}
									// The wish list is replaced wholesale, so the next rotation
									// tick picks up the new wishes.
									wishList = new ArrayList<WishBean>();
									String wish = response
											.optString("wish");
									if (!StringUtils.isEmpty(wish)) {
										JSONArray wishArray = new JSONArray(
												wish);
										if (wishArray != null && wishArray.length() > 0) {
											for (int j = 0; j < wishArray.length(); j++) {
												JSONObject obj = wishArray
														.optJSONObject(j);
												WishBean wishbean = new WishBean();
												wishbean.setId(obj.optString("id"));
												wishbean.setFrom_uid(obj.optString("from_uid"));
												wishbean.setTo_uid(obj.optString("to_uid"));
												wishbean.setWish(obj.optString("wish"));
												wishbean.setCdate(obj.optString("cdate"));
												wishbean.setFrom(obj.optString("from"));
												wishbean.setWord(obj.optString("word"));
												wishbean.setUrl(obj.optString("url"));
												wishList.add(wishbean);
											}
										}
									}
									// The rows are replaced before parsing, so a failure later in
									// the loop leaves a partly filled list.
									arrayPList = new ArrayList<CirclePostBean>();
									JSONArray jsonArrayPost = new JSONArray(response.optString("post"));
									for (int j = 0; j < jsonArrayPost.length(); j++) {
										ArrayList<String>imgsMap = new ArrayList<String>();
										// A bad img value empties only that post's thumbnail list;
										// the post itself is still added.
										try {
											JSONArray jsonArrayImgs = new JSONArray(jsonArrayPost.getJSONObject(j)
													.optString("img"));
											for (int i = 0; i < jsonArrayImgs.length(); i++) {
												// Only the thumb URL of each image is kept.
												imgsMap.add(jsonArrayImgs.getJSONObject(i).optString("thumb"));
											}
										} catch (JSONException ie) {
											ie.printStackTrace();
										}
										String name = jsonArrayPost
												.getJSONObject(j).optString(
														"name");
										int account_type = jsonArrayPost
												.getJSONObject(j).optInt(
														"account_type");
										String last_reply_doctor_id = jsonArrayPost
												.getJSONObject(j).optString("last_reply_doctor_id");
										String post_type = jsonArrayPost
												.getJSONObject(j).optString("post_type");
										String post_type_name = jsonArrayPost
												.getJSONObject(j).optString("post_type_name");
										String be_like_count = jsonArrayPost
												.getJSONObject(j).optString("be_like_count");
										CirclePostBean circlePostBean = new CirclePostBean(
												be_like_count,
												post_type_name,
												post_type,
												last_reply_doctor_id,
												account_type,
												jsonArrayPost.getJSONObject(j).optString("id"),
												jsonArrayPost.getJSONObject(j).optString("is_hot"),
												jsonArrayPost.getJSONObject(j).optString("cdate"),
												jsonArrayPost.getJSONObject(j).optString("read_count"),
												jsonArrayPost.getJSONObject(j).optString("reply_count"),
												jsonArrayPost.getJSONObject(j).optString("type_name"),
												jsonArrayPost.getJSONObject(j).optString("title"),
												jsonArrayPost.getJSONObject(j).optString("avatar"),
												name,imgsMap);
										arrayPList.add(circlePostBean);
									}
								}else{
									// More rows are parsed into a separate list and appended at
									// the end, so an exception partway through drops the whole
									// page instead of half of it.
									ArrayList<CirclePostBean> morePList = new ArrayList<CirclePostBean>();
									JSONArray jsonArrayPost = new JSONArray(response.optString("post"));
									for (int j = 0; j < jsonArrayPost.length(); j++) {
										ArrayList<String>imgsMap = new ArrayList<String>();
										try {
											JSONArray jsonArrayImgs = new JSONArray(jsonArrayPost.getJSONObject(j)
													.optString("img"));
											for (int i = 0; i < jsonArrayImgs.length(); i++) {
												imgsMap.add(jsonArrayImgs.getJSONObject(i).optString("thumb"));
											}
										} catch (JSONException ie) {
											ie.printStackTrace();
										}
										String name = jsonArrayPost
												.getJSONObject(j).optString(
														"name");
										int account_type = jsonArrayPost
												.getJSONObject(j).optInt(
														"account_type");
										String last_reply_doctor_id = jsonArrayPost
												.getJSONObject(j).optString("last_reply_doctor_id");
										String post_type = jsonArrayPost
												.getJSONObject(j).optString("post_type");
										String post_type_name = jsonArrayPost
												.getJSONObject(j).optString("post_type_name");
										String be_like_count = jsonArrayPost
												.getJSONObject(j).optString("be_like_count");
										CirclePostBean circlePostBean = new CirclePostBean(
												be_like_count,
												post_type_name,
												post_type,
												last_reply_doctor_id,
												account_type,
												jsonArrayPost.getJSONObject(j).optString("id"),
												jsonArrayPost.getJSONObject(j).optString("is_hot"),
												jsonArrayPost.getJSONObject(j).optString("cdate"),
												jsonArrayPost.getJSONObject(j).optString("read_count"),
												jsonArrayPost.getJSONObject(j).optString("reply_count"),
												jsonArrayPost.getJSONObject(j).optString("type_name"),
												jsonArrayPost.getJSONObject(j).optString("title"),
												jsonArrayPost.getJSONObject(j).optString("avatar"),
												name,imgsMap);
										morePList.add(circlePostBean);
									}
									if(morePList != null && morePList.size() > 0){										
										arrayPList.addAll(morePList);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// The header is refreshed after every successful response, so follow
							// counts and wishes follow the latest data.
							if (pageinfo != null) {
								setUsetData();
							}
							if (arrayPList != null) {
								// Full-page check: e.g. firstpage 1, limit 10 and 7 posts gives 7
								// < 10, so load-more turns off, with no toast because offset is 0.
								if (arrayPList.size() >= firstpage * limit) {
									mListview.setPullLoadEnable(true);
								} else {
									if(offset != 0){										
										Utils.showToast(getApplicationContext(), "已无更多数据！");
									}
									mListview.setPullLoadEnable(false);
								}
								// A fresh first page gets a new adapter, attached only if the
								// posts tab is showing and otherwise kept for switching back;
								// load-more notifies the adapter that already wraps this list.
								if (offset == 0) {
									postadapter = new CirclePostAdapter(mContext,arrayPList);
									if (flag == FIRST_PAGE_INDEX) {
										mListview.setAdapter(postadapter);
									}
								} else {
									postadapter.notifyDataSetChanged();
								}
							} else {
								mListview.setPullLoadEnable(false);
							}

						} else if (code.equals("-1")) {// 服务器错误
							// Undoes the page increment made by onLoadMore, so the next attempt
							// expects the same row count.
							if (offset != 0) {
								firstpage--;
							}
							// The error toast appears only when rows are already on screen.
							if (arrayPList != null && arrayPList.size() > 0) {
								Utils.showToast(getApplicationContext(),R.string.service_error);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (offset != 0) {
							firstpage--;
						}
						// The network error is handled like the server error: the page count is
						// rolled back and the toast appears only over existing rows.
						if (arrayPList != null && arrayPList.size() > 0) {
							Utils.showToast(getApplicationContext(),R.string.network_error);
						}
					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}
	

	/**
	 * 访问用户我的日记
	 */
	private void loadDiary(final int offset) {
		// Path segments carry uid, limit, offset and this type value; uid is used as it stands, so
		// it holds the fallback only if loadPostData has already applied it.
		String type  = "2";
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				Method.GET,
				mContext,
				"http://api.app.example/sns/get_user_post_list/" + uid
						+ "/" + limit + "/" + offset + "/" + type, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String code = response.optString("code");
						if (code.equals("1")) {
							try {
								if(offset == 0){
									arrayDiaryList = new ArrayList<CirclePostBean>();
									JSONArray jsonArrayPost = new JSONArray(response.optString("post"));
									for (int j = 0; j < jsonArrayPost.length(); j++) {
										ArrayList<String>imgsMap = new ArrayList<String>();
										// A null or missing img gives an empty thumbnail list; any
										// other malformed img aborts the whole parse through the
										// outer catch.
										JSONArray jsonArrayImgs = jsonArrayPost.getJSONObject(j).isNull("img") ? new JSONArray() : new JSONArray(jsonArrayPost.getJSONObject(j)
												.optString("img"));
										for (int i = 0; i < jsonArrayImgs.length(); i++) {
											imgsMap.add(jsonArrayImgs.getJSONObject(i).optString("thumb"));
										}
										String name = jsonArrayPost
												.getJSONObject(j).optString(
														"name");
										int account_type = jsonArrayPost
												.getJSONObject(j).optInt(
														"account_type");
										String last_reply_doctor_id = jsonArrayPost
												.getJSONObject(j).optString("last_reply_doctor_id");
										String post_type = jsonArrayPost
												.getJSONObject(j).optString("post_type");
										String post_type_name = jsonArrayPost
												.getJSONObject(j).optString("post_type_name");
										String be_like_count = jsonArrayPost
												.getJSONObject(j).optString("be_like_count");
										CirclePostBean circlePostBean = new CirclePostBean(
												be_like_count,
												post_type_name,
												post_type,
												last_reply_doctor_id,
												account_type,
												jsonArrayPost.getJSONObject(j).optString("id"),
												jsonArrayPost.getJSONObject(j).optString("is_hot"),
												jsonArrayPost.getJSONObject(j).optString("cdate"),
												jsonArrayPost.getJSONObject(j).optString("read_count"),
												jsonArrayPost.getJSONObject(j).optString("reply_count"),
												jsonArrayPost.getJSONObject(j).optString("type_name"),
												jsonArrayPost.getJSONObject(j).optString("title"),
												jsonArrayPost.getJSONObject(j).optString("avatar"),
												name,imgsMap);
										arrayDiaryList.add(circlePostBean);
									}
								}else{
									ArrayList<CirclePostBean> morePList = new ArrayList<CirclePostBean>();
									JSONArray jsonArrayPost = new JSONArray(response.optString("post"));
									for (int j = 0; j < jsonArrayPost.length(); j++) {
										ArrayList<String>imgsMap = new ArrayList<String>();
										JSONArray jsonArrayImgs = jsonArrayPost.getJSONObject(j).isNull("img") ? new JSONArray() : new JSONArray(jsonArrayPost.getJSONObject(j)
												.optString("img"));
										for (int i = 0; i < jsonArrayImgs.length(); i++) {
											imgsMap.add(jsonArrayImgs.getJSONObject(i).optString("thumb"));
										}
										String name = jsonArrayPost
												.getJSONObject(j).optString(
														"name");
										int account_type = jsonArrayPost
												.getJSONObject(j).optInt(
														"account_type");
										String last_reply_doctor_id = jsonArrayPost
												.getJSONObject(j).optString("last_reply_doctor_id");
										String post_type = jsonArrayPost
												.getJSONObject(j).optString("post_type");
										String post_type_name = jsonArrayPost
												.getJSONObject(j).optString("post_type_name");
										String be_like_count = jsonArrayPost
												.getJSONObject(j).optString("be_like_count");
										CirclePostBean circlePostBean = new CirclePostBean(
												be_like_count,
												post_type_name,
												post_type,
												last_reply_doctor_id,
												account_type,
												jsonArrayPost.getJSONObject(j).optString("id"),
												jsonArrayPost.getJSONObject(j).optString("is_hot"),
												jsonArrayPost.getJSONObject(j).optString("cdate"),
												jsonArrayPost.getJSONObject(j).optString("read_count"),
												jsonArrayPost.getJSONObject(j).optString("reply_count"),
												jsonArrayPost.getJSONObject(j).optString("type_name"),
												jsonArrayPost.getJSONObject(j).optString("title"),
												jsonArrayPost.getJSONObject(j).optString("avatar"),
												name,imgsMap);
										morePList.add(circlePostBean);
									}
									if(morePList != null && morePList.size() > 0){									
										arrayDiaryList.addAll(morePList);
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (arrayDiaryList != null) {
								// Same full-page check as the posts tab, using the diary counter.
								if (arrayDiaryList.size() >= secondpage * limit) {
									mListview.setPullLoadEnable(true);
								} else {
									if(offset != 0){										
										Toast.makeText(mContext, "已无更多数据！",
												Toast.LENGTH_SHORT).show();
									}
									mListview.setPullLoadEnable(false);
								}
								// Same rule as posts: attach the new adapter only while the diary
								// tab is selected, or notify the existing one after load-more.
								if (offset == 0) {
									diaryadapter = new CirclePostAdapter(mContext,arrayDiaryList);
									if (flag == SECOND_PAGE_INDEX) {
										mListview.setAdapter(diaryadapter);
									}
								} else {
									diaryadapter.notifyDataSetChanged();
								}
							} else {
								mListview.setPullLoadEnable(false);
							}
						} else if (code.equals("0")) {
							mListview.setPullLoadEnable(false);
						} else if (code.equals("-1")) {// 服务器错误
							// Rolls back the diary page counter after a failed load-more.
							if (offset != 0) {
								secondpage--;
							}
							if (arrayDiaryList != null && arrayDiaryList.size() > 0) {
								Utils.showToast(mContext, R.string.service_error);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failure is handled like code "-1" for the diary tab.
						if (offset != 0) {
							secondpage--;
						}
						if (arrayDiaryList != null && arrayDiaryList.size() > 0) {
							Utils.showToast(getApplicationContext(), R.string.network_error);
						}
					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * 发送祝福
	 */
	private void sendWish() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The wish goes to the user whose space is shown.
		params.put("to_uid", uid);
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Method.POST,
				mContext, "http://api.app.example/user/wish", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String code = response.optString("code");
						// On success the first posts page is reloaded so the wish count and wish
						// list refresh; the server's msg is shown for codes "1" and "0".
						if (code.equals("1")) {
							firstpage = 1;
							loadPostData(0);
							String msg = response.optString("msg");
							Utils.showToast(getApplicationContext(), msg);
						} else if (code.equals("0")) {
							String msg = response.optString("msg");
							Utils.showToast(getApplicationContext(), msg);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any transport failure shows a generic retry message.
						Utils.showToast(getApplicationContext(),"网络异常，请稍后重试！");
					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// updateTopStatu switches the tab and loads if needed; the tab's current rows are then
		// bound to a fresh adapter.
		case R.id.post_layout:// 帖子部分
			updateTopStatu(0);
			postadapter = new CirclePostAdapter(mContext, arrayPList);
			mListview.setAdapter(postadapter);
			break;
		case R.id.diary_layout:
			updateTopStatu(1);
			diaryadapter = new CirclePostAdapter(mContext, arrayDiaryList);
			mListview.setAdapter(diaryadapter);
			break;
		case R.id.send_wish_tv:
			// Sending a wish needs a logged-in user; otherwise the code-login screen opens with
			// flag "web".
			if(PreferenceUtil.getInstance(PersonalSpace.this).getLogin()){				
				sendWish();
			}else{
				Intent intent = new Intent(PersonalSpace.this, VerificationCodeLoginActivity.class);
				intent.putExtra("flag", "web");
				startActivity(intent);
			}
			break;
		case R.id.title_back_layout:
			finish();
			break;
		case R.id.title_more_layout:
			// Opens the profile editing screen; the entry is visible only when is_edit was "1",
			// and onResume reloads the header on return.
			Intent intent = new Intent(PersonalSpace.this,PersonalInformation.class);
			startActivity(intent);
			break;
		case R.id.follow_tv:
			// Follow and fan lists are opened for the shown uid, not the logged-in user.
			startActivity(new Intent(PersonalSpace.this,AttentionAct.class)
								.putExtra("uid", uid));
			break;
		case R.id.be_follow_tv:
			startActivity(new Intent(PersonalSpace.this,FansAct.class)
								.putExtra("uid", uid));
			break;
		case R.id.attention_tv:
			// Follow toggling also needs a login; attention_tv sits in the bottom bar, which
			// setUsetData shows only after pageinfo exists.
			if(PreferenceUtil.getInstance(PersonalSpace.this).getLogin()){				
				follow();
			}else{
				startActivity(new Intent(PersonalSpace.this, VerificationCodeLoginActivity.class).putExtra("flag", "web"));
			}
			break;
		case R.id.wish_rl:
			// Opens the detail page of the wish that index points at in the web view.
			if(wishList != null && wishList.size() > 0 && index < wishList.size()){				
				Intent wishintent = new Intent(PersonalSpace.this,WebViewActivity.class);
				wishintent.putExtra("title", "祝福详情");
				wishintent.putExtra("url", wishList.get(index).getUrl());
				startActivity(wishintent);
			}
			break;
		}
	}
	/**
	 * 关注、取消关注
	 */
	private void follow() {
		HashMap<String, String> params = new HashMap<String, String>();
		// obj_type "2" together with obj_id marks the target of the follow toggle as this user.
		params.put("obj_id", uid);
		params.put("obj_type", "2");
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Method.POST,
				mContext, "http://api.app.example/post/follow", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String code = response.optString("code");
						// Code "1" means now followed and "0" unfollowed; pageinfo changes at once
						// and the reload then replaces it with server data.
						if (code.equals("1")) {
							pageinfo.put("isfollowed", "1");
							firstpage = 1;
							loadPostData(0);
							Utils.showToast(getApplicationContext(), "关注成功");
						} else if (code.equals("0")) {
							pageinfo.put("isfollowed", "0");
							firstpage = 1;
							loadPostData(0);
							Utils.showToast(getApplicationContext(), "取消成功");
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}


	@Override
	protected void onPause() {
		super.onPause();
		// Page-end and pause calls pair with the start and resume calls in onResume for per-page
		// analytics timing.
		MobclickAgent.onPageEnd("PersonalSpace"); // 统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PersonalSpace"); // 统计页面
		MobclickAgent.onResume(this);
		// Every resume reloads the first posts page, refreshing header counts and follow state
		// after the user returns from another screen.
		firstpage = 1;
		loadPostData(0);
	}

	@Override
	protected void onDestroy() {
		// Stops the wish rotation thread so it no longer posts work for a destroyed activity.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		// Drops pending wish ticks and delayed stop calls so none runs against views after
		// destroy.
		myhandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
