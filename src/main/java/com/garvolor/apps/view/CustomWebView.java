/*
 * Reports WebView scrolling as offsets: after the platform handling, each scroll change goes to
 * one optional callback as the difference between the new and old positions.
 */
package com.garvolor.apps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可监听上下滑动的WebView
 */
public class CustomWebView extends WebView {

	private OnScrollChangedCallback mOnScrollChangedCallback;

	public CustomWebView(Context context) {
		super(context);
	}

	public CustomWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedCallback != null) {
			// Deltas are new minus old, so scrolling from top 100 to 140 gives dy 40 and scrolling
			// back up gives a negative dy.
			mOnScrollChangedCallback.onScroll(l - oldl, t - oldt);
		}
	}

	public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
		mOnScrollChangedCallback = onScrollChangedCallback;
	}

	/**
	 * 滑动回调：dx 水平方向偏移量；dy 垂直方向偏移量
	 */
	public static interface OnScrollChangedCallback {
		void onScroll(int dx, int dy);
	}
}
