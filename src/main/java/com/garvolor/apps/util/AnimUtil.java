/*
 * Builds a reusable endless rotation for spinner-style views.
 */
package com.garvolor.apps.util;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/** 动画工具 */
public class AnimUtil {

	/**
	 * 绕自身中心无限匀速旋转
	 * @param durationMillis 旋转一圈的时长(毫秒)
	 */
	public static Animation infiniteRotate(int durationMillis) {
		// A pivot of 0.5 of the view's own width and height makes it spin about its centre. Linear
		// interpolation and INFINITE repeats give constant speed with no pause per turn; e.g. 1000
		// gives one turn per second until the animation is cancelled.
		RotateAnimation rotate = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(durationMillis);
		rotate.setInterpolator(new LinearInterpolator());
		rotate.setRepeatCount(Animation.INFINITE);
		return rotate;
	}
}
