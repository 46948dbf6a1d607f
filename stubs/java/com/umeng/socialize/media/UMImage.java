package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the Umeng social SDK: the image of a share, a drawable resource or a Bitmap. No
 * platform here shows it, so nothing of it is kept.
 */
public class UMImage {

	public UMImage(Context context, int resId) {
	}

	public UMImage(Context context, Bitmap bitmap) {
	}
}
