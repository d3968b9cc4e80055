/*
 * Runs the password login screen: it checks both fields are filled and the network is up, then
 * posts the phone and password through the activity's shared requestQueue. A success response
 * fills the user values in PreferenceUtil, registers the uid as a push alias and either opens
 * MainActivity or just finishes, depending on the flag extra. Any other response only shows a
 * toast and the screen stays open. The first focus on the name field hides the large logo, shows a
 * small icon and slides the login box upward once. The title back button and the hardware back key
 * both reopen the verification-code login instead of simply closing.
 */
package com.ixvizo.pfys.ui.personal;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixvizo.pfys.BaseActivity;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.MainActivity;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: LoginActivity
 * @Description: 登录
 */
@SuppressLint("NewApi")
public class LoginActivity extends BaseActivity {
	/**
	 * Set to this activity in initView and used for toasts and the dp-to-pixel conversion in the
	 * animator; it stays null until initView runs.
	 */
	private Context context;
	/** 输入用户名 */
	private AutoClearEditText login_name_edt;
	/** 输入密码 */
	private AutoClearEditText login_pswd_edt;
	/**
	 * Created in setUmengTag only after a successful login, and read from the background thread
	 * started there.
	 */
	private PushAgent mPushAgent;
	/** 图标 */
	private ImageView login_img_2;
	/** 登录 */
	private Button login_btn;
	/** 登录框 */
	private LinearLayout login_layout;
	/** 切换 */
	private RelativeLayout login_img_layout;
	/** 忘记密码 */
	private TextView find_psw;
	/**判断是否已经执行过动画*/
	private boolean animFlag = false;
	/**
	 * Passed through from the launching screen; an empty flag makes a successful login open
	 * MainActivity. It is also forwarded to the verification-code and password screens.
	 */
	private String flag;
	/**
	 * Account name from the intent, used only by findViewById to prefill the name field.
	 */
	private String login_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		flag = getIntent().getStringExtra("flag");
		login_name = getIntent().getStringExtra("login_name");
		// Extras are read first because findViewById uses login_name, and views must be bound
		// before initView attaches listeners to them.
		findViewById();
		initView();
	}

	private void initView() {
		context = this;
		TitleManager titleManager = new TitleManager(this, "登录", true, false, 0);
		titleManager.title_back_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reopens the verification-code login with flag and the trimmed typed name so that
				// screen keeps them, then finishes this one.
				startActivity(new Intent(LoginActivity.this, VerificationCodeLoginActivity.class).putExtra("flag", flag).putExtra("login_name", login_name_edt.getText().toString().trim()));
				finish();
			}
		});
		login_name_edt.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// animFlag limits the layout shift to the first focus; later focus changes leave
				// the layout where the animation left it.
				if (hasFocus && !animFlag) {
					startInitAnimator();
				}
			}
		});

		login_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both fields are checked before any network work; input made only of spaces does
				// not count as empty here.
				if (TextUtils.isEmpty(login_name_edt.getText()) || TextUtils.isEmpty(login_pswd_edt.getText())) {
					Toast.makeText(context, "帐号、密码不能为空", Toast.LENGTH_SHORT).show();
				} else {
					// 1 登录后台
					if (NetWork.isConnect(getApplicationContext())) {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("phone", login_name_edt.getText().toString());
						params.put("pwd", login_pswd_edt.getText().toString());
						// Phone and password are sent untrimmed, with a fixed type of 1.
						params.put("type", "1");
						PostJsonRequest jsonObjectRequest = new PostJsonRequest(Method.POST, LoginActivity.this.context, "http://api.clinic-app.example/login/login_in", params, new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								// Only code 1 counts as success; any other code shows the server's
								// msg text.
								if (response.optString("code").equals("1")) {
									try {
										// The user object arrives as a string and is parsed again.
										// getString throws if id, phone, account_type, avatar,
										// name or msg_new_count is missing, so no preference is
										// written and the screen stays open with no message;
										// integral uses optString and falls back to an empty
										// string.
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
										// For account types 2 and 3 the stored type is reset to 0;
										// LoginOutActivity restores it from the saved sick type
										// for the same account types.
										if(account_type.equals("2") || account_type.equals("3")){
											PreferenceUtil.getInstance(mContext).setType(0);//作为病症的请求id
										}
										// The uid was stored just above, so setUmengTag skips its
										// work only when the server sent an empty id.
										setUmengTag();
										// With an empty flag the main screen opens; in both cases
										// this activity then finishes.
										if(com.ixvizo.pfys.utils.StringUtils.isEmpty(flag)){
											startActivity(new Intent(LoginActivity.this, MainActivity.class));
										}
										finish();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									Utils.showToast(getApplicationContext(), response.optString("msg"));
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// Transport failures show the VolleyError's string form as is.
								Toast.makeText(mContext, error.toString(), Toast.LENGTH_SHORT).show();
							}
						}, false);
						requestQueue.add(jsonObjectRequest);
					} else {
						Utils.showToast(getApplicationContext(), "网络无法连接，请检查网络！");
					}
				}
			}
		});
		find_psw.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forgot-password opens the register screen with type 9, forwards flag and closes
				// this one.
				startActivity(new Intent(LoginActivity.this, RegisterActivity.class).putExtra("type", "9").putExtra("flag", flag));
				finish();
			}
		});

	}

	/**
	 * Registers the stored uid as a push alias with alias type PIFU, then prints the tag list;
	 * nothing runs when the uid is empty.
	 */
	private void setUmengTag() {
		mPushAgent = PushAgent.getInstance(LoginActivity.this);
		if(!StringUtils.isEmpty(PreferenceUtil.getInstance(LoginActivity.this).getUid())){
			// The work runs on a new thread. The caller finishes the activity right after without
			// waiting, and every exception is only printed.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						System.out.println("PIFU uid=" + PreferenceUtil.getInstance(LoginActivity.this).getUid());
						mPushAgent.addAlias(PreferenceUtil.getInstance(LoginActivity.this).getUid(), "PIFU");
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

	@SuppressLint("NewApi")
	private void startInitAnimator() {
		AnimatorSet set = new AnimatorSet();
		login_img_layout.setVisibility(View.GONE);
		login_img_2.setVisibility(View.VISIBLE);
		set.play(ObjectAnimator.ofFloat(login_layout, View.Y, DensityUtils.dp2px(context, 160), DensityUtils.dp2px(context, 100)));
		set.setDuration(200);
		set.setInterpolator(new DecelerateInterpolator());
		set.start();
		animFlag = true;
	}

	/**
	 * Besides binding views, this sets the starting state the animator expects: large logo visible
	 * and small icon hidden.
	 */
	private void findViewById() {
		login_name_edt = (AutoClearEditText) findViewById(R.id.login_name_edt);
		if(!StringUtils.isEmpty(login_name)){
			login_name_edt.setText(login_name);
		}
		login_pswd_edt = (AutoClearEditText) findViewById(R.id.login_pswd_edt);
		login_img_2 = (ImageView) findViewById(R.id.login_img_2);
		login_btn = (Button) findViewById(R.id.login_btn);
		login_layout = (LinearLayout) findViewById(R.id.login_layout);
		login_img_layout = (RelativeLayout) findViewById(R.id.login_img_layout);
		login_img_layout.setVisibility(View.VISIBLE);
		login_img_2.setVisibility(View.GONE);
		find_psw = (TextView) findViewById(R.id.find_psw);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key acts like the title back button; super.onKeyDown still runs afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			startActivity(new Intent(LoginActivity.this, VerificationCodeLoginActivity.class).putExtra("flag", flag).putExtra("login_name", login_name_edt.getText().toString().trim()));
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Page end and pause here pair with page start and resume in onResume, so analytics time
		// this screen under its own page name.
		MobclickAgent.onPageEnd("LoginActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("LoginActivity");
		MobclickAgent.onResume(this);
	}

}
