/*
 * A Button subclass that adds nothing: both constructors pass straight to Button, and the
 * two-argument one lets XML layouts create it.
 */
package com.garvolor.apps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 自定义按钮
 */
public class CustomButton extends Button {

	public CustomButton(Context context) {
		super(context);
	}

	public CustomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
