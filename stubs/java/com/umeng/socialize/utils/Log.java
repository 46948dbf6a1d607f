package com.umeng.socialize.utils;

/**
 * Stand-in for the Umeng social SDK's log helper: writes to android.util.Log.
 */
public class Log {

	private Log() {
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
