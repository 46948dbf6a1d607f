package com.lidroid.xutils.bitmap;

import android.content.Context;
import android.util.DisplayMetrics;

import com.lidroid.xutils.bitmap.core.BitmapSize;

/**
 * Replacement for xUtils 2.x (not served by any registry), written from the app's callers.
 */
public class BitmapCommonUtils {

	private BitmapCommonUtils() {
	}

	/** 屏幕宽高（像素） */
	public static BitmapSize getScreenSize(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new BitmapSize(dm.widthPixels, dm.heightPixels);
	}
}
