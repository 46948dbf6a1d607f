/*
 * Shows a vertically centered, long-duration toast built from the view_toast layout, with text and
 * optionally an image. Every show overload first runs initView, which creates a new Toast and
 * inflates a new view into the shared static fields, then fills those fields and shows the toast.
 * The static fields therefore only hold usable views after that call, and each call replaces what
 * the previous one left.
 */
package com.garvolor.apps.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ct.apps.neighbor.R;

/**
 * 自定义Toast
 * 
 */
public class CustomToast {
	/**
	 * Static fields are overwritten on every show, so they always refer to the most recently built
	 * toast.
	 */
	private static LayoutInflater mInflater;
	private static Toast toast;
	private static TextView toast_text;
	private static ImageView toast_image;
	private static View view;

	private static void initView(Context context) {
		toast = new Toast(context);
		toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
		toast.setDuration(Toast.LENGTH_LONG);
		mInflater = LayoutInflater.from(context);
		view = mInflater.inflate(R.layout.view_toast, null);
		toast_image = (ImageView) view.findViewById(R.id.toast_image);
		toast_text = (TextView) view.findViewById(R.id.toast_text);
		toast.setView(view);
	}

	public static void show(Context context, String text, int imgResId) {
		initView(context);
		toast_text.setText(text);
		toast_image.setImageResource(imgResId);
		toast.show();
	}

	public static void show(Context context, int textResId, int imgResId) {
		initView(context);
		toast_text.setText(textResId);
		toast_image.setImageResource(imgResId);
		toast.show();
	}

	/**
	 * Overloads without imgResId leave toast_image as inflated from the layout.
	 */
	public static void show(Context context, String text) {
		initView(context);
		toast_text.setText(text);
		toast.show();
	}

	public static void show(Context context, int textResId) {
		initView(context);
		toast_text.setText(textResId);
		toast.show();
	}
}
