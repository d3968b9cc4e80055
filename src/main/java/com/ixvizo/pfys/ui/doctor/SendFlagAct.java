/*
 * Shows a doctor's flag in a WebView and lets the user pay for it with points, WeChat Pay or
 * Alipay. onCreate reads the doctor and goods ids from the intent, initView hides and locks the
 * payment area, and loadData fetches the confirm data, builds the flag, goods and order beans and
 * then reveals the area through initData. The title "more" button calls ChangeFlag, which swaps
 * the flag id and URL that pay later sends. pay posts an order and branches on payid: WeChat gets
 * a PayReq, Alipay runs its SDK on a worker thread, and points report at once, with the Handler
 * choosing the next screen.
 */
package com.ixvizo.pfys.ui.doctor;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.FlagBean;
import com.ixvizo.pfys.bean.GoodsBean;
import com.ixvizo.pfys.bean.OrderBean;
import com.ixvizo.pfys.bean.UserReplyBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.PayResult;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.ui.bargain.AlipayResultActivity;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发锦旗首页
 */
@SuppressLint({ "SetJavaScriptEnabled", "HandlerLeak" })
public class SendFlagAct extends BaseActivity implements View.OnClickListener {
	private TextView goods_integral_tv, integral_tv, need_wechatmoney,
			need_alipaymoney;
	private CheckBox integral_checkbox, wechat_checkbox, alipay_checkbox;
	private LinearLayout bottom_ll;
	private Button pay_confirm;
	private LinearLayout title_back_layout, title_more_layout;
	private WebView mWebView;
	private String goods_id;
	private String doctor_id;
	private HashMap<String, String> pageinfo;
	private FlagBean flagBean;
	private GoodsBean goodsBean;
	private OrderBean orderBean;
	// Order id taken from the pay response, written in every branch that reports a result.
	private int order_id;
	// Flag page URL from the pay response; the Handler opens it after a successful Alipay or
	// points payment.
	private String flag_url;

	// Message.what codes that tell the Handler which payment route produced the message.
	private static final int SDK_PAY_FLAG = 1;
	private static final int INTEGRAL_PAY_FLAG = 2;

