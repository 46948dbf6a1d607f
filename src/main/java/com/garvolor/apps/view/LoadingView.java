/*
 * Builds, in code, a centered horizontal row holding a small spinning progress bar followed by a
 * gray loading label.
 */
package com.garvolor.apps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中提示：转圈 + “加载中...”文字
 */
public class LoadingView extends LinearLayout {

	public LoadingView(Context context) {
		// Passes null attributes so both constructors build the same children.
		this(context, null);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
		// Ten density-independent pixels in pixels, e.g. 20 at density 2, used around the row and
		// as the gap before the label.
		int padding = (int) (10 * getResources().getDisplayMetrics().density);
		setPadding(padding, padding, padding, padding);

		ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		TextView text = new TextView(context);
		text.setText("加载中...");
		text.setTextColor(0xff666666);
		text.setPadding(padding, 0, 0, 0);
		addView(text, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}
}
