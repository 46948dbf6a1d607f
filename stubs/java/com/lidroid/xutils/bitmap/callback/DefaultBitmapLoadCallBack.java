package com.lidroid.xutils.bitmap.callback;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;

/**
 * Replacement for xUtils 2.x (not served by any registry), written from the app's callers: the
 * callback of BitmapUtils.display, called on the main thread. By default the bitmap (or the
 * failure image) goes into an ImageView, or becomes the background of any other view; the app's
 * subclasses override onLoadCompleted.
 */
public class DefaultBitmapLoadCallBack<T extends View> {

	public DefaultBitmapLoadCallBack() {
	}

	/** 加载进度；本实现不报告进度 */
	public void onLoading(T container, String uri, BitmapDisplayConfig config, long total, long current) {
	}

	public void onLoadCompleted(T container, String uri, Bitmap bitmap, BitmapDisplayConfig config,
			BitmapLoadFrom from) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackground(new BitmapDrawable(container.getResources(), bitmap));
		}
	}

	/** drawable 是配置的加载失败图片；没有配置（null）时 view 保持原样 */
	public void onLoadFailed(T container, String uri, Drawable drawable) {
		if (drawable == null) {
			return;
		}
		if (container instanceof ImageView) {
			((ImageView) container).setImageDrawable(drawable);
		} else {
			container.setBackground(drawable);
		}
	}
}
