/*
 * Shows shipping details for one order. The order id comes from the id intent extra and is fetched
 * with a GET through the shared requestQueue. The success handler parses three optional sections
 * of the reply: page for the title, order for the product and carrier fields, and logistics for
 * the tracking events. It fills an OrderBean and a LogisticsInfoBean, then calls initData to put
 * them on screen and feed the events to a LogisticsInfoAdapter. Codes 0 and -1 and transport
 * errors switch to the empty or error states from BaseActivity.
 */
package com.ixvizo.pfys.ui.personal;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.LogisticsInfoAdapter;
import com.ixvizo.pfys.bean.LogisticsDetailBean;
import com.ixvizo.pfys.bean.LogisticsInfoBean;
import com.ixvizo.pfys.bean.OrderBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.wight.linearlistview.LinearListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 物流信息
 *
 */
public class LogisticsInformationAct extends BaseActivity implements View.OnClickListener{
	private TitleManager manager;
	private TextView product_name,logistics_company,logistics_num,logistics_tel;
	private LinearListView ll_listview;
	private ImageView product_iv;
	/**
	 * title comes from the reply's page object and stays null if that section is empty; id is the
	 * order id taken from the intent.
	 */
	private String title,id;
	/**
	 * This bean and infoBean are both created anew in the success handler before initData runs, so
	 * initData can read them without checking for null.
	 */
	private OrderBean orderBean;
	private LogisticsInfoBean infoBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.logistics_detail);
		initView();
		// initView runs first so the views and the title manager exist when the response fills
		// them.
		loadData();
	}

	private void initData(){
		ToolsManager.imageLoader(mContext).displayImage(orderBean.getThumb(), product_iv,ToolsManager.getActoptions(mContext));
		product_name.setText(orderBean.getGoods_name());
		logistics_company.setText(orderBean.getLogistics_name());
		logistics_num.setText(orderBean.getLogistics_no());
		logistics_tel.setText(orderBean.getLogistics_tel());
		// The title bar starts empty and only gets the server's title here.
		manager.main_title_tv.setText(title);
		// The adapter gets the detail list, which is null when the logistics section or its data
		// field is empty.
		LogisticsInfoAdapter adapter = new LogisticsInfoAdapter(this,infoBean.getDetailList());
		ll_listview.setAdapter(adapter);
	}

	/**
	 * 加载数据
	 */
	private void loadData(){
		// The order id is appended to the query string as it stands.
		id = getIntent().getStringExtra("id");
		com.ixvizo.pfys.request.PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.GET, mContext, "http://api.clinic-app.example/order/get_logistics?order_id="+id, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response.optString("code").equals("1")) {
					try {
						// Each section may be an empty string, which skips parsing and keeps the
						// defaults: title null, and beans with no fields set.
						String pageString = response.optString("page");
						if ( !StringUtils.isEmpty(pageString)){
							JSONObject jsonObject = new JSONObject(pageString);
							title = jsonObject.optString("title");
						}

						String orderString = response.optString("order");
						orderBean = new OrderBean();
						if ( !StringUtils.isEmpty(orderString)){
							JSONObject jsonObject = new JSONObject(orderString);
							orderBean.setId(jsonObject.optString("id"));
							orderBean.setAccount_id(jsonObject.optString("account_id"));
							orderBean.setThumb(jsonObject.optString("thumb"));
							orderBean.setGoods_name(jsonObject.optString("goods_name"));
							orderBean.setLogistics_no(jsonObject.optString("logistics_no"));
							orderBean.setFllow_id(jsonObject.optString("fllow_id"));
							orderBean.setStatus(jsonObject.optString("status"));
							orderBean.setTitle(jsonObject.optString("title"));
							orderBean.setLogistics_name(jsonObject.optString("logistics_name"));
							orderBean.setLogistics_tel(jsonObject.optString("logistics_tel"));
						}

						String logisticsString = response.optString("logistics");
						infoBean = new LogisticsInfoBean();
						if ( !StringUtils.isEmpty(logisticsString)){
							JSONObject jsonObject = new JSONObject(logisticsString);
							infoBean.setMessage(jsonObject.optString("message"));
							infoBean.setNu(jsonObject.optString("nu"));
							infoBean.setIscheck(jsonObject.optString("ischeck"));
							infoBean.setCom(jsonObject.optString("com"));
							infoBean.setStatus(jsonObject.optString("status"));
							infoBean.setCondition(jsonObject.optString("condition"));
							infoBean.setState(jsonObject.optString("state"));
							// data holds a JSON array as a string; it becomes one
							// LogisticsDetailBean per entry, kept in array order.
							String dataString = jsonObject.optString("data");
							ArrayList<LogisticsDetailBean> detalillist = null;
							if (!StringUtils.isEmpty(dataString)) {
								detalillist = new ArrayList<>();
								JSONArray jsonArray = new JSONArray(dataString);
								if (null != jsonArray && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject dataObject = jsonArray.optJSONObject(i);
										LogisticsDetailBean logisticsDetailBean = new LogisticsDetailBean();
										logisticsDetailBean.setTime(dataObject.optString("time"));
										logisticsDetailBean.setContext(dataObject.optString("context"));
										logisticsDetailBean.setFtime(dataObject.optString("ftime"));
										detalillist.add(logisticsDetailBean);
									}
								}
							}
							infoBean.setDetailList(detalillist);
						}
						// initData runs only after all three sections are parsed; a JSONException
						// in any of them leaves the screen unfilled and shows nothing.
						initData();
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else if (response.optString("code").equals("0")) {
					setEmptyContent("", getResources().getString(R.string.empty_content), true);
				} else if (response.optString("code").equals("-1")) {
					setErrorContent("", getString(R.string.service_error), true);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Transport errors show the error state with a null message.
				setErrorContent("", null, true);
			}
		}, false);
		requestQueue.add(jsonObjectRequest);
	}

	private void initView() {
		manager = new TitleManager(this, "", true, false,0);
		product_iv = (ImageView)findViewById(R.id.product_iv);
		product_name = (TextView)findViewById(R.id.product_name);
		logistics_company = (TextView)findViewById(R.id.logistics_company);
		logistics_num = (TextView)findViewById(R.id.logistics_num);
		logistics_tel = (TextView)findViewById(R.id.logistics_tel);
		ll_listview = (LinearListView)findViewById(R.id.ll_listview);
	}


	@Override
	public void onClick(View v) {
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page end and pause pair with page start and resume in onResume, so analytics track this
		// screen under its own name.
		MobclickAgent.onPageEnd("LogisticsInformationAct");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LogisticsInformationAct");
		MobclickAgent.onResume(this);
	}
}
