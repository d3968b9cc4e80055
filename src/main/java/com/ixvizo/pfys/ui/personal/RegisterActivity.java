/*
 * Drives one screen that either registers a new account or recovers a password by phone number and
 * SMS code, chosen by the "type" extra copied into style. The code button posts the phone and
 * style to a get_code endpoint and starts a sixty-second countdown. The submit button posts phone
 * and code to forget_pwd when style is "9", or to reg otherwise. A response whose code is "1" goes
 * to setStatus, which saves the user's fields to PreferenceUtil, registers a push alias on a
 * background thread and opens SetPassWordActivity. The flag extra is carried unchanged to
 * whichever login or password screen comes next.
 */
package com.ixvizo.pfys.ui.personal;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.WebViewActivity;
import com.ixvizo.pfys.utils.DensityUtils;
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
 * 注册/密码找回页面
 * 
 */
@SuppressLint("NewApi")
public class RegisterActivity extends BaseActivity {

	private AutoClearEditText login_name_edt, login_pswd_edt;// 手机号、验证码输入框
	private TextView login_code_btn;// 获取验证码按钮
	/**
	 * Read from the intent in onCreate; "8" shows the agreement checkbox row and the register
	 * title, and any other value gives the recovery layout. Being static, it holds the value of
	 * the most recently created instance.
	 */
	public static String style;// type=8是注册 type=9是密码找回

