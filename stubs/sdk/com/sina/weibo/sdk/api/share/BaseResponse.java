/* Stand-in for the Sina Weibo SDK's share response: 0 shared, 1 cancelled, 2 failed, with a message. */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	public int errCode;
	public String errMsg;
}
