/*
 * Shows, in one pull-to-refresh list with two tabs, either the posts or the users followed by the
 * user whose id comes in the intent extra "uid". onCreate loads the first post page, and a tab
 * click goes through updateTopStatu, which reuses a cached list or requests page zero. The list
 * listener requests offset zero on refresh, or the current list size on load-more. loadPostData
 * and loadUserData call the same endpoint with type 1 or 2, parse the JSON into beans, and either
 * rebuild the list and adapter (offset 0) or append and notify. showpost is shared state: each
 * response updates its own list, but a new adapter is attached only when its tab is showing.
 */
package com.ixvizo.pfys.ui.personal;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.AttentionAdapter;
import com.ixvizo.pfys.adapter.CirclePostAdapter;
import com.ixvizo.pfys.bean.AttentionBean;
import com.ixvizo.pfys.bean.CirclePostBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注页
 */
public class AttentionAct extends BaseActivity{
	/**
	 * Tab indices passed to updateTopStatu: the post tab is 0 and the user tab is 1.
	 */
	public static final int FIRST_PAGE_INDEX = 0;
	public static final int SECOND_PAGE_INDEX = 1;
	private LinearLayout mFirstPageView;// 帖子
	private View post_line;
	private LinearLayout mSecondPageView;// 医生
	private View doctor_line;
	private XListView circle_list;

	/**
	 * Cached results for each tab; null until the first successful page-zero response, replaced by
	 * each later page-zero load and extended by load-more.
	 */
	private ArrayList<CirclePostBean> arrayPostList;
	private ArrayList<AttentionBean> arrayAttentionList;
	private CirclePostAdapter postadapter;
	private AttentionAdapter attentionAdapter;
	/**
	 * Page counters used only by the load-more check: a tab keeps load-more enabled while its list
	 * holds at least page times limit items. Refresh and an empty tab switch reset them to 1; each
	 * load-more response adds one.
	 */
	private int postpage = 1;
	private int attentionpage = 1;
	/**
	 * Page size, sent as the limit query parameter of both list requests.
	 */
	private int limit = 5;
	/**
	 * Title read from the page object of a page-zero post response and passed to TitleManager
	 * after each post response.
	 */
	private String maintitle = "";
	private String uid = "";

	/**
	 * True while the post tab is selected; it picks the loader the list callbacks call and whether
	 * a response attaches its new adapter.
	 */
	private boolean showpost = true;

	/**
	 * Created on the main thread, so the delayed stopRefresh and stopLoadMore calls run on the UI
	 * thread.
	 */
	private Handler myhandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.attention_layout);
		// If the extra is missing, uid is null and string concatenation puts the text "null" into
		// the query.
		uid = getIntent().getStringExtra("uid");
		findView();
		// The post tab is the default, matching the initial value of showpost.
		loadPostData(0);
		
	}

	private void findView() {
		initTopView();
		
		circle_list = (XListView) findViewById(R.id.circle_list);
		// Both gestures start enabled; a later response turns load-more off when fewer items
		// arrive than the counter expects.
		circle_list.setPullLoadEnable(true);
		circle_list.setPullRefreshEnable(true);
		circle_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Refresh reloads page zero of the visible tab and resets its counter. The two
				// branches order these steps differently, but Volley delivers responses on the
				// main thread after this method returns, so the counter is 1 before either
				// response is handled.
				if (showpost) {
					loadPostData(0);
					postpage = 1;
				} else {
					attentionpage = 1;
					loadUserData(0);
				}

				// The spinner stops after a fixed second, not when the response arrives, so a slow
				// response can still change the list afterwards.
				myhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						circle_list.stopRefresh();
					}
				}, 1000);

			}

			@Override
			public void onLoadMore() {
				if (showpost) {
					// The next offset is the count already held, and postpage is raised when that
					// page arrives so the size check expects one more full page. Example: 5 posts
					// held, offset 5, postpage becomes 2, so 10 posts are needed to keep load-more
					// enabled.
					loadPostData(arrayPostList == null ? 0 : arrayPostList.size());
				} else {
					// The user tab uses the same offset rule as posts: the number of users already
					// held.
					loadUserData(arrayAttentionList == null ? 0 : arrayAttentionList.size());
				}
				myhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						circle_list.stopLoadMore();
					}
				}, 1000);
			}
		});
	}
