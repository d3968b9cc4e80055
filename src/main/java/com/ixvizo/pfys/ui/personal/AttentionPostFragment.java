/*
 * Shows the posts the user follows in a pull-to-refresh, load-more list filled from a paged GET
 * request. createSuccessView only inflates and wires the list. The first request comes from
 * onResume, from a refresh or from the error view's reload button, each starting at offset 0,
 * while load-more passes the current list size. The response handler parses each post, with its
 * thumbnail list, into a CirclePostBean, replaces or extends arrayPList, and then compares page
 * and limit to decide whether more pages may exist. Code "0" and "-1" responses and network
 * failures swap the content for an empty or error view, or show a toast when rows are already on
 * screen.
 */
package com.ixvizo.pfys.ui.personal;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseFragment;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.CirclePostAdapter;
import com.ixvizo.pfys.bean.CirclePostBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttentionPostFragment  extends BaseFragment  {


	/*
	 * 圈子列表
	 */
	private ArrayList<CirclePostBean> arrayPList;

	private XListView circle_list;

	private CirclePostAdapter adapter;// 医生圈数据适配器

	/**
	 * Posts the delayed calls that close the refresh and load-more spinners.
	 */
	private Handler myhandler = new Handler();
	
	
	/**
	 * page counts the pages requested; limit is used only in the end-of-data test, while the URL
	 * sends the page size as a literal 10, so the two must match.
	 */
	private int page=1,limit=10;
	
	@Override
	protected View createSuccessView() {
	
		
		// No request is made here: loading starts from onResume or from the reload button.
		View view = myInflater.inflate(R.layout.fragment_attentionpost, null);
		
		initView(view);
		
		
		return view;
	}
	
	private void loadData(final int offset) {   //获取圈子
		// offset is the number of rows to skip: 0 asks for the first page and load-more passes
		// arrayPList.size(), so 20 posts held gives offset 20. Codes "1", "0" and "-1" are
		// handled; any other code leaves the screen as it is.
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Method.GET, getActivity(), "http://api.sample-app.example/user/get_follow/" + 1 + "/" + "10"+"/"+offset, null,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						if (response.optString("code").equals("1")) {
							
							
							
							try {
								
								if(offset == 0){       //判断是否加载更多
									
							  // The list is replaced before the "post" array is parsed, so a parse
							  // failure on a refresh leaves an empty list rather than the old
							  // rows.
							  arrayPList = new ArrayList<CirclePostBean>();

							
								// Missing scalar fields fall back to optString's empty string and
								// optInt's 0.
								JSONArray jsonArrayPost = new JSONArray(response.optString("post"));

								
								for (int j = 0; j < jsonArrayPost.length(); j++) { // 圈子

									ArrayList<String> imgsMap = new ArrayList<String>();
									// Each post's "img" must be an array of objects, and only
									// their "thumb" values are kept, in order. A post without "img"
									// has no pictures; an "img" that does not parse throws and stops
									// parsing of every post after it.
									JSONArray jsonArrayImgs = jsonArrayPost.getJSONObject(j).isNull("img") ? new JSONArray() : new JSONArray(jsonArrayPost.getJSONObject(j).optString("img"));

									
									
									for (int i = 0; i < jsonArrayImgs.length(); i++) {

										imgsMap.add(jsonArrayImgs.getJSONObject(i).optString("thumb"));

									}
									
									String name = jsonArrayPost.getJSONObject(j).optString("name");
									int account_type = jsonArrayPost.getJSONObject(j).optInt("account_type");
									String last_reply_doctor_id = jsonArrayPost.getJSONObject(j).optString("last_reply_doctor_id");
									
									String post_type = jsonArrayPost.getJSONObject(j).optString("post_type");
									String post_type_name = jsonArrayPost.getJSONObject(j).optString("post_type_name");
									String be_like_count = jsonArrayPost.getJSONObject(j).optString("be_like_count");
					
									// Arguments are positional, so their order must stay in step
									// with the CirclePostBean constructor.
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
											name, 
											imgsMap);

									arrayPList.add(circlePostBean);

								}
								
							
								
								}else{               //加载更多
									
									// Posts are collected separately and appended only after the
									// whole page has parsed, so a parse error part way through
									// adds nothing from this page.
									ArrayList<CirclePostBean> morePList = new ArrayList<CirclePostBean>();
									
									JSONArray jsonArrayPost = new JSONArray(response.optString("post"));

									
									for (int j = 0; j < jsonArrayPost.length(); j++) { // 圈子

										ArrayList<String> imgsMap = new ArrayList<String>();
										JSONArray jsonArrayImgs = jsonArrayPost.getJSONObject(j).isNull("img") ? new JSONArray() : new JSONArray(jsonArrayPost.getJSONObject(j).optString("img"));

										
										
										for (int i = 0; i < jsonArrayImgs.length(); i++) {

											imgsMap.add(jsonArrayImgs.getJSONObject(i).optString("thumb"));

										}
										
										String name = jsonArrayPost.getJSONObject(j).optString("name");
										int account_type = jsonArrayPost.getJSONObject(j).optInt("account_type");
										String last_reply_doctor_id = jsonArrayPost.getJSONObject(j).optString("last_reply_doctor_id");
										
										String post_type = jsonArrayPost.getJSONObject(j).optString("post_type");
										String post_type_name = jsonArrayPost.getJSONObject(j).optString("post_type_name");
										String be_like_count = jsonArrayPost.getJSONObject(j).optString("be_like_count");
						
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
												name, 
												imgsMap);

										morePList.add(circlePostBean);

									}
									
									
									if(morePList!=null&&morePList.size()>0){
										
										arrayPList.addAll(morePList);
										
									}
									
									
									
								}
							
								
								

							} catch (JSONException e) {

								// After a parse error, execution continues below with whatever
								// arrayPList holds, so the end-of-data test and the adapter update
								// still run.
								e.printStackTrace();

							}
							

							// Null only when no first page has ever been parsed far enough to
							// create the list.
							if (arrayPList != null) {
								
								
							
								
								// Example: after two pages, page is 2 and the test needs 20 rows;
								// 10 + 7 = 17 < 20, so load-more is disabled, and because this is
								// a later page a toast says there is no more data.
								if(arrayPList.size()<page*limit){  //无更多数据
									   
									if(offset != 0){          //不是第一次加载,显示已无更多数据
										
										Toast.makeText(getActivity(), "已无更多数据！", Toast.LENGTH_SHORT).show();
										
									}
									
									
									circle_list.setPullLoadEnable(false);
									
								}else{              //继续准备加载更多
									
									circle_list.setPullLoadEnable(true);
									
								}
								
								
								if(offset == 0){       //首次加载
									
									// A new adapter is built on every first-page load because
									// arrayPList was replaced; load-more only notifies the
									// existing adapter, which was given the same list object that
									// addAll extends.
									adapter = new CirclePostAdapter(getActivity(), arrayPList);
									circle_list.setAdapter(adapter);

									
								}else{              //继续加载更多
									
									adapter.notifyDataSetChanged();
									
								}
								

							} else {

								circle_list.setPullLoadEnable(false);

							}

						} else if (response.optString("code").equals("0")) {   //无数据

							// Only an empty first page shows the empty view; an empty later page
							// just turns off load-more.
							if (offset == 0) {   //首次加载

								setEmptyContent("", false, false);

							}

							circle_list.setPullLoadEnable(false);

						} else if (response.optString("code").equals("-1")) {   //服务器错误
							if (offset != 0) {
								// Rolls back the page++ from onLoadMore, so the next attempt
								// requests the same page.
								page--;
							}

							// When rows are already shown, a toast keeps them on screen; otherwise
							// the whole content is replaced by the error view.
							if (arrayPList != null && arrayPList.size() > 0) {   //有数据的情况下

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

						if (arrayPList != null && arrayPList.size() > 0) {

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

					// createSuccessView here does not fetch, so page is reset and the first page
					// is requested explicitly afterwards; initView must run first so that
					// circle_list refers to the new list the response will fill.
					View view = createSuccessView();

					fragment_layout.removeAllViews();

					fragment_layout.addView(view);

					page = 1;

					loadData(0);

				} else {

					Toast.makeText(getActivity(), "网络未连接，请检查网络", Toast.LENGTH_SHORT).show();

				}

			}
		});

	}
	
	private void initView(View view) {

		
		circle_list = (XListView) view.findViewById(R.id.circle_list);

		// 设置加载上拉和下拉
		circle_list.setPullLoadEnable(true);
		circle_list.setPullRefreshEnable(true);
		circle_list.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

				// Volley delivers the response on the main thread after this method returns, so
				// page is already 1 when the response is checked.
				loadData(0);
				
				page = 1;
				// The spinner is closed after a fixed second, whether or not the response has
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

				// Without a first page there is no offset to continue from, so the spinner is
				// closed at once.
				if (arrayPList == null) {
					circle_list.stopLoadMore();
					return;
				}
				loadData(arrayPList.size());
				
				
				// Incremented after the request is queued; both failure paths undo it.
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
	
	
	
	@Override
	public void onPause() {
		
		super.onPause();
		
		// Umeng page end, paired with the onPageStart in onResume under the same page name.
		MobclickAgent.onPageEnd("AttentionPostFragment"); 
		
	}
	
	@Override
	public void onResume() {
		
		// Each resume restarts at the first page; this is also the fragment's first fetch after
		// createSuccessView.
		page = 1;
		
		loadData(0);
		
		super.onResume();
		
		MobclickAgent.onPageStart("AttentionPostFragment"); 
		
	}
	
}
