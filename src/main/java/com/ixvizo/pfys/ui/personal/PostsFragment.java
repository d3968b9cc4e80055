/*
 * Shows the signed-in user's own circle posts in a pull-to-refresh, load-more list, fetched page
 * by page from the server. createSuccessView builds the list and starts the first load, and the
 * list's refresh and load-more callbacks call loadData with an offset of zero or with the number
 * of posts held. loadData parses each page into CirclePostBean objects. It either replaces
 * arrayPList and its adapter or appends to the list, then compares the list size with page*limit
 * to decide whether more can be loaded. An empty or failed first load replaces the whole fragment
 * content with an empty or error view, and the error view's reload button rebuilds the list.
 */
package com.ixvizo.pfys.ui.personal;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseFragment;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.CirclePostAdapter;
import com.ixvizo.pfys.bean.CirclePostBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostsFragment extends BaseFragment{

	private XListView circle_list;
	private ArrayList<CirclePostBean> arrayPList;	
	private CirclePostAdapter adapter;
	/**
	 * page is the number of full pages held plus the one being requested. limit is the page
	 * size sent to the server.
	 */
	int page = 1;
	private int limit = 10;
	private Handler myhandler = new Handler();
	@Override
	protected View createSuccessView() {
		View view = myInflater.inflate(R.layout.fragment_attentionpost,
				null);

		initView(view);
		loadData(0);
		return view;
	}

	
	/**
	 * offset is the number of posts to skip. Zero means a fresh first page that discards what is
	 * held, and any other value appends. The request goes to requestQueue, and its result is
	 * handled later in one of the two listeners below.
	 */
	private void loadData(final int offset){
		// doctor accounts (2 and 3) request post type 3
		String type =  "1";
		if("2".equals(PreferenceUtil.getInstance(getActivity()).getDoctor()) ||
				"3".equals(PreferenceUtil.getInstance(getActivity()).getDoctor())){
			type =  "3";
		}
		// Path segments in order are uid, page size, offset and post type; with limit 10 and
		// offset 20 a non-doctor's path ends /10/20/1.
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				Request.Method.GET,
				getActivity(),
				"http://api.pifu.example/sns/get_user_post_list/"+
				PreferenceUtil.getInstance(getActivity()).getUid()+"/"+limit+"/"+offset+"/"+type, 
				null,
			     new Response.Listener<JSONObject>() {
			         @Override
			         public void onResponse(JSONObject response) {
			        	 // A response with any other code, or none, matches no branch and leaves
			        	 // the screen as it is.
			        	 if(response.optString("code").equals("1")){
			        		try {
			        			// A first load builds a new list object, so the adapter created
			        			// further down must be bound to it again.
			        			if(offset == 0 ){
			        				arrayPList = new ArrayList<CirclePostBean>();
			        				
			        				JSONArray jsonArrayPost = new JSONArray(response.optString("post"));
			        				for(int j=0;j<jsonArrayPost.length();j++){
										ArrayList<String> imgsMap = new ArrayList<String>();
										// "img" is parsed as a JSON array string; a post without
										// it has no pictures. A malformed value throws, and the catch abandons the rest of the
										// page. On a first load, posts parsed before it stay in
										// arrayPList. On load-more, the whole morePList is
										// dropped.
										JSONArray jsonArrayImgs =jsonArrayPost.getJSONObject(j).isNull("img") ? new JSONArray() : new JSONArray(jsonArrayPost.getJSONObject(j).optString("img"));
										for(int i=0;i<jsonArrayImgs.length();i++){
											// Only each image's thumb URL is kept, in server
											// order.
											imgsMap.add(jsonArrayImgs.getJSONObject(i).optString("thumb"));										
										}
			        					
										String name = jsonArrayPost.getJSONObject(j).optString("name");
										// optInt gives 0 when account_type is missing or not
										// numeric.
										int account_type =jsonArrayPost.getJSONObject(j).optInt("account_type");	
										String last_reply_doctor_id = jsonArrayPost.getJSONObject(j).optString("last_reply_doctor_id");										
										String post_type = jsonArrayPost.getJSONObject(j).optString("post_type");										
										String post_type_name = jsonArrayPost.getJSONObject(j).optString("post_type_name");
										String be_like_count = jsonArrayPost.getJSONObject(j).optString("be_like_count");
										CirclePostBean circlePostBean = new CirclePostBean(be_like_count, post_type_name, post_type, last_reply_doctor_id, account_type, 
												jsonArrayPost.getJSONObject(j).optString("id"),
												jsonArrayPost.getJSONObject(j).optString("is_hot"), 
												jsonArrayPost.getJSONObject(j).optString("cdate"), 
												jsonArrayPost.getJSONObject(j).optString("read_count"), 
												jsonArrayPost.getJSONObject(j).optString("reply_count"), 
												jsonArrayPost.getJSONObject(j).optString("type_name"), 
												jsonArrayPost.getJSONObject(j).optString("title"), 
												jsonArrayPost.getJSONObject(j).optString("avatar"),	
												name, imgsMap);
										arrayPList.add(circlePostBean);
			        				}
			        			}else{
			        				// Load-more parses into a separate list and appends only after
			        				// the whole page has parsed.
			        				ArrayList<CirclePostBean> morePList = new ArrayList<CirclePostBean>();
			        				
			        				JSONArray jsonArrayPost = new JSONArray(response.optString("post"));
			        				for(int j=0;j<jsonArrayPost.length();j++){
										ArrayList<String> imgsMap = new ArrayList<String>();
										JSONArray jsonArrayImgs =jsonArrayPost.getJSONObject(j).isNull("img") ? new JSONArray() : new JSONArray(jsonArrayPost.getJSONObject(j).optString("img"));
										for(int i=0;i<jsonArrayImgs.length();i++){
											imgsMap.add(jsonArrayImgs.getJSONObject(i).optString("thumb"));										
										}
										
										String name = jsonArrayPost.getJSONObject(j).optString("name");
										int account_type =jsonArrayPost.getJSONObject(j).optInt("account_type");	
										String last_reply_doctor_id = jsonArrayPost.getJSONObject(j).optString("last_reply_doctor_id");										
										String post_type = jsonArrayPost.getJSONObject(j).optString("post_type");										
										String post_type_name = jsonArrayPost.getJSONObject(j).optString("post_type_name");
										String be_like_count = jsonArrayPost.getJSONObject(j).optString("be_like_count");
			        				
										CirclePostBean circlePostBean = new CirclePostBean(be_like_count, post_type_name, post_type, last_reply_doctor_id, account_type, 
												jsonArrayPost.getJSONObject(j).optString("id"),
												jsonArrayPost.getJSONObject(j).optString("is_hot"), 
												jsonArrayPost.getJSONObject(j).optString("cdate"), 
												jsonArrayPost.getJSONObject(j).optString("read_count"), 
												jsonArrayPost.getJSONObject(j).optString("reply_count"), 
												jsonArrayPost.getJSONObject(j).optString("type_name"), 
												jsonArrayPost.getJSONObject(j).optString("title"), 
												jsonArrayPost.getJSONObject(j).optString("avatar"),	
												name, imgsMap);
										morePList.add(circlePostBean);
			        				}
								if (morePList != null && morePList.size() > 0) {
									arrayPList.addAll(morePList);
								}
			        			}
							} catch (JSONException e) {
								e.printStackTrace();
							}
			        		
			        		if(arrayPList!=null){
								// page was set by onLoadMore or onRefresh before this response is
								// handled, so the test asks whether the last page came back full.
								// With limit 10 and 10 posts held, page is 2: a reply of 10 gives
								// 20 >= 20 and load-more stays on, while a reply of 4 gives 14 <
								// 20, shows the toast and turns load-more off.
								if(arrayPList.size() >= page*limit){
									circle_list.setPullLoadEnable(true);
								}else{
									// The no-more toast is only for load-more; a short first page
									// just turns load-more off.
									if (offset != 0) {
										Toast.makeText(getActivity(),
												"已无更多数据！", Toast.LENGTH_SHORT).show();
									}
									circle_list.setPullLoadEnable(false);
								}
								if(offset == 0){
									// A new adapter is bound on each first load because arrayPList
									// was replaced, while load-more only notifies the existing
									// adapter, which shares the same list object.
									adapter = new CirclePostAdapter(getActivity(), arrayPList);
									circle_list.setAdapter(adapter);
				        		}else{
				        			adapter.notifyDataSetChanged();
				        		}
							}else{
								circle_list.setPullLoadEnable(false);
							}
						}else if(response.optString("code").equals("0")){
							// Code 0 is treated as no posts. Only a first load swaps the fragment
							// to the empty view; on load-more the held list stays and further
							// loading is stopped.
							if(offset == 0 ){							
								setEmptyContent("", false, false);								
							}
							circle_list.setPullLoadEnable(false);
						}else if(response.optString("code").equals("-1")){
							// On a server-reported failure, posts already shown stay and a toast
							// appears; otherwise the whole content becomes the error view with its
							// reload button.
							if (arrayPList != null && arrayPList.size() > 0) {
								Utils.showToast(getActivity(), R.string.service_error);
							} else {
								setErrorContent("", false, false);
							}
						}
			         }
			     }, new Response.ErrorListener() {
			         @Override
			         public void onErrorResponse(VolleyError error) {
			        	// Transport failures follow the same rule as code -1, with a network
			        	// message instead.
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
	protected void setEmptyContent(String title, boolean isback,
			boolean ismore) {
		// The list is removed from fragment_layout along with everything else, and the title bar
		// that TitleManager sets up is hidden at once.
		View errorView = myInflater.inflate(R.layout.empty_layout, null);
		new TitleManager(getActivity(), errorView, title, isback,
				ismore, 0);
		errorView.findViewById(R.id.title_layout).setVisibility(View.GONE);
		fragment_layout.removeAllViews();
		fragment_layout.addView(errorView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		((TextView) errorView.findViewById(R.id.empty_notice_tv)).setText("没有找到相应内容");
	}
	@Override
	protected void setErrorContent(String title, boolean isback,
			boolean ismore) {
		View errorView = myInflater.inflate(R.layout.error_layout, null);
		errorView.findViewById(R.id.title_layout).setVisibility(View.GONE);
		fragment_layout.removeAllViews();
		fragment_layout.addView(errorView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		Button btn = (Button) errorView.findViewById(R.id.reload_btn);
		btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When connected, createSuccessView builds a fresh list and starts a new first
				// load, and the error view is removed before the new view is added. Without a
				// connection the error view stays and only a toast is shown.
				if (NetWork.isConnect(getActivity())) {
					View view = createSuccessView();
					fragment_layout.removeAllViews();
					fragment_layout.addView(view);
				} else {
					Toast.makeText(getActivity(), "网络未连接，请检查网络",
							Toast.LENGTH_SHORT).show();
				}

			}
		});
	}
	private void initView(View view) {
		circle_list = (XListView) view.findViewById(R.id.circle_list);
		// Load-more starts enabled, and each code-1 response then turns it on or off by the page
		// check in loadData.
		circle_list.setPullLoadEnable(true);
		circle_list.setPullRefreshEnable(true);
		circle_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// page is reset right after the request is queued and before its response is
				// handled, so the full-page check uses page 1.
				loadData(0);
				page = 1;
				// The refresh indicator stops after a fixed 1000 ms whether or not the response
				// has arrived.
				myhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						circle_list.stopRefresh();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				// Before any successful first load there is nothing to extend, so the footer is
				// stopped and no request is sent.
				if (arrayPList == null) {
					circle_list.stopLoadMore();
					return;
				}
				loadData(arrayPList.size());
				// Integer division, so 10 posts and 14 posts both give page 2.
				page = arrayPList.size() / limit + 1;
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
        MobclickAgent.onPageEnd("PostsFragment"); 
    }

    @Override 
    public void onResume() { 
    	super.onResume(); 
        // onPageStart here and onPageEnd in onPause pair up so Umeng analytics times each visible
        // stretch of this screen under the name PostsFragment.
        MobclickAgent.onPageStart("PostsFragment");
    }
}
