/*
 * Shows the settings screen: the app version, an about page opened in WebViewActivity, a feedback
 * entry and a logout row. Feedback and logout both depend on the login flag in PreferenceUtil.
 * Logout sends a GET through the shared requestQueue. Only a code 1 reply clears the stored
 * session fields and closes the screen. Each time the screen resumes without a login, the logout
 * row is hidden.
 */
package com.ixvizo.pfys.ui.personal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

//注销界面
public class LoginOutActivity extends BaseActivity {
	private RelativeLayout relative_personal_about;
	private RelativeLayout relative_personal_feedback;
	private RelativeLayout relative_version;
	private RelativeLayout relative_login_out;
	private TextView tv_version;
	/**
	 * Value of the pid extra, 0 when absent, passed unchanged to the feedback screen.
	 */
	private int id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loginout);
		id = getIntent().getIntExtra("pid",0);
		initView();
	}

	private void initView() {
		new TitleManager(this, "设置", true, false, 0);
		tv_version = (TextView) this.findViewById(R.id.tv_version);
		String versionName = Utils.getAppVersionCodeOrName(this , 0);
		// Shows the version name with a V prefix.
		tv_version.setText("V"+versionName);
		relative_personal_about = (RelativeLayout) this
				.findViewById(R.id.relative_personal_about);
		relative_personal_about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginOutActivity.this,
						WebViewActivity.class);
				intent.putExtra("title", "关于安肤医生");
				intent.putExtra("url", "http://m.clinic-app.example/common/aboutus");
				startActivity(intent);
			}
		});
		relative_personal_feedback = (RelativeLayout) this
				.findViewById(R.id.relative_personal_feedback);
		relative_personal_feedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Feedback needs a login; without one the user is sent to the verification-code
				// login, and this screen stays open underneath.
				if(PreferenceUtil.getInstance(LoginOutActivity.this).getLogin()){
					Intent intent = new Intent(LoginOutActivity.this,
							FeedBackActivity.class);
					intent.putExtra("pid",id);
					startActivity(intent);
				}else{
					Intent intent = new Intent(LoginOutActivity.this,
							VerificationCodeLoginActivity.class);
					startActivity(intent);

				}
			}
		});
		relative_version = (RelativeLayout) this
				.findViewById(R.id.relative_version);
		relative_login_out = (RelativeLayout) this
				.findViewById(R.id.relative_login_out);
		relative_login_out.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A logout request is only sent while logged in; otherwise a toast tells
						// the user no one is logged in.
						if (PreferenceUtil.getInstance(LoginOutActivity.this)
								.getLogin()) {
							loginOut();
						} else {
							Toast.makeText(getApplicationContext(), "未登录",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
		
	}

	private void loginOut() {
		// The account type is read before the request because the success handler clears it with
		// setDoctor before it compares it.
		final String doctor = PreferenceUtil.getInstance(mContext).getDoctor();
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Method.GET,mContext, "http://api.clinic-app.example/login/out",null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// On code 1 the uid, cookie, login flag, account type and phone are cleared; this
				// handler does not touch name, avatar or integral.
				if(response.optString("code").equals("1")){
					PreferenceUtil.getInstance(mContext).setUid("");
					PreferenceUtil.getInstance(mContext).setCOOKIE("");
					PreferenceUtil.getInstance(mContext).setLogin(false);
					PreferenceUtil.getInstance(mContext).setDoctor("");
					PreferenceUtil.getInstance(mContext).setPhone("");
					// For account types 2 and 3 the type and title are restored from the saved
					// sick type and title, undoing the type 0 that LoginActivity sets at login.
					if(doctor.equals("2") || doctor.equals("3")){
						int type = PreferenceUtil.getInstance(mContext).getSickType();
						String title = PreferenceUtil.getInstance(mContext).getSickTitle();
						PreferenceUtil.getInstance(mContext).setType(type);
						PreferenceUtil.getInstance(mContext).setTitle(title);
					}
					Toast.makeText(getApplicationContext(), "已退出登陆！", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					// Any code other than 1 leaves the session as it was and shows the same
					// failure toast as a network error.
					Toast.makeText(getApplicationContext(), "退出失败！", Toast.LENGTH_SHORT).show();
				}
			
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Toast.makeText(getApplicationContext(), "退出失败！", Toast.LENGTH_SHORT).show();
			}
		},false);
		requestQueue.add(jsonObjectRequest);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("LoginOutActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginOutActivity");
		MobclickAgent.onResume(this);
		// Hides the logout row when no one is logged in; nothing here makes it visible again, so
		// it stays hidden for the rest of this activity instance.
		if (!PreferenceUtil.getInstance(LoginOutActivity.this).getLogin()) {
			relative_login_out.setVisibility(View.GONE);
		}
	}
}
