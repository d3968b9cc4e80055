/* Stand-in for the Tencent QQ SDK's listener told how a share ended. */
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
