/* Stand-in for the Sina Weibo SDK's handler types: Response receives the outcome of a share. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
