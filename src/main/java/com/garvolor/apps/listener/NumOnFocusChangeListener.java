/*
 * When the bound field loses focus, caps a numeric entry at max: text that CommonUtil classifies
 * as "NUM" is parsed and replaced by max if larger.
 */
package com.garvolor.apps.listener;

import android.view.View;
import android.widget.EditText;

import com.garvolor.apps.util.CommonUtil;

/** 失去焦点时将输入的数字限制在最大值以内 */
public class NumOnFocusChangeListener implements View.OnFocusChangeListener {

	private EditText edit;
	private int max;

	public NumOnFocusChangeListener(EditText edit, int max) {
		this.edit = edit;
		this.max = max;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (!hasFocus) {
			String str = edit.getText().toString();
			if ("NUM".equals(CommonUtil.getStrType(str.trim()))) {
				int num;
				try {
					num = Integer.parseInt(str.trim());
				} catch (NumberFormatException e) {
					edit.setText(String.valueOf(max));
					return;
				}
				if (num > max) {
					edit.setText(String.valueOf(max));
				}
			}
		}
	}

}
