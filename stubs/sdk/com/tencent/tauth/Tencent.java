/*
 * Stand-in for the Tencent QQ SDK's entry point. It answers as on a phone without QQ: a share is
 * not sent, and the listener's onError gets a UiError saying so, on the main thread, after
 * shareToQQ has returned.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {
	private static final int ERROR_NOT_INSTALLED = -6;

	private Tencent() {
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onError(new UiError(ERROR_NOT_INSTALLED, "未安装QQ，分享未发出", null));
			}
		});
	}
}
