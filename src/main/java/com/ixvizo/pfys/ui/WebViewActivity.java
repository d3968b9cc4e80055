/*
 * Shows a web page in a WebView and connects the page's scripts to native screens and requests.
 * onCreate reads the "type", "title" and "url" extras and builds one Volley queue. initView then
 * configures the WebView, registers the "pfysApi" script object and sets up a comment bar for
 * "news" pages, and finally loads the url. Script callbacks run off the UI thread, so those that
 * touch views or the WebView post their work through a Handler. A reply is keyed by the post id
 * the page reports; once the server accepts it, a Handler message reloads the page and resets the
 * input.
 */
package com.ixvizo.pfys.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.ixvizo.pfys.AppContext;
import com.ixvizo.pfys.R;
import com.ixvizo.pfys.bean.UserReplyBean;
import com.ixvizo.pfys.face.FaceRelativeLayout;
import com.ixvizo.pfys.request.PostJsonRequest;
import com.ixvizo.pfys.ui.bargain.SalesDetailAct;
import com.ixvizo.pfys.ui.doctor.DoctorDetailActivity;
import com.ixvizo.pfys.ui.doctor.SendFlagAct;
import com.ixvizo.pfys.ui.home.PostDetailActivity;
import com.ixvizo.pfys.ui.personal.BindPhoneAct;
import com.ixvizo.pfys.ui.personal.DoctorJoinActivity;
import com.ixvizo.pfys.ui.personal.VerificationCodeLoginActivity;
import com.ixvizo.pfys.utils.DeviceManager;
import com.ixvizo.pfys.utils.NetWork;
import com.ixvizo.pfys.utils.PreferenceUtil;
import com.ixvizo.pfys.utils.StringUtils;
import com.ixvizo.pfys.utils.TitleManager;
import com.ixvizo.pfys.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONObject;

public class WebViewActivity extends Activity implements View.OnClickListener{
    /**
     * Static flag that is true while a "news" page is set up. Only a "news" instance's onDestroy
     * sets it back to false.
     */
    public static boolean onlyText = false;

