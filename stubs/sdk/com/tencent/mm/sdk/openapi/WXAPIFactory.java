/*
 * Stand-in for the WeChat SDK's factory of IWXAPI handles. The handle answers as the WeChat client
 * does when the user backs out of each request, so nothing is shared or paid:
 * - a share (SendMessageToWX.Req) is not sent; the client's own word on it shows as a toast;
 * - a pay request (PayReq) comes back the way the client's answers do, as an intent to the app's
 *   wxapi.WXPayEntryActivity, whose handleIntent gives the handler a pay response with errCode -2
 *   (cancelled). A test may make the next pay answer another errCode with answerNextPayWith();
 *   that answer is used once.
 * handleIntent finds nothing in other intents. registerApp succeeds.
 */
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayReq;

public class WXAPIFactory {
	private static final String EXTRA_ERR_CODE = "wx_resp_err_code";
	private static final int ERR_USER_CANCEL = -2;
	private static Integer nextPayAnswer;

	private WXAPIFactory() {
	}

	/** For tests only: the next pay request, from any handle, is answered with this errCode. */
	public static synchronized void answerNextPayWith(int errCode) {
		nextPayAnswer = errCode;
	}

	private static synchronized int payAnswer() {
		Integer answer = nextPayAnswer;
		nextPayAnswer = null;
		return answer != null ? answer : ERR_USER_CANCEL;
	}

	public static IWXAPI createWXAPI(Context context, String appId) {
		return createWXAPI(context, appId, false);
	}

	public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
		return new IWXAPI() {
			@Override
			public boolean registerApp(String id) {
				return true;
			}

			@Override
			public boolean sendReq(BaseReq req) {
				if (!(req instanceof PayReq)) {
					Toast.makeText(context, "微信：已取消分享", Toast.LENGTH_SHORT).show();
					return false;
				}
				Intent answer = new Intent();
				answer.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXPayEntryActivity");
				answer.putExtra(EXTRA_ERR_CODE, payAnswer());
				if (!(context instanceof Activity)) {
					answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || handler == null || !intent.hasExtra(EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp() {
					@Override
					public int getType() {
						return ConstantsAPI.COMMAND_PAY_BY_WX;
					}
				};
				resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, ERR_USER_CANCEL);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
