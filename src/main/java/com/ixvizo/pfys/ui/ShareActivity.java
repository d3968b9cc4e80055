/*
 * Shows a share sheet at the bottom of the screen and sends the title, content, link and icon from
 * the launching Intent's extras to WeChat chat, WeChat Moments, Weibo or QQ. onCreate reads the
 * extras, then builds and shows the dialog, then creates the three SDK clients. Dismissing the
 * dialog finishes the activity. For WeChat and Weibo, the icon is downloaded on a new thread into
 * the shared bitmap field. An empty message then goes to a Handler created on the main thread, and
 * that Handler builds and sends the request. QQ gets the icon URL directly, and Weibo results come
 * back through onNewIntent to onResponse.
 */
package com.ixvizo.pfys.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.ixvizo.pfys.R;
import com.ixvizo.pfys.adapter.ShareAdapter;
import com.ixvizo.pfys.utils.Utils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

/**
 * Implements IWeiboHandler.Response so that handleWeiboResponse in onNewIntent can deliver Weibo
 * share results to onResponse.
 */
public class ShareActivity extends Activity implements IWeiboHandler.Response {
	public Context mContext;
	private Dialog dialog;
	// 微信分享
	public IWXAPI api;
	// 微博分享
	public IWeiboShareAPI mWeiboShareAPI;
	// 腾讯分享
	Tencent mTencent;
	/**
	 * These empty defaults are replaced in onCreate by getStringExtra, which yields null for any
	 * missing extra, so the share fields may be null.
	 */
	public String sharetitle = "";
	public String sharecontent = "";
	public String shareurl = "";
	public String share_icon = "";
	/**
	 * Written by getBitmap on a worker thread and read by the main-thread handlers only after the
	 * worker posts its message; stays null until a download succeeds.
	 */
	Bitmap bitmap = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		sharetitle = getIntent().getStringExtra("title");
		sharecontent = getIntent().getStringExtra("content");
		shareurl = getIntent().getStringExtra("url");
		share_icon = getIntent().getStringExtra("share_icon");

