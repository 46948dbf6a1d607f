package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the Umeng social SDK: the image of a share, a drawable resource or a Bitmap. It
 * is only kept with the share content.
 */
public class UMImage {

	private final int resId;
	private final Bitmap bitmap;

	public UMImage(Context context, int resId) {
		this.resId = resId;
		this.bitmap = null;
	}

	public UMImage(Context context, Bitmap bitmap) {
		this.resId = 0;
		this.bitmap = bitmap;
	}

	/** 图片资源 id，用 Bitmap 创建时为 0 */
	public int getResId() {
		return resId;
	}

	/** 用资源 id 创建时为 null */
	public Bitmap getBitmap() {
		return bitmap;
	}
}
