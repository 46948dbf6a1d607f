package com.lidroid.xutils.bitmap.core;

/**
 * Replacement for xUtils 2.x (not served by any registry), written from the app's callers: a
 * width and height in pixels, the largest size BitmapUtils decodes an image to.
 */
public class BitmapSize {

	private final int width;
	private final int height;

	public BitmapSize(int width, int height) {
		this.width = width;
		this.height = height;
	}

	/** 宽高都除以 sampleSize */
	public BitmapSize scaleDown(int sampleSize) {
		return new BitmapSize(width / sampleSize, height / sampleSize);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