//帖子/关注的点击事件
	private void initTopView() {
		// The two layouts act as tabs; the line views are the underlines that setPage recolors.
		mFirstPageView = (LinearLayout) this.findViewById(R.id.post_layout);
		post_line= this.findViewById(R.id.post_line);
		mSecondPageView = (LinearLayout) this.findViewById(R.id.doctor_layout);
		doctor_line = this.findViewById(R.id.doctor_line);

		BottomItemOnClickListener mClickListener = new BottomItemOnClickListener();
		mFirstPageView.setOnClickListener(mClickListener);
		mSecondPageView.setOnClickListener(mClickListener);

	}

	/**
	 * A tab with cached items sends no request: a new adapter is built over the cached list. With
	 * no items, the list is cleared, the counter reset and page zero requested; its response
	 * attaches the adapter because showpost already matches the tab.
	 */
	private void updateTopStatu(int index) {
		switch (index) {
		case FIRST_PAGE_INDEX:
			showpost = true;
			setPage(true);
			if (arrayPostList != null && arrayPostList.size() > 0) {
				postadapter = new CirclePostAdapter(mContext, arrayPostList);
				circle_list.setAdapter(postadapter);

			} else {
				// Clearing the adapter keeps the other tab's rows off screen while the request is
				// pending.
				circle_list.setAdapter(null);
				postpage = 1;
				loadPostData(0);
			}

			break;
		case SECOND_PAGE_INDEX:
			showpost = false;
			setPage(false);
			if (arrayAttentionList != null && arrayAttentionList.size() > 0) {
				attentionAdapter = new AttentionAdapter(mContext,
						arrayAttentionList, myAttentionClickListener);
				circle_list.setAdapter(attentionAdapter);
			} else {
				circle_list.setAdapter(null);
				attentionpage = 1;
				loadUserData(0);
			}
			break;
		}

	}
