/*
 * Holds startup hooks: init does nothing, and initBaiduTS starts Baidu push with the api_key value
 * read through CommonUtil.getMetaValue.
 */
package com.garvolor.apps.util;

import android.content.Context;

import com.baidu.android.pushservice.PushManager;

/**
 * 该类用于app启动时的初始化
 */
public class MainInit {
	public static void init(Context context) {
	}
	/** 百度推送初始化 */
	public static void initBaiduTS(Context context) {
		System.out.println("---------初始化百度推送----------");
		// 0: 以api_key方式登录
		PushManager.startWork(context, 0,
				CommonUtil.getMetaValue(context, "api_key"));

	}
}
