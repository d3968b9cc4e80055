/*
 * Shows one order's details and lets the user call support, view logistics, confirm receipt or buy
 * the same item again. onCreate finds the views, hiding the optional sections and disabling the
 * two action buttons, and then loadData requests the order named by the "id" intent extra. A code
 * "1" response fills the shared bean, title and tel; initData then copies them into the views and
 * the action buttons are enabled. onClick reads the same bean, and Comfirm posts a receipt
 * confirmation and then flips the bean's button flag, so the confirm button becomes a rebuy
 * button.
 */
package com.ixvizo.pfys.ui.personal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.OrderBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.bargain.SalesDetailAct;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.ToolsManager;
import com.ixvizo.pfys.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailAct extends BaseActivity implements View.OnClickListener {
	/**
	 * Order id from the intent; sent as order_id in the detail request.
	 */
	private String id;
	/**
	 * Null until a code "1" response arrives; the logistics and confirm buttons stay disabled
	 * until then because onClick reads it.
	 */
	private OrderBean bean;
	private String title;
	/**
	 * Service phone from the response's page object; shown in service_tel and used to build the
	 * dial intent.
	 */
	private String tel;
	private TitleManager manager;// 标题
	private ImageView product_iv;
	private TextView product_name;// 商品名称
	private TextView tehui_price;// 特惠
	private TextView order_id;// 订单编号
	private TextView order_date;// 下单日期
	private TextView order_status;// 订单状态
	private TextView consignee_tv;// 收货人
	private TextView contact_tel;// 联系电话
	private TextView address_tv;// 地址
	private LinearLayout ll_address;
	private TextView product_num;// 购买数量
	private TextView product_price;// 单价
	private TextView txt_integral; // 购买积分
	private TextView product_money;// 优惠金额
	private TextView real_amount;// 实付金额
	private TextView pay_name;// 支付方式
	private TextView service_tel;// 客服电话
	private LinearLayout call_ll;// 打电话
	private Button checkout_order;// 查看物流
	private LinearLayout memo_ll;
	private TextView memo_tv;// 留言
	private Button confirm_order;// 确认收货或再次购买
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		initView();
		loadData();
	}

	private void initData() {
		ToolsManager.imageLoader(mContext).displayImage(bean.getThumb(), product_iv, ToolsManager.getActoptions(mContext));
		product_name.setText(bean.getGoods_name());
		tehui_price.setText(bean.getTxt_price_num());
		order_id.setText(bean.getSn());
		order_date.setText(bean.getCdate());
		order_status.setText("当前状态：" + bean.getTitle());
		product_num.setText(bean.getNum());
		product_price.setText("￥" + bean.getPrice());
		txt_integral.setText(bean.getTxt_integral());
		// The deduct value is read from the response field integral_price.
		product_money.setText(bean.getDeduct());
		real_amount.setText("￥" + bean.getReal_amount());
		pay_name.setText(bean.getPay_name());
		service_tel.setText(tel);
		manager.main_title_tv.setText(title);
		//服务端返回需要物流才是“1”
		if(("1").equals(bean.getIs_need_logistics())){
			consignee_tv.setText(bean.getName());
			contact_tel.setText(bean.getPhone());
			address_tv.setText(StringUtils.isEmpty(bean.getAddress())?"":bean.getAddress());
			ll_address.setVisibility(View.VISIBLE);
		}
		// The logistics button appears only when there is a tracking number.
		if (!StringUtils.isEmpty(bean.getLogistics_no())) {
			checkout_order.setVisibility(View.VISIBLE);
		}
		if (!StringUtils.isEmpty(bean.getMemo())) {
			memo_ll.setVisibility(View.VISIBLE);
			memo_tv.setText(bean.getMemo());
		}
		// Visible for every loaded order; an is_btn_take_goods value other than "0" or "1" keeps
		// the layout's label, and a click then does nothing.
		confirm_order.setVisibility(View.VISIBLE);
		if(("0").equals(bean.getIs_btn_take_goods())){
			confirm_order.setText("再次购买");
		}else if(("1").equals(bean.getIs_btn_take_goods())){
			confirm_order.setText("确认收货");
		}
		
	}

	private void loadData() {
		id = getIntent().getStringExtra("id");
		// Method 0 is Volley's GET, with the order id carried in the query string.
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(0, mContext, "https://api.shop.example/order/get_order" + "?order_id=" + id, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response.optString("code").equals("1")) {
							try {
								String pageString = response.optString("page");
								// The page object is optional; without it, title and tel keep
								// their earlier values.
								if (!StringUtils.isEmpty(pageString)) {
									JSONObject page = new JSONObject(pageString);
									title = page.optString("title");
									tel = page.optString("tel");
								}
								String order = response.optString("order");
								// Created even when the order field is empty, so initData always
								// gets a non-null bean.
								bean = new OrderBean();
								if (!StringUtils.isEmpty(order)) {
									JSONObject json = new JSONObject(order);
									bean.setId(json.optString("id"));
									bean.setSn(json.optString("sn"));
									bean.setPhone(json.optString("phone"));
									bean.setDeduct(json.optString("integral_price"));
									bean.setMemo(json.optString("memo"));
									bean.setGoods_name(json.optString("goods_name"));
									bean.setCdate(json.optString("cdate"));
									bean.setStatus(json.optString("status"));
									bean.setTitle(json.optString("title"));
									bean.setReal_amount(json.optString("real_amount"));
									bean.setThumb(json.optString("thumb"));
									bean.setTxt_price_num(json.optString("txt_price_num"));
									bean.setAccount_id(json.optString("account_id"));
									bean.setTxt_integral(json.optString("txt_integral"));
									bean.setPay_integral(json.optString("pay_integral"));
									bean.setAmount(json.optString("amount"));
									bean.setNum(json.optString("num"));
									bean.setPrice(json.optString("price"));
									bean.setAddress(json.optString("address"));
									bean.setName(json.optString("name"));
									bean.setFllow_id(json.optString("fllow_id"));
									bean.setPay_name(json.optString("pay_name"));
									bean.setLogistics_no(json.optString("logistics_no"));
									bean.setGoods_id(json.optString("goods_id"));
									bean.setIs_need_logistics(json.optString("is_need_logistics"));
									bean.setIs_btn_take_goods(json.optString("is_btn_take_goods"));
								}
								// Views are filled only after title, tel and bean are all taken
								// from this response.
								initData();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Enabled whenever the code was "1", even if parsing threw; before
							// this, taps on these disabled buttons are not delivered to onClick.
							checkout_order.setEnabled(true);
							confirm_order.setEnabled(true);
						} else if (response.optString("code").equals("0")) {
							setEmptyContent("", getResources().getString(R.string.empty_content), true);
						} else if (response.optString("code").equals("-1")) {
							setErrorContent("", getString(R.string.service_error), true);
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures replace the page with the generic error view.
						setErrorContent("", null, true);
					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}

	private void initView() {
		manager = new TitleManager(this, "", true, false, 0);
		product_iv = (ImageView) findViewById(R.id.product_iv);
		product_name = (TextView) findViewById(R.id.product_name);
		tehui_price = (TextView) findViewById(R.id.tehui_price);
		order_id = (TextView) findViewById(R.id.order_id);
		order_date = (TextView) findViewById(R.id.order_date);
		order_status = (TextView) findViewById(R.id.order_status);
		consignee_tv = (TextView) findViewById(R.id.consignee_tv);
		contact_tel = (TextView) findViewById(R.id.contact_tel);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		address_tv = (TextView) findViewById(R.id.address_tv);
		product_num = (TextView) findViewById(R.id.product_num);
		product_price = (TextView) findViewById(R.id.product_price);
		txt_integral = (TextView) findViewById(R.id.txt_integral);
		product_money = (TextView) findViewById(R.id.product_money);
		real_amount = (TextView) findViewById(R.id.real_amount);
		pay_name = (TextView) findViewById(R.id.pay_name);
		service_tel = (TextView) findViewById(R.id.service_tel);
		call_ll = (LinearLayout) findViewById(R.id.call_ll);
		call_ll.setOnClickListener(this);
		checkout_order = (Button) findViewById(R.id.checkout_order);
		checkout_order.setOnClickListener(this);
		// Disabled until the order loads, so onClick cannot reach bean through this button while
		// it is still null.
		checkout_order.setEnabled(false);
		ll_address.setVisibility(View.GONE);
		checkout_order.setVisibility(View.GONE);
		memo_ll = (LinearLayout) findViewById(R.id.memo_ll);
		memo_tv = (TextView) findViewById(R.id.memo_tv);
		memo_ll.setVisibility(View.GONE);
		confirm_order = (Button) findViewById(R.id.confirm_order);
		confirm_order.setOnClickListener(this);
		confirm_order.setEnabled(false);
		confirm_order.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.call_ll:// 打电话
			// ACTION_DIAL only opens the dialer with the number filled in; the user still places
			// the call.
			if (!StringUtils.isEmpty(tel)) {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
				startActivity(intent);
			}
			break;
		case R.id.checkout_order:// 查看物流
			Intent intent = new Intent(this, LogisticsInformationAct.class);
			// Passes the order's id, not its sn, to the logistics screen.
			intent.putExtra("id", bean.getId());
			startActivity(intent);
			break;
		case R.id.confirm_order:// 确认收货或再次购买
			// The flag from the server, or the one set by Comfirm after success, decides between
			// rebuy and receipt confirmation.
			if(("0").equals(bean.getIs_btn_take_goods())){// 再次购买
				//跳转商品详情
				Intent intent1 = new Intent(mContext, SalesDetailAct.class);
				intent1.putExtra("goods_id", bean.getGoods_id());
				startActivity(intent1);
			}else if(("1").equals(bean.getIs_btn_take_goods())){
				// 确认收货
				Comfirm();
			}
			break;
		default:
			break;
		}
	}
	/*
	 * 确认收货
	 */
	private void Comfirm() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Only the order id is sent in the POST parameters.
		params.put("order_id", bean.getId());
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.POST, mContext, "https://api.shop.example/order/confirm_take_goods", params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response.optString("code").equals("1")) {
					// Flipping the flag locally makes the next click take the rebuy path without
					// reloading the order.
					bean.setIs_btn_take_goods("0");
					confirm_order.setText("再次购买");
					Utils.showToast(getApplicationContext(), "确认成功！");
				} else {
					// Any code other than "1" is reported as a failure and the button keeps its
					// confirm role, so the user can try again.
					Utils.showToast(getApplicationContext(), "返回失败，请重试！");
				}

			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network errors leave the bean unchanged, so another tap resends the
				// confirmation.
				Utils.showToast(getApplicationContext(), "返回失败，请重试！");
			}
		}, false);
		requestQueue.add(jsonObjectRequest);
	}
	
	
	 /** 统计 */
    protected void onPause() {
        super.onPause();
        // The page name matches the one passed to onPageStart in onResume so the analytics SDK can
        // pair the two.
        MobclickAgent.onPageEnd("OrderDetailAct"); 
        MobclickAgent.onPause(this);
    }
	
	 /** 统计*/
	protected void onResume() {  
	    super.onResume();
	    MobclickAgent.onPageStart("OrderDetailAct");   //统计页面
	    MobclickAgent.onResume(this);
	}

}
