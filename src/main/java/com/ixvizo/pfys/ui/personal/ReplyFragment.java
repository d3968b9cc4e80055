/*
 * Shows the user's replies in a pull-to-refresh XListView, fetching them page by page from a GET
 * endpoint using limit and offset. createSuccessView builds the list and starts the first load at
 * offset 0. Pull-to-refresh reloads from offset 0 and resets page, while load-more requests from
 * the current list size. Each successful response either replaces arrayList (offset 0) or appends
 * to it, and the page counter together with limit decides whether load-more stays enabled. A first
 * load that is empty or fails replaces the fragment content with an empty or error view, and the
 * error view's reload button rebuilds the list view.
 */
package com.ixvizo.pfys.ui.personal;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseFragment;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.ReplyAdapter;
import com.ixvizo.pfys.bean.MsgContentBean;
import com.ixvizo.pfys.bean.MsgReplyBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.home.PostDetailActivity;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class ReplyFragment extends BaseFragment {

	private XListView doctor_list;
	private ReplyAdapter adapter;
	/**
	 * Stays null until the first successful load; the adapter, the load-more offset and the item
	 * click handler all read this same list.
	 */
	private ArrayList<MsgContentBean> arrayList;
	private int limit = 10; // 一页大小
	/**
	 * Counts pages loaded since the last refresh; only a successful load-more raises it and
	 * onRefresh sets it back to 1.
	 */
	private int page = 1; // 请求页
	private Handler myhandler = new Handler();

	@Override
	protected View createSuccessView() {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_attentiondoctor, null);
		initView(view);
		// The request is asynchronous, so the returned view holds an empty list until onResponse
		// sets the adapter.
		loadData(0);
		return view;
	}

	/**
	 * An offset of 0 means a fresh load that replaces the list, and any other offset means an
	 * append; every branch below uses this to choose between full-screen empty or error views and
	 * toasts.
	 */
	private void loadData(final int offset) {
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Method.GET,
				getActivity(), "http://api.app-server.example/user/get_reply_list" + "?limit=" + limit
						+ "&offset=" + offset, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Only "1" carries data, "0" means nothing to show and "-1" means a server
						// failure; any other code leaves the screen unchanged.
						if (response.optString("code").equals("1")) {
							try {
								if (offset == 0) {
								JSONArray jsonArray = new JSONArray(
										response.optString("reply"));
								// A new list instance is built instead of clearing the old one, so
								// a fresh ReplyAdapter is created for it further down.
								arrayList = new ArrayList<MsgContentBean>();
								for (int i = 0; i < jsonArray.length(); i++) {
									MsgContentBean msgBean = new MsgContentBean();
									JSONObject json = jsonArray
											.getJSONObject(i);
									String id = json.optString("id");
									String post_id = json.optString("post_id");
									String post_uid = json.optString("post_uid");
									String account_id = json
											.optString("account_id");
									String content = json.optString("content");
									String contentcdate = json.optString("cdate");
									String title = json.optString("title");
									String name = json.optString("name");
									String contentmemo = json.optString("memo");
									msgBean.setIs_record(json
											.optString("is_record"));
									msgBean.setRecord_sec(json
											.optString("record_sec"));
									msgBean.setId(id);
									msgBean.setPost_id(post_id);
									msgBean.setPost_uid(post_uid);
									msgBean.setAccount_id(account_id);
									msgBean.setContent(content);
									msgBean.setContentcdate(contentcdate);
									msgBean.setTitle(title);
									msgBean.setName(name);
									msgBean.setContentmemo(contentmemo);
									String reply = json.optString("reply");
									MsgReplyBean replyBean = new MsgReplyBean();
									// The nested reply may be missing, an object or an array;
									// firstReply reduces it to one object or null, and the bean is
									// attached even when it stays empty.
									JSONObject replyobj = StringUtils.isEmpty(reply) ? null
											: firstReply(reply);
									if (replyobj != null) {
										// The server field names differ from the bean's: reply_id
										// goes into account_id and name goes into memo.
										replyBean.setAccount_id(replyobj
												.optString("reply_id"));
										replyBean.setContent(replyobj
												.optString("content"));
										replyBean.setMemo(replyobj
												.optString("name"));
										replyBean.setIs_record(replyobj
												.optString("is_record"));
										replyBean.setRecord_sec(replyobj
												.optString("record_sec"));
									}
									msgBean.setReply(replyBean);
									arrayList.add(msgBean);
								}
								}else {
									JSONArray jsonArray = new JSONArray(
											response.optString("reply"));
									ArrayList<MsgContentBean> moreList = new ArrayList<MsgContentBean>();
									for (int i = 0; i < jsonArray.length(); i++) {
										MsgContentBean msgBean = new MsgContentBean();
										JSONObject json = jsonArray
												.getJSONObject(i);
										String id = json.optString("id");
										String post_id = json.optString("post_id");
										String post_uid = json.optString("post_uid");
										String account_id = json
												.optString("account_id");
										String content = json.optString("content");
										String contentcdate = json.optString("cdate");
										String title = json.optString("title");
										String name = json.optString("name");
										String contentmemo = json.optString("memo");
										msgBean.setIs_record(json
												.optString("is_record"));
										msgBean.setRecord_sec(json
												.optString("record_sec"));
										msgBean.setId(id);
										msgBean.setPost_id(post_id);
										msgBean.setPost_uid(post_uid);
										msgBean.setAccount_id(account_id);
										msgBean.setContent(content);
										msgBean.setContentcdate(contentcdate);
										msgBean.setTitle(title);
										msgBean.setName(name);
										msgBean.setContentmemo(contentmemo);
										String reply = json.optString("reply");
										MsgReplyBean replyBean = new MsgReplyBean();
										JSONObject replyobj = StringUtils.isEmpty(reply) ? null
												: firstReply(reply);
										if (replyobj != null) {
											replyBean.setAccount_id(replyobj
													.optString("reply_id"));
											replyBean.setContent(replyobj
													.optString("content"));
											replyBean.setMemo(replyobj
													.optString("name"));
											replyBean.setIs_record(replyobj
													.optString("is_record"));
											replyBean.setRecord_sec(replyobj
													.optString("record_sec"));
										}
										msgBean.setReply(replyBean);
										moreList.add(msgBean);
									}
									// An empty page adds nothing but still increments page, so the
									// size check below turns load-more off.
									if (moreList != null && moreList.size() > 0) {
										arrayList.addAll(moreList);
									}
									page++;
								}

								// Example: the first load returns 10 rows with page 1, and 10 >=
								// 1*10 keeps load-more on; a load-more then returns 4 rows, page
								// becomes 2, and 14 >= 20 fails, so the "no more" toast shows and
								// load-more is turned off.
								if (arrayList != null) {
									if (offset == 0)
										adapter = new ReplyAdapter(getActivity(),
											arrayList);
									// 数据加载完毕后，判断数据条数
									if (arrayList.size() >= page * limit) {
										doctor_list.setPullLoadEnable(true);
									} else {
										if (offset != 0) {
											Toast.makeText(getActivity(), "已无更多数据！",
													Toast.LENGTH_SHORT).show();
										}
										doctor_list.setPullLoadEnable(false);
									}
									// Only a fresh load needs a new adapter bound; appends reuse
									// the adapter that already wraps arrayList.
									if (offset == 0) {
										doctor_list.setAdapter(adapter);
									} else {
										adapter.notifyDataSetChanged();
									}
								} else {
									doctor_list.setPullLoadEnable(false);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								// A parse failure during load-more keeps the rows already shown
								// and only shows a toast, while a failed first load replaces the
								// whole content with the error view.
								if (offset != 0) {
									Utils.showToast(getActivity(),
											R.string.service_error);
								} else {
									setErrorContent("", false, false);
								}
							}
						} else if (response.optString("code").equals("0")) {
							// The empty view is shown only on a fresh load; on load-more, code "0"
							// just means the end was reached.
							if (offset == 0) {
								setEmptyContent("", false, false);
							}
							doctor_list.setPullLoadEnable(false);
						} else if (response.optString("code").equals("-1")) {
							// Whether rows are already on screen decides between a toast and the
							// full error view, in the same way as the network error handler below.
							if (arrayList != null && arrayList.size() > 0) {
								Utils.showToast(getActivity(),
										R.string.service_error);
							} else {
								setErrorContent("", false, false);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						if (arrayList != null && arrayList.size() > 0) {
							Utils.showToast(getActivity(),
									R.string.network_error);
						} else {
							setErrorContent("", false, false);
						}
					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}

	private JSONObject firstReply(String reply) throws JSONException {
		// nextValue returns a JSONArray, a JSONObject or another value such as a String; only the
		// first two yield a reply, and an empty array gives null through optJSONObject(0).
		Object value = new JSONTokener(reply).nextValue();
		if (value instanceof JSONArray) {
			return ((JSONArray) value).optJSONObject(0);
		}
		return value instanceof JSONObject ? (JSONObject) value : null;
	}

	@Override
	protected void setEmptyContent(String title, boolean isback, boolean ismore) {
		// Replaces every child of fragment_layout with the empty layout and hides that layout's
		// title bar, because the fragment is embedded under a host screen.
		View errorView = myInflater.inflate(R.layout.empty_layout, null);
		new TitleManager(getActivity(), errorView, title, isback, ismore, 0);
		errorView.findViewById(R.id.title_layout).setVisibility(View.GONE);
		fragment_layout.removeAllViews();
		fragment_layout.addView(errorView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		TextView notice_tv = (TextView) errorView
				.findViewById(R.id.empty_notice_tv);
		notice_tv.setText("没有找到相应内容");
	}

	@Override
	protected void setErrorContent(String title, boolean isback, boolean ismore) {

		View errorView = myInflater.inflate(R.layout.error_layout, null);
		errorView.findViewById(R.id.title_layout).setVisibility(View.GONE);
		fragment_layout.removeAllViews();
		fragment_layout.addView(errorView, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		Button btn = (Button) errorView.findViewById(R.id.reload_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reloading calls createSuccessView again, which inflates a new list and fires a
				// new offset-0 request, and that view replaces the error view.
				if (NetWork.isConnect(getActivity())) {
					View view = createSuccessView();
					fragment_layout.removeAllViews();
					fragment_layout.addView(view);
				} else {
					Toast.makeText(getActivity(), "网络未连接，请检查网络", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
	}

	private void initView(View view) {
		doctor_list = (XListView) view.findViewById(R.id.doctor_list);
		doctor_list.setPullLoadEnable(true);
		doctor_list.setPullRefreshEnable(true);
		doctor_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// The request is asynchronous, so page is reset before its response arrives and
				// the size check sees page 1.
				loadData(0);
				page = 1;
				// The spinner stops after a fixed one second whether or not the response has
				// arrived.
				myhandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						doctor_list.stopRefresh();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				// The offset is the number of rows already held, so with 14 rows the next request
				// asks for offset 14.
				loadData(arrayList == null ? 0 : arrayList.size());
				myhandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						doctor_list.stopLoadMore();
					}
				}, 1000);
			}
		});
		doctor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(getActivity(),
						PostDetailActivity.class);
				// position - 1 treats list position 0 as a row that holds no data; post_id must
				// parse as an integer or Integer.valueOf throws.
				intent.putExtra(
						"pid",
						Integer.valueOf(arrayList.get(position - 1).getPost_id()));
				startActivity(intent);
			}

		});
	}


	@Override
	public void onPause() {
		super.onPause();
		// onPageEnd here pairs with onPageStart in onResume so Umeng times each visit to this
		// page.
		MobclickAgent.onPageEnd("ReplyFragment");
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ReplyFragment");
	}
}
