/*
 * Lets the user pick one type from a grid and saves the choice. With no "type" extra, the list
 * comes from SplashActivity's cached datalist when that has entries; otherwise loadData fetches
 * it. Confirm stores the chosen id and title in PreferenceUtil. If the user is logged in,
 * uploadType posts the id and then calls goNext on success or error; otherwise goNext runs at
 * once. currentItem is the selected position, shared by the adapter click listener, the confirm
 * button and uploadType.
 */
package com.ixvizo.pfys.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.ChooseTypeAdapter;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseAct extends Activity {

	private GridView gridview;
	protected RequestQueue requestQueue;
	private ArrayList<HashMap<String, String>> typelist;
	private Button confirm_btn;
	private Context mContext;
	private ChooseTypeAdapter typeadapter;
	/**
	 * Index into typelist; it stays 0, the first entry, when no stored type matches.
	 */
	private int currentItem = 0;
	/**
	 * A non-empty value shows the title bar, always fetches from the server, and makes back open
	 * MainActivity.
	 */
	private String type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.choose_layout);
		// Read by initView, so it must be set before initView runs.
		type = getIntent().getStringExtra("type");
		// initView sets mContext and requestQueue, which both branches below rely on.
		initView();
		if (StringUtils.isEmpty(type)) {
			if (SplashActivity.datalist != null
					&& SplashActivity.datalist.size() > 0) {
				// Reuses SplashActivity's list and selection, so the grid and confirm button
				// appear without a network call.
				currentItem = SplashActivity.selectedItem;
				typelist = SplashActivity.datalist;

				typeadapter = new ChooseTypeAdapter(mContext, typelist,
						myClickListener);
				typeadapter.setCurrentItem(currentItem);
				gridview.setAdapter(typeadapter);
				confirm_btn.setVisibility(View.VISIBLE);
			} else {
				loadData();
			}
		} else {
			loadData();
		}
	}

	private void initView() {
		mContext = this;
		// Tied to this activity and stopped in onDestroy.
		requestQueue = Volley.newRequestQueue(mContext);
		RelativeLayout relativelayout = (RelativeLayout) findViewById(R.id.relativelayout);
		LinearLayout title_back_layout = (LinearLayout) findViewById(R.id.title_back_layout);
		title_back_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goNext();
			}
		});
		if (!StringUtils.isEmpty(type)) {
			relativelayout.setVisibility(View.VISIBLE);
		} else {
			relativelayout.setVisibility(View.INVISIBLE);
		}
		confirm_btn = (Button) findViewById(R.id.confirm_btn);
		gridview = (GridView) findViewById(R.id.gridview);
		// Hidden until a list is shown, either from the cache in onCreate or from a loadData
		// response with at least one entry.
		confirm_btn.setVisibility(View.INVISIBLE);

		confirm_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Saves the selected id and title; on a later loadData, the matching id becomes
				// currentItem.
				PreferenceUtil.getInstance(mContext).setType(
						Integer.valueOf(typelist.get(currentItem).get("id")));
				PreferenceUtil.getInstance(mContext).setTitle(
						typelist.get(currentItem).get("title"));
				// Only logged-in users trigger the server update; both paths end in goNext.
				if (PreferenceUtil.getInstance(mContext).getLogin()) {
					uploadType();
				} else {
					goNext();
				}

			}
		});
	}

	/**
	 * 下一步
	 */
	private void goNext() {
		startActivity(new Intent(this, MainActivity.class));
		// Removes this screen, so back from MainActivity does not return here.
		finish();
	}

	private void loadData() {
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				Request.Method.GET,
				mContext,
				"http://api.skinapp.example/utils/get_post_type?type=1",
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Replaced on every response, even when code is not "1", so confirm always
						// reads the latest list.
						typelist = new ArrayList<HashMap<String, String>>();
						if (response.optString("code").equals("1")) {
							try {
								JSONArray jsonArray = new JSONArray(
										response.optString("type"));
								// Stored as a string to compare with each id; for example, stored
								// type 3 and ids "1", "3", "5" give currentItem 1.
								String type_id = String
										.valueOf(PreferenceUtil
												.getInstance(mContext)
												.getType());
								if (jsonArray != null && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject obj = jsonArray
												.optJSONObject(i);
										HashMap<String, String> map = new HashMap<String, String>();
										String id = obj.optString("id");
										String title = obj.optString("title");
										// The flagged entry is saved as the sick type and title,
										// separate from the selection; if several are flagged, the
										// last one wins.
										if (obj.optInt("is_check") == 1) {
											PreferenceUtil
													.getInstance(mContext)
													.setSickType(
															Integer.valueOf(id));
											PreferenceUtil
													.getInstance(mContext)
													.setSickTitle(title);
										}
										if (type_id.equals(id)) {
											currentItem = i;
										}
										map.put("id", id);
										map.put("title", title);
										map.put("icon", obj.optString("icon"));

										typelist.add(map);
									}
								}

								// Built even for an empty list, which empties the grid.
								typeadapter = new ChooseTypeAdapter(mContext,
										typelist, myClickListener);
								typeadapter.setCurrentItem(currentItem);
								gridview.setAdapter(typeadapter);

							} catch (JSONException e) {
								e.printStackTrace();
							}
							// After a JSONException the list is empty, so the button stays hidden.
							if (!typelist.isEmpty()) {
								confirm_btn.setVisibility(View.VISIBLE);
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the confirm button stays hidden and the grid stays as it was.
						Utils.showToast(mContext, "获取社区数据失败！");
					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}

	private void uploadType() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "" + Integer.valueOf(typelist.get(currentItem).get("id")));
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				Request.Method.POST,
				mContext,
				"http://api.skinapp.example/user/update_sick_type",
				params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The response body is not checked; the screen moves on whatever the
						// server returns.
						goNext();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						goNext();
					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}

	ChooseTypeAdapter.MyClickListener myClickListener = new ChooseTypeAdapter.MyClickListener() {

		@Override
		public void myClick(int position) {
			// Tapping the item already selected does nothing; any other tap moves currentItem and
			// redraws the highlight.
			if (currentItem != position) {
				currentItem = position;
				typeadapter.setCurrentItem(currentItem);
				typeadapter.notifyDataSetChanged();
			}

		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled here; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {// 监控/拦截/屏蔽返回键
			// Opened with the extra, back goes to MainActivity; otherwise back just closes this
			// screen.
			if (!StringUtils.isEmpty(type)) {
				goNext();
			} else {
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
	    super.onPause();
	    // Ends the page opened by onPageStart in onResume, so each visit is counted once.
	    MobclickAgent.onPageEnd("ChooseAct");
	    MobclickAgent.onPause(this);

	}
	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("ChooseAct");
	    MobclickAgent.onResume(this);
	}
	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    // Stops the queue's dispatch threads that were created in initView.
	    requestQueue.stop();
	}
}
