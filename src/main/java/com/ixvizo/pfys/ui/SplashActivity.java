/*
 * Shows the splash layout and, at creation, sends one GET for the post type list. A response with
 * code "1" is turned into a list of id, title and icon maps and published in the static fields.
 * The button opens ChooseAct and closes this page whether or not the response has arrived. A
 * failed request or parse leaves the statics as they were, null at first.
 */
package com.ixvizo.pfys.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.utils.PreferenceUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新版本第一次启动时的欢迎页（StartActivity 在保存的版本号与当前版本不同时打开）。
 * 进来就取皮肤类型列表放进 datalist，点"立即体验"进入 ChooseAct 选择类型，
 * ChooseAct 不带 type 打开时直接使用 datalist 和 selectedItem，列表为空时自己再取。
 * 版本号由 MainActivity 保存，所以此页每个版本只出现一次。
 */
public class SplashActivity extends BaseActivity {

	/** 皮肤类型列表：id、title、icon */
	public static ArrayList<HashMap<String, String>> datalist = null;
	/** 已选类型（偏好 post_type）在 datalist 中的位置 */
	public static int selectedItem = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);

		Button splash_enter_btn = (Button) findViewById(R.id.splash_enter_btn);
		splash_enter_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing here removes the splash from the back stack, so Back from ChooseAct
				// does not return to it.
				startActivity(new Intent(SplashActivity.this, ChooseAct.class));
				finish();
			}
		});
		loadData();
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
						// Any other code, like a network error, changes nothing.
						if (response.optString("code").equals("1")) {
							try {
								// "type" is read as text and parsed again, so a missing key gives
								// "" and ends in the JSONException catch.
								JSONArray jsonArray = new JSONArray(response.optString("type"));
								String type_id = String.valueOf(PreferenceUtil.getInstance(mContext).getType());
								ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
								int selected = 0;
								for (int i = 0; i < jsonArray.length(); i++) {
									JSONObject obj = jsonArray.optJSONObject(i);
									HashMap<String, String> map = new HashMap<String, String>();
									String id = obj.optString("id");
									String title = obj.optString("title");
									// Each entry flagged is_check 1 has its id and title written
									// to the preferences, in list order.
									if (obj.optInt("is_check") == 1) {
										PreferenceUtil.getInstance(mContext).setSickType(Integer.valueOf(id));
										PreferenceUtil.getInstance(mContext).setSickTitle(title);
									}
									// type_id is the stored type as text, so a stored 3 matches
									// the entry whose id is "3". With no match the selection stays
									// at index 0.
									if (type_id.equals(id)) {
										selected = i;
									}
									map.put("id", id);
									map.put("title", title);
									map.put("icon", obj.optString("icon"));
									list.add(map);
								}
								// Both statics are assigned only after the whole array is read, so
								// a reader never sees a half-built list.
								selectedItem = selected;
								datalist = list;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}
}