	private Button login_btn;// 提交按钮
	private ImageView login_img_2;
	private LinearLayout login_layout, cb_layout;
	private RelativeLayout login_img_layout;
	/**
	 * Set once startInitAnimator runs, so the focus listener plays the slide-up only the first
	 * time the phone field gains focus.
	 */
	private boolean animFlag = false;
	private TimeCount time;
	/**
	 * The intent's flag extra, not read here; it is only passed on to LoginActivity or
	 * SetPassWordActivity.
	 */
	private String flag;
	private CheckBox register_cb;
	private TextView register_agreement_btn;
	private PushAgent mPushAgent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		flag = getIntent().getStringExtra("flag");
		style = getIntent().getStringExtra("type");
		// Views must be looked up before initView attaches listeners to them.
		findViewById();
		initView();
	}

	/** 找回控件 **/
	private void findViewById() {
		register_cb= (CheckBox) findViewById(R.id.register_cb);
		login_name_edt = (AutoClearEditText) findViewById(R.id.login_name_edt);
		login_pswd_edt = (AutoClearEditText) findViewById(R.id.login_pswd_edt);
		login_code_btn = (TextView) findViewById(R.id.login_code_btn);

		login_img_2 = (ImageView) findViewById(R.id.login_img_2);
		login_btn = (Button) findViewById(R.id.login_btn);

		login_layout = (LinearLayout) findViewById(R.id.login_layout);
		cb_layout= (LinearLayout) findViewById(R.id.cb_layout);

		login_img_layout = (RelativeLayout) findViewById(R.id.login_img_layout);

		login_img_layout.setVisibility(View.VISIBLE);
		login_img_2.setVisibility(View.GONE);
		// Only registration shows the checkbox row; recovery keeps it INVISIBLE so it still takes
		// its space, and replaces the title's back action with a return to LoginActivity.
		if(style.equals("8")){
			cb_layout.setVisibility(View.VISIBLE);
			new TitleManager(RegisterActivity.this, "注册", true, false, 0);
		}else{
			cb_layout.setVisibility(View.INVISIBLE);
			TitleManager titlemanager=new TitleManager(RegisterActivity.this, "密码找回", true, false, 0);
			titlemanager.title_back_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					startActivity(new Intent(RegisterActivity.this, LoginActivity.class).putExtra("flag",flag));
					finish();
				}
			});
		}
		register_agreement_btn= (TextView) findViewById(R.id.register_agreement_btn);
	}

	private void initView() {
		// 60,000 ms in total with a 1,000 ms tick, so the code button's label counts down about
		// sixty seconds.
		time = new TimeCount(60000, 1000);
		// 输入框动画
		login_name_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus && !animFlag) {
					startInitAnimator();
				}
			}
		});

		// 验证码按钮
		login_code_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(login_name_edt.getText())) {
					Utils.showToast(getApplicationContext(), "请输入手机号码！");
				} else {
					// Disabled before the request so a second tap cannot send another code; each
					// of the three outcomes below re-enables it, while the countdown separately
					// keeps it non-clickable until onFinish.
					login_code_btn.setEnabled(false);
					if (NetWork.isConnect(getApplicationContext())) {
						// The countdown starts as soon as the request is built, not when the
						// server answers, so a failed request still shows the timer.
						time.start();

						Map<String, String> params = new HashMap<String, String>();
						params.put("phone",
								login_name_edt.getText().toString().trim());
						// The server gets the same type value as the intent, so the code it sends
						// matches registration or recovery.
						params.put("type", style);

						PostJsonRequest jsonObjectRequest = new PostJsonRequest(
								Request.Method.POST,
								mContext,
								"https://api.skin-app.example/login/get_code",
								params,
								new com.android.volley.Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject response) {
										// Any response, success or not, is only shown as its msg
										// text; its code field is not checked here.
										Toast.makeText(mContext, response.optString("msg"), Toast.LENGTH_SHORT).show();
										login_code_btn.setEnabled(true);//激活按钮
									}
								},
								new com.android.volley.Response.ErrorListener() {
									@Override
									public void onErrorResponse(VolleyError error) {
										Toast.makeText(mContext, "获取验证码失败，请检查网络后重试！", Toast.LENGTH_SHORT).show();
										login_code_btn.setEnabled(true);//激活按钮
									}
								}, false);
						requestQueue.add(jsonObjectRequest);
					} else {
						Toast.makeText(mContext, "网络无法连接，请检测网络！", Toast.LENGTH_SHORT).show();
						login_code_btn.setEnabled(true);//激活按钮
					}
				}

			}
		});
		// 提交按钮
		login_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Every exit path below, including the validation failures, must re-enable it, or
				// the button stays unusable.
				login_btn.setEnabled(false);// 阻止重复点击，请求结束后激活按钮

				if (TextUtils.isEmpty(login_name_edt.getText())
						|| TextUtils.isEmpty(login_pswd_edt.getText())) {
					Toast.makeText(mContext, "手机号码、验证码不能为空", Toast.LENGTH_SHORT).show();
					login_btn.setEnabled(true);// 激活按钮
				} else {
					// The request is sent only when the agreement box is checked.
					if(!register_cb.isChecked()){
						Toast.makeText(mContext, "请确认同意《会员协议》", Toast.LENGTH_SHORT).show();
						login_btn.setEnabled(true);// 激活按钮
					}else{
					if (NetWork.isConnect(getApplicationContext())) {
						// 提交手机号和验证码
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("phone", login_name_edt.getText().toString());
						params.put("code", login_pswd_edt.getText().toString());
						PostJsonRequest jsonObjectRequest=null;
						// Only "9" selects password recovery; any other style, including "8",
						// posts to the registration endpoint.
						if("9".equals(style)){//密码找回
							jsonObjectRequest = new PostJsonRequest(
									Request.Method.POST,
									mContext,
									"https://api.skin-app.example/login/forget_pwd",
									params,
									new com.android.volley.Response.Listener<JSONObject>() {
										@Override
										public void onResponse(JSONObject response) {
											// Only a code of "1" logs the user in; any other code
											// just re-enables the button with no message.
											if(response.optString("code").equals("1")){
												setStatus(response);
											}
											login_btn.setEnabled(true);// 激活按钮
										}
									},
									new com.android.volley.Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											// Errors show nothing here; the button is simply made
											// usable again.
											login_btn.setEnabled(true);// 激活按钮
										}
									}, false);

						}else{//注册
							jsonObjectRequest = new PostJsonRequest(
									Request.Method.POST,
									mContext,
									"https://api.skin-app.example/login/reg",
									params,
									new com.android.volley.Response.Listener<JSONObject>() {
										@Override
										public void onResponse(JSONObject response) {
											if(response.optString("code").equals("1")){
												setStatus(response);
											}
											login_btn.setEnabled(true);// 激活按钮
										}
									},
									new com.android.volley.Response.ErrorListener() {
										@Override
										public void onErrorResponse(VolleyError error) {
											login_btn.setEnabled(true);// 激活按钮
										}
									}, false);
						}
						requestQueue.add(jsonObjectRequest);
					} else {
						Toast.makeText(mContext, "网络无法连接，请检查网络！", Toast.LENGTH_SHORT).show();
						login_btn.setEnabled(true);// 激活按钮
					}
				}
				}

			}
		});

		// Opens the agreement page in WebViewActivity, passing its title and URL as extras.
		register_agreement_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent=new Intent(RegisterActivity.this,WebViewActivity.class);
				intent.putExtra("title","用户协议");
				intent.putExtra("url", "http://m.skin-app.example/common/agreement");
				startActivity(intent);
			}
		});
	}

	/**
	 * Runs after a successful register or recovery response and turns it into a logged-in session.
	 * The user object arrives as a string in the user field and is parsed again. getString on id,
	 * phone, account_type, avatar, name or msg_new_count throws JSONException if the key is
	 * absent, which skips every save and the navigation below, while a missing integral becomes an
	 * empty string via optString.
	 */
	private void setStatus(JSONObject response) {
		String uid,phone,account_type,avatar;
		try {
			JSONObject object=new JSONObject(response.optString("user"));
			String integral = object.optString("integral");
			uid = object.getString("id");
			phone = object.getString("phone");
			account_type = object.getString("account_type");
			avatar = object.getString("avatar");
			String name = object.getString("name");
			String msg_new_count=object.getString("msg_new_count");

			PreferenceUtil.getInstance(mContext).setMsg_new_count(msg_new_count);
			PreferenceUtil.getInstance(mContext).setAvatar(avatar);
			PreferenceUtil.getInstance(mContext).setName(name);
			PreferenceUtil.getInstance(mContext).setIntegral(integral);
			PreferenceUtil.getInstance(mContext).setDoctor(account_type);
			// Account types "2" and "3" reset the stored type to 0; any other account type leaves
			// the previously stored type in place.
			if(account_type.equals("2") || account_type.equals("3")){
				PreferenceUtil.getInstance(mContext).setType(0);
			}
			PreferenceUtil.getInstance(mContext).setUid(uid);
			PreferenceUtil.getInstance(mContext).setPhone(phone);
			PreferenceUtil.getInstance(mContext).setIntegral(integral);
			PreferenceUtil.getInstance(mContext).setLogin(true);
			// Must follow setUid, because setUmengTag reads the uid back from PreferenceUtil
			// rather than taking it as an argument.
			setUmengTag();
			// Both modes continue to SetPassWordActivity, and this screen is finished so back does
			// not return to it.
			startActivity(new Intent(RegisterActivity.this,SetPassWordActivity.class).putExtra("flag",flag));
			finish();
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**设置友盟推送别名**/
	private void setUmengTag() {
		// Skips the alias when no uid is stored. Otherwise addAlias and the tag list call run on a
		// new thread, keeping these push library calls off the UI thread; every exception is only
		// printed.
		mPushAgent = PushAgent.getInstance(RegisterActivity.this);
		if(!StringUtils.isEmpty(PreferenceUtil.getInstance(RegisterActivity.this).getUid())){
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						System.out.println("PIFU uid=" + PreferenceUtil.getInstance(RegisterActivity.this).getUid());
						// The alias is the stored uid under the alias type "PIFU".
						mPushAgent.addAlias(PreferenceUtil.getInstance(RegisterActivity.this).getUid(),"PIFU");

						System.out.println("taglist="+mPushAgent.getTagManager().list().toString());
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

	// 返回页面监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back leads explicitly to LoginActivity with the same flag, then finishes this screen, in
		// both modes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(RegisterActivity.this,LoginActivity.class).putExtra("flag",flag));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@SuppressLint("NewApi")
	private void startInitAnimator() {
		AnimatorSet animSet = new AnimatorSet();
		// Swaps the large header for the small image before moving the form up.
		login_img_layout.setVisibility(View.GONE);
		login_img_2.setVisibility(View.VISIBLE);
		// Animates the form's Y from 160 dp to 100 dp converted to pixels, so at a density of 3 it
		// moves from 480 px to 300 px over 200 ms, slowing down at the end.
		ObjectAnimator click_to_top = ObjectAnimator.ofFloat(login_layout,
				View.Y, new float[] {
						DensityUtils.dp2px(mContext, 160),
						DensityUtils.dp2px(mContext, 100) });
		animSet.play(click_to_top);
		animSet.setDuration(200);
		animSet.setInterpolator(new DecelerateInterpolator());
		animSet.start();
		animFlag = true;
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		/**
		 * Restores the prompt text and clickability when the sixty seconds run out; the enabled
		 * state is handled by the request callbacks, not here.
		 */
		@Override
		public void onFinish() {// 计时完毕时触发
			login_code_btn.setText("重新获取验证码");
			login_code_btn.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Each tick reasserts non-clickable and shows whole seconds by integer division, so
			// 59,400 ms left shows as 59.
			login_code_btn.setClickable(false);
			login_code_btn.setText(millisUntilFinished / 1000 + "秒后重新获取");
		}
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Page end and pause are reported together for the analytics library, paired with the
		// start and resume calls in onResume.
		MobclickAgent.onPageEnd("RegisterActivity");
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume(){
		super.onResume();
		MobclickAgent.onPageStart("RegisterActivity");
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onDestroy() {
		// Cancelling stops ticks from writing to the code button after the activity is gone.
		time.cancel();
		super.onDestroy();
	}
}
