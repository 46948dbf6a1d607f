/*
 * Static helpers for TextViews: one applies a color state list resource, the other runs a
 * 60-second resend countdown on a view.
 */
package com.garvolor.apps.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * view操作类
 * 
 */
public class ViewUtil {
	/**
	 * 对制定的textview进行文字着色
	 * 
	 * @param context
	 * @param textview
	 * @param colorResId
	 */
	public static void setTextColor(Context context, TextView textview,
			int colorResId) {
		Resources resource = context.getResources();
		ColorStateList csl = resource.getColorStateList(colorResId);
		if (csl != null) {
			textview.setTextColor(csl);
		}
	}

	/** 60秒倒计时，期间禁用view，结束后显示finishStr */
	public static void CountDownTimer(final TextView view,
			final String finishStr) {
		// Ticks every 1000 ms for 60000 ms; onTick shows the remaining whole seconds, so 59999 ms
		// displays 59, and keeps the view disabled until onFinish restores it.
		new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				view.setText((millisUntilFinished / 1000) + "秒后再次发送");
				view.setEnabled(false);
			}

			@Override
			public void onFinish() {
				view.setText(finishStr);
				view.setEnabled(true);
			}
		}.start();
	}
}
