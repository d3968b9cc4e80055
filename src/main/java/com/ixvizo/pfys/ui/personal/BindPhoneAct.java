/*
 * Binds a phone number to the current user in two steps: a request for a code to that number, then
 * a submit of the number and the code that were entered. Requesting a code starts a 60-second
 * countdown on the code button. A reply of "0" opens a dialog that offers login with that number
 * instead. A successful bind copies the returned user fields into PreferenceUtil, marks the user
 * logged in and closes the screen.
 */
package com.ixvizo.pfys.ui.personal;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.Utils;
import com.ixvizo.pfys.wight.ui.AutoClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi") 
public class BindPhoneAct  extends BaseActivity{
	/**
	 * The first field's trimmed text is sent as "phone" and the second's untrimmed text as "code".
	 */
	private AutoClearEditText login_name_edt, login_pswd_edt;
	private TextView login_code_btn;
	private Button login_btn;
	/**
	 * A single timer is created in initView and shared by the send button and the response
	 * handler, which cancels and resets it.
	 */
	private TimeCount time;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind);
		findViewById();
		initView();
	}
	private void initView() {
		// 60 * 1000 ms with 1000 ms ticks gives labels counting from about 59 seconds down before
		// onFinish restores the button.
		time = new TimeCount(60 * 1000, 1000);
		login_code_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(login_name_edt.getText())) {
					Utils.showToast(getApplicationContext(), "请输入手机号码！");
				} else {
					// The button is disabled until a response, an error or the offline branch
					// re-enables it, which stops duplicate requests while one is in flight.
					login_code_btn.setEnabled(false);
					if (NetWork.isConnect(getApplicationContext())) {
							// The countdown starts before the request is sent, so it also runs
							// when the request later fails.
							time.start();
						Map<String, String> params = new HashMap<String, String>();
						params.put("phone", login_name_edt.getText().toString().trim());
						
						PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.POST,
								mContext, "https://api.appservice.example/user/get_bind_code", params,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										// code "0": the number is already registered
										if(response.optString("code").equals("0")){
											time.cancel();
											// cancel() does not call onFinish, so it is called by
											// hand to restore the button's label and clickability
											// at once.
											time.onFinish();
											showDialog();
										}else{
											if(!response.optString("code").equals("1")){
												time.cancel();
												time.onFinish();
											}
											Utils.showToast(getApplicationContext(), response.optString("msg"));
										}
										// Re-enabling does not reopen the button during a running
										// countdown, because each onTick sets it non-clickable
										// again until onFinish.
										login_code_btn.setEnabled(true);
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										 Utils.showToast(getApplicationContext(), "获取验证码失败，请检查网络后重试！");
										 login_code_btn.setEnabled(true);
									}
								},false);
						requestQueue.add(jsonObjectRequest);
					} else {
						Utils.showToast(getApplicationContext(), "网络无法连接，请检测网络！");
						login_code_btn.setEnabled(true);
					}
				}
			}
		});
		login_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabled before the field checks, so every branch below, including the
				// empty-input one, has to re-enable it.
				login_btn.setEnabled(false);
				if (!TextUtils.isEmpty(login_name_edt.getText()) && !TextUtils.isEmpty(login_pswd_edt.getText())) {
					if (NetWork.isConnect(getApplicationContext())) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("phone", login_name_edt.getText().toString().trim());
						params.put("code", login_pswd_edt.getText().toString());

						PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.POST,
								mContext, "https://api.appservice.example/user/bind", params,
								new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										// Only "1" counts as success. Any other code shows the
										// server's "msg", which may be empty if the reply has
										// none.
										if (response.optString("code").equals("1")) {
											Utils.showToast(getApplicationContext(), "绑定成功");
											setStatus(response);
										}else{
											Utils.showToast(getApplicationContext(), response.optString("msg"));
										}
										login_btn.setEnabled(true);
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										 Utils.showToast(getApplicationContext(), "绑定失败，请重新尝试");
										 login_btn.setEnabled(true);
									}
								},false);
						requestQueue.add(jsonObjectRequest);
					} else {
						Utils.showToast(getApplicationContext(), "网络无法连接，请检查网络！");
						login_btn.setEnabled(true);
					}
				} else {
					Utils.showToast(getApplicationContext(), "手机号码、验证码不能为空");
					login_btn.setEnabled(true);
				}
			}
		});
	}
	
	/**
	 * Reuses the update_dialog layout, hiding its top block and divider so that only the message
	 * text shows.
	 */
	public void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		
		View view = LayoutInflater.from(this).inflate(R.layout.update_dialog, null);
		LinearLayout top_ll = (LinearLayout) view.findViewById(R.id.top_ll);
		top_ll.setVisibility(View.GONE);
		ImageView line_iv = (ImageView) view.findViewById(R.id.line_iv);
		line_iv.setVisibility(View.GONE);
		TextView tvInfo1 = (TextView) view.findViewById(R.id.update_info_1);
		tvInfo1.setText("您的手机号已被注册，请绑定其他手机号或使用原手机账号登录");
		tvInfo1.setVisibility(View.VISIBLE);
		builder.setView(view);
		
		builder.setPositiveButton("使用该账号登录", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The trimmed number is passed as "login_name", and this screen then finishes so
				// that Back does not return to the bind form.
				startActivity(new Intent(BindPhoneAct.this, VerificationCodeLoginActivity.class).putExtra("login_name", login_name_edt.getText().toString().trim()));
				dialog.dismiss();
				finish();
			}
		});
	
		builder.setNegativeButton("绑定其他手机", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Clearing the number lets the user type another one. The countdown is not reset
				// here.
				login_name_edt.setText("");
				dialog.dismiss();
			}
		});
	
		builder.setCancelable(true);
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Reads every field before writing any preference. If a getString fails on a missing key, the
	 * JSONException skips all the writes and the finish, and the screen stays open.
	 */
	private void setStatus(JSONObject response) {
		try {
			// "user" is read as a string and parsed again, so a missing key gives an empty string
			// and the parse throws.
			JSONObject user = new JSONObject(response.optString("user"));
			// optString returns an empty string for a missing "integral" instead of throwing as
			// the getString calls below do.
			String integral =user.optString("integral");
			String uid = user.getString("id");
			String phone = user.getString("phone");
			String account_type = user.getString("account_type");
			String avatar = user.getString("avatar");
			String name = user.getString("name");
			String msg_new_count = user.getString("msg_new_count");
			PreferenceUtil.getInstance(mContext).setMsg_new_count(msg_new_count);
			PreferenceUtil.getInstance(mContext).setAvatar(avatar);
			PreferenceUtil.getInstance(mContext).setName(name);
			
			PreferenceUtil.getInstance(mContext).setIntegral(integral);
			PreferenceUtil.getInstance(mContext).setDoctor(account_type);
			PreferenceUtil.getInstance(mContext).setUid(uid);
			PreferenceUtil.getInstance(mContext).setPhone(phone);
			PreferenceUtil.getInstance(mContext).setIntegral(integral);
			// The login flag is set only after the profile fields are stored.
			PreferenceUtil.getInstance(mContext).setLogin(true);
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * This no-argument overload, not the framework's findViewById(int), sets up the title bar and
	 * wires the four views. It must run before initView, which uses them.
	 */
	private void findViewById() {
		new TitleManager(this, "绑定手机", true, false, 0);
		login_name_edt = (AutoClearEditText) findViewById(R.id.login_name_edt);
		login_pswd_edt = (AutoClearEditText) findViewById(R.id.login_pswd_edt);
		login_code_btn = (TextView) findViewById(R.id.login_code_btn);
		login_btn = (Button) findViewById(R.id.login_btn);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// The page is ended under the name "RegisterActivity", which must match the name passed to
		// onPageStart in onResume.
		MobclickAgent.onPageEnd("RegisterActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RegisterActivity");
		MobclickAgent.onResume(this);
	}
	
	/**
	 * An inner class, so it changes the activity's code button directly.
	 */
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
			// Integer division rounds down, so 59,400 ms remaining shows as "59".
			login_code_btn.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
}
