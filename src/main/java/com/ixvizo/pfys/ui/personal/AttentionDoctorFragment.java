/*
 * Shows the user's followed doctors in a pull-to-refresh, load-more list filled from a paged GET
 * request. createSuccessView inflates the layout, wires the list through initView and fetches the
 * first page. Refresh, resume and the error view's reload button start again at offset 0, while
 * load-more asks for the rows after those already held. arrayList, page and adapter are shared
 * between those callers and the response handlers. The handlers replace the list, append to it, or
 * swap the whole fragment content for an empty or error view, and tapping a row opens the detail
 * screen for that doctor.
 */
package com.ixvizo.pfys.ui.personal;

import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.ixvizo.pfys.adapter.DocrtorAdapter;
import com.ixvizo.pfys.bean.DoctorBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.doctor.DoctorDetailActivity;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionDoctorFragment extends BaseFragment {

	// 医生列表

	private XListView doctor_list;

	/**
	 * Null until a first page with code "1" is parsed; a first-page response puts a new list here
	 * and load-more responses append to it.
	 */
	private ArrayList<DoctorBean> arrayList;

	private DocrtorAdapter adapter; // 医生适配器

	/**
	 * Posts the delayed calls that close the refresh and load-more spinners.
	 */
	private Handler myhandler = new Handler();

	/**
	 * limit is the page size sent in the URL; page counts the pages requested and is compared with
	 * the list size to decide whether another page can exist.
	 */
	private int limit = 10, page = 1;

	@Override
	protected View createSuccessView() {

		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_attentiondoctor, null);
		initView(view);
		// The request is asynchronous, so the view is returned before any rows arrive and is
		// filled by the response handler.
		loadData(0); // loading
		return view;
	}

	// 获取关注的医生数据
	private void loadData(final int offset) {
		// offset is the number of rows to skip: 0 fetches the first page, and load-more passes the
		// current list size, so 10 rows held gives offset 10. Response code "1" carries rows, "0"
		// means none and "-1" is a server error; any other code changes nothing on screen.
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Method.GET, getActivity(), "http://api.sample-app.example/user/get_follow/" + 2 + "/" + limit + "/" + offset, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				if (response.optString("code").equals("1")) {

					JSONArray jsonArray;
					try {

						if (offset == 0) { // 判断是否加载更多

							// Fields missing from a doctor object fall back to optInt's 0 and
							// optString's empty string instead of throwing.
							jsonArray = new JSONArray(response.optString("doctor")); // 医生信息
							// A fresh list is made so that a refresh drops the rows of earlier
							// pages.
							arrayList = new ArrayList<DoctorBean>();
							for (int i = 0; i < jsonArray.length(); i++) {

								DoctorBean doctorBean = new DoctorBean();

								JSONObject json = jsonArray.getJSONObject(i);

								int id = json.optInt("id");
								String avatar = json.optString("avatar");
								String name = json.optString("name");
								int reply_count = json.optInt("reply_count");

								String tag = json.optString("tag");
								String position = json.optString("position");
								String score = json.optString("score");
								String title = json.optString("title");
								String distance = json.optString("distance");

								doctorBean.setId(id);
								doctorBean.setAvatar(avatar);
								doctorBean.setName(name);
								doctorBean.setReply_count(reply_count);
								doctorBean.setTag(tag);
								doctorBean.setPosition(position);
								doctorBean.setScore(score);
								doctorBean.setTitle(title);
								doctorBean.setDistance(distance);
								arrayList.add(doctorBean);

							}

						} else { // 加载更多

							jsonArray = new JSONArray(response.optString("doctor")); // 医生信息

							ArrayList<DoctorBean> moreList = new ArrayList<DoctorBean>();

							for (int i = 0; i < jsonArray.length(); i++) {

								DoctorBean doctorBean = new DoctorBean();

								JSONObject json = jsonArray.getJSONObject(i);

								int id = json.optInt("id");
								String avatar = json.optString("avatar");
								String name = json.optString("name");
								int reply_count = json.optInt("reply_count");

								String tag = json.optString("tag");
								String position = json.optString("position");
								String score = json.optString("score");
								String title = json.optString("title");
								String distance = json.optString("distance");

								doctorBean.setId(id);
								doctorBean.setAvatar(avatar);
								doctorBean.setName(name);
								doctorBean.setReply_count(reply_count);
								doctorBean.setTag(tag);
								doctorBean.setPosition(position);
								doctorBean.setScore(score);
								doctorBean.setTitle(title);
								doctorBean.setDistance(distance);
								moreList.add(doctorBean);

							}

							if (moreList != null && moreList.size() > 0) {

								// Rows are appended to the same list object the adapter was built
								// with at first load, so notifying the adapter below is enough to
								// show them.
								arrayList.addAll(moreList);

							}

						}

						if (arrayList != null) {

							// A new adapter is needed only when arrayList was replaced by a
							// first-page load.
							if (offset == 0)
								adapter = new DocrtorAdapter(getActivity(), arrayList);

							// Example: with page 2 and limit 10, at least 20 rows are expected; if
							// the second request returned 4, the 14 held mean the server has run
							// out, so load-more is turned off.
							if (arrayList.size() < page * limit) { // 无更多数据

								if (offset != 0) { // 不是第一次加载,显示已无更多数据

									Toast.makeText(getActivity(), "已无更多数据！", Toast.LENGTH_SHORT).show();

								}

								doctor_list.setPullLoadEnable(false);

							} else { // 继续准备加载更多

								doctor_list.setPullLoadEnable(true);

							}

							if (offset == 0) { // 首次加载

								doctor_list.setAdapter(adapter);

							} else { // 继续加载更多

								adapter.notifyDataSetChanged();

							}

						} else {

							doctor_list.setPullLoadEnable(false);

						}

					} catch (JSONException e) {

						e.printStackTrace();

						// If no list was ever created, load-more is disabled because there is no
						// offset to continue from; otherwise the list keeps whatever rows it
						// already held and the adapter is left unchanged.
						if (arrayList == null) {

							doctor_list.setPullLoadEnable(false);

						}

					}

				} else if (response.optString("code").equals("0")) { // 无数据

					if (offset == 0) { // 首次加载

						// Only an empty first page replaces the content with the empty view; an
						// empty later page just stops load-more.
						setEmptyContent("", false, false);

					}

					doctor_list.setPullLoadEnable(false);

				} else if (response.optString("code").equals("-1")) { // 服务器错误
					// Undoes the page++ made in onLoadMore, so the next load-more asks for the
					// same page again.
					if (offset != 0) {
						page--;
					}

					// When rows are already shown, a toast leaves them visible; with none, the
					// whole content becomes the error view.
					if (arrayList != null && arrayList.size() > 0) { // 有数据的情况下

						Utils.showToast(getActivity(), R.string.service_error);

					} else {

						setErrorContent("", false, false);

					}

				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (offset != 0) {
					page--;
				}

				if (arrayList != null && arrayList.size() > 0) {

					Utils.showToast(getActivity(), R.string.network_error);

				} else {

					setErrorContent("", false, false);

				}

			}
		}, false);
		requestQueue.add(jsonObjectRequest);

	}

	@Override
	protected void setEmptyContent(String topTitle, boolean isShowBack, boolean isShowSetting) {

		View emptyView = myInflater.inflate(R.layout.empty_layout, null);

		// TitleManager sets up the title bar, which is then hidden, and the empty view takes the
		// list's place in fragment_layout.
		new TitleManager(getActivity(), emptyView, topTitle, isShowBack, isShowSetting, 0);

		emptyView.findViewById(R.id.title_layout).setVisibility(View.GONE);

		fragment_layout.removeAllViews();

		fragment_layout.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		((TextView) emptyView.findViewById(R.id.empty_notice_tv)).setText("没有找到相应内容");

	}

	@Override
	protected void setErrorContent(String topTitle, boolean isShowBack, boolean isShowSetting) {
		View errorView = myInflater.inflate(R.layout.error_layout, null);

		errorView.findViewById(R.id.title_layout).setVisibility(View.GONE);

		fragment_layout.removeAllViews();

		fragment_layout.addView(errorView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		Button btn = (Button) errorView.findViewById(R.id.reload_btn);

		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (NetWork.isConnect(getActivity())) {

					// createSuccessView also calls loadData(0), so a reload re-fetches the first
					// page into the new list.
					View view = createSuccessView();

					fragment_layout.removeAllViews();

					fragment_layout.addView(view);

				} else {

					Toast.makeText(getActivity(), "网络未连接，请检查网络", Toast.LENGTH_SHORT).show();

				}

			}
		});

	}

	private void initView(View view) {

		doctor_list = (XListView) view.findViewById(R.id.doctor_list);

		// 设置加载上拉和下拉
		doctor_list.setPullLoadEnable(true);
		doctor_list.setPullRefreshEnable(true);
		doctor_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

				// Volley delivers the response on the main thread after this method returns, so
				// page is already back to 1 when the response is checked.
				loadData(0); // loading
				page = 1;
				// The spinner is closed after a fixed second, whether or not the response has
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

				// Without a first page there is no offset to continue from, so the spinner is
				// closed at once.
				if (arrayList == null) {
					doctor_list.stopLoadMore();
					return;
				}
				loadData(arrayList.size());
				// Incremented after the request is queued; both failure paths decrement it again.
				page++;

				myhandler.postDelayed(new Runnable() {

					@Override
					public void run() {

						doctor_list.stopLoadMore();

					}
				}, 1000);

			}
		});

		// 设置点击事件
		doctor_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 跳转到医生详情页面
				Intent intent = new Intent(getActivity(), DoctorDetailActivity.class);
				// Tapped positions are one ahead of the list index, so position 1 opens the first
				// doctor; the doctor's id goes as extra "pid" with request code 111.
				intent.putExtra("pid", arrayList.get(position - 1).getId());
				startActivityForResult(intent, 111);
			}
		});

	}

	@Override
	public void onPause() {

		super.onPause();

		// Umeng page end, paired with the onPageStart in onResume under the same page name.
		MobclickAgent.onPageEnd("AttentionDoctorFragment");

	}

	@Override
	public void onResume() {

		// Every resume restarts at the first page, so returning from the detail screen re-fetches
		// the followed doctors.
		page = 1;
		loadData(0);
		super.onResume();

		MobclickAgent.onPageStart("AttentionDoctorFragment");

	}

}
