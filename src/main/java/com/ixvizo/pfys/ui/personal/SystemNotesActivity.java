/*
 * Shows a paged list of system messages fetched from a server and lets the user clear them all.
 * The onCreate method wires the views and requests the first page; pull-to-refresh and load-more
 * call loadData with an offset, and its response handler either rebuilds arrayList and the adapter
 * or appends to them. The fields arrayList, adapter and page are shared across callbacks, and page
 * must move in step with each request so the "more data" check stays correct. The clear action
 * sends one request and empties the list on success.
 */
package com.ixvizo.pfys.ui.personal;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.SysNotesAdapter;
import com.ixvizo.pfys.bean.SysNoteBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.wight.ui.XListView;
import com.ixvizo.pfys.wight.ui.XListView.IXListViewListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的系统消息
 */
public class SystemNotesActivity extends BaseActivity{
	private LinearLayout title_back_layout;
	private LinearLayout title_more_layout;
	private SysNotesAdapter adapter;
	private XListView circle_list;
	/**
	 * Stays null until the first response arrives; load-more does nothing while it is null.
	 */
	private ArrayList<SysNoteBean> arrayList = null;
	/**
	 * Count of pages requested so far, with ten items per page; loadData compares the list size
	 * against page*10.
	 */
	int page = 1;
	private Handler myhandler = new Handler();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_sys_msg);
		findView();
		loadData(0);
	}

	private void findView() {
		title_back_layout = (LinearLayout) findViewById(R.id.title_back_layout);
		title_back_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_more_layout = (LinearLayout) findViewById(R.id.title_more_layout);
		title_more_layout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled until the clear request answers, so repeated taps cannot queue
				// duplicate requests; both response paths enable it again.
				title_more_layout.setEnabled(false);
				clearSysNotes();
			}
		});
		circle_list = (XListView) findViewById(R.id.circle_list);
		circle_list.setPullLoadEnable(true);
		circle_list.setPullRefreshEnable(true);
		//设置监听器  
		circle_list.setXListViewListener(new IXListViewListener(){  
			@Override  
			public void onRefresh() {  
				// The page is reset after the request is queued, but the response is asynchronous,
				// so page is already 1 when the size check runs.
				loadData(0);  
				page = 1;
				//使用handler主要用于UI线程操作  
				myhandler.postDelayed(new Runnable(){  
					@Override  
					public void run() {    
						 circle_list.stopRefresh();
					}  

				}, 1000);  
			}   
			@Override  
			public void onLoadMore() {  
				if (arrayList != null) {
					// The current list size is the offset, so the next request starts just after
					// the last item shown.
					loadData(arrayList.size());
					page += 1;
				}
				myhandler.postDelayed(new Runnable(){  
					@Override  
					public void run() {    
						circle_list.stopLoadMore();
					}  

				}, 1000);  
			}
		});
	}

	private void clearSysNotes() {
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Method.GET, this, "http://api.skinclinic.example/message/del_msg", null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// A code of "1" means success; otherwise the server's msg text is shown.
				if (response.optString("code").equals("1")) {
					Toast.makeText(SystemNotesActivity.this, "清空成功", Toast.LENGTH_SHORT).show();
					if(arrayList!=null){
						arrayList.clear();
					}else{
						arrayList = new ArrayList<SysNoteBean>();
					}
					// A new adapter over the emptied list replaces the old one, and load-more is
					// turned off because nothing remains to page through.
					adapter = new SysNotesAdapter(SystemNotesActivity.this,arrayList);
					circle_list.setAdapter(adapter);
					circle_list.setPullLoadEnable(false);
				} else {
					Toast.makeText(SystemNotesActivity.this, response.optString("msg"), Toast.LENGTH_SHORT).show();
				}
				title_more_layout.setEnabled(true);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				title_more_layout.setEnabled(true);
				Toast.makeText(SystemNotesActivity.this, "清空失败", Toast.LENGTH_SHORT).show();
			}
		}, false);
		requestQueue.add(jsonObjectRequest);
	}
	private void loadData(final int offset) {
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Method.GET, this, "http://api.skinclinic.example/message/get_sys_msg?limit=10&offset=" + offset, null,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response.optString("code").equals("1")) {
					try {
						// An offset of 0 means a first load or refresh, which replaces the list;
						// any other offset appends to it.
						if (offset == 0) {
							arrayList = new ArrayList<SysNoteBean>();
							JSONArray jsonArrayPost = new JSONArray(response.optString("message"));
							for (int j = 0; j < jsonArrayPost.length(); j++) {
								JSONObject obj = jsonArrayPost.optJSONObject(j);
								SysNoteBean bean = new SysNoteBean();
								bean.setContent(obj.optString("content"));
								bean.setCdate(obj.optString("cdate"));
								arrayList.add(bean);
							}
						}else{
							ArrayList<SysNoteBean> temp = new ArrayList<SysNoteBean>();
							JSONArray jsonArrayPost = new JSONArray(response.optString("message"));
							for (int j = 0; j < jsonArrayPost.length(); j++) {
								JSONObject obj = jsonArrayPost.optJSONObject(j);
								SysNoteBean bean = new SysNoteBean();
								bean.setContent(obj.optString("content"));
								bean.setCdate(obj.optString("cdate"));
								temp.add(bean);
							}
							// Only a non-empty batch is appended, so the list keeps its contents
							// when a page comes back empty.
							if (temp != null && temp.size() > 0) {
								arrayList.addAll(temp);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if(arrayList!=null){
						if (offset == 0)
							adapter = new SysNotesAdapter(SystemNotesActivity.this,arrayList);
						// Example: the first page returns 10 items with page 1, and 10 >= 10 keeps
						// load-more on. The next page returns 4, giving 14 items with page 2, and
						// 14 < 20 shows the no-more-data toast and turns load-more off.
						if(arrayList.size() >= page*10){
							circle_list.setPullLoadEnable(true);
						}else{
							if(offset != 0){
								Toast.makeText(SystemNotesActivity.this, "已无更多数据！", Toast.LENGTH_SHORT).show();
							}
							circle_list.setPullLoadEnable(false);
						}
						// Only a fresh list needs a new adapter; appended items reuse the existing
						// adapter and just notify it.
						if (offset == 0) {
							circle_list.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}else{
						circle_list.setPullLoadEnable(false);
					}
				} else {
					// On a failure code, load-more stops, and on a first load the list is set to
					// an empty adapter so nothing stale stays visible.
					circle_list.setPullLoadEnable(false);
					if(offset == 0){
						arrayList = new ArrayList<SysNoteBean>();
						adapter = new SysNotesAdapter(SystemNotesActivity.this,arrayList);
						circle_list.setAdapter(adapter);
					}
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(SystemNotesActivity.this,(error.toString()), Toast.LENGTH_SHORT).show();
				circle_list.setPullLoadEnable(false);
				if(offset == 0){
					arrayList = new ArrayList<SysNoteBean>();
					adapter = new SysNotesAdapter(SystemNotesActivity.this,arrayList);
					circle_list.setAdapter(adapter);
				}
			}
		}, false);
		requestQueue.add(jsonObjectRequest);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page session begun in onResume, so the two stay paired.
		MobclickAgent.onPageEnd("MyMsgActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyMsgActivity");
		MobclickAgent.onResume(this);
	}

}