	private ProgressDialog dialog;
	public static EditText reply_input_content;
	public static UserReplyBean userReply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sendfalg_layout);
		doctor_id = getIntent().getStringExtra("doctor_id");
		goods_id = getIntent().getStringExtra("goods_id");
		// req must exist before pay runs, because genPayReq fills this same object on every WeChat
		// payment instead of making a new one.
		req = new PayReq();
		// initView must run before loadData, since the response callbacks call changeEnable and
		// initData, which use the views found there.
		initView();
		loadData();
	}

	// Empty URLs are skipped, and any exception from loading is only logged, so a bad URL leaves
	// the previous page showing.
	private void loadUrl(String url) {
		try {
			if (!StringUtils.isEmpty(url)) {
				mWebView.loadUrl(url);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// Reads orderBean and goodsBean without null checks, so it is only called after loadData has
	// built both; it shows the points box and bottom bar that initView hid.
	private void initData() {
		if (flagBean != null) {
			loadUrl(flagBean.getUrl());
		}
		integral_checkbox.setVisibility(View.VISIBLE);
		bottom_ll.setVisibility(View.VISIBLE);
		goods_integral_tv.setText("积分兑换（"
				+ orderBean.getTxt_total_goods_integral() + "）");
		integral_tv.setText(orderBean.getTxt_integral());
		need_wechatmoney.setText("（￥" + goodsBean.getPrice() + "）");
		need_alipaymoney.setText("（￥" + goodsBean.getPrice() + "）");

	}

	/**
	 * 确认锦旗
	 */
	private void loadData() {
		// On code "1", each of page, flag, goods and order is a string field parsed again as JSON;
		// if one is missing, optString gives "" and new JSONObject("") throws, so the catch skips
		// initData and the payment area stays hidden.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("doctor_id", doctor_id);
		params.put("goods_id", goods_id);
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				Request.Method.POST, mContext,
				"http://api.dermclinic.example/order/pay_flag_confirm", params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response.optString("code").equals("1")) {
							try {
								JSONObject pageJson = new JSONObject(response
										.optString("page"));
								pageinfo = new HashMap<String, String>();
								pageinfo.put("txt_btn",
										pageJson.optString("txt_btn"));
								pageinfo.put("title",
										pageJson.optString("title"));

								JSONObject flagJson = new JSONObject(response
										.optString("flag"));

								flagBean = new FlagBean();
								flagBean.setId(flagJson.optString("flag_id"));
								flagBean.setDoctor(flagJson
										.optString("doctor"));
								flagBean.setPosition(flagJson
										.optString("position"));
								flagBean.setWord(flagJson.optString("word"));
								flagBean.setName(flagJson.optString("name"));
								flagBean.setUrl(flagJson.optString("url"));

								goodsBean = new GoodsBean();
								JSONObject goodJson = new JSONObject(response
										.optString("goods"));
								goodsBean.setId(goodJson.optString("id"));
								goodsBean.setGoods_name(goodJson
										.optString("goods_name"));
								goodsBean.setPrice(goodJson.optString("price"));
								goodsBean.setIntegral(goodJson
										.optString("integral"));

								JSONObject orderJson = new JSONObject(response
										.optString("order"));
								orderBean = new OrderBean();
								orderBean.setAmount(orderJson
										.optString("amount"));
								orderBean.setNum(orderJson.optString("num"));
								orderBean.setIntegral(orderJson
										.optString("integral"));
								orderBean.setTxt_integral(orderJson
										.optString("txt_integral"));
								orderBean.setTxt_total_goods_integral(orderJson
										.optString("txt_total_goods_integral"));

								initData();

							} catch (JSONException e) {
								e.printStackTrace();
							}

						} 
							// Runs whatever the code was and whether parsing worked, so the
							// controls locked in initView are always unlocked once a response
							// arrives.
							changeEnable(true);
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure also unlocks the controls, leaving the payment area
						// hidden.
						changeEnable(true);
					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}

	// Locks or unlocks the three payment boxes and the confirm button; onClick locks them before
	// pay, and each pay outcome unlocks them, so one order is in flight at a time.
	private void changeEnable(boolean b) {
		integral_checkbox.setClickable(b);
		wechat_checkbox.setClickable(b);
		alipay_checkbox.setClickable(b);
		pay_confirm.setEnabled(b);

	}

	// A field rather than a local because the response listener reads it after pay returns: "1"
	// WeChat, "2" Alipay, "3" points.
	String payid;

	/**
	 * 支付
	 */
	private void pay() {
		// Reset on every attempt and set to 1 only on the WeChat route, so WXPayEntryActivity sees
		// no stale value from an earlier WeChat payment.
		WXPayEntryActivity.is_flag = 0;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("goods_id", goods_id);
		// With nothing selected no request is sent and the controls are unlocked again at once.
		if (!alipay_checkbox.isChecked() && !wechat_checkbox.isChecked()
				&& !integral_checkbox.isChecked()) {
			Toast.makeText(mContext, "请选择支付方式", Toast.LENGTH_SHORT).show();
			changeEnable(true);

		} else {
			// Later checks overwrite payid, so if several boxes were checked points would win over
			// Alipay and Alipay over WeChat; onClick keeps only one checked.
			if (wechat_checkbox.isChecked()) {
				payid = "1";
				WXPayEntryActivity.is_flag = 1;
			}
			;
			if (alipay_checkbox.isChecked()) {
				payid = "2";
			}
			;
			String isintegral = "0";
			if (integral_checkbox.isChecked()) {
				payid = "3";
				isintegral = "1";
			}
			params.put("pay_id", payid);
			params.put("is_integral", isintegral);
			params.put("num", "1");
			// The current flag id, which ChangeFlag may have replaced since loadData.
			params.put("obj_id", flagBean.getId());
			params.put("to_obj_id", doctor_id);

			// The dialog stays up until the response or error listener dismisses it.
			dialog = ProgressDialog.show(SendFlagAct.this, getString(R.string.app_tip),
					getString(R.string.getting_prepayid));

			PostJsonRequest jsonObjectRequest = new PostJsonRequest(
					Request.Method.POST, mContext,
					"http://api.dermclinic.example/order/pay_order_v2", params,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							// The WeChat route tests return_code for "SUCCESS", while the other
							// two test code for "1".
							if (payid.equals("1")) {

								if ("SUCCESS".equals(response
										.optString("return_code"))) {
									try {
										order_id = (Integer) response
												.optInt("order_id");
										int is_flag = response
												.optInt("is_flag");

										flag_url = response.optString("url");
										// Copied into a static on WXPayEntryActivity so that class
										// can read the flag URL.
										WXPayEntryActivity.flag_url = flag_url;
										// jsonObj must be set before genPayReq, which reads every
										// request field from it.
										jsonObj = response;

										// The app id comes from the response, so registration
										// happens on each payment, before req is filled and sent.
										msgApi.registerApp(jsonObj
												.getString("appid"));
										genPayReq();
										msgApi.sendReq(req);

									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									Toast.makeText(mContext, "获取失败.",
											Toast.LENGTH_LONG).show();
								}
							} else if (payid.equals("2")) {
								if (response.optString("code").equals("1")) {
									// PayTask.pay blocks until the user finishes, so it runs on a
									// new thread and hands its result string to the Handler on the
									// main thread.
									final Runnable payRunnable = new Runnable() {

										@Override
										public void run() {
											PayTask alipay = new PayTask(
													SendFlagAct.this);
											order_id = (Integer) response
													.optInt("order_id");
											flag_url = response.optString("url");
											String result = alipay.pay(response
													.optString("payinfo"));

											Message msg = new Message();
											msg.obj = result;
											msg.what = SDK_PAY_FLAG;
											hander.sendMessage(msg);

										}
									};
									Thread payThread = new Thread(payRunnable);
									payThread.start();
								}

							} else if (payid.equals("3")) {
								// Points need no SDK: "100" marks success and "99" failure, which
								// the Handler maps to the flag page or the result screen.
								if (response.optString("code").equals("1")) {
									order_id = (Integer) response
											.optInt("order_id");
									flag_url = response.optString("url");
									Message msg = new Message();
									msg.obj = "100";
									msg.what = INTEGRAL_PAY_FLAG;
									hander.sendMessage(msg);
								} else {
									Message msg = new Message();
									msg.obj = "99";
									msg.what = INTEGRAL_PAY_FLAG;
									hander.sendMessage(msg);
								}
							} else {
								Toast.makeText(mContext, "获取失败.",
										Toast.LENGTH_LONG).show();
							}

							// Runs after every branch, so for Alipay the dialog closes and the
							// controls unlock while the worker thread may still be waiting on the
							// SDK.
							if (dialog != null) {
								dialog.dismiss();
							}
							changeEnable(true);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							if (dialog != null) {
								dialog.dismiss();
							}
							Toast.makeText(mContext, "获取失败.", Toast.LENGTH_LONG)
									.show();
							changeEnable(true);
						}
					}, false);
			requestQueue.add(jsonObjectRequest);
		}
	}

	/**
	 * 微信支付
	 */
	JSONObject jsonObj;
	// Built in a field initializer with this activity as context, before onCreate runs.
	final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
	PayReq req;

	// Created on the main thread, so handleMessage runs there even for messages sent from the
	// Alipay worker thread.
	Handler hander = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);

				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿出请求后台进行验签。
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档。
				if (TextUtils.equals(resultStatus, "9000")) {
					Intent intent = new Intent(SendFlagAct.this,WebViewActivity.class);
					intent.putExtra("url", flag_url);
					intent.putExtra("title","锦旗详情");
					startActivity(intent);
				} else if (TextUtils.equals(resultStatus, "6001")) {
					Toast.makeText(SendFlagAct.this, "取消支付",
							Toast.LENGTH_SHORT).show();

				} else if (TextUtils.equals(resultStatus, "8000")) {
					// "8000" also stays here, with only a toast.
					Utils.showToast(getApplicationContext(), "支付结果确认中");
				} else {

					// Any other status opens the result screen, passing the raw status string.
					Intent intent = new Intent(SendFlagAct.this,AlipayResultActivity.class);
					intent.putExtra("resultStatus", resultStatus);
					startActivity(intent);

				}
				break;
			}
			case INTEGRAL_PAY_FLAG:
				// On success the flag page opens with the flag_url that pay stored before sending
				// the message.
				if ("100".equals((String) msg.obj)) {
					Intent intent = new Intent(SendFlagAct.this,WebViewActivity.class);
					intent.putExtra("url", flag_url);
					intent.putExtra("title", "锦旗详情");
					startActivity(intent);

				}else if ("99".equals((String) msg.obj)) {
					// Failure passes the "99" marker as the integral extra rather than a status.
					Intent intent = new Intent(SendFlagAct.this,AlipayResultActivity.class);
					intent.putExtra("integral", (String) msg.obj );
					startActivity(intent);
				};
				break;
			default:
				break;
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	// Copies the server-signed fields into req with a fixed packageValue; a missing key throws at
	// that field, the rest stay unset, and the exception is only logged.
	private void genPayReq() {
		try {
			req.appId = jsonObj.getString("appid");
			req.partnerId = jsonObj.getString("mch_id");
			req.prepayId = jsonObj.getString("prepay_id");
			req.packageValue = "Sign=WXPay";
			req.nonceStr = jsonObj.getString("nonce_str");
			req.timeStamp = jsonObj.getString("timestamp");
			req.sign = jsonObj.getString("app_sign");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	private void initView() {
		title_back_layout = (LinearLayout) findViewById(R.id.title_back_layout);
		title_back_layout.setOnClickListener(this);
		title_more_layout = (LinearLayout) findViewById(R.id.title_more_layout);
		title_more_layout.setOnClickListener(this);

		// 得到WebView实例

		mWebView = (WebView) findViewById(R.id.activity_webview);
		WebSettings webSettings = mWebView.getSettings();// 进行属性设置
		webSettings.setJavaScriptEnabled(true);// 设置支持js
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		// No cache, so every loadUrl, including after ChangeFlag, fetches the page again.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		goods_integral_tv = (TextView) findViewById(R.id.goods_integral_tv);

		integral_tv = (TextView) findViewById(R.id.integral_tv);

		need_wechatmoney = (TextView) findViewById(R.id.need_wechatmoney);

		need_alipaymoney = (TextView) findViewById(R.id.need_alipaymoney);

		integral_checkbox = (CheckBox) findViewById(R.id.integral_checkbox);
		integral_checkbox.setOnClickListener(this);

		wechat_checkbox = (CheckBox) findViewById(R.id.wechat_checkbox);
		wechat_checkbox.setOnClickListener(this);

		alipay_checkbox = (CheckBox) findViewById(R.id.alipay_checkbox);
		alipay_checkbox.setOnClickListener(this);

		bottom_ll = (LinearLayout) findViewById(R.id.bottom_ll);

		pay_confirm = (Button) findViewById(R.id.pay_confirm);
		pay_confirm.setOnClickListener(this);

		// The controls start locked and the points box and bottom bar hidden until loadData's
		// response.
		changeEnable(false);
		integral_checkbox.setVisibility(View.GONE);
		bottom_ll.setVisibility(View.GONE);

	}

	// GET with doctor_id in the query; on code "1" the flag id and URL are replaced (a FlagBean is
	// created if loadData has not built one) and the WebView reloads, otherwise the server's msg
	// is shown.
	private void ChangeFlag() {
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				Request.Method.GET,
				mContext,
				"http://api.dermclinic.example/order/change_flag" + "?doctor_id=" + doctor_id,
				null, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response.optString("code").equals("1")) {
							if (flagBean == null) {
								flagBean = new FlagBean();
							}				
							flagBean.setId(response.optString("flag_id"));
							flagBean.setUrl(response.optString("url"));
							if (flagBean != null) {
								loadUrl(flagBean.getUrl());
							}
							Utils.showToast(getApplicationContext(), "更换成功！");
							
						} else {
							Utils.showToast(getApplicationContext(),
									response.optString("msg"));
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Utils.showToast(getApplicationContext(), "更换异常！");
					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back_layout:
			finish();
			break;
		case R.id.title_more_layout:
			ChangeFlag();
			break;
		// The three boxes act as a radio group: checking one clears the other two, and tapping the
		// checked one re-checks it, so once a method is chosen one stays selected.
		case R.id.integral_checkbox:
			if (integral_checkbox.isChecked()) {
				wechat_checkbox.setChecked(false);
				alipay_checkbox.setChecked(false);
			} else {
				integral_checkbox.setChecked(true);
			}
			;
			break;
		case R.id.wechat_checkbox:
			if (wechat_checkbox.isChecked()) {
				integral_checkbox.setChecked(false);
				alipay_checkbox.setChecked(false);
			} else {
				wechat_checkbox.setChecked(true);
			}
			;
			break;
		case R.id.alipay_checkbox:
			if (alipay_checkbox.isChecked()) {

				integral_checkbox.setChecked(false);
				wechat_checkbox.setChecked(false);
			} else {
				alipay_checkbox.setChecked(true);
			}
			;
			break;
		case R.id.pay_confirm:
			// Lock first so a second tap cannot send another order; pay unlocks again on a missing
			// selection or when the request ends.
			changeEnable(false);
			pay();
		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng page tracking is paired with onResume under the same page name.
		MobclickAgent.onPageEnd("SendFlagAct");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SendFlagAct");
		MobclickAgent.onResume(this);
	}

}
