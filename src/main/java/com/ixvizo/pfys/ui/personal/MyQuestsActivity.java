/*
 * Loads the doctor post list from the server in pages of five and shows it in a pull-to-refresh
 * XListView through a CirclePostAdapter. loadData(offset) sends a GET whose path carries the page
 * size and the offset. An offset of 0 rebuilds the list and the adapter, and any other offset
 * appends to them. The refresh and load-more callbacks choose the offset and move the page
 * counter. The response handler reads that counter to decide whether more can be loaded, stepping
 * it back when a later page is empty or fails. A tips string from a first-page response is shown
 * above the list when it is not empty.
 */
package com.ixvizo.pfys.ui.personal;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.CirclePostAdapter;
import com.ixvizo.pfys.bean.CirclePostBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyQuestsActivity extends BaseActivity {

	private XListView circle_list;
	/**
	 * Every post loaded so far, in server order; null until the first successful parse, and
	 * replaced rather than cleared on each offset-0 load.
	 */
	private ArrayList<CirclePostBean> arrayPList;
	private CirclePostAdapter adapter;
	/**
	 * How many pages the list is expected to hold; load more stays enabled only while the list has
	 * at least page * limit items.
	 */
	private int page = 1;
	/**
	 * Page size, sent in the request path and used in the page * limit check.
	 */
	private int limit = 5;
	/**
	 * Created with the activity on the main thread and used only to stop the pull indicators after
	 * a delay.
	 */
	private Handler myhandler = new Handler();
	private TextView notice_tv;
			
	/**
	 * Set only from an offset-0 response, so it keeps its value while later pages load.
	 */
	private String tips;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_question);
		findView();
		// The first load uses offset 0, the same path a pull-to-refresh takes.
		loadData(0);
	}

	private void findView() {
		new TitleManager(this, "未答问题", true,
				false, 0);
		notice_tv = (TextView) findViewById(R.id.notice_tv);
		notice_tv.setVisibility(View.GONE);
		circle_list = (XListView) findViewById(R.id.circle_list);
		circle_list.setPullLoadEnable(true);
		circle_list.setPullRefreshEnable(true);
		circle_list.setXListViewListener(new XListView.IXListViewListener() {

					@Override
					public void onRefresh() {
						// 刷新数据
						loadData(0);
						// page is reset after the request is queued but before its response can be
						// delivered on the main thread, so the handler sees page 1.
						page = 1;
						// The indicator stops after one second whether or not the response has
						// arrived.
						myhandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								circle_list.stopRefresh();
							}
						}, 1000);
					}
					@Override
					public void onLoadMore() {
						// 数量分页，开始部分
						int start = arrayPList == null ? 0 : arrayPList.size();
						// The offset is the number of posts already held, e.g. 5 after a first
						// page of 5; with no list yet this becomes a first load at offset 0 and
						// page is not advanced.
						loadData(start);
						if (start > 0)
							page++;
						myhandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								circle_list.stopLoadMore();
							}
						}, 1000);
					}
				});
	}
	
	private void loadData(final int offset){
		
		// The path ends in limit then offset, e.g. 5 and 10 when asking for the third page; no
		// request body is sent.
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				Request.Method.GET,
				MyQuestsActivity.this,
				"http://api.clinic.example"
						+ "/user/get_doctor_post_list/" + limit + "/"
						+ offset, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
				
						// code is compared as a string: "1" carries posts, "0" means nothing
						// found, "-1" a server error; any other value is ignored.
						if (response.optString("code").equals("1")) {
							try {
								if (offset == 0) {
									// The page object and its tips are read only on a first load.
									JSONObject page =new JSONObject(response.optString("page"));
									tips = page.optString("tips");
									// A new list replaces the old one, so a refresh drops appended
									// pages; if parsing throws partway, the list keeps the posts
									// read before the failure.
									arrayPList = new ArrayList<CirclePostBean>();
									JSONArray jsonArrayPost = new JSONArray(
											response.optString("post"));
									for (int j = 0; j < jsonArrayPost
											.length(); j++) {
										ArrayList<String> imgsMap = new ArrayList<String>();
										// Each post's img field is a JSON array encoded as a
										// string; only the thumb value of each image is kept.
										JSONArray jsonArrayImgs = new JSONArray(
												jsonArrayPost.getJSONObject(j)
														.getString("img"));
										for (int i = 0; i < jsonArrayImgs
												.length(); i++) {
											imgsMap.add(jsonArrayImgs.getJSONObject(i).getString("thumb"));
										}

										// getString throws JSONException when a field is missing,
										// which ends the whole parse; the optString and optInt
										// fields fall back to an empty string or 0 instead.
										String name = jsonArrayPost.getJSONObject(j).getString("name");
										int account_type = jsonArrayPost
												.getJSONObject(j).optInt("account_type");
										String last_reply_doctor_id = jsonArrayPost
												.getJSONObject(j).optString("last_reply_doctor_id");
										String post_type=jsonArrayPost.getJSONObject(j).optString("post_type");
										String post_type_name=jsonArrayPost.getJSONObject(j).optString("post_type_name");
										String be_like_count=jsonArrayPost.getJSONObject(j).optString("be_like_count");
										
										
										CirclePostBean circlePostBean = new CirclePostBean(
												be_like_count,
												post_type_name,
												post_type,
												last_reply_doctor_id,
												account_type,
												jsonArrayPost.getJSONObject(j).getString(
														"id"),
												jsonArrayPost.getJSONObject(j).getString(
														"is_hot"),
												jsonArrayPost.getJSONObject(j).getString(
														"cdate"),
												jsonArrayPost.getJSONObject(j).getString(
														"read_count"),
												jsonArrayPost.getJSONObject(j).getString(
														"reply_count"),
												jsonArrayPost.getJSONObject(j).getString(
														"type_name"),
												jsonArrayPost.getJSONObject(j).getString(
														"title"),
												jsonArrayPost.getJSONObject(j).getString(
														"avatar"), name,
												imgsMap);
										arrayPList.add(circlePostBean);
									}
								} else {
									ArrayList<CirclePostBean> morePList = new ArrayList<CirclePostBean>();
									JSONArray jsonArrayPost = new JSONArray(
											response.optString("post"));
									for (int j = 0; j < jsonArrayPost
											.length(); j++) {
										ArrayList<String> imgsMap = new ArrayList<String>();
										JSONArray jsonArrayImgs = new JSONArray(
												jsonArrayPost.getJSONObject(j)
														.getString("img"));
										for (int i = 0; i < jsonArrayImgs
												.length(); i++) {
											imgsMap.add(jsonArrayImgs.getJSONObject(i).getString("thumb"));
										}
										String name = jsonArrayPost.getJSONObject(j).getString("name");
										int account_type = jsonArrayPost
												.getJSONObject(j).optInt("account_type");
										String last_reply_doctor_id = jsonArrayPost
												.getJSONObject(j).optString("last_reply_doctor_id");
										String post_type=jsonArrayPost.getJSONObject(j).optString("post_type");
										String post_type_name=jsonArrayPost.getJSONObject(j).optString("post_type_name");
										String be_like_count=jsonArrayPost.getJSONObject(j).optString("be_like_count");
										
										
										CirclePostBean circlePostBean = new CirclePostBean(
												be_like_count,
												post_type_name,
												post_type,
												last_reply_doctor_id,
												account_type,
												jsonArrayPost.getJSONObject(j).getString(
														"id"),
												jsonArrayPost.getJSONObject(j).getString(
														"is_hot"),
												jsonArrayPost.getJSONObject(j).getString(
														"cdate"),
												jsonArrayPost.getJSONObject(j).getString(
														"read_count"),
												jsonArrayPost.getJSONObject(j).getString(
														"reply_count"),
												jsonArrayPost.getJSONObject(j).getString(
														"type_name"),
												jsonArrayPost.getJSONObject(j).getString(
														"title"),
												jsonArrayPost.getJSONObject(j).getString(
														"avatar"), name,
												imgsMap);
										morePList.add(circlePostBean);
									}
									// Posts are appended only after the whole page parses, so a
									// JSONException on a later page leaves the existing list
									// unchanged.
									if (morePList != null
											&& morePList.size() > 0) {
										arrayPList.addAll(morePList);
									}
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (arrayPList != null) {
								// After a first page of 5, page is 1 and 5 >= 5 keeps load more
								// on; a second page of 3 gives 8 posts with page 2, and 8 < 10
								// turns it off. A short first page turns it off with no toast.
								if (arrayPList.size() >= page * limit) {
									circle_list.setPullLoadEnable(true);
								} else {
									if (offset != 0)
										Toast.makeText(
												MyQuestsActivity.this,
												"已无更多数据！",
												Toast.LENGTH_SHORT)
												.show();
									circle_list.setPullLoadEnable(false);
								}

								// A first load needs a new adapter over the new list; later pages
								// only notify, because the adapter holds the same list that was
								// appended to.
								if (offset == 0) {
									adapter = new CirclePostAdapter(MyQuestsActivity.this,
											arrayPList);

									circle_list.setAdapter(adapter);
								} else {
									adapter.notifyDataSetChanged();
								}							
							} else {
								circle_list.setPullLoadEnable(false);
							}
							
							// Runs after every successful response, so tips from the last first
							// load stay visible while later pages arrive.
							if (!StringUtils.isEmpty(tips)) {
								notice_tv.setVisibility(View.VISIBLE);
								notice_tv.setText(tips);
							} else {
								notice_tv.setVisibility(View.GONE);
							}
						}else if (response.optString("code").equals("0")) {
							// An empty result replaces the content only on the first page. An
							// empty later page only steps the page count back.
							if (offset == 0) {
								setEmptyContent("未答问题", "没有找到相应内容",
										true);
							} else {
								page--;
							}
						} else if (response.optString("code").equals("-1")) {
							// A failed later page undoes the increment made in onLoadMore, keeping
							// page in step with the posts actually held.
							if (offset != 0)
								page--;
							// Posts already shown stay on screen with a toast; only when nothing
							// is loaded does the error replace the content.
							if (arrayPList != null && arrayPList.size() > 0) {
								Utils.showToast(mContext, R.string.service_error);
							} else {
								setErrorContent("未答问题", getString(R.string.service_error),
										true);
							}
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure follows the same rule as the -1 code, but the error
						// content is given no message text.
						if (offset != 0)
							page--;
						if (arrayPList != null
								&& arrayPList.size() > 0) {
							Utils.showToast(mContext,
									R.string.network_error);
						} else {
							setErrorContent("未答问题", null, true);
						}
					}
		}, false);

		// requestQueue is inherited from BaseActivity; the callbacks above run later, after the
		// calling refresh or load-more handler has already changed page.
		requestQueue.add(jsonObjectRequest);	
		
	}

	 @Override
    protected void onPause() {
        super.onPause();
        // The name passed to onPageEnd matches onPageStart in onResume, so the analytics page
        // visit pairs up.
        MobclickAgent.onPageEnd("MyQuestsActivity");
        MobclickAgent.onPause(this);
   }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("MyQuestsActivity");
        MobclickAgent.onResume(this);
    }
}
