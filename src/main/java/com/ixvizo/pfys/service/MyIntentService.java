/*
 * Fetches the full zone tree once per handled intent and saves it to DBProvinceService.
 * onHandleIntent creates a new request queue and database service, then loadCData queues a single
 * GET. Both callbacks stop that queue. On a response with code "1", a new thread flattens the
 * province, city and area levels into one list of ZoneBeans, with pid linking each child to its
 * parent. That thread then inserts the list.
 */
package com.ixvizo.pfys.service;

import android.app.IntentService;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixvizo.pfys.bean.ZoneBean;
import com.ixvizo.pfys.db.DBProvinceService;
import com.ixvizo.pfys.request.PostJsonRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyIntentService extends IntentService {

	/**
	 * A new queue is made for each intent and is stopped after its single request ends.
	 */
	public RequestQueue requestQueue;
	ArrayList<ZoneBean> arrayList;
	private DBProvinceService service;

	public MyIntentService() {
		super("MyIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		requestQueue = Volley.newRequestQueue(getApplicationContext());
		service = DBProvinceService.getInstance(getApplicationContext());
		loadCData();
	}

	private void loadCData() {
		// Captured so that both callbacks stop the queue this request was added to, even if
		// another intent replaces the field.
		final RequestQueue queue = requestQueue;
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				Request.Method.GET, getApplicationContext(),
				"http://api.skinapp.example/utils/get_all_zone", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						queue.stop();
						// Any other code, including a missing one (optString gives ""), drops the
						// response without saving.
						if (response.optString("code").equals("1")) {
							new Thread(new Runnable() {

								@Override
								public void run() {
									try {
										// A missing "zone" gives "", and new JSONArray("") throws
										// JSONException, so the catch below runs and nothing is
										// saved.
										JSONArray jsonArray = new JSONArray(
												response.optString("zone"));
										arrayList = new ArrayList<ZoneBean>();
										for (int i = 0; i < jsonArray.length(); i++) {
											JSONObject obj = jsonArray
													.optJSONObject(i);
											ZoneBean zoneBean = new ZoneBean();
											// getInt and getString throw when a key is missing or
											// has the wrong type, which aborts the whole parse
											// before insert.
											zoneBean.setId(obj.getInt("id"));
											zoneBean.setTitle(obj
													.getString("title"));
											zoneBean.setPid(obj.getInt("pid"));
											arrayList.add(zoneBean);
											// Each province and city entry needs a "child" array,
											// even an empty one; otherwise the parse throws and
											// nothing is saved.
											JSONArray cityrray = new JSONArray(
													obj.optString("child"));
											for (int j = 0; j < cityrray
													.length(); j++) {
												JSONObject cityobj = cityrray
														.optJSONObject(j);
												ZoneBean zoneBean1 = new ZoneBean();
												zoneBean1.setId(cityobj
														.getInt("id"));
												zoneBean1.setTitle(cityobj
														.getString("title"));
												zoneBean1.setPid(cityobj
														.getInt("pid"));
												arrayList.add(zoneBean1);
												JSONArray arearray = new JSONArray(
														cityobj.optString("child"));
												for (int k = 0; k < arearray
														.length(); k++) {
													JSONObject arreaobj = arearray
															.optJSONObject(k);
													ZoneBean zoneBean2 = new ZoneBean();
													zoneBean2.setId(arreaobj
															.getInt("id"));
													zoneBean2.setTitle(arreaobj
															.getString("title"));
													zoneBean2.setPid(arreaobj
															.getInt("pid"));
													arrayList.add(zoneBean2);

												}
											}
										}
										// Insert runs only after the full tree is parsed. For
										// example, one province with 2 cities of 3 areas each
										// gives 1 + 2 + 6 = 9 rows.
										if (arrayList != null
												&& arrayList.size() > 0) {
											service.insert(arrayList);
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}).start();

						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A failed request only stops the queue; there is no retry.
						queue.stop();

					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}
}
