/*
 * Lets the user set a new password by typing it twice, then posts it to the update_pwd endpoint.
 * onCreate reads an optional "flag" extra and findView wires the fields, reading the static
 * RegisterActivity.style to hide the inviter row ("9") and to pick the success message ("8").
 * Focusing the first password field runs a one-time layout animation guarded by animFlag. The
 * submit button disables itself for the duration of each attempt and every path turns it back on;
 * on success, MainActivity is opened only when no flag was passed.
 */
package com.ixvizo.pfys.ui.personal;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.MainActivity;
import com.ixvizo.pfys.utils.DensityUtils;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.wight.ui.AutoClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class SetPassWordActivity extends BaseActivity {

	private ImageView login_img_2;
	private RelativeLayout login_img_layout;
	private LinearLayout login_layout;
	private Context context;
	private AutoClearEditText login_name_edt, login_pswd_edt;
	private Button login_btn;
	/**
	 * Set once startInitAnimator has run, so later focus changes do not replay the slide.
	 */
	private boolean animFlag = false;
	/**
	 * A null or empty flag means MainActivity is started after success; any other value only
	 * finishes this screen and returns to the caller.
	 */
	private String flag;
	private LinearLayout inviter_layout;
	private AutoClearEditText inviter_phone;
	private View yqr_line;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		flag=getIntent().getStringExtra("flag");
		findView();
	}

	private void findView() {
		new TitleManager(this, "设置密码", true, false, 0);
		context = this;
		login_img_2 = (ImageView) findViewById(R.id.login_img_2);
		login_img_layout = (RelativeLayout) findViewById(R.id.login_img_layout);
		login_layout = (LinearLayout) findViewById(R.id.login_layout);
		login_name_edt = (AutoClearEditText) findViewById(R.id.login_name_edt);
		login_pswd_edt = (AutoClearEditText) findViewById(R.id.login_pswd_edt);
		inviter_phone = (AutoClearEditText) findViewById(R.id.inviter_phone);
		// RegisterActivity.style must already be set before this screen opens, because equals is
		// called on it directly.
		if(RegisterActivity.style.equals("9")){
			inviter_layout=(LinearLayout) findViewById(R.id.inviter_layout);
			yqr_line=(View) findViewById(R.id.yqr_line);
			yqr_line.setVisibility(View.GONE);
			inviter_layout.setVisibility(View.GONE);
		}

		login_name_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					if (!animFlag)
						startInitAnimator();
				}
			}
		});

		login_btn = (Button) findViewById(R.id.login_btn);
		login_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Disabling the button first prevents a second request from starting while one is
				// in flight; each branch below turns it back on.
				login_btn.setEnabled(false);
				if (!TextUtils.isEmpty(login_name_edt.getText())
						&& !TextUtils.isEmpty(login_pswd_edt.getText())) {
					if (login_name_edt.getText().toString()
							.equals(login_pswd_edt.getText().toString())) {
						HashMap<String, String> params = new HashMap<String, String>();
						// The phone parameter is taken from the inviter_phone field's text,
						// concatenated with "" to turn it into a String.
						params.put("phone", inviter_phone.getText()+"");
						// Both fields are equal at this point, so the first field's text is sent
						// as the password.
						params.put("pwd", login_name_edt.getText().toString());
						PostJsonRequest jsonObjectRequest = new PostJsonRequest(
								Method.POST, context,
								"http://api.app-server.example/user/update_pwd", params,
								new Response.Listener<JSONObject>() {

									@Override
									public void onResponse(JSONObject response) {
										if (response.optString("code").equals(
												"1")) {
											if(RegisterActivity.style.equals("8")){
												Toast.makeText(context, "注册成功", Toast.LENGTH_SHORT).show();
											}else{
												Toast.makeText(context, "修改密码成功", Toast.LENGTH_SHORT).show();
											}
											// With an empty flag this screen finishes into
											// MainActivity; otherwise finishing alone returns to
											// whatever opened it.
											if(StringUtils.isEmpty(flag)){
												startActivity(new Intent(context,
														MainActivity.class));
											}
											SetPassWordActivity.this.finish();
										}
										// Runs for every response code, so a rejected update
										// leaves the button usable without showing any message.
										login_btn.setEnabled(true);
									}
								}, new Response.ErrorListener() {
									@Override
									public void onErrorResponse(
											VolleyError volleyError) {
										login_btn.setEnabled(true);
									}
								}, false);
						requestQueue.add(jsonObjectRequest);
					} else {
						Toast.makeText(context, "两次密码输入不一致",
								Toast.LENGTH_SHORT).show();
						login_btn.setEnabled(true);
					}
				} else {
					// When either field is empty, no request is sent: a toast is shown,
					// MainActivity is opened and this screen finishes.
					login_btn.setEnabled(true);
					Toast.makeText(context, "登陆成功", Toast.LENGTH_SHORT).show();
					startActivity(new Intent(context, MainActivity.class));
					SetPassWordActivity.this.finish();
				}
			}
		});
	}

	@SuppressLint("NewApi")
	private void startInitAnimator() {
		AnimatorSet set = new AnimatorSet();
		login_img_layout.setVisibility(View.GONE);
		login_img_2.setVisibility(View.VISIBLE);
		// Moves login_layout's Y position from the pixel value of 160dp to that of 100dp, both
		// converted with DensityUtils.dp2px, over 200 ms with deceleration.
		ObjectAnimator iconInitAnimator = ObjectAnimator.ofFloat(login_layout,
				View.Y, DensityUtils.dp2px(context, 160),
				DensityUtils.dp2px(context, 100));

		set.play(iconInitAnimator);
		set.setDuration(200);
		set.setInterpolator(new DecelerateInterpolator());
		set.start();

		animFlag = true;
	}
	

	@Override
	protected void onPause() {
		super.onPause();
		// Umeng gets both the per-page end and the activity pause, matching the two calls in
		// onResume.
		MobclickAgent.onPageEnd("SetPassWordActivity"); // 统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetPassWordActivity"); // 统计页面
		MobclickAgent.onResume(this);
	}
}
