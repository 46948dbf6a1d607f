package com.lidroid.xutils.bitmap.callback;

/**
 * Replacement for xUtils 2.x (not served by any registry), written from the app's callers: where
 * a bitmap handed to onLoadCompleted came from.
 */
public enum BitmapLoadFrom {
	MEMORY_CACHE, URI
}