		// Runs after the extras are read because every share path reads these fields.
		init();
	}

	public void init() {
		mContext = this;

		initView();
		// The SDK clients are created after the dialog is shown; clicks are handled on later
		// main-thread passes, so api, mWeiboShareAPI and mTencent exist by then.
		initRes();
	}

	private void initRes() {
		ShareWx();
		ShareWeibo();
		ShareQQ();
	}

	/**
	 * 微信分享
	 */
	private void ShareWx() {
		api = WXAPIFactory.createWXAPI(mContext,
				"YOUR_WX_APP_ID", false);
		// 将该app注册到微信
		api.registerApp("YOUR_WX_APP_ID");
	}

	/**
	 * 微博分享
	 */
	private void ShareWeibo() {
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mContext,
				"YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
	}

	/**
	 * 腾讯分享
	 */
	private void ShareQQ() {
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
				mContext);
	}

	/**
	 * Built when the activity is constructed on the main thread, so showResult can post toasts to
	 * the main thread from any SDK callback.
	 */
	private Handler mHandler = new Handler();

	private void initView() {
		dialog = new Dialog(mContext, R.style.MyDialogStyleBottom);
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.share_footer_dialog, null);
		// 分享部分
		GridView share_gridview = (GridView) view
				.findViewById(R.id.share_gridview);
		share_gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				switch (position) {
				case 0:
					// 微信
					dialog.dismiss();
					// Created on the main thread, so handleMessage runs there and sends the
					// request once the download thread signals. The dismiss just above triggers
					// the listener that calls finish(), but this handler and thread still run
					// afterwards.
					final Handler wxhandler = new Handler() {

						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							WXWebpageObject webpage = new WXWebpageObject();
							webpage.webpageUrl = shareurl;
							WXMediaMessage wxmsg = new WXMediaMessage(webpage);
							wxmsg.setThumbImage(bitmap);
							wxmsg.title = sharetitle;
							wxmsg.description = sharecontent;
							SendMessageToWX.Req req = new SendMessageToWX.Req();
							req.transaction = buildTransaction("webpage");
							req.message = wxmsg;
							api.sendReq(req);
						}

					};
					// The download runs off the main thread because Android forbids network I/O
					// there. The message is sent even if the download failed, so the request goes
					// out with whatever bitmap holds.
					new Thread(new Runnable() {

						@Override
						public void run() {
							getBitmap();
							wxhandler.sendEmptyMessage(0);
						}

					}).start();
					break;

				case 1:
					// 微信朋友圈
					dialog.dismiss();
					final Handler handler = new Handler() {

						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							WXWebpageObject circlepage = new WXWebpageObject();
							circlepage.webpageUrl = shareurl;
							WXMediaMessage circlemsg = new WXMediaMessage(
									circlepage);
							circlemsg.setThumbImage(bitmap);
							circlemsg.title = sharetitle;
							circlemsg.description = sharecontent;
							SendMessageToWX.Req circlereq = new SendMessageToWX.Req();
							circlereq.transaction = buildTransaction("webpage");
							circlereq.message = circlemsg;
							// Setting the scene to WXSceneTimeline posts to Moments; case 0 leaves
							// the request's default scene.
							circlereq.scene = SendMessageToWX.Req.WXSceneTimeline;
							api.sendReq(circlereq);
						}

					};
					new Thread(new Runnable() {

						@Override
						public void run() {
							getBitmap();
							handler.sendEmptyMessage(0);
						}

					}).start();

					break;

				case 2:
					// 微博
					final Handler wbhandler = new Handler() {

						@Override
						public void handleMessage(Message msg) {
							super.handleMessage(msg);
							WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

							TextObject textObject = new TextObject();
							textObject.text = sharetitle;
							weiboMessage.textObject = textObject;

							ImageObject imageObject = new ImageObject();
							imageObject.setImageObject(bitmap);
							weiboMessage.imageObject = imageObject;

							WebpageObject mediaObject = new WebpageObject();
							// A fresh GUID gives each shared webpage object its own identifier.
							mediaObject.identify = Utility.generateGUID();
							mediaObject.title = sharecontent;
							mediaObject.description = sharecontent;

							// 设置 Bitmap 类型的缩略图到网页对象里
							mediaObject.setThumbImage(bitmap);
							mediaObject.actionUrl = shareurl;
							mediaObject.defaultText = "Webpage 默认文案";

							weiboMessage.mediaObject = mediaObject;

							SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
							// Weibo uses a bare millisecond timestamp as the transaction, not the
							// prefixed form from buildTransaction.
							request.transaction = String.valueOf(System
									.currentTimeMillis());
							request.multiMessage = weiboMessage;

							// The cast holds because mContext is set to this activity in init.
							mWeiboShareAPI.sendRequest((Activity) mContext,
									request);
						}

					};
					new Thread(new Runnable() {

						@Override
						public void run() {
							getBitmap();
							wbhandler.sendEmptyMessage(0);
						}

					}).start();
					break;

				case 3:
					// 腾讯
					Bundle params = new Bundle();
					// QQ receives share_icon as a URL, so this path does no download, and the
					// dialog is closed in whichever listener callback fires.
					params.putInt("req_type", 1);
					params.putString("title", sharetitle);
					params.putString("summary", sharecontent);
					params.putString("targetUrl", shareurl);
					params.putString("imageUrl", share_icon);
					params.putString("appName", "示例应用");
					mTencent.shareToQQ(ShareActivity.this, params,
							new IUiListener() {

								@Override
								public void onError(UiError e) {
									dialog.dismiss();
									showResult("onError", "分享失败");
								}

								@Override
								public void onComplete(Object response) {
									dialog.dismiss();
									showResult("onSuccess", "分享成功");
								}

								@Override
								public void onCancel() {
									dialog.dismiss();
									showResult("onCancel", "取消分享");
								}
							});
					break;

				default:
					break;
				}
			}
		});

		// Label and icon order must match the switch positions 0 to 3; reordering either list
		// changes which service a grid cell triggers.
		ArrayList<String> textList = new ArrayList<String>();
		textList.add("微信");
		textList.add("朋友圈");
		textList.add("微博");
		textList.add("QQ");
		int[] imgList = { R.drawable.umeng_socialize_wechat,
				R.drawable.umeng_socialize_wxcircle,
				R.drawable.umeng_socialize_sina_on,
				R.drawable.umeng_socialize_qq_on };
		ShareAdapter adapter = new ShareAdapter(mContext, share_gridview,
				textList, imgList);
		share_gridview.setAdapter(adapter);

		dialog.setContentView(view);
		WindowManager wm = ((Activity) mContext).getWindowManager();
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
		WindowManager.LayoutParams p = dialog.getWindow().getAttributes(); // 获取对话框当前的参数值
		// Makes the dialog span the full screen width, and the BOTTOM gravity below anchors it as
		// a bottom sheet.
		p.width = d.getWidth(); // 宽度设置为屏幕的宽度
		Window window = dialog.getWindow();
		window.setAttributes(p);
		window.setGravity(Gravity.BOTTOM);
		dialog.show();

		// Any dismissal, whether from a share path, the back key or a touch outside, finishes this
		// transparent host activity.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				finish();
			}
		});

	}

	/**
	 * 获取远程网络图片
	 */
	private void getBitmap() {
		URL url;
		InputStream in = null;
		try {
			// A malformed URL or any I/O failure is printed and leaves bitmap as it was.
			url = new URL(share_icon);
			URLConnection con = url.openConnection();
			// Connecting and reading are each limited to 5000 ms, so a worker thread waits at most
			// about that long per stage.
			con.setConnectTimeout(5000);
			con.setReadTimeout(5000);
			in = con.getInputStream();
			bitmap = BitmapFactory.decodeStream(in);
			// The decoded image is passed through Utils.zoomBitmap with 180 before being stored
			// for the thumbnail and image objects.
			bitmap = Utils.zoomBitmap(bitmap, 180);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure, so the stream opened above is always handed to
			// closeQuietly.
			Utils.closeQuietly(in);
		}
	}

	// 根据网络图片链接返回byte[]
	public static byte[] getImage(String path) {
		// Stays null and is returned as null when any exception occurs during connect or read.
		byte[] b = null;
		HttpURLConnection con = null;
		InputStream in = null;
		try {
			// 根据地址创建URL对象
			URL url = new URL(path);
			// 根据URL对象打开链接
			con = (HttpURLConnection) url.openConnection();
			// 设置请求方式为"GET"
			con.setRequestMethod("GET");
			// 超时响应时间为5秒
			con.setConnectTimeout(5000);
			// 通过输入流获取图片数据
			in = con.getInputStream();
			// 得到图片的二进制数据
			b = readInputStream(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			Utils.closeQuietly(in);
			if (con != null) {
				con.disconnect();
			}
		}
		return b;
	}

	// 将输入流读取为字节数组
	public static byte[] readInputStream(InputStream in) throws Exception {
		// Copies in 1024-byte chunks until read returns -1; a 2500-byte stream arrives as 1024,
		// 1024 and 452 bytes, and the result is all 2500.
		byte[] buf = new byte[1024];
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int len = 0;
		while ((len = in.read(buf)) != -1) {
			out.write(buf, 0, len);
		}
		out.close();
		return out.toByteArray();
	}

	// 生成事务标识：类型前缀加当前时间戳
	private String buildTransaction(final String type) {
		// For "webpage" at millisecond time 123456 this returns "webpage123456"; a null type gives
		// just "123456".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	private void showResult(final String base, final String msg) {
		// Posting through mHandler shows the toast on the main thread even if the QQ listener is
		// called on another thread.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();

			}
		});
	}

	/**
	 * 从微博客户端返回当前应用时，将返回的数据交给微博 SDK 处理。
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		// Weibo's client returns to this activity with a new intent, and that intent carries the
		// share result.
		super.onNewIntent(intent);

		// 接收微博客户端返回的数据，结果回调到 onResponse
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}

	/**
	 * 收到微博的分享响应后回调，根据错误码提示分享结果。
	 * 
	 * @param baseResp
	 *            微博 SDK 的响应数据
	 */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Dismissing the sheet triggers the listener that finishes the activity; the toast below
		// still appears.
		dialog.dismiss();
		// Codes 0, 1 and 2 map to the success, cancel and failure messages; any other code shows
		// no toast. The duration 1 is the value of Toast.LENGTH_LONG.
		switch (baseResp.errCode) {
		case 0:
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_success,
					1).show();
			break;
		case 1:
			Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled,
					1).show();
			break;
		case 2:
			Toast.makeText(
					this,
					getString(R.string.weibosdk_demo_toast_share_failed)
							+ "Error Message: " + baseResp.errMsg, 1).show();
			break;
		default:
			break;
		}
	}
}
