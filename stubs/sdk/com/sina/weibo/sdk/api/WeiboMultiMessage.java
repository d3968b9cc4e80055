/* Stand-in for the Sina Weibo SDK's share message made of text, image and web page parts. */
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public WebpageObject mediaObject;
}
