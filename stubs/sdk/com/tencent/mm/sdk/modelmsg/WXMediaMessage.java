// Stand-in for the WeChat SDK (old com.tencent.mm.sdk): the message of a share (title, description, thumbnail, web page).
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXMediaMessage {

	public String title;
	public String description;
	public WXWebpageObject mediaObject;
	private Bitmap thumbImage;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}

	/**
	 * The Bitmap is kept as it is in this stub, unlike the WeChat SDK, which compresses it into
	 * the thumbData bytes.
	 */
	public void setThumbImage(Bitmap thumb) {
		this.thumbImage = thumb;
	}
}
