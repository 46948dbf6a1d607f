/*
 * A GridView measured tall enough for all its rows, so it never scrolls itself and can sit inside
 * a scrolling parent.
 */
package com.garvolor.apps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 不滚动的GridView：量出全部行的高度，用于列表项中
 */
public class NoScrollGv extends GridView {

	public NoScrollGv(Context context) {
		super(context);
	}

	public NoScrollGv(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The top two bits of a MeasureSpec carry the mode, so this is the largest size it can
		// hold.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