    /**
     * The defaults are replaced in onCreate by getStringExtra, which yields null for a missing
     * extra. For that reason every type test is written as "literal".equals(type).
     */
    private String type = "";
    private String title = "";
    private String url = "";
    private WebView mWebView;
    /**
     * Share data comes from ShowShareBtn on the script thread. The title-bar share button and the
     * "2" share path read it later on the UI thread.
     */
    private String sBtnType;
    private String sTitle;
    private String sContent;
    private String sUrl;
    private String sIcon;
    private TitleManager manger;
    private ImageView bargain_apply;
    private RequestQueue requestQueue;
    /**
     * Goes from 0 to 1 on the first onPageStarted and stays at 1. It stays 0 for type "3", which
     * installs no WebViewClient.
     */
    private int count;
    /**
     * The page supplies this through getAirticleId. It stays null until then, and each
     * UserReplyBean is built from it.
     */
    private String post_id;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview);
        type = getIntent().getStringExtra("type");
        title = getIntent().getStringExtra("title");
        url = getIntent().getStringExtra("url");

        // This queue is shared by every request the activity sends, and onDestroy stops it.
        requestQueue = Volley.newRequestQueue(this);
        initView();
    }

    private LinearLayout footer_layout;
    private FaceRelativeLayout mFaceRelativeLayout;
    private EditText et_sendmessage;
    private ImageButton face_ib,more_ib,voice_ib;
    private TextView voice_tv,send_tv,attention,comment;

    private void initView() {

        manger = new TitleManager(this, title, true, true, 0);
        // The share button stays hidden until the page calls ShowShareBtn with type "1" and state
        // "1".
        manger.title_more_layout.setVisibility(View.GONE);
        manger.title_more_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes along whatever share data the latest ShowShareBtn call stored. Every
                // value is null if the page never called it.
                Intent intent = new Intent(WebViewActivity.this, ShareActivity.class);
                intent.putExtra("title", sTitle);
                intent.putExtra("content", sContent);
                intent.putExtra("url", sUrl);
                intent.putExtra("share_icon", sIcon);
                startActivity(intent);
            }
        });
        mWebView = (WebView) findViewById(R.id.activity_webview);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // With caching turned off, each load and reload fetches fresh content. The comment-success
        // reload depends on this to show the new reply.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); //不使用网页缓存

        String ua = webSettings.getUserAgentString();
        // Adds an app marker to the default user-agent string, so every request from this view
        // carries it.
        webSettings.setUserAgentString(ua + ";PfysWebKit/1.0.0/");

        // For type "3" no WebViewClient is set. Link navigation is then left to the system and
        // does not stay inside this view.
        if (!"3".equals(type)) {
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {  //重定向URL，点击链接的时候不会调用系统浏览器
                    view.loadUrl(url);
                    return true;  //如果此处返回false，点击链接的时候会自动调用系统浏览器，内置浏览器失效
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {  //页面开始加载时的方法
                    super.onPageStarted(view, url, favicon);
                    // Only the first page start is counted. Redirects and later navigations leave
                    // count at 1.
                    if (count == 0){
                        count ++;
                    }
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                }
            });
        }

        //解决js的alert无效
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // Shows the script's alert as a native dialog. It cannot be cancelled, so the OK
                // button is the only way out, and that button always calls result.confirm().
                // Returning true tells the WebView the alert was handled, so no default dialog
                // appears.
                AlertDialog.Builder builder = new AlertDialog.Builder(WebViewActivity.this)
                        .setTitle("提示")
                        .setMessage(message)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                builder.setCancelable(false);
                builder.create();
                builder.show();
                return true;
            }
        });

        // The Handler is created on the main thread and therefore posts to it. The script
        // callbacks below run on a WebView background thread, so they use it for view and WebView
        // work.
        Handler mHandler = new Handler();
        //绑定H5按钮调用系统分享
        mWebView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void ShowShareBtn(String btnType, String btnState, String shareTitle, String shareTxt, String shareIcon, String shareUrl) {
                sBtnType = btnType;
                sTitle = shareTitle;
                sContent = shareTxt;
                sUrl = shareUrl;
                sIcon = shareIcon;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("1".equals(btnState)) {
                            if ("1".equals(sBtnType)) {
                                manger.title_more_layout.setVisibility(View.VISIBLE);
                            } else if ("2".equals(sBtnType)) {
                                Intent intent = new Intent(WebViewActivity.this, ShareActivity.class);
                                intent.putExtra("title", sTitle);
                                intent.putExtra("content", sContent);
                                intent.putExtra("url", sUrl);
                                intent.putExtra("share_icon", sIcon);
                                startActivity(intent);
                            }
                        } else if ("0".equals(btnState)) {
                            if ("1".equals(sBtnType)) {
                                manger.title_more_layout.setVisibility(View.GONE);
                            } else if ("2".equals(sBtnType)) {

                            }
                        }
                    }
                });
            }

            @JavascriptInterface
            public void ShowGoods(String goodsId,String goodsType){
                Intent intent = new Intent(WebViewActivity.this,
                        SalesDetailAct.class);
                intent.putExtra("goods_id",goodsId);
                startActivity(intent);
            }

            @JavascriptInterface
            public void ShowDoctor(String doctorId){
                Intent intent = new Intent(WebViewActivity.this, DoctorDetailActivity.class);
                // doctorId must be a decimal integer string. Otherwise Integer.valueOf throws
                // NumberFormatException on the script thread, and no screen opens.
                intent.putExtra("pid", Integer.valueOf(doctorId));
                startActivity(intent);
            }

            @JavascriptInterface
            public void ShowPost(String postId,String type){
                Intent intent = new Intent(WebViewActivity.this,PostDetailActivity.class);
                // Same rule as ShowDoctor: a non-numeric postId makes parseInt throw. The type
                // argument is not used.
                intent.putExtra("pid", Integer.parseInt(postId));
                startActivity(intent);
            }

            @JavascriptInterface
            public void SendFlag(String doctorId,String goodsid){
                PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(WebViewActivity.this);
                if(preferenceUtil.getLogin()){ // 已登录
                    Intent intent = new Intent(WebViewActivity.this, SendFlagAct.class);
                    intent.putExtra("doctor_id", doctorId);
                    intent.putExtra("goods_id", goodsid);
                    startActivity(intent);
                } else { 	// 未登录
                    startActivity(new Intent(WebViewActivity.this,VerificationCodeLoginActivity.class).putExtra("flag","web"));
                }
            }

            @JavascriptInterface
            public void SendBless(String to_user){
                PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(WebViewActivity.this);
                if(preferenceUtil.getLogin()){ // 已登录
                    sendWish(to_user);
                } else { 	// 未登录
                    startActivity(new Intent(WebViewActivity.this,VerificationCodeLoginActivity.class).putExtra("flag","web"));
                }
            }

            @JavascriptInterface
            public void AuthDoctor(){
                PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(WebViewActivity.this);
                if(preferenceUtil.getLogin()){ // 已登录
                    if (!StringUtils.isEmpty(PreferenceUtil.getInstance(WebViewActivity.this).getPhone())) {
                        Intent intent = new Intent(WebViewActivity.this, DoctorJoinActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(WebViewActivity.this, BindPhoneAct.class);
                        startActivity(intent);
                    }
                } else { 	// 未登录
                    Intent intent = new Intent(WebViewActivity.this, VerificationCodeLoginActivity.class);
                    startActivity(intent);
                }
            }

            @JavascriptInterface
            public void LinkSns(){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        AppContext.MAIN_TASK = AppContext.SECOND_PAGE;
                        WebViewActivity.this.finish();
                    }
                });
            }

            @JavascriptInterface
            public void IsLogin(){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean flag = PreferenceUtil.getInstance(WebViewActivity.this).getLogin();
                        if(flag){//已经登陆了
                            String userId = PreferenceUtil.getInstance(WebViewActivity.this).getUid();
                            mWebView.loadUrl("javascript:loginUser(" + userId + ")");
                        } else {
                            mWebView.loadUrl("javascript:loginUser()");
                        }
                    }
                });
            }

            @JavascriptInterface
            public void getAirticleId(String id){
                post_id = id;
                System.out.println("post_id=" + post_id);
            }

        }, "pfysApi");

        // "alipay" pages get the app's session cookies and no back-key handler, so Back leaves the
        // activity. Every other type uses Back to step through the page history first.
        if("alipay".equals(type)){
            synCookies(this, url);
        }else{
            mWebView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returns false when there is no history or the key is not Back. The activity
                    // then handles the key as usual, for example by finishing on Back.
                    boolean handled = false;
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_BACK:
                                if (mWebView.canGoBack()) {
                                    mWebView.goBack();//返回上一页面
                                    handled = true;
                                }
                                break;
                        }
                    }
                    return handled;
                }
            });
        }

        //动态贴文布局
        if("news".equals(type)){
            // The "news" layout hides the footer and shows the comment bar, with only the text
            // input, emoji toggle and send button.
            onlyText = true;
            footer_layout = (LinearLayout) findViewById(R.id.footer_layout);
            footer_layout.setVisibility(View.GONE);

            attention = (TextView) findViewById(R.id.attention);
            attention.setOnClickListener(this);

            comment = (TextView) findViewById(R.id.comment);
            comment.setOnClickListener(this);

            mFaceRelativeLayout = (FaceRelativeLayout) findViewById(R.id.FaceRelativeLayout);
            mFaceRelativeLayout.setVisibility(View.GONE);
            et_sendmessage = mFaceRelativeLayout.et_sendmessage;
            // Touching the input resets the emoji and more icons. If the emoji panel is open, the
            // touch closes it and brings up the keyboard. Returning false lets the EditText still
            // take focus and place the cursor.
            et_sendmessage.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction()==MotionEvent.ACTION_DOWN){
                        more_ib.setBackgroundResource(R.drawable.reply_style_more);
                        face_ib.setBackgroundResource(R.drawable.reply_style_face);
                        if (FaceRelativeLayout.view.getVisibility() == View.VISIBLE) {
                            FaceRelativeLayout.view.setVisibility(View.GONE);
                            DeviceManager.showSoftInputMode(WebViewActivity.this, et_sendmessage);
                        }
                    }
                    return false;
                }
            });

            face_ib = mFaceRelativeLayout.face_ib;
            face_ib.setOnClickListener(this);

            more_ib = mFaceRelativeLayout.more_ib;
            more_ib.setOnClickListener(this);
            // The more and voice buttons are hidden, so text and emoji are the only reply input
            // here.
            more_ib.setVisibility(View.GONE);

            voice_ib = mFaceRelativeLayout.voice_ib;
            voice_ib.setOnClickListener(this);
            voice_ib.setVisibility(View.GONE);

            voice_tv = mFaceRelativeLayout.voice_tv;

            send_tv = mFaceRelativeLayout.send_tv;
            send_tv.setOnClickListener(this);
            send_tv.setVisibility(View.VISIBLE);

            send_tv.setVisibility(View.VISIBLE);
            mFaceRelativeLayout.setVisibility(View.VISIBLE); //显示评论框

            et_sendmessage.setText("");
            et_sendmessage.setHint("写评论...");
            // The watcher turns the send button on and off as text appears or is cleared. Send
            // starts disabled to match the empty field.
            et_sendmessage.addTextChangedListener(watcher);
            send_tv.setEnabled(false);
            send_tv.setBackgroundResource(R.drawable.post_reply_send_enbtn); //发送不可点

            // Any touch on the page closes the emoji panel and keyboard. Returning false leaves
            // the touch to the WebView, so scrolling and links still work.
            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    mFaceRelativeLayout.view.setVisibility(View.GONE);
                    face_ib.setBackgroundResource(R.drawable.reply_style_face);
                    DeviceManager.hideSoftInputMode(WebViewActivity.this, et_sendmessage);
                    return false;
                }
            });
        }

        // Runs last, so the script interface and clients are registered before the page's scripts
        // start.
        loadUrl();
    }

    /**
     * 同步cookie
     *
     * @param context
     * @param url
     *            接口地址
     */
    public static void synCookies(Context context, String url) {
        // createInstance must run before CookieSyncManager.getInstance(), which throws if the
        // instance was never created.
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        // Session cookies are removed first, so only the values set below are sent with this
        // session.
        cookieManager.removeSessionCookie();// 移除
        // The stored cookie must hold at least two ';'-separated parts. Only the first two are
        // restored: "a=1;b=2;path=/" sets "a=1" and "b=2". With fewer parts, index 1 throws
        // ArrayIndexOutOfBoundsException.
        String oldcookie = PreferenceUtil.getInstance(context).getCOOKIE();
        //恢复cookie
        cookieManager.setCookie(url, "uid=" + PreferenceUtil.getInstance(context).getUid());
        cookieManager.setCookie(url, oldcookie.split(";")[0]);
        cookieManager.setCookie(url, oldcookie.split(";")[1]);
        cookieManager.setCookie(url, "ver=" + Utils.getAppVersionCodeOrName(context, 1));
        cookieManager.setCookie(url, "uuid=" + DeviceManager.getMyUUID(context));
        // Flushes the cookies set above to storage.
        CookieSyncManager.getInstance().sync();
    }

    private void loadUrl(){
        // Does nothing for an empty url. Any exception is only printed, which leaves the view
        // blank.
        try{
            if(!StringUtils.isEmpty(url)){
                CookieManager.getInstance();
                mWebView.loadUrl(url);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts to_uid to the wish endpoint. Codes "1" and "0" both toast the server's msg, any other
     * code shows nothing, and a network failure shows a fixed toast.
     */
    private void sendWish(String uid){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("to_uid", uid);
        PostJsonRequest jsonObjectRequest = new PostJsonRequest(
                Request.Method.POST,
                this,
                "http://api.skinapp.example/user/wish",
                params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (jsonObject.optString("code").equals("1")) {
                            Utils.showToast(WebViewActivity.this.getApplicationContext(), jsonObject.optString("msg"));
                        } else if (jsonObject.optString("code").equals("0")) {
                            Utils.showToast(WebViewActivity.this.getApplicationContext(), jsonObject.optString("msg"));
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        Utils.showToast(WebViewActivity.this.getApplicationContext(), "网络异常，请稍后重试！");
                    }
                }, false);
        requestQueue.add(jsonObjectRequest);
    }

    public void setZoomControlGone(View view) {
        // 通过反射替换WebView的缩放控制器并隐藏缩放按钮
        try {
            // Reaches the WebView's private zoom controller by reflection and swaps in one whose
            // controls are hidden. If the field does not exist, NoSuchFieldException is caught and
            // printed, and the view is left unchanged.
            Field field = WebView.class.getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController mZoomButtonsController = new ZoomButtonsController(view);
            mZoomButtonsController.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(view, mZoomButtonsController);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    /**
     * 清除WebView缓存
     */
    public void clearWebViewCache(){
        //WebView 缓存数据
        File filePath = getCacheDir();
        // File.delete removes only files and empty folders. This pass therefore clears top-level
        // files, and any non-empty subfolder keeps the cache directory itself in place.
        if (filePath != null && filePath.exists() && filePath.isDirectory()) {
            for (File file : filePath.listFiles()) {
                file.delete();
            }
            filePath.delete();
        }
        //清理Webview缓存数据库
        deleteDatabase("webview.db");
        deleteDatabase("webviewCache.db");
    }
    private void gettastestatus(){
        // GET request. Code "1" shows the application button as unavailable and disables it. Any
        // other code shows it as available and enables it. On a network error only the background
        // is reset to the available style.
        PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.GET, this, "http://api.skinapp.example/user/get_taste_status",null,
                new com.android.volley.Response.Listener<org.json.JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        if (jsonObject.optString("code").equals("1")) {
                            bargain_apply.setBackgroundResource(R.drawable.dis_apply);
                            bargain_apply.setEnabled(false);
                        }else{
                            bargain_apply.setBackgroundResource(R.drawable.can_apply);
                            bargain_apply.setEnabled(true);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                bargain_apply.setBackgroundResource(R.drawable.can_apply);
            }
        }, false);
        requestQueue.add(jsonObjectRequest);
    }
    private void taste(){
        // A new queue replaces the field's current one. onDestroy stops only whichever queue the
        // field holds at that time.
        requestQueue= Volley.newRequestQueue(this);
        PostJsonRequest jsonObjectRequest = new PostJsonRequest(Request.Method.GET, this, "http://api.skinapp.example/user/taste",null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // The server message is shown in both branches. The button state follows
                        // the same "1" rule as gettastestatus.
                        String hint=jsonObject.optString("msg");
                        if (jsonObject.optString("code").equals("1")) {
                            bargain_apply.setBackgroundResource(R.drawable.dis_apply);
                            bargain_apply.setEnabled(false);
                        }else{
                            bargain_apply.setBackgroundResource(R.drawable.can_apply);
                            bargain_apply.setEnabled(true);
                        }
                        Toast.makeText(WebViewActivity.this.getApplicationContext(),hint,Toast.LENGTH_SHORT).show();

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                bargain_apply.setBackgroundResource(R.drawable.can_apply);
                bargain_apply.setEnabled(true);
            }
        }, false);
        requestQueue.add(jsonObjectRequest);
    }


    /**
     * Set by showProgress. sendReply's callbacks and its offline branch cancel it, so showProgress
     * must run before sendReply.
     */
    ProgressDialog progressDialog = null;
    private void showProgress(){
        // Modal and non-cancellable. It stays on screen until the reply request finishes or the
        // connectivity check fails.
        progressDialog = ProgressDialog.show(this, "回帖", "正在提交数据...");
        progressDialog.setCancelable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.face_ib:

                voice_ib.setBackgroundResource(R.drawable.voice_icon);
                voice_tv.setVisibility(View.GONE);
                et_sendmessage.setVisibility(View.VISIBLE);
                et_sendmessage.requestFocus();
                more_ib.setBackgroundResource(R.drawable.reply_style_more);
                if (FaceRelativeLayout.view.getVisibility() == View.VISIBLE) {
                    FaceRelativeLayout.view.setVisibility(View.GONE);
                    face_ib.setBackgroundResource(R.drawable.reply_style_face);
                } else {
                    DeviceManager.hideSoftInputMode(WebViewActivity.this, et_sendmessage);
                    FaceRelativeLayout.view.setVisibility(View.VISIBLE);
                    face_ib.setBackgroundResource(R.drawable.reply_style_keyboard);
                }
                break;
            case R.id.send_tv: //发送
                // 判断是否登陆
                PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(this);
                if(preferenceUtil.getLogin()){ // 已登录
                    // Disabling send first blocks double taps while the request runs. It is
                    // enabled again on empty input, in both reply callbacks and in the offline
                    // branch.
                    send_tv.setEnabled(false);
                    DeviceManager.hideSoftInputMode(WebViewActivity.this, et_sendmessage);

                    // Trimming is used only for the empty check. The text is sent as typed, so "
                    // hi " goes out with its spaces, while all-space input is refused.
                    if(!TextUtils.isEmpty(et_sendmessage.getText().toString().trim())){
                        showProgress();
                        userReply = new UserReplyBean(post_id);
                        userReply.setContent(et_sendmessage.getText() + "");
                        sendReply(userReply);
                    } else {
                        send_tv.setEnabled(true);
                        Utils.showToast(getApplicationContext(), "输入内容不能为空");
                    }
                } else{ // 没有登录
                    // A logged-out user opens the login screen without the "web" flag used by the
                    // script gates.
                    startActivity(new Intent(this, VerificationCodeLoginActivity.class));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any text, even spaces, enables send. The trimmed check in onClick then catches input made
     * only of spaces.
     */
    TextWatcher watcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if(s.length() > 0){ // 可点击
                send_tv.setEnabled(true);
                send_tv.setBackgroundResource(R.drawable.post_reply_send_btn);
            } else {
                send_tv.setEnabled(false);
                send_tv.setBackgroundResource(R.drawable.post_reply_send_enbtn);
            }
        }
    };

    /**
     * Created during construction on the main thread, so its messages are handled there. Volley
     * delivers its callbacks on that thread too.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1://回复成功
                    if (!StringUtils.isEmpty(url)) {
                        // The reload shows the new reply on the page. Caching is off, so the fresh
                        // page is fetched from the server.
                        mWebView.reload();
                    }
                    DeviceManager.hideSoftInputMode(WebViewActivity.this, et_sendmessage);
                    userReply = new UserReplyBean(post_id);
                    Utils.showToast(getApplicationContext(), "回复成功");
                    // Clearing the text triggers the watcher, which disables send again. The
                    // message is handled after onResponse has re-enabled send, so the button ends
                    // disabled on an empty field.
                    et_sendmessage.setText("");
                    FaceRelativeLayout.view.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    };

    private UserReplyBean userReply;
    private void sendReply(final UserReplyBean userreply){
        // The connectivity check happens before any request is built. When offline, the caller's
        // progress dialog is dismissed and send is enabled again right away.
        if(NetWork.isConnect(getApplicationContext())){
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("post_id", userreply.getPost_id());
            // The reply fields other than post_id and content come from the UserReplyBean built
            // with post_id. onClick sets only the content on it.
            params.put("to_reply_id", userreply.getTo_reply_id());
            params.put("first_reply_id", userreply.getFirst_reply_id());
            params.put("to_uid", userreply.getTo_uid());
            params.put("is_record", userreply.getIs_record());
            params.put("content", userreply.getContent());
            // reply_type "1" is fixed for every reply from this screen.
            params.put("reply_type", "1");

            PostJsonRequest jsonObjectRequest = new PostJsonRequest(
                    Request.Method.POST,
                    this,
                    "http://api.skinapp.example/post/reply",
                    params,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            if (jsonObject.optString("code").equals("1")) {
                                String integral = jsonObject.optString("integral");
                                // integral must be a decimal string here, otherwise
                                // Integer.valueOf throws inside the callback. For example, "5"
                                // shows the points animation, while "0" and "" skip it.
                                if(!StringUtils.isEmpty(integral) && Integer.valueOf(integral) > 0){ //获得积分时显示动画
                                    Utils.AnimDialog(WebViewActivity.this, integral, false);
                                }
                                Message msg = new Message();
                                msg.what = 1;
                                // The success path goes through the handler, and message 1 reloads
                                // and resets the input.
                                handler.sendMessage(msg);
                            } else{
                                Utils.showToast(getApplicationContext(), jsonObject.optString("msg"));
                            }
                            // Runs for any server code, so a rejected reply also re-enables send
                            // and closes the dialog.
                            send_tv.setEnabled(true);
                            progressDialog.cancel();
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            progressDialog.cancel();
                            Utils.showToast(getApplicationContext(), "回复失败.");
                            send_tv.setEnabled(true);
                        }
                    }, false);
            requestQueue.add(jsonObjectRequest);
        } else{
            send_tv.setEnabled(true);
            progressDialog.cancel();
            Utils.showToast(getApplicationContext(), "网络错误");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts dispatch of requests still waiting in it.
        if (requestQueue != null) {
            requestQueue.stop();
        }
        clearWebViewCache();

        // Only a "news" instance set onlyText, so only such an instance resets it.
        if("news".equals(type)) {
            onlyText = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics page tracking: the page end and pause here pair with the start and resume
        // calls in onResume.
        MobclickAgent.onPageEnd("WebViewActivity");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page timing under the same "WebViewActivity" name that onPause ends.
        MobclickAgent.onPageStart("WebViewActivity");
        MobclickAgent.onResume(this);
    }

}
