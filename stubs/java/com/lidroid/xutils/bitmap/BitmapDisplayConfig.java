package com.lidroid.xutils.bitmap;

import android.graphics.Bitmap;

import com.lidroid.xutils.bitmap.core.BitmapSize;

/**
 * Replacement for xUtils 2.x (not served by any registry), written from the app's callers: how
 * BitmapUtils shows one image (placeholder and failure images as drawable resource ids, 0 for
 * none; the largest decoded size, null for any; the decode config). The app only passes it
 * through its callbacks.
 */
public class BitmapDisplayConfig {

	private int loadingImageRes;
	private int loadFailedImageRes;
	private BitmapSize bitmapMaxSize;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;

	public BitmapDisplayConfig() {
	}

	public BitmapDisplayConfig(BitmapDisplayConfig other) {
		this.loadingImageRes = other.loadingImageRes;
		this.loadFailedImageRes = other.loadFailedImageRes;
		this.bitmapMaxSize = other.bitmapMaxSize;
		this.bitmapConfig = other.bitmapConfig;
	}

	public int getLoadingImageRes() {
		return loadingImageRes;
	}

	public void setLoadingImageRes(int loadingImageRes) {
		this.loadingImageRes = loadingImageRes;
	}

	public int getLoadFailedImageRes() {
		return loadFailedImageRes;
	}

	public void setLoadFailedImageRes(int loadFailedImageRes) {
		this.loadFailedImageRes = loadFailedImageRes;
	}

	public BitmapSize getBitmapMaxSize() {
		return bitmapMaxSize;
	}

	public void setBitmapMaxSize(BitmapSize bitmapMaxSize) {
		this.bitmapMaxSize = bitmapMaxSize;
	}

	public Bitmap.Config getBitmapConfig() {
		return bitmapConfig;
	}

	public void setBitmapConfig(Bitmap.Config bitmapConfig) {
		this.bitmapConfig = bitmapConfig;
	}
}
