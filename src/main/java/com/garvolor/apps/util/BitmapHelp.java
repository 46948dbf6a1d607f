/*
 * Hands out shared xUtils BitmapUtils loaders: one for the default cache and one per disk cache
 * path. Each is created on first request and reused afterwards. Both getters are synchronized on
 * the class, so concurrent first calls still create a single loader per key.
 */
package com.garvolor.apps.util;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

import java.util.HashMap;
import java.util.Map;

/** 图片加载工具：提供共用的BitmapUtils实例 */
public class BitmapHelp {
	/** 默认缓存目录的共用实例 */
	private static BitmapUtils bitmapUtils;
	/** 按缓存目录区分的共用实例 */
	private static Map<String, BitmapUtils> pathBitmapUtils = new HashMap<String, BitmapUtils>();

	/**
	 * 取共用的BitmapUtils(默认缓存目录)
	 */
	public static synchronized BitmapUtils getBitmapUtils(Context context) {
		if (bitmapUtils == null) {
			// Uses the application context, so the shared loader does not keep the Activity that
			// first asked for it.
			bitmapUtils = new BitmapUtils(context.getApplicationContext());
		}
		return bitmapUtils;
	}

	/**
	 * 取使用指定磁盘缓存目录的共用BitmapUtils
	 * @param diskCachePath 磁盘缓存目录，如 Constants.PROMO_PATH
	 */
	public static synchronized BitmapUtils getBitmapUtils(Context context, String diskCachePath) {
		// Keyed by the exact path string; once a loader exists for a path, the Context of later
		// calls is ignored.
		BitmapUtils utils = pathBitmapUtils.get(diskCachePath);
		if (utils == null) {
			utils = new BitmapUtils(context.getApplicationContext(), diskCachePath);
			pathBitmapUtils.put(diskCachePath, utils);
		}
		return utils;
	}
}
