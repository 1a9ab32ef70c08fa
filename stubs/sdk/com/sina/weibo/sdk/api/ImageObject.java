// Stand-in for the Weibo SDK (com.sina.weibo.sdk): the image part of a Weibo share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

	private Bitmap imageObject;

	/**
	 * Keeps the bitmap as it is; the Weibo SDK compresses it into JPEG bytes.
	 */
	public void setImageObject(Bitmap bitmap) {
		this.imageObject = bitmap;
	}
}
