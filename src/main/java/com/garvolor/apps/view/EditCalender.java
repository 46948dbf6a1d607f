/*
 * A text field that opens a date picker instead of the keyboard: focus is switched off so taps
 * never start typing, and each click opens a picker preset to today whose chosen date is written
 * back as year-month-day.
 */
package com.garvolor.apps.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期输入框：不弹出键盘，点击后弹出日期选择，选中的日期以 yyyy-MM-dd 写入输入框
 * （调用者可用 setOnClickListener 换成自己的选择对话框）
 */
public class EditCalender extends EditText {

	public EditCalender(Context context) {
		super(context);
		init();
	}

	public EditCalender(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Both flags must be off; with touch-mode focus on, the first tap would focus the field
		// and raise the keyboard instead of running the click listener.
		setFocusable(false);
		setFocusableInTouchMode(false);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A fresh Calendar on every click, so the picker opens on the current day, not the
				// day the view was built.
				Calendar c = Calendar.getInstance();
				new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int month, int day) {
						// 月份从0开始
						setText(String.format(Locale.CHINA, "%d-%02d-%02d", year, month + 1, day));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
	}
}
