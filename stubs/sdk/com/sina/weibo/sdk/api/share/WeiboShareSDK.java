/*
 * Stand-in for the Sina Weibo SDK's factory of share API handles. The handle answers as on a
 * phone without the Weibo client: registering fails and a share is not sent (sendRequest returns
 * false). So that the sharing screen learns the outcome, the failure comes back the way the
 * client's answers do, as an intent read by handleWeiboResponse: when the sending activity is an
 * IWeiboHandler.Response, it gets, on the main thread, a response with errCode 2 (failed) and a
 * message that the client is not installed. handleWeiboResponse finds nothing in other intents.
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class WeiboShareSDK {
	private static final String EXTRA_ERR_CODE = "weibo_share_err_code";
	private static final String EXTRA_ERR_MSG = "weibo_share_err_msg";
	private static final int ERR_FAIL = 2;

	private WeiboShareSDK() {
	}

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {
			@Override
			public boolean registerApp() {
				return false;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
				if (activity instanceof IWeiboHandler.Response) {
					final IWeiboHandler.Response handler = (IWeiboHandler.Response) activity;
					final Intent answer = new Intent();
					answer.putExtra(EXTRA_ERR_CODE, ERR_FAIL);
					answer.putExtra(EXTRA_ERR_MSG, "未安装微博客户端，分享未发出");
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							handleWeiboResponse(answer, handler);
						}
					});
				}
				return false;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResponse response = new BaseResponse();
				response.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_FAIL);
				response.errMsg = intent.getStringExtra(EXTRA_ERR_MSG);
				handler.onResponse(response);
				return true;
			}
		};
	}
}
