/*
 * Opens the phone dialer with a number already filled in.
 */
package com.garvolor.apps.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/** 应用间调用工具 */
public class AppUtil {

	/**
	 * 打开拨号界面并填入电话号码
	 */
	public static void call(Activity activity, String phone) {
		// ACTION_DIAL only shows the number and the user must still press call, so no call
		// permission is needed.
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		activity.startActivity(intent);
	}
}
