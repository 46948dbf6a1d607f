/*
 * A dialog assembled by a Builder. The setters only record the title, message, custom view,
 * cancelable flag and two buttons; show() inflates custom_dialog_layout, fills or hides each part,
 * then creates and displays the dialog. Any part left unset is hidden, so a Builder given only a
 * message shows just that text.
 */
package com.garvolor.apps.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ct.apps.neighbor.R;

/**
 * 自定义对话框（标题、内容、自定义视图、确定/取消按钮），通过 Builder 创建并显示
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private Context context;
		private String title;
		private CharSequence message;
		/**
		 * The dialog can be cancelled with the back key unless setCancelable(false) is called.
		 */
		private boolean cancelable = true;
		private View contentView;
		private String positiveButtonText;
		private String negativeButtonText;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		/**
		 * 对话框中间显示的自定义视图（如日期、时间选择器）
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * A null text hides the button. A null listener keeps the button visible, and clicking it
		 * simply dismisses the dialog.
		 */
		public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 创建并显示对话框；按钮的监听自己负责关闭对话框
		 */
		public CustomDialog show() {
			final CustomDialog dialog = new CustomDialog(context);
			// The title bar must be removed before setContentView, since window features cannot be
			// requested afterwards.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Inflated without a parent, so the root layout's own size parameters are dropped and
			// the dialog window sets the size.
			View layout = LayoutInflater.from(context).inflate(R.layout.custom_dialog_layout, null);

			TextView titleText = (TextView) layout.findViewById(R.id.title);
			if (title != null) {
				titleText.setText(title);
			} else {
				titleText.setVisibility(View.GONE);
			}

			TextView messageText = (TextView) layout.findViewById(R.id.message);
			if (message != null) {
				messageText.setText(message);
			} else {
				messageText.setVisibility(View.GONE);
			}

			FrameLayout content = (FrameLayout) layout.findViewById(R.id.content);
			if (contentView != null) {
				// The custom view is centred horizontally at its natural size. It must not already
				// have a parent, or addView throws.
				content.addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER_HORIZONTAL));
			} else {
				content.setVisibility(View.GONE);
			}

			// Both buttons go through setButton, which tags the callback with BUTTON_POSITIVE or
			// BUTTON_NEGATIVE so one listener can serve both.
			setButton(dialog, (Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, DialogInterface.BUTTON_POSITIVE);
			setButton(dialog, (Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, DialogInterface.BUTTON_NEGATIVE);

			dialog.setContentView(layout);
			dialog.setCancelable(cancelable);
			dialog.show();
			return dialog;
		}

		private void setButton(final CustomDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			// No click handler is attached to a hidden button.
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With a listener, the dialog stays open unless the listener dismisses it;
					// without one, the click just closes it.
					if (listener != null) {
						listener.onClick(dialog, which);
					} else {
						dialog.dismiss();
					}
				}
			});
		}
	}
}
