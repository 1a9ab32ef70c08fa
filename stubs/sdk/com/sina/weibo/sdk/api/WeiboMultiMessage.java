// Stand-in for the Weibo SDK (com.sina.weibo.sdk): a Weibo share of text plus one image.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {

	public TextObject textObject;
	public ImageObject mediaObject;
}
