/*
 * Runs the cash withdrawal screen. onCreate wires the views, then loadData fetches page settings
 * and the user's commission into pageinfo, and initData copies them into the hint, the tips text
 * and the button state. A single TextWatcher re-checks the form on every edit and keeps the submit
 * button disabled until all four fields are filled and is_next allows it. On click the amount is
 * checked (it must parse, not exceed the commission and be positive), then posted with a progress
 * dialog that both reply callbacks dismiss. The screen closes only when the server returns code
 * "1".
 */
package com.ixvizo.pfys.ui.personal;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.AutoClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提现
 */
public class WithdrawalsAct extends BaseActivity {

	private TextView tips_tv;
	private AutoClearEditText name_et;
	private AutoClearEditText card_et;
	private AutoClearEditText bankname_et;
	private AutoClearEditText amount_et;
	private Button commit_btn;
	/**
	 * Filled only by a successful loadData (title, amount_tips, tips, is_next, commission) and
	 * empty until then; the watcher, the click handler and initData all read from it.
	 */
	private HashMap<String, String> pageinfo = new HashMap<String, String>();
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0X11:
				break;
			default:
				break;
			}
		}
	};
	/**
	 * One watcher is shared by all four fields, so an edit in any field re-evaluates the whole
	 * form, not just the field that changed.
	 */
	TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Example: all four fields filled and is_next "1" enables the button; is_next "0"
			// disables it; an is_next that StringUtils.isEmpty treats as empty, such as before
			// loading finishes, does not block it.
			if (TextUtils.isEmpty(name_et.getText().toString().trim())
					|| TextUtils.isEmpty(card_et.getText().toString().trim())
					|| TextUtils.isEmpty(bankname_et.getText().toString()
							.trim())
					|| TextUtils.isEmpty(amount_et.getText().toString().trim())
					|| (!StringUtils.isEmpty(pageinfo.get("is_next")) && !"1"
							.equals(pageinfo.get("is_next")))) {
				// Text colour and enabled state are always changed together, so the grey text
				// means the button cannot be pressed.
				commit_btn.setTextColor(getResources().getColor(R.color.gray1));
				commit_btn.setEnabled(false);
			} else {
				commit_btn.setTextColor(getResources().getColor(R.color.white));
				commit_btn.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.withdrawals_layout);
		// findView must run before loadData, because the load callbacks reach tips_tv, amount_et
		// and commit_btn through initData.
		findView();
		loadData();
	}

	private void findView() {
		new TitleManager(this, "提现", true, false, 0);
		name_et = (AutoClearEditText) findViewById(R.id.name_et);
		card_et = (AutoClearEditText) findViewById(R.id.card_et);
		bankname_et = (AutoClearEditText) findViewById(R.id.bankname_et);
		amount_et = (AutoClearEditText) findViewById(R.id.amount_et);
		name_et.addTextChangedListener(watcher);
		card_et.addTextChangedListener(watcher);
		bankname_et.addTextChangedListener(watcher);
		amount_et.addTextChangedListener(watcher);
		tips_tv = (TextView) findViewById(R.id.tips_tv);
		commit_btn = (Button) findViewById(R.id.commit_btn);
		// The button starts disabled and is turned on only by the watcher or by initData.
		commit_btn.setEnabled(false);// 设置按钮不可点击
		commit_btn.setTextColor(getResources().getColor(R.color.gray1));
		commit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Emptiness is checked again here because initData can enable the button without
				// looking at the fields.
				if (TextUtils.isEmpty(name_et.getText().toString().trim())
						|| TextUtils.isEmpty(card_et.getText().toString()
								.trim())
						|| TextUtils.isEmpty(bankname_et.getText().toString()
								.trim())
						|| TextUtils.isEmpty(amount_et.getText().toString()
								.trim())) {
					Utils.showToast(getApplicationContext(), "内容不能为空");
				} else {
					try {
						// The parse only validates the amount: "12.5" passes, while "abc" or
						// "1,000" throws and stops with a toast.
						Float.valueOf(amount_et.getText().toString().trim());
					} catch (NumberFormatException e) {
						Utils.showToast(getApplicationContext(), "请检查输入提现金额！");
						return;
					}
					// Example: with a commission of "50.00" and an amount of "60", 50.0 < 60.0, so
					// the request is refused; an amount equal to the commission passes.
					if (!StringUtils.isEmpty(pageinfo.get("commission"))) {
						if (Float.valueOf(pageinfo.get("commission")) < Float
								.valueOf(amount_et.getText().toString().trim())) {
							Utils.showToast(getApplicationContext(), "可提现金额不足！");
							return;
						}
					}
					// Zero and negative amounts get past the balance check but are stopped here,
					// for example "0" or "-5".
					if (Float.valueOf(amount_et.getText().toString().trim()) <= 0) {
						Utils.showToast(getApplicationContext(), "请检查输入提现金额！");
						return;
					}
					// The dialog is shown before the request is queued, so each callback has a
					// dialog to cancel.
					showProgress();
					HashMap<String, String> params = new HashMap<String, String>();
					// The raw, untrimmed text is sent, so spaces that validation ignored are
					// passed to the server.
					params.put("name", name_et.getText().toString());
					params.put("card_no", card_et.getText().toString());
					params.put("bank", bankname_et.getText().toString());
					params.put("amount", amount_et.getText().toString());
					PostJsonRequest jsonObjectRequest = new PostJsonRequest(
							Request.Method.POST, mContext,
							"http://api.skinclinic.example/user/withdraw", params,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {

									String msg = response.optString("msg");
									String code = response.optString("code");
									// Only code "1" counts as success; the server's msg is shown
									// either way, and the screen closes only on success.
									if (code.equals("1")) {
										Utils.showToast(
												getApplicationContext(), msg);
										finish();
									} else {
										Utils.showToast(
												getApplicationContext(), msg);
									}
									// The dialog is dismissed on every server reply, success or
									// failure.
									progressDialog.cancel();
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Utils.showToast(getApplicationContext(),
											"提交失败");
									progressDialog.cancel();
								}
							}, false);
					// requestQueue and mContext are not declared in this class and come from
					// BaseActivity.
					requestQueue.add(jsonObjectRequest);
				}
			}
		});
	}

	/**
	 * 加载dialog
	 */
	ProgressDialog progressDialog = null;

	private void showProgress() {
		// The field is replaced on each submit; setCancelable lets the back key close the dialog
		// while the request keeps running.
		progressDialog = ProgressDialog.show(mContext, "", "正在提交数据...");
		progressDialog.setCancelable(true);
	}

	private void loadData() {

		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				Request.Method.GET, this,
				"http://api.skinclinic.example/user/withdraw_index", null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						String code = response.optString("code");
						// On code "1" the nested "page" and "user" objects are re-parsed from
						// their string form.
						if (code.equals("1")) {
							try {
								JSONObject page = new JSONObject(response
										.optString("page"));
								pageinfo.put("title", page.optString("title"));
								pageinfo.put("amount_tips",
										page.optString("amount_tips"));
								pageinfo.put("tips", page.optString("tips"));
								// optInt returns 0 when is_next is missing or not a number, so a
								// loaded page without the flag stores "0" and keeps the button
								// disabled.
								pageinfo.put("is_next", page.optInt("is_next")
										+ "");
								JSONObject user = new JSONObject(response
										.optString("user"));
								pageinfo.put("commission",
										user.optString("commission"));
							} catch (JSONException e) {
								// A malformed nested object leaves pageinfo holding only the keys
								// set before the failure.
								e.printStackTrace();
							}
						} else {
							Utils.showToast(getApplicationContext(),
									response.optString("msg"));
						}
						// initData runs on success, on an error code and in the error listener, so
						// the views are refreshed in every case, with null values when nothing was
						// loaded.
						initData();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						initData();
						Utils.showToast(getApplicationContext(), "发生异常，请稍后再试！");
					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}

	/**
	 * Only turns the button on (when is_next is "1") and never off; blank fields are caught later
	 * by the click handler.
	 */
	private void initData() {
		amount_et.setHint(pageinfo.get("amount_tips"));
		tips_tv.setText(pageinfo.get("tips"));
		System.out.println("pageinfo.get('is_next')="
				+ pageinfo.get("is_next"));
		if (!StringUtils.isEmpty(pageinfo.get("is_next"))) {
			if (pageinfo.get("is_next").equals("1")) {
				commit_btn.setEnabled(true);
			}
		}
	}

	/**
	 * 友盟统计
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Page end and session pause pair with the calls in onResume so the analytics SDK can time
		// this screen.
		MobclickAgent.onPageEnd("WithdrawalsAct");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("WithdrawalsAct");
		MobclickAgent.onResume(this);
	}
}
