/*
 * Turns a timestamp into short relative text for display.
 */
package com.garvolor.apps.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** 时间显示工具 */
public class DateFormat {
	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;

	/**
	 * 将时间转为相对当前的显示文字：刚刚、x分钟前、x小时前、昨天 HH:mm，更早的显示 yyyy-MM-dd；date为null时返回""
	 */
	public static String getTime(Date date) {
		if (date == null) {
			return "";
		}
		// Cases in order: under one minute gives "刚刚"; under one hour gives whole minutes, e.g.
		// 150 s → "2分钟前"; later today gives whole hours, e.g. 3.5 h → "3小时前". The previous
		// calendar day gives "昨天 HH:mm", and anything else, including future times, gives
		// yyyy-MM-dd.
		long diff = System.currentTimeMillis() - date.getTime();
		if (diff >= 0 && diff < MINUTE) {
			return "刚刚";
		}
		if (diff >= 0 && diff < HOUR) {
			return diff / MINUTE + "分钟前";
		}
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		long startOfToday = today.getTimeInMillis();
		if (diff >= 0 && date.getTime() >= startOfToday) {
			return diff / HOUR + "小时前";
		}
		// Yesterday is counted from local midnight, not 24 hours back from now. So 23:50 last
		// night, read at 01:30, shows "昨天 23:50".
		if (date.getTime() < startOfToday && date.getTime() >= startOfToday - 24 * HOUR) {
			return "昨天 " + new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
	}
}
