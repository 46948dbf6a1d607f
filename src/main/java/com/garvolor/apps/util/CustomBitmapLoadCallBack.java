/*
 * Replaces the default display step of xUtils bitmap loading with a half-second fade from
 * transparent to the loaded image.
 */
package com.garvolor.apps.util;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;

/**
 * 图片加载完成后以淡入效果显示
 */
public class CustomBitmapLoadCallBack extends DefaultBitmapLoadCallBack<ImageView> {

	/**
	 * One shared transparent layer serves as the starting picture of every transition.
	 */
	private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(
			Color.TRANSPARENT);

	@Override
	public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap,
			BitmapDisplayConfig config, BitmapLoadFrom from) {
		// Layer 0 is transparent and layer 1 is the loaded bitmap; startTransition cross-fades
		// from the first to the second over 500 ms. The fade runs for every load, cache hits
		// included, since the source argument is not checked.
		final TransitionDrawable transitionDrawable = new TransitionDrawable(
				new Drawable[] { TRANSPARENT_DRAWABLE,
						new BitmapDrawable(container.getResources(), bitmap) });
		container.setImageDrawable(transitionDrawable);
		transitionDrawable.startTransition(500);
	}
}
