package com.baidu.android.pushservice;

import android.content.Context;

/**
 * Stand-in for the Baidu push SDK (a push service that can't be had here): startWork does
 * nothing, so no push channel is opened and no message ever arrives.
 */
public class PushManager {

	private PushManager() {
	}

	/** loginType 0: api_key 方式登录 */
	public static void startWork(Context context, int loginType, String apiKey) {
	}
}
