/*
 * Lists question posts for one category, with the category type and title taken from the intent,
 * using XListView pull-to-refresh and load-more. loadData(offset) requests limit posts starting at
 * that item offset. An offset of 0 replaces arrayPList, and any other offset appends to it. It
 * then recomputes page from the offset and calls initData, which attaches or refreshes the adapter
 * and decides whether more can be loaded. Failures show a full error or empty screen while the
 * list is empty, and a toast once items are shown. The title-bar button opens the post composer
 * for logged-in users, and a result of 111 reloads the first page.
 */
package com.ixvizo.pfys.ui.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.CirclePostAdapter;
import com.ixvizo.pfys.bean.CirclePostBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.personal.VerificationCodeLoginActivity;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.XListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类问答
 * 
 */
@SuppressLint("NewApi")
public class CategoryPostListActivity extends BaseActivity {
	/**
	 * Sent as the "type" query parameter on every request.
	 */
	private String type;
	/**
	 * Used for the title bar and as the heading of empty and error screens.
	 */
	private String title;
	private TitleManager mTitleManager;
	private LinearLayout header_layout;
	private ImageView main_title_back_iv;
	private XListView     circle_list;
	private ImageView     main_title_more_iv;
	/**
	 * Null until the first successful offset-0 response. It is replaced on every offset-0 load,
	 * and later pages are appended to the same list the adapter holds.
	 */
	private ArrayList<CirclePostBean> arrayPList;
	private CirclePostAdapter adapter;
	/**
	 * limit is the page size in items; page counts how many pages have been loaded, starting at
	 * 1.
	 */
	private int limit=10;
	private int page=1;
	/**
	 * Created at field initialisation in the activity, so it posts to the main thread. It is used
	 * only to hide the refresh and load-more indicators after a fixed delay.
	 */
	private Handler myhandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_circle);
		type = getIntent().getStringExtra("type");
		title = getIntent().getStringExtra("title");
		initView();
		loadData(0);
	}
	
	/**
	 * An offset of 0 gets a new adapter over the fresh list; other offsets only notify the
	 * existing adapter.
	 */
	private void initData(int offset){
		if(offset == 0){
			adapter=new CirclePostAdapter(this,arrayPList);
			circle_list.setAdapter(adapter);
		}else{
			adapter.notifyDataSetChanged();
		}
		if(arrayPList!=null){
			// A list that fills every loaded page may have more. For example, with page 2 and
			// limit 10, 20 items keep load-more on, while 17 turn it off.
			if(arrayPList.size()>= page*limit){
				circle_list.setPullLoadEnable(true);
			}else{
				// The "no more data" toast appears only after a load-more, never on the first
				// page.
				if(offset != 0)
				Utils.showToast(this, "已无更多数据！");
				circle_list.setPullLoadEnable(false);
			}
		}else{
			circle_list.setPullLoadEnable(false);
		}
	}
	
	private void loadData( final int offset){
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Method.GET, this,
				"http://api.service.example/sns/index_1_2_2" + "?limit="+ limit +"&offset=" + offset + "&type=" + type,
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response.optString("code").equals("1")) {
							try {
								// Offset 0 rebuilds the list from scratch; other offsets parse
								// into a separate list and append it afterwards.
								if(offset == 0){
									arrayPList=new ArrayList<CirclePostBean>();
									JSONArray jsonArrayPost=new JSONArray(response.optString("post"));
									for(int j=0; j<jsonArrayPost.length();j++){
										ArrayList<String> imgsMap=new ArrayList<String>();
										// A post without an "img" array gets an empty image list.
										JSONArray jsonArrayImgs=jsonArrayPost.getJSONObject(j).isNull("img")?new JSONArray():new JSONArray(jsonArrayPost.getJSONObject(j).optString("img"));
										for(int i=0; i<jsonArrayImgs.length();i++){
											// Each image entry contributes only its "thumb"
											// string; an entry that is not an object throws and is
											// handled by the catch below.
											imgsMap.add(jsonArrayImgs.getJSONObject(i).optString("thumb"));
										}
										String name=jsonArrayPost.getJSONObject(j).optString("name");
										int account_type=jsonArrayPost.getJSONObject(j).optInt("account_type");
										String last_reply_doctor_id=jsonArrayPost.getJSONObject(j).optString("last_reply_doctor_id");
										String post_type=jsonArrayPost.getJSONObject(j).optString("post_type");
										String post_type_name=jsonArrayPost.getJSONObject(j).optString("post_type_name");
										String be_like_count=jsonArrayPost.getJSONObject(j).optString("be_like_count");
										CirclePostBean circlePostBean=new CirclePostBean(  be_like_count
																						 , post_type_name
																						 , post_type
																						 , last_reply_doctor_id
																						 , account_type
																						 , jsonArrayPost.getJSONObject(j).optString("id")
																						 , jsonArrayPost.getJSONObject(j).optString("is_hot")
																						 , jsonArrayPost.getJSONObject(j).optString("cdate") 
																						 , jsonArrayPost.getJSONObject(j).optString("read_count")
																						 , jsonArrayPost.getJSONObject(j).optString("reply_count")
																						 , jsonArrayPost.getJSONObject(j).optString("type_name")
																						 , jsonArrayPost.getJSONObject(j).optString("title")
																						 , jsonArrayPost.getJSONObject(j).optString("avatar")
																						 , name
																						 , imgsMap
																						 );
										arrayPList.add(circlePostBean);
									}
								}else{
									ArrayList<CirclePostBean> morearrayPList=new ArrayList<CirclePostBean>();
									JSONArray jsonArrayPost=new JSONArray(response.optString("post"));
									for(int j=0; j<jsonArrayPost.length();j++){
										ArrayList<String> imgsMap=new ArrayList<String>();
										JSONArray jsonArrayImgs=jsonArrayPost.getJSONObject(j).isNull("img")?new JSONArray():new JSONArray(jsonArrayPost.getJSONObject(j).optString("img"));
										for(int i=0; i<jsonArrayImgs.length();i++){
											imgsMap.add(jsonArrayImgs.getJSONObject(i).optString("thumb"));
										}
										String name=jsonArrayPost.getJSONObject(j).optString("name");
										int account_type=jsonArrayPost.getJSONObject(j).optInt("account_type");
										String last_reply_doctor_id=jsonArrayPost.getJSONObject(j).optString("last_reply_doctor_id");
										String post_type=jsonArrayPost.getJSONObject(j).optString("post_type");
										String post_type_name=jsonArrayPost.getJSONObject(j).optString("post_type_name");
										String be_like_count=jsonArrayPost.getJSONObject(j).optString("be_like_count");
										CirclePostBean circlePostBean=new CirclePostBean(  be_like_count
																						 , post_type_name
																						 , post_type
																						 , last_reply_doctor_id
																						 , account_type
																						 , jsonArrayPost.getJSONObject(j).optString("id")
																						 , jsonArrayPost.getJSONObject(j).optString("is_hot")
																						 , jsonArrayPost.getJSONObject(j).optString("cdate") 
																						 , jsonArrayPost.getJSONObject(j).optString("read_count")
																						 , jsonArrayPost.getJSONObject(j).optString("reply_count")
																						 , jsonArrayPost.getJSONObject(j).optString("type_name")
																						 , jsonArrayPost.getJSONObject(j).optString("title")
																						 , jsonArrayPost.getJSONObject(j).optString("avatar")
																						 , name
																						 , imgsMap
																						 );
										morearrayPList.add(circlePostBean);
									}
									// An empty page leaves the list unchanged, so the fullness
									// check in initData then turns load-more off.
									if(morearrayPList != null && morearrayPList.size()>0){
										arrayPList.addAll(morearrayPList);
									}
								}
								// Derives the page count from the offset, e.g. offset 10 with
								// limit 10 gives page 2, and offset 0 gives page 1.
								page=offset/limit + 1;
								initData(offset);
							} catch (JSONException e) {
								e.printStackTrace();
								// A parse failure on the first page shows a full error screen; on
								// later pages it shows only a toast and keeps the loaded posts.
								if(offset == 0){
									setErrorContent(title, getString(R.string.service_error), true);
								}else{
									Utils.showToast(mContext, R.string.service_error);
								}
							}
						} else if (response.optString("code").equals("0")) {
							// The empty screen is shown only for the first page, but load-more is
							// turned off for any offset.
							if (offset == 0) {
								setEmptyContent(title, "没有找到相应内容", true);
							}
							circle_list.setPullLoadEnable(false);
						} else if (response.optString("code").equals("-1")) {
							// Keeps the visible list with a toast when posts exist; otherwise
							// replaces the page with an error screen.
							if(arrayPList!=null&&arrayPList.size()>0){
								Utils.showToast(mContext, R.string.service_error);
							}else{
								setErrorContent(title, getString(R.string.service_error), true);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures follow the same rule, with no message and false as the
						// last flag.
						if(arrayPList!=null&&arrayPList.size()>0){
							Utils.showToast(mContext, R.string.network_error);
						}else{
							setErrorContent(title, null, false);
						}
					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}
	
	private void initView() {
		mTitleManager = new TitleManager(this, title, true, true, 0);
		circle_list = (XListView) findViewById(R.id.circle_list);
		// Load-more starts enabled; initData corrects it once the first page arrives.
		circle_list.setPullLoadEnable(true);
		circle_list.setPullRefreshEnable(true);
		circle_list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				loadData(0);
				// The offset-0 response sets page to 1 again, so it does not matter that this
				// reset follows the request.
				page=1;
				// The spinner is hidden after one second whether or not the response has arrived.
				myhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						circle_list.stopRefresh();
					}
				}, 1000);
			}

			@Override
			public void onLoadMore() {
				// The current page count is the offset of the next page, e.g. page 1 with limit 10
				// requests offset 10, then page becomes 2 once that page arrives, for the fullness
				// check in initData.
				loadData(page*limit);
				myhandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						circle_list.stopLoadMore();
					}
				}, 1000);
			}
		});
		main_title_more_iv=(ImageView) findViewById(R.id.main_title_more_iv);
		main_title_more_iv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Logged-in users open the composer for a result with request code 100 and type
				// "question"; other users go to the login screen.
				if(PreferenceUtil.getInstance(CategoryPostListActivity.this).getLogin()){
					Intent intent=new Intent(CategoryPostListActivity.this,SendPostActivity.class);
					intent.putExtra("type", "question");
					startActivityForResult(intent, 100);
				}else{
					startActivity(new Intent(CategoryPostListActivity.this,
							VerificationCodeLoginActivity.class));
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a result of 111 from the composer request reloads the first page.
		if (requestCode == 100 && resultCode == 111) {
			loadData(0);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void onResume() {
		// Whenever the list is null or empty on resume, the page count is reset and the first page
		// is requested.
		if(arrayPList==null || arrayPList.size()==0){
			page=1;
			loadData(0);
		}
		super.onResume();
		MobclickAgent.onPageStart("CategoryPostListActivity");
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Ends the analytics page session started in onResume.
		MobclickAgent.onPageEnd("CategoryPostListActivity");
	}
}
