/*
 * Runs the app's main screen: a ViewPager of five fragments driven by a row of five bottom tabs,
 * plus startup work for push registration, a version check and an in-app update download. Page
 * changes reach updataBottomStatu from three places (swipes, tab clicks, and onResume reading the
 * shared AppContext.MAIN_TASK string), which keeps the pager and the tab highlight in step. The
 * version check response fills versionBean, which showUpdateDialog, the download thread and
 * showInstallTipDialog then read in that order. The download thread reports back through handler
 * messages and shares totalSize, updateTotalSize, file and the dialog views with the main thread.
 */
package com.ixvizo.pfys.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixvizo.pfys.AppContext;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.VersionBean;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.bargain.BargainFragment;
import com.ixvizo.pfys.ui.circle.CircleFragment;
import com.ixvizo.pfys.ui.doctor.DoctorFragment;
import com.ixvizo.pfys.ui.home.HomeFragment;
import com.ixvizo.pfys.ui.personal.PersonalFragment;
import com.ixvizo.pfys.utils.AppManager;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.common.message.UmengMessageDeviceConfig;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.proguard.y;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends FragmentActivity {

	/**
	 * Handler message code telling the main thread that the APK file has been fully written.
	 */
	private static final int UPDATE_DOWNLOAD_COMPLETE = 5;

	/**
	 * Handler message code asking the main thread to redraw download progress; one is sent per
	 * chunk read.
	 */
	private static final int UPDATE_PB = 6;
	
	private static final int GET_TAG = 7;
	
	/**
	 * Pager positions in the order fragments are added to mFragmentList in initView, home at 0
	 * through personal at 4.
	 */
	public static final int FIRST_PAGE_INDEX = 0; 
	public static final int SECOND_PAGE_INDEX = 1; 
	public static final int THIRD_PAGE_INDEX = 2; 
	public static final int FOURTH_PAGE_INDEX = 3; 
	public static final int FIFTH_PAGE_INDEX = 4; 
	
	/**
	 * Each tab has a container, an icon and a label; the setXxxPage helpers toggle all three
	 * together so any state-dependent styling on them switches as one.
	 */
	private LinearLayout mFirstPageView;
	private ImageView mFirstPageIV;
	private TextView mFirstPageTV;
	
	private LinearLayout mSecondPageView;
	private ImageView mSecondPageIV;
	private TextView mSecondPageTV;
	
	private LinearLayout mThirdPageView;
	private ImageView mThirdPageIV;
	private TextView mThirdPageTV;
	
	private LinearLayout mFourthPageView;
	private ImageView mFourthPageIV;
	private TextView mFourthPageTV;
	
	private LinearLayout mFifthPageView;
	private ImageView mFifthPageIV;
	private TextView mFifthPageTv;
	
	private FragmentManager mFragmentManager;
	private ViewPager mainPager;
	
	private HomeFragment mHomeFragment;
	private CircleFragment mCircleFragment;
	private BargainFragment mBargainFragment;
	private DoctorFragment mDoctorFragment;
	private PersonalFragment mPersonalFragment;
	private ArrayList<Fragment> mFragmentList;
	/**
	 * Set only when the version check returns code 1 or 2; the update and install dialogs read it,
	 * so they must not run before that response arrives.
	 */
	private VersionBean versionBean = null;

	private RequestQueue requestQueue;

	/**
	 * Target of the downloaded APK on external storage; written by the download thread and read by
	 * the install button's click handler.
	 */
	private File file;
	
	/**
	 * Public static, so it is reachable without a MainActivity reference; it is hidden when the
	 * tabs are bound.
	 */
	public static TextView tab_msgnum_tv;
	
	/**
	 * Non-cancelable progress dialog created when the user accepts an update; downloadPb and
	 * tvdownload below are views inside it, updated from handler messages.
	 */
	private Dialog dialogTipDownload;
	
	private ProgressBar downloadPb;
	
	private TextView tvdownload;
	
	private PushAgent mPushAgent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title-less window feature is requested before setContentView, because Android
		// rejects window features once content has been set.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		//umeng 推送
        mPushAgent = PushAgent.getInstance(this);
        // Push setup: enable takes mRegisterCallback, whose onRegistered hops to the main thread
        // through handler before logging status.
        mPushAgent.setNotificationPlaySound(1);
        mPushAgent.onAppStart();
        mPushAgent.enable(mRegisterCallback);
        PushAgent.sendSoTimeout(this, 600);
        
        // Alias registration uses mPushAgent, so it must come after the agent is created above.
        setUmengTag();

		// Saves the value from Utils.getAppVersionCodeOrName only when it differs from the stored
		// one, so the preference follows the installed package after an upgrade.
		String versionCode = Utils.getAppVersionCodeOrName(MainActivity.this, 1);
		if(!versionCode.equals(PreferenceUtil.getInstance(MainActivity.this).getVersion())){
			PreferenceUtil.getInstance(MainActivity.this).setVersion(versionCode);
		}
		// The queue must exist before checkUpdate adds its request; onDestroy stops it.
		requestQueue = Volley.newRequestQueue(this);
		checkUpdate();
		
		// Volley delivers the version-check response on the main thread, which cannot happen until
		// onCreate returns, so the views built here are ready by then.
		initView();
	}

	/**
	 * Only for a signed-in user, meaning a non-empty saved uid: registers the uid as the push
	 * alias of type "PIFU" and prints the tag list. The calls run on a separate thread, off the UI
	 * thread, and every exception is printed and swallowed.
	 */
	private void setUmengTag() {
		if (!StringUtils.isEmpty(PreferenceUtil.getInstance(MainActivity.this).getUid())) {//登录了
        	new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						System.out.println("PIFU uid=" + PreferenceUtil.getInstance(MainActivity.this).getUid());
						mPushAgent.addAlias(
								PreferenceUtil.getInstance(MainActivity.this)
										.getUid(), "PIFU");
						
						System.out.println("taglist=" + mPushAgent.getTagManager().list().toString());
					
					} catch (y.e e1) {
						e1.printStackTrace();
					} catch (JSONException e1) {
						e1.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}).start();
        }
	}
	
	/**
	 * Called by the push SDK once registration finishes; the work is posted through handler so
	 * updateStatus runs on the main thread.
	 */
	public IUmengRegisterCallback mRegisterCallback = new IUmengRegisterCallback() {
        @Override
        public void onRegistered(String registrationId) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    updateStatus();
                }
            });
        }
    };
    
    /**
     * Builds a one-line diagnostic of push state and package version and prints it to stdout; it
     * changes no state.
     */
    private void updateStatus() {
        String pkgName = getApplicationContext().getPackageName();
        String info = String.format("enabled:%s  isRegistered:%s  DeviceToken:%s " +
                        "SdkVersion:%s AppVersionCode:%s AppVersionName:%s",
                mPushAgent.isEnabled(), mPushAgent.isRegistered(),
                mPushAgent.getRegistrationId(), "2.6.0",
                UmengMessageDeviceConfig.getAppVersionCode(this), UmengMessageDeviceConfig.getAppVersionName(this));

        System.out.println("应用包名：" + pkgName + "\n" + info);

    }

	/**
	 * Registers the activity with AppManager, builds the five fragments in tab order, wires the
	 * pager and selects page 0. The list order defines page indices, so it must match the indices
	 * used in BottomItemOnClickListener and onResume.
	 */
	private void initView() {

		AppManager.getAppManager().addActivity(this);
		mFragmentManager = getSupportFragmentManager();
		mFragmentList = new ArrayList<Fragment>();

		mHomeFragment = new HomeFragment();
		mCircleFragment = new CircleFragment();
		mBargainFragment = new BargainFragment();
		mDoctorFragment = new DoctorFragment();
		mPersonalFragment = new PersonalFragment();

		mFragmentList.add(mHomeFragment);
		mFragmentList.add(mCircleFragment);
		mFragmentList.add(mBargainFragment);
		mFragmentList.add(mDoctorFragment);
		mFragmentList.add(mPersonalFragment);

		// Bottom views must be bound before updataBottomStatu(0) below reads their selected state.
		initBottomView();
		mainPager = (ViewPager) findViewById(R.id.content_pager);
		
		// Published as a static on AppContext, which then holds a reference into this activity's
		// view hierarchy.
		AppContext.viewPager = mainPager;
		mainPager.setAdapter(new MainPagerAdapter(mFragmentManager));

		mainPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int position) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int position) {
				// A swipe records the page as its decimal index string, e.g. page 2 becomes "2";
				// onResume compares MAIN_TASK with AppContext.FIRST_PAGE and the rest, so a swipe
				// is only restored there if those constants use the same strings.
				AppContext.MAIN_TASK = String.valueOf(position);
				updataBottomStatu(position);
			}
		});
		
		// The pager may not fire onPageSelected when set to the item it already shows, so the tab
		// highlight is also set directly.
		mainPager.setCurrentItem(0);
		updataBottomStatu(0);
	}

	private void initBottomView() {
		mFirstPageView = (LinearLayout) findViewById(R.id.first_page_item);
		mFirstPageIV = (ImageView) findViewById(R.id.first_page_iv);
		mFirstPageTV = (TextView) findViewById(R.id.first_page_tv);

		mSecondPageView = (LinearLayout) findViewById(R.id.second_page_item);
		mSecondPageIV = (ImageView) findViewById(R.id.second_page_iv);
		mSecondPageTV = (TextView) findViewById(R.id.second_page_tv);

		mThirdPageView = (LinearLayout) findViewById(R.id.third_page_item);
		mThirdPageIV = (ImageView) findViewById(R.id.third_page_iv);
		mThirdPageTV = (TextView) findViewById(R.id.third_page_tv);

		mFourthPageView = (LinearLayout) findViewById(R.id.four_page_item);
		mFourthPageIV = (ImageView) findViewById(R.id.four_page_iv);
		mFourthPageTV = (TextView) findViewById(R.id.four_page_tv);

		mFifthPageView = (LinearLayout) findViewById(R.id.fifth_page_item);
		mFifthPageIV = (ImageView) findViewById(R.id.fifth_page_iv);
		mFifthPageTv = (TextView) findViewById(R.id.fifth_page_tv);
		
		tab_msgnum_tv = (TextView) findViewById(R.id.tab_msgnum_tv);
		tab_msgnum_tv.setVisibility(View.GONE);
		
		BottomItemOnClickListener mClickListener = new BottomItemOnClickListener();
		mFirstPageView.setOnClickListener(mClickListener);
		mSecondPageView.setOnClickListener(mClickListener);
		mThirdPageView.setOnClickListener(mClickListener);
		mFourthPageView.setOnClickListener(mClickListener);
		mFifthPageView.setOnClickListener(mClickListener);
	}

	/**
	 * Maps each tab container id to its page: sets MAIN_TASK to that page's constant, moves the
	 * pager, and updates the highlight directly; when the page actually changes, onPageSelected
	 * then overwrites MAIN_TASK with the index string.
	 */
	protected class BottomItemOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.first_page_item:
				AppContext.MAIN_TASK = AppContext.FIRST_PAGE;
				mainPager.setCurrentItem(0);
				updataBottomStatu(0);
				break;
			case R.id.second_page_item:
				AppContext.MAIN_TASK = AppContext.SECOND_PAGE;
				mainPager.setCurrentItem(1);
				updataBottomStatu(1);
				break;
			case R.id.third_page_item:
				AppContext.MAIN_TASK = AppContext.THIRD_PAGE;
				mainPager.setCurrentItem(2);
				updataBottomStatu(2);
				break;
			case R.id.four_page_item:
				AppContext.MAIN_TASK = AppContext.FOURTH_PAGE;
				mainPager.setCurrentItem(3);
				updataBottomStatu(3);
				break;
			case R.id.fifth_page_item:
				AppContext.MAIN_TASK = AppContext.FIFTH_PAGE;
				mainPager.setCurrentItem(4);
				updataBottomStatu(4);
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Highlights exactly one tab and sets the activity title to that tab's string. The isSelected
	 * check skips the work when the tab is already highlighted, so the double call from a click
	 * plus onPageSelected costs little. Positions outside 0 to 4 change nothing.
	 */
	private void updataBottomStatu(int position) {
		switch (position) {
		case 0:
			if (!mFirstPageView.isSelected()) {
				setTitle(R.string.first_page);
				setFirstPage(true);
				setSecondPage(false);
				setThirdPage(false);
				setFourthPage(false);
				setFifthPage(false);
			}
			break;
		case 1:
			if (!mSecondPageView.isSelected()) {
				setTitle(R.string.second_page);
				setFirstPage(false);
				setSecondPage(true);
				setThirdPage(false);
				setFourthPage(false);
				setFifthPage(false);
			}
			break;
		case 2:
			if (!mThirdPageView.isSelected()) {
				setTitle(R.string.third_page);
				setFirstPage(false);
				setSecondPage(false);
				setThirdPage(true);
				setFourthPage(false);
				setFifthPage(false);
			}
			break;
		case 3:
			if (!mFourthPageView.isSelected()) {
				setTitle(R.string.fourth_page);
				setFirstPage(false);
				setSecondPage(false);
				setThirdPage(false);
				setFourthPage(true);
				setFifthPage(false);
			}
			break;
		case 4:
			if (!mFifthPageView.isSelected()) {
				setTitle(R.string.fifth_page);
				setFirstPage(false);
				setSecondPage(false);
				setThirdPage(false);
				setFourthPage(false);
				setFifthPage(true);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Pages come straight from mFragmentList, so getItem returns the same instance for a position
	 * every time. destroyItem has an empty body, so the base class's removal and state saving of a
	 * fragment leaving the offscreen window does not happen.
	 */
	class MainPagerAdapter extends FragmentStatePagerAdapter {

		public MainPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public Fragment getItem(int index) {
			return mFragmentList.get(index);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public int getCount() {
			// Reports zero pages if the list is null.
			return mFragmentList == null ? 0 : mFragmentList.size();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPageEnd("MainActivity");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the Volley dispatchers created in onCreate.
		requestQueue.stop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onPageStart("MainActivity");
		MobclickAgent.onResume(this);
		
		//如果其他界面占用了底部栏，跳转回来
		if (AppContext.MAIN_TASK != null && !StringUtils.isEmpty(AppContext.MAIN_TASK)) {
			// MAIN_TASK may have been changed while another screen was in front; matching it
			// against the five page constants moves the pager back to that tab. A value matching
			// none of them leaves the pager where it is.
			if (AppContext.MAIN_TASK.equals(AppContext.FIRST_PAGE)) {
				mainPager.setCurrentItem(0);
				updataBottomStatu(0);
			} else if (AppContext.MAIN_TASK.equals(AppContext.SECOND_PAGE)) {
				mainPager.setCurrentItem(1);
				updataBottomStatu(1);
			} else if (AppContext.MAIN_TASK.equals(AppContext.THIRD_PAGE)) {
				mainPager.setCurrentItem(2);
				updataBottomStatu(2);
			} else if (AppContext.MAIN_TASK.equals(AppContext.FOURTH_PAGE)) {
				mainPager.setCurrentItem(3);
				updataBottomStatu(3);
			} else if (AppContext.MAIN_TASK.equals(AppContext.FIFTH_PAGE)) {
				mainPager.setCurrentItem(4);
				updataBottomStatu(4);
			}
		}
	}

	/**
	 * Applies the selected state to a tab's container, icon and label together; the helpers for
	 * the other four tabs work the same way.
	 */
	private void setFirstPage(boolean isSelect) {
		mFirstPageView.setSelected(isSelect);
		mFirstPageIV.setSelected(isSelect);
		mFirstPageTV.setSelected(isSelect);
	}

	private void setSecondPage(boolean isSelect) {
		mSecondPageView.setSelected(isSelect);
		mSecondPageIV.setSelected(isSelect);
		mSecondPageTV.setSelected(isSelect);
	}

	private void setThirdPage(boolean isSelect) {
		mThirdPageView.setSelected(isSelect);
		mThirdPageIV.setSelected(isSelect);
		mThirdPageTV.setSelected(isSelect);
	}

	private void setFourthPage(boolean isSelect) {
		mFourthPageView.setSelected(isSelect);
		mFourthPageIV.setSelected(isSelect);
		mFourthPageTV.setSelected(isSelect);
	}

	public void setFifthPage(boolean isSelect) {
		mFifthPageView.setSelected(isSelect);
		mFifthPageIV.setSelected(isSelect);
		mFifthPageTv.setSelected(isSelect);
	}

	/**
	 * Fetches version info with a GET through PostJsonRequest. Code "1" or "2" fills versionBean
	 * and shows the update dialog; any other code skips it. A network error also skips it, and
	 * showIncreaseAnim runs after every outcome.
	 */
	private void checkUpdate() {
		PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.GET,
				MainActivity.this,
				"https://api.app.example/utils/check_version",
				null,
				new Response.Listener<JSONObject>() {
				
					@Override
					public void onResponse(JSONObject response) {
						// optString returns an empty string for a missing key, so the equals calls
						// below never see null.
						String code = response.optString("code");
						if(code.equals("1") || code.equals("2")){
							String version_code = response.optString("version_code");
							String version_name = response.optString("version_name");
							String download_url = response.optString("download_url");
							String update_log = response.optString("update_log");
							String version = response.optString("version");
							versionBean = new VersionBean();
							versionBean.setCode(code);
							versionBean.setVersion_code(version_code);
							versionBean.setVersion_name(version_name);
							versionBean.setDownload_url(download_url);
							versionBean.setUpdate_log(update_log);
							versionBean.setVersion(version);
							showUpdateDialog(code);
						}
						showIncreaseAnim();
					}
				},
				new Response.ErrorListener() {
				
					@Override
						public void onErrorResponse(VolleyError error) {
							showIncreaseAnim();
					}
				},
				false
				);
		requestQueue.add(jsonObjectRequest);
	}
	
	/**
	 * Shows the earned-points animation once: only when logged in and the saved value is neither
	 * empty nor "0", then clears it to "" so the next call finds nothing. E.g. a saved "10"
	 * animates and becomes "".
	 */
	private void showIncreaseAnim(){
		if(PreferenceUtil.getInstance(MainActivity.this).getLogin()){
			String integral = PreferenceUtil.getInstance(MainActivity.this).getIncreaseIntegral();
			if(!StringUtils.isEmpty(integral) && !"0".equals(integral)){
				Utils.AnimDialog(MainActivity.this, integral, false);
				PreferenceUtil.getInstance(MainActivity.this).setIncreaseIntegral("");
			}
		}
	}
	/**
	 * Builds a non-cancelable dialog with the version number and changelog lines from update_log
	 * split on ';'. For code "2" no later button is added, so the dialog can only be closed by
	 * starting the update.
	 */
	public void showUpdateDialog(final String code) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		View view =  LayoutInflater.from(MainActivity.this).inflate(R.layout.update_dialog, null);
		TextView tvVersionNum = (TextView) view.findViewById(R.id.version_num);
		TextView tvInfo1 = (TextView) view.findViewById(R.id.update_info_1);
		TextView tvInfo2 = (TextView) view.findViewById(R.id.update_info_2);
		TextView tvInfo3 = (TextView) view.findViewById(R.id.update_info_3);
		TextView tvInfo4 = (TextView) view.findViewById(R.id.update_info_4);
		TextView tvInfo5 = (TextView) view.findViewById(R.id.update_info_5);
		tvVersionNum.setText("版本号:"+versionBean.getVersion());
		String desc = versionBean.getUpdate_log();
		String[] descArr = desc.split(";");
		TextView[] tvArr = {tvInfo1,tvInfo2,tvInfo3,tvInfo4,tvInfo5};
		// The loop stops at the shorter of the two arrays: "a;b;c" fills the first three views and
		// leaves the other two as the layout defines them, while a sixth entry is dropped.
		for(int i=0;i<descArr.length && i<tvArr.length;i++){
			tvArr[i].setVisibility(View.VISIBLE);
			tvArr[i].setText(descArr[i]);
		}
		
		builder.setView(view);
		builder.setPositiveButton("立即更新",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Accepting swaps this dialog for the progress dialog; the progress views
						// are bound before the thread starts because handler updates them.
						View view =  LayoutInflater.from(MainActivity.this).inflate(R.layout.download_dialog, null);
						downloadPb = (ProgressBar) view.findViewById(R.id.download_pb);
						tvdownload = (TextView) view.findViewById(R.id.tv_pb_stuts);
						AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
						builder.setIcon(android.R.drawable.ic_dialog_info);
						builder.setTitle("提示");
						builder.setCancelable(false);
						
						builder.setView(view);
						dialogTipDownload = builder.create();
						dialogTipDownload.show();
						new Thread(new Runnable() {

							@Override
							public void run() {
								// Streams the APK to update.apk in the external storage root,
								// deleting any older file first. Each read of up to 1024 bytes
								// adds to totalSize and sends UPDATE_PB. ok becomes true only
								// after a full write; if storage is not mounted or a step throws,
								// the progress dialog is dismissed and no install prompt appears.
								HttpURLConnection conn = null;
								InputStream in = null;
								FileOutputStream fos = null;
								boolean ok = false;
								try {
									URL url = new URL(versionBean.getDownload_url());
									conn = (HttpURLConnection) url.openConnection();
									conn.setConnectTimeout(1000 * 60);
									// The length comes from the response header and is read before
									// the body; handler uses it as the 100% mark.
									updateTotalSize = conn.getContentLength();
									in = conn.getInputStream();
									if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
										
										
										File fileDir = Environment.getExternalStorageDirectory();
										file = new File(fileDir, "update.apk");
										if (file.exists())
											file.delete();
										fos = new FileOutputStream(file);
										byte[] buffer = new byte[1024];
										int len = -1;
										
										while ((len = in.read(buffer)) != -1) {
											fos.write(buffer, 0, len);
											totalSize += len;
											Message msg = new Message();
											msg.what = UPDATE_PB;
											handler.sendMessage(msg);
										}
										// Closed before ok is set; the closeQuietly calls in
										// finally cover the paths that throw.
										fos.close();
										ok = true;
									}
								} catch (MalformedURLException e) {
									e.printStackTrace();
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								} finally {
									Utils.closeQuietly(fos);
									Utils.closeQuietly(in);
									if (conn != null)
										conn.disconnect();
								}
								if (!ok) {
									// Dismissal is posted because dialogs must be touched on the
									// main thread.
									handler.post(new Runnable() {
										@Override
										public void run() {
											dialogTipDownload.dismiss();
										}
									});
									return;
								}
								// Completion goes through handler so the install prompt is built
								// on the main thread.
								Message msg = new Message();
								msg.what = UPDATE_DOWNLOAD_COMPLETE;
								handler.sendMessage(msg);

							}
						}).start();
						// Closes the update dialog at once while the download thread keeps
						// running.
						dialog.dismiss();

					}
				});

		if(!code.equals("2"))
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		builder.setCancelable(false);
		builder.create().show();
	}

	// 提示安装
	public void showInstallTipDialog() {

		// Reached from handler after a successful download; versionBean is set by then because the
		// download only starts from the update dialog.
		final String code = versionBean.getCode();

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("提示");
		builder.setMessage("下载完成，立即安装?");
		builder.setCancelable(false);
		builder.setPositiveButton("安装", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Hands the file to the system installer through an ACTION_VIEW intent with the
				// APK MIME type, then finishes this activity.
				Uri uri = Uri.fromFile(file);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
				startActivity(installIntent);
				finish();

			}
		});
		// As in the update dialog, code "2" gets no cancel button, and with setCancelable(false)
		// the only way out is to install.
		if(!code.equals("2"))
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	/**
	 * Written by the download thread and read by handler on the main thread.
	 */
	int updateTotalSize = 0;
	int totalSize = 0;

	/**
	 * Built with the no-argument constructor during field setup, which runs on the main thread, so
	 * messages are handled on the main looper.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UPDATE_DOWNLOAD_COMPLETE:
				dialogTipDownload.dismiss();
				showInstallTipDialog();
				break;
			case UPDATE_PB:
				// Long math keeps totalSize * 100 from overflowing int: e.g. 3,000,000 of
				// 6,000,000 bytes gives 300,000,000 / 6,000,000 = 50. The bar's max is the byte
				// count, so its progress is set in bytes, not percent.
				int pre = (int) ((long) totalSize * 100 / updateTotalSize);
				downloadPb.setMax(updateTotalSize);
				downloadPb.setProgress(totalSize);
				tvdownload.setText(pre+"%");
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Asks before quitting; confirming calls AppManager.AppExit, cancelling only closes the
	 * dialog.
	 */
	private void exitProgress() {

		AlertDialog.Builder aBuilder =  new AlertDialog.Builder(this);
		aBuilder.setTitle("退出程序");
		aBuilder.setIcon(android.R.drawable.ic_dialog_info);
		aBuilder.setMessage("确认退出程序?");
		aBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,int which) {
				AppManager.getAppManager().AppExit(MainActivity.this);
			}
		});
		aBuilder.setNegativeButton("取消",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		aBuilder.create();
		aBuilder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a Back event with repeat count 0 opens the exit dialog and is consumed, so holding
		// Back does not stack dialogs; repeats and other keys fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount() == 0) {
			exitProgress();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