// 选中的标签下划线标红，另一个置灰
	private void setPage(boolean isSelect) {
		if (isSelect) {
			post_line.setBackgroundColor(getResources().getColor(
					R.color.red));
			doctor_line.setBackgroundColor(getResources().getColor(
					R.color.qian_gray));
		} else {
			post_line.setBackgroundColor(getResources().getColor(
					R.color.qian_gray));
			doctor_line.setBackgroundColor(getResources().getColor(
					R.color.red));
		}
	}

	/**
	 * Row callback from AttentionAdapter; position indexes arrayAttentionList, the same list that
	 * adapter was built over.
	 */
	AttentionAdapter.MyAttentionClickListener myAttentionClickListener = new AttentionAdapter.MyAttentionClickListener() {
		@Override
		public void MyonClick(int position, View v) {
			AttentionBean bean = arrayAttentionList.get(position);
			AttentionAct.this.follow(bean);
		}
	};

	protected class BottomItemOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Clicks on views other than the two tab layouts fall through and do nothing.
			switch (v.getId()) {
			case R.id.post_layout:
				updateTopStatu(FIRST_PAGE_INDEX);
				break;
			case R.id.doctor_layout:
				updateTopStatu(SECOND_PAGE_INDEX);
				break;
			}
		}
	}

	// 关注和取消关注
	private void follow(final AttentionBean bean) {

		// obj_id identifies the followed item; obj_type is always sent as "2".
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("obj_id", bean.getObj_id());
		params.put("obj_type", "2");
		// One POST call serves both following and unfollowing; the reply code tells which state
		// now holds.
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				Request.Method.POST, mContext, "http://api.app.example/post/follow", params,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Code "1" marks the bean followed and "0" unfollowed; other codes and
						// errors leave it unchanged. The bean is the object held in
						// arrayAttentionList, so notifying the adapter redraws its row.
						if (response.optString("code").equals("1")) {
							// 已关注
							bean.setIsfollowed("1");
							attentionAdapter.notifyDataSetChanged();
						} else if (response.optString("code").equals("0")) {
							// 取消关注
							bean.setIsfollowed("0");
							attentionAdapter.notifyDataSetChanged();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {

					}
				}, false);
		requestQueue.add(jsonObjectRequest);

	}

	// 帖子
	private void loadPostData(final int offset) {
		// Requests limit posts starting at offset with type=1. Example: with 10 posts held,
		// load-more sends offset=10 and limit=5.
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				Request.Method.GET, this, "http://api.app.example/user/get_follow_v2?uid="
						+ uid + "&limit=" + limit + "&offset=" + offset
						+ "&type=1", null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response.optString("code").equals("1")) {
							try {
								// Offset 0 replaces the list and reads the title; any other offset
								// parses into a separate list that is appended afterwards.
								if (offset == 0) {
									JSONObject page = new JSONObject(
											response.optString("page"));
									maintitle = page.optString("title");
									arrayPostList = new ArrayList<CirclePostBean>();
									JSONArray jsonArrayPost = null;
									jsonArrayPost = new JSONArray(
											response.optString("post"));

									for (int j = 0; j < jsonArrayPost.length(); j++) {
										ArrayList<String> imgsMap = new ArrayList<String>();
										// A post whose img field is missing or JSON null gets no
										// thumbnails; otherwise each image object adds its thumb
										// string in array order.
										JSONArray jsonArrayImgs = jsonArrayPost.getJSONObject(j).isNull("img") ? new JSONArray() : new JSONArray(
												jsonArrayPost.getJSONObject(j)
														.optString("img"));
										for (int i = 0; i < jsonArrayImgs
												.length(); i++) {
											
											imgsMap.add(jsonArrayImgs
													.getJSONObject(i)
													.optString("thumb"));
										}
										String name = jsonArrayPost
												.getJSONObject(j)
												.optString("name");
										int account_type = jsonArrayPost
												.getJSONObject(j).optInt(
														"account_type");
										String last_reply_doctor_id = jsonArrayPost
												.getJSONObject(j).optString(
														"last_reply_doctor_id");
										String post_type = jsonArrayPost
												.getJSONObject(j).optString(
														"post_type");
										String post_type_name = jsonArrayPost
												.getJSONObject(j).optString(
														"post_type_name");
										String be_like_count = jsonArrayPost
												.getJSONObject(j).optString(
														"be_like_count");
										CirclePostBean circlePostBean = new CirclePostBean(
												be_like_count, post_type_name,
												post_type,
												last_reply_doctor_id,
												account_type,jsonArrayPost.getJSONObject(j).optString("id"),
												jsonArrayPost.getJSONObject(j)
														.optString("is_hot"),
												jsonArrayPost
														.getJSONObject(j)
														.optString("cdate"),
												jsonArrayPost
														.getJSONObject(j)
														.optString("read_count"),
												jsonArrayPost
														.getJSONObject(j)
														.optString("reply_count"),
												jsonArrayPost
														.getJSONObject(j)
														.optString("type_name"),
												jsonArrayPost
														.getJSONObject(j)
														.optString("title"),
												jsonArrayPost
														.getJSONObject(j)
														.optString("avatar"),
												name, imgsMap);
										// Post beans are kept in the order the server's post array
										// gives them.
										arrayPostList.add(circlePostBean);

									}
								} else {
									ArrayList<CirclePostBean> morePList = new ArrayList<CirclePostBean>();
									JSONArray jsonArrayPost = null;
									jsonArrayPost = new JSONArray(
											response.optString("post"));

									for (int j = 0; j < jsonArrayPost.length(); j++) {
										ArrayList<String> imgsMap = new ArrayList<String>();
										JSONArray jsonArrayImgs = jsonArrayPost.getJSONObject(j).isNull("img") ? new JSONArray() : new JSONArray(
												jsonArrayPost.getJSONObject(j)
														.optString("img"));
										for (int i = 0; i < jsonArrayImgs
												.length(); i++) {
											imgsMap.add(jsonArrayImgs
													.getJSONObject(i)
													.optString("thumb"));
										}
										String name = jsonArrayPost
												.getJSONObject(j)
												.optString("name");
										int account_type = jsonArrayPost
												.getJSONObject(j).optInt(
														"account_type");
										String last_reply_doctor_id = jsonArrayPost
												.getJSONObject(j).optString(
														"last_reply_doctor_id");
										String post_type = jsonArrayPost
												.getJSONObject(j).optString(
														"post_type");
										String post_type_name = jsonArrayPost
												.getJSONObject(j).optString(
														"post_type_name");
										String be_like_count = jsonArrayPost
												.getJSONObject(j).optString(
														"be_like_count");
										CirclePostBean circlePostBean = new CirclePostBean(
												be_like_count, post_type_name,
												post_type,
												last_reply_doctor_id,
												account_type,jsonArrayPost.getJSONObject(j).optString("id"),
												jsonArrayPost.getJSONObject(j)
														.optString("is_hot"),
												jsonArrayPost
														.getJSONObject(j)
														.optString("cdate"),
												jsonArrayPost
														.getJSONObject(j)
														.optString("read_count"),
												jsonArrayPost
														.getJSONObject(j)
														.optString("reply_count"),
												jsonArrayPost
														.getJSONObject(j)
														.optString("type_name"),
												jsonArrayPost
														.getJSONObject(j)
														.optString("title"),
												jsonArrayPost
														.getJSONObject(j)
														.optString("avatar"),
												name, imgsMap);
										morePList.add(circlePostBean);
									}
									// An empty page appends nothing, so the size check below then
									// turns load-more off.
									if (morePList != null
											&& morePList.size() > 0) {
										arrayPostList.addAll(morePList);
									}

								}
							} catch (JSONException e) {
								// A JSONException stops parsing partway; the paging and adapter
								// steps below still run on whatever list is held at that point.
								e.printStackTrace();
							}

							// Null only while no page-zero response has parsed successfully.
							if (arrayPostList != null) {
								if (offset != 0) {
									// Example with limit 5: page zero brings 5 posts, postpage
									// stays 1 and 5 >= 5 keeps load-more on. A load-more then
									// brings 3 posts, postpage becomes 2 and 8 < 10 turns it off
									// with a toast. If page zero brings only 4 posts, load-more
									// turns off with no toast.
									postpage++;
								}
								if (arrayPostList.size() >= (postpage * limit)) {
									circle_list.setPullLoadEnable(true);
								} else {
									if (offset != 0) {
										Utils.showToast(getApplicationContext(),
												"已无更多数据！");
									}
									circle_list.setPullLoadEnable(false);
								}

								// Page zero builds a new adapter but attaches it only while the
								// post tab shows, so a late response does not replace the user
								// list. Load-more notifies the existing adapter, which wraps this
								// same list object.
								if (offset == 0) {
									postadapter = new CirclePostAdapter(
											mContext, arrayPostList);
									if (showpost) {
										circle_list.setAdapter(postadapter);
									}
								} else {
									postadapter.notifyDataSetChanged();
								}
							} else {
								circle_list.setPullLoadEnable(false);
							}

						} else if (response.optString("code").equals("0")) {
							// Code "0" means nothing was found: the toast appears only for page
							// zero, and load-more is turned off either way.
							if (offset == 0) {
								Utils.showToast(getApplicationContext(),
										"没有找到相应内容");
							}
							circle_list.setPullLoadEnable(false);
						} else if (response.optString("code").equals("-1")) {
							// Code "-1" only shows the service error; load-more state and the list
							// stay as they were.
							Utils.showToast(getApplicationContext(),
									R.string.service_error);
						}

						// Runs after every delivered response, whatever its code, using the last
						// title read; maintitle stays empty until a page-zero post response
						// carries one.
						new TitleManager(AttentionAct.this, maintitle, true,
								false, 0);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure only shows a toast; lists, counters and load-more
						// state are left as they were.
						Utils.showToast(getApplicationContext(),
								R.string.network_error);
					}
				}, false);
		requestQueue.add(jsonObjectRequest);

	}

	// 关注
	private void loadUserData(final int offset) {
		// Same endpoint with type=2, reading the followlist array into AttentionBean objects with
		// every field copied as a string. The paging and adapter rules match loadPostData, but the
		// title is never updated here.
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				Request.Method.GET, this, "http://api.app.example/user/get_follow_v2?uid="
						+ uid + "&limit=" + limit + "&offset=" + offset
						+ "&type=2", null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						if (response.optString("code").equals("1")) {
							try {
								if (offset == 0) {
									JSONArray jsonArray = new JSONArray(
											response.optString("followlist"));
									// Page zero replaces the cached user list, so beans from
									// earlier pages are dropped.
									arrayAttentionList = new ArrayList<AttentionBean>();

									for (int i = 0; i < jsonArray.length(); i++) {
										AttentionBean attentionBean = new AttentionBean();
										JSONObject json = jsonArray
												.getJSONObject(i);
										String id = json.optString("id");
										String account_id = json
												.optString("account_id");
										String obj_id = json.optString("obj_id");
										String obj_type = json
												.optString("obj_type");
										String cdate = json.optString("cdate");
										String name = json.optString("name");
										String account_type = json
												.optString("account_type");
										String uid = json.optString("uid");
										String sex = json.optString("sex");
										String avatar = json.optString("avatar");
										String isfollowed = json
												.optString("isfollowed");

										attentionBean.setId(id);
										attentionBean.setAccount_id(account_id);
										attentionBean.setObj_id(obj_id);
										attentionBean.setObj_type(obj_type);
										attentionBean.setCdate(cdate);
										attentionBean.setName(name);
										attentionBean
												.setAccount_type(account_type);
										attentionBean.setUid(uid);
										attentionBean.setSex(sex);
										attentionBean.setAvatar(avatar);
										attentionBean.setIsfollowed(isfollowed);

										arrayAttentionList.add(attentionBean);
									}
								} else {
									// On load-more, each parsed user is added straight to
									// arrayAttentionList as it is read.
									JSONArray jsonArray = new JSONArray(
											response.optString("followlist"));
									ArrayList<AttentionBean> moreList = new ArrayList<AttentionBean>();
									for (int i = 0; i < jsonArray.length(); i++) {
										AttentionBean attentionBean = new AttentionBean();

										JSONObject json = jsonArray
												.getJSONObject(i);
										String id = json.optString("id");
										String account_id = json
												.optString("account_id");
										String obj_id = json.optString("obj_id");
										String obj_type = json
												.optString("obj_type");
										String cdate = json.optString("cdate");
										String name = json.optString("name");
										String account_type = json
												.optString("account_type");
										String uid = json.optString("uid");
										String sex = json.optString("sex");
										String avatar = json.optString("avatar");
										String isfollowed = json
												.optString("isfollowed");

										attentionBean.setId(id);
										attentionBean.setAccount_id(account_id);
										attentionBean.setObj_id(obj_id);
										attentionBean.setObj_type(obj_type);
										attentionBean.setCdate(cdate);
										attentionBean.setName(name);
										attentionBean
												.setAccount_type(account_type);
										attentionBean.setUid(uid);
										attentionBean.setSex(sex);
										attentionBean.setAvatar(avatar);
										attentionBean.setIsfollowed(isfollowed);

										arrayAttentionList.add(attentionBean);

									}

									if (moreList != null && moreList.size() > 0) {
										arrayAttentionList.addAll(moreList);
									}
								}

								// Same rule as the post tab: with limit 5 and attentionpage 2
								// after a load-more, at least 10 users keep load-more enabled.
								if (arrayAttentionList != null) {
									if (offset != 0) {
										attentionpage++;
									}
									if (arrayAttentionList.size() >= (attentionpage * limit)) {
										circle_list.setPullLoadEnable(true);
									} else {
										if (offset != 0) {
											Utils.showToast(
													getApplicationContext(),
													"已无更多数据！");
										}
										circle_list.setPullLoadEnable(false);
									}

									// Page zero attaches its new adapter only while the user tab
									// shows; load-more notifies the adapter already built over
									// this list.
									if (offset == 0) {
										attentionAdapter = new AttentionAdapter(
												mContext, arrayAttentionList,
												myAttentionClickListener);
										if (!showpost) {
											circle_list.setAdapter(attentionAdapter);
										}
									} else {
										attentionAdapter.notifyDataSetChanged();
									}
								} else {
									circle_list.setPullLoadEnable(false);
								}
							} catch (JSONException e) {
								// Here the try also wraps the paging and adapter steps, so a parse
								// error skips them and the list view keeps its old state.
								e.printStackTrace();
							}

						} else if (response.optString("code").equals("0")) {
							// Code "0" handling matches the post tab: a toast only for page zero,
							// and load-more off either way.
							if (offset == 0) {
								Utils.showToast(getApplicationContext(),
										"没有找到相应内容");
							}
							circle_list.setPullLoadEnable(false);
						} else if (response.optString("code").equals("-1")) {
							Utils.showToast(getApplicationContext(),
									R.string.service_error);
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Utils.showToast(getApplicationContext(),
								R.string.network_error);
					}
				}, false);
		requestQueue.add(jsonObjectRequest);

	}
	

	@Override
	protected void onPause() {
		// Page tracking pairs onPageEnd and onPause here with onPageStart and onResume below,
		// under the name "AttentionAct".
		super.onPause();
		MobclickAgent.onPageEnd("AttentionAct");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("AttentionAct");
		MobclickAgent.onResume(this);
	}

}
