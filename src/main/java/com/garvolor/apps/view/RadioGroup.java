/*
 * Keeps one checked RadioButton among buttons nested in row layouts at any depth. Each added view
 * is walked for RadioButtons, which share one listener; when a button turns on, setCheckedId
 * unchecks the recorded button and notifies the group's listener. The checked id is the shared
 * state, so buttons need distinct ids.
 */
package com.garvolor.apps.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 可多行排列的单选组：RadioButton 可以放在子布局（行）中，同一时间只选中一个
 */
public class RadioGroup extends LinearLayout {

	/**
	 * NO_ID until a button is checked; setCheckedId uses it to find the button to clear.
	 */
	private int mCheckedId = View.NO_ID;
	// 程序改变选中状态时不触发回调
	private boolean mProtectFromCheckedChange = false;
	private OnCheckedChangeListener mOnCheckedChangeListener;

	private final CompoundButton.OnCheckedChangeListener mChildOnCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Ignores unchecking, and the change raised while setCheckedId clears the old button,
			// which would otherwise call setCheckedId again.
			if (mProtectFromCheckedChange || !isChecked) {
				return;
			}
			setCheckedId(buttonView.getId());
		}
	};

	public RadioGroup(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public RadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		// ViewGroup's other addView forms route to this overload, so inflated and code-added
		// children are both scanned.
		attachRadioButtons(child);
	}

	/**
	 * 找出子布局中所有的 RadioButton 并监听其选中状态
	 */
	private void attachRadioButtons(View view) {
		if (view instanceof RadioButton) {
			RadioButton button = (RadioButton) view;
			button.setOnCheckedChangeListener(mChildOnCheckedChangeListener);
			// A button already checked in the layout becomes the selection as it is attached.
			if (button.isChecked()) {
				setCheckedId(button.getId());
			}
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				attachRadioButtons(group.getChildAt(i));
			}
		}
	}

	private void setCheckedId(int id) {
		if (mCheckedId != View.NO_ID && mCheckedId != id) {
			// findViewById searches the whole subtree, so the old button is found inside a row
			// layout too.
			View old = findViewById(mCheckedId);
			if (old instanceof RadioButton) {
				mProtectFromCheckedChange = true;
				((RadioButton) old).setChecked(false);
				mProtectFromCheckedChange = false;
			}
		}
		mCheckedId = id;
		if (mOnCheckedChangeListener != null) {
			mOnCheckedChangeListener.onCheckedChanged(this, id);
		}
	}

	public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
		mOnCheckedChangeListener = listener;
	}

	public interface OnCheckedChangeListener {
		void onCheckedChanged(RadioGroup group, int checkedId);
	}
}
