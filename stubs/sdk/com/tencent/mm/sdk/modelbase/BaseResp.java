/* Stand-in for the WeChat SDK's base response type: the error code and the command it answers. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {
	public int errCode;

	public abstract int getType();
}
