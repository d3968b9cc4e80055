/*
 * Runs the launch screen: it starts a one-shot location fix, refreshes the stored login if it can,
 * then fades in and moves to the next screen. If a uid is stored and the network is connected,
 * autoLogin sends a GET. A success response copies the user's fields into PreferenceUtil and any
 * other response clears them; both outcomes, and a request error, then call goNext. Otherwise
 * goNext runs at once. goNext compares the current version code with the stored one to pick
 * SplashActivity or MainActivity, and the same mismatch also starts a background service.
 */
package com.ixvizo.pfys.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.FfysApplication;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.utils.DeviceManager;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.Utils;
import com.tencent.stat.StatService;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

public class StartActivity extends BaseActivity {
	/**
	 * Assigned after autoLogin or goNext is called, but read only in onAnimationEnd, which runs on
	 * a later main-thread pass after onCreate returns.
	 */
	private String versionCode;// 版本号

	// 定位相关
	private LocationClient mLocationClient;
	private LinearLayout start_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.start);
		StatService.trackCustomEvent(this, "onCreate", "");

		start_layout = (LinearLayout) findViewById(R.id.start_layout);

		mContext = this;
		
		// The client is held by the application object; this activity configures and starts it in
		// onCreate and stops it in onPause.
		mLocationClient = ((FfysApplication) getApplication()).mLocationClient;
		// ****************** 开启定位 ****************
		this.initLocation();
		// initLocation runs first so the one-shot option is in place before the client starts.
		mLocationClient.start();

		if (!StringUtils.isEmpty(PreferenceUtil.getInstance(mContext).getUid())
				&& NetWork.isConnect(mContext)) {
			autoLogin();
		} else {
			goNext();
		}

		versionCode = Utils.getAppVersionCodeOrName(mContext, 1);
		if (!versionCode.equals(PreferenceUtil.getInstance(mContext)
				.getVersion())) {
			// The service starts only when the stored version differs; setPackage ties the intent
			// to this app's package, since newer Android rejects implicit service intents.
			new Thread(new Runnable() {

				@Override
				public void run() {
					startService(new Intent(
							"com.ixvizo.pfys.service.MyIntentService").setPackage(getPackageName()));
				}

			}).start();

		}
	}

	private void goNext() {
		// 透明渐变
		AlphaAnimation aa = new AlphaAnimation(0.6f, 1.0f);
		aa.setDuration(1000);
		start_layout.startAnimation(aa);
		aa.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// A version mismatch routes to SplashActivity; a match routes to MainActivity.
				// Either way this activity finishes.
				if (!versionCode.equals(PreferenceUtil
						.getInstance(mContext).getVersion())) {
					startActivity(new Intent(StartActivity.this,
							SplashActivity.class));
					finish();
				} else {
					startActivity(new Intent(StartActivity.this,
							MainActivity.class));
					finish();
				}
			}
		});
	}

	/**
	 * 定位
	 */
	private void initLocation() {

		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式为高精度
		option.setCoorType("bd09ll");// 设置返回的定位结果坐标系为百度经纬度坐标
		int span = 0;
		option.setScanSpan(span);// 设置发起定位请求的间隔，单位ms，0表示只定位一次
		option.setIsNeedAddress(true);// 需要地址信息
		option.setOpenGps(true);// 使用gps
		option.setLocationNotify(true);// gps有效时按照1S/1次频率输出GPS结果
		option.setIgnoreKillProcess(true);// stop的时候不杀死定位进程

		mLocationClient.setLocOption(option);
	}

	/**
	 * 设置登录状态
	 */
	private void setStatus(JSONObject response) {
		try {
			// A missing "user" field yields "" and new JSONObject("") throws. Any missing id,
			// phone, avatar, name or msg_new_count also throws before anything is written, so
			// nothing is stored.
			JSONObject user = new JSONObject(response.optString("user"));
			String integral = user.optString("integral");
			String uid = user.getString("id");
			String phone = user.getString("phone");
			String avatar = user.getString("avatar");
			String name = user.getString("name");

			String msg_new_count = user.getString("msg_new_count");// 未读消息数量
			PreferenceUtil.getInstance(mContext).setMsg_new_count(msg_new_count);
			
			PreferenceUtil.getInstance(mContext).setIncreaseIntegral(response.optString("login_integral"));
			
			PreferenceUtil.getInstance(mContext).setAvatar(avatar);
			PreferenceUtil.getInstance(mContext).setName(name);
			PreferenceUtil.getInstance(mContext).setIntegral(integral);

			// If account_type is missing, the count, integral, avatar and name are already saved,
			// but uid, phone and the login flag are not.
			String account_type = user.getString("account_type");
			// 医生分享账户
			if (account_type.equals("2") || account_type.equals("3")) {
				// Account types "2" and "3" switch the stored type to 0; any other type keeps the
				// stored value.
				PreferenceUtil.getInstance(mContext).setType(0);
			}
			PreferenceUtil.getInstance(mContext).setDoctor(account_type);
			PreferenceUtil.getInstance(mContext).setUid(uid);
			PreferenceUtil.getInstance(mContext).setPhone(phone);
			PreferenceUtil.getInstance(mContext).setLogin(true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void autoLogin() {
		int type = PreferenceUtil.getInstance(mContext).getType();// 1：普通用户;0：分享用户
		// The path is uuid/uid/type; for uid "42" and type 1 it ends in "/42/1".
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(
				Request.Method.GET,
				mContext,
				"http://api.sample.example/login/auto_login/"
						+ DeviceManager.getMyUUID(mContext) + "/"
						+ PreferenceUtil.getInstance(mContext).getUid() + "/"
						+ type, null, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						// Only code "1" counts as success; any other code clears the stored uid,
						// cookie, phone, doctor flag and login state. Navigation follows in both
						// cases.
						if (response.optString("code").equals("1")) {
							setStatus(response);
						} else {// 失败
							PreferenceUtil.getInstance(mContext).setUid("");
							PreferenceUtil.getInstance(mContext).setCOOKIE("");
							PreferenceUtil.getInstance(mContext).setPhone("");
							PreferenceUtil.getInstance(mContext).setLogin(false);
							PreferenceUtil.getInstance(mContext).setDoctor("");
						}
						
						goNext();
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or server error keeps the stored login untouched and still
						// moves on.
						goNext();
					}
				}, false);
		requestQueue.add(jsonObjectRequest);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping here pairs with the start in onCreate, so location stays stopped once the
		// screen leaves the foreground.
		mLocationClient.stop();
		// The page end and pause calls pair with the page start and resume calls in onResume.
		MobclickAgent.onPageEnd("StartActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("StartActivity");
		MobclickAgent.onResume(this);
	}
}
