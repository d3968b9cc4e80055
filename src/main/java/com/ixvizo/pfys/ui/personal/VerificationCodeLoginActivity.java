/*
 * Signs a user in with a phone number and an SMS code. The code button starts a 60-second
 * countdown and posts the phone number; the login button posts phone and code, and a response
 * whose code is "1" goes to setStatus, which saves the user fields in PreferenceUtil, registers a
 * push alias and closes the screen. The "flag" extra decides whether MainActivity opens after
 * login, and it is passed on to the password and registration screens.
 */
package com.ixvizo.pfys.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.MainActivity;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.AutoClearEditText;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.proguard.y;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证码登录：手机号+短信验证码登录，可转到密码登录和注册
 */
public class VerificationCodeLoginActivity extends BaseActivity {
	/** 手机号、验证码 */
	private AutoClearEditText login_name_edt, login_pswd_edt;
	/** 获取验证码 */
	private TextView login_code_btn;
	/** 登录 */
	private Button login_btn;
	/** 密码登录、注册 */
	private TextView pwd_login_tv, register_tv;
	private TimeCount time;
	private PushAgent mPushAgent;
	/**
	 * Extra from the caller; when empty, a successful login opens MainActivity, otherwise the
	 * screen just finishes and goes back to the previous one.
	 */
	private String flag;
	private String login_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_code_login);
		// Extras are read before findViewById because it uses login_name to prefill the field, and
		// views are bound before initView sets their listeners.
		flag = getIntent().getStringExtra("flag");
		login_name = getIntent().getStringExtra("login_name");
		findViewById();
		initView();
	}

	private void findViewById() {
		new TitleManager(this, "登录", true, false, 0);
		login_name_edt = (AutoClearEditText) findViewById(R.id.login_name_edt);
		if (!StringUtils.isEmpty(login_name)) {
			login_name_edt.setText(login_name);
		}
		login_pswd_edt = (AutoClearEditText) findViewById(R.id.login_pswd_edt);
		login_code_btn = (TextView) findViewById(R.id.login_code_btn);
		login_btn = (Button) findViewById(R.id.login_btn);
		pwd_login_tv = (TextView) findViewById(R.id.pwd_login_tv);
		register_tv = (TextView) findViewById(R.id.register_tv);
	}

	private void initView() {
		time = new TimeCount(60000, 1000);
		// 获取验证码
		login_code_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(login_name_edt.getText())) {
					Utils.showToast(getApplicationContext(), "请输入手机号码！");
				} else {
					// Disabled before the network check so repeated taps cannot send a second
					// request; the success, error and offline paths each enable it again.
					// setEnabled and setClickable are separate flags, so after the response the
					// countdown's onTick still keeps the button unclickable until onFinish.
					login_code_btn.setEnabled(false);
					if (NetWork.isConnect(getApplicationContext())) {
						time.start();
						Map<String, String> params = new HashMap<String, String>();
						params.put("phone", login_name_edt.getText().toString().trim());
						params.put("type", "1");
						PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.POST, mContext,
								"https://api.skin-app.example/login/get_code", params,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										// The server's msg is shown whatever the outcome; the
										// response code is not read here.
										Toast.makeText(mContext, response.optString("msg"), Toast.LENGTH_SHORT).show();
										login_code_btn.setEnabled(true);
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										Toast.makeText(mContext, "获取验证码失败，请检查网络后重试！", Toast.LENGTH_SHORT).show();
										login_code_btn.setEnabled(true);
									}
								}, false);
						requestQueue.add(jsonObjectRequest);
					} else {
						Toast.makeText(mContext, "网络无法连接，请检测网络！", Toast.LENGTH_SHORT).show();
						login_code_btn.setEnabled(true);
					}
				}
			}
		});
		// 登录
		login_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// TextUtils.isEmpty only checks length, so a field holding only spaces passes this
				// check.
				if (TextUtils.isEmpty(login_name_edt.getText()) || TextUtils.isEmpty(login_pswd_edt.getText())) {
					Toast.makeText(mContext, "手机号码、验证码不能为空", Toast.LENGTH_SHORT).show();
				} else if (NetWork.isConnect(getApplicationContext())) {
					login_btn.setEnabled(false);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("phone", login_name_edt.getText().toString());
					params.put("code", login_pswd_edt.getText().toString());
					PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.POST, mContext,
							"https://api.skin-app.example/login/code_login", params,
							new Response.Listener<JSONObject>() {
								@Override
								public void onResponse(JSONObject response) {
									// Only a code of exactly "1" counts as success; any other
									// value, including a missing field for which optString gives
									// "", shows the server's msg.
									if (response.optString("code").equals("1")) {
										setStatus(response);
									} else {
										Utils.showToast(getApplicationContext(), response.optString("msg"));
									}
									login_btn.setEnabled(true);
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
									login_btn.setEnabled(true);
								}
							}, false);
					requestQueue.add(jsonObjectRequest);
				} else {
					Utils.showToast(getApplicationContext(), "网络无法连接，请检查网络！");
				}
			}
		});
		// 密码登录
		pwd_login_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hands on flag and the typed phone number so the password screen can prefill it,
				// then finishes so the two login screens do not stack.
				startActivity(new Intent(VerificationCodeLoginActivity.this, LoginActivity.class).putExtra("flag", flag).putExtra("login_name", login_name_edt.getText().toString().trim()));
				finish();
			}
		});
		// 注册
		register_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(VerificationCodeLoginActivity.this, RegisterActivity.class).putExtra("type", "8").putExtra("flag", flag));
				finish();
			}
		});
	}

	/** 保存登录信息，同 LoginActivity */
	private void setStatus(JSONObject response) {
		// The user field holds JSON text that is parsed again, and a missing user field throws
		// here. Every read comes before the first write, so a missing required field throws before
		// anything is saved; integral uses optString and may be empty, the other six use
		// getString.
		try {
			JSONObject data = new JSONObject(response.optString("user"));
			String integral = data.optString("integral");
			String uid = data.getString("id");
			String phone = data.getString("phone");
			String account_type = data.getString("account_type");
			String avatar = data.getString("avatar");
			String name = data.getString("name");
			String msg_new_count = data.getString("msg_new_count");
			PreferenceUtil.getInstance(mContext).setMsg_new_count(msg_new_count);
			PreferenceUtil.getInstance(mContext).setAvatar(avatar);
			PreferenceUtil.getInstance(mContext).setName(name);
			PreferenceUtil.getInstance(mContext).setIntegral(integral);
			PreferenceUtil.getInstance(mContext).setUid(uid);
			PreferenceUtil.getInstance(mContext).setPhone(phone);
			PreferenceUtil.getInstance(mContext).setLogin(true);
			PreferenceUtil.getInstance(mContext).setDoctor(account_type);
			// Account types "2" and "3" also reset the stored type to 0; other values leave it as
			// it was.
			if (account_type.equals("2") || account_type.equals("3")) {
				PreferenceUtil.getInstance(mContext).setType(0);
			}
			// Must follow setUid, because setUmengTag reads the uid back from preferences.
			setUmengTag();
			// With no flag, MainActivity opens; with a flag, finishing alone goes back to the
			// screen that asked for login.
			if (StringUtils.isEmpty(flag)) {
				startActivity(new Intent(VerificationCodeLoginActivity.this, MainActivity.class));
			}
			finish();
		} catch (JSONException e) {
			// On a JSON failure nothing is saved, the screen stays open and the user gets no
			// message; the caller still enables the login button afterwards.
			e.printStackTrace();
		}
	}

	/** 设置友盟推送别名 */
	private void setUmengTag() {
		// Registers the stored uid as a push alias with the fixed type "PIFU" on a new thread;
		// with no saved uid nothing happens.
		mPushAgent = PushAgent.getInstance(VerificationCodeLoginActivity.this);
		if (!StringUtils.isEmpty(PreferenceUtil.getInstance(VerificationCodeLoginActivity.this).getUid())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						mPushAgent.addAlias(PreferenceUtil.getInstance(VerificationCodeLoginActivity.this).getUid(), "PIFU");
					} catch (y.e e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}).start();
		}
	}

	/* 验证码倒计时 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			login_code_btn.setText("重新获取验证码");
			login_code_btn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			login_code_btn.setClickable(false);
			// Integer division truncates: 42300 ms left shows 42.
			login_code_btn.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("VerificationCodeLoginActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("VerificationCodeLoginActivity");
		MobclickAgent.onResume(this);
	}
}
