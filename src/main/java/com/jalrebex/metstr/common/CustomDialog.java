/*
 * Builds a dialog with a title, message and up to two buttons from a fixed layout. The Builder
 * collects texts and listeners through chained setters, and create inflates the layout, fills it
 * and binds each button. create does not show the dialog, so the caller must call show on the
 * result.
 */
package com.jalrebex.metstr.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jalrebex.metstrhd.R;

/**
 * 带标题、正文和两个按钮的对话框（如请求文献协议）
 * @ClassName CustomDialog
 */
public class CustomDialog extends Dialog {

	/**
	 * theme is a style resource id passed straight to Dialog.
	 */
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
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

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			this.positiveButtonText = text;
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			this.negativeButtonText = text;
			this.negativeButtonClickListener = listener;
			return this;
		}

		/**
		 * 按钮的监听者收到(dialog, BUTTON_POSITIVE/BUTTON_NEGATIVE)，由监听者关闭对话框；未设置的按钮隐藏
		 */
		public CustomDialog create() {
			// Every dialog built here uses R.style.Dialog; another theme is only possible by
			// constructing CustomDialog directly.
			final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
			// Inflated with a null parent, so the root's layout params in dialog_normal_layout are
			// not applied until setContentView attaches the view.
			View layout = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
			((TextView) layout.findViewById(R.id.title)).setText(title);
			((TextView) layout.findViewById(R.id.message)).setText(message);
			setButton((Button) layout.findViewById(R.id.positiveButton), positiveButtonText,
					positiveButtonClickListener, dialog, DialogInterface.BUTTON_POSITIVE);
			setButton((Button) layout.findViewById(R.id.negativeButton), negativeButtonText,
					negativeButtonClickListener, dialog, DialogInterface.BUTTON_NEGATIVE);
			dialog.setContentView(layout);
			return dialog;
		}

		/**
		 * A null text hides the button and never attaches the listener. Otherwise a click passes
		 * this dialog and the which code to the listener, so one listener can serve both buttons
		 * by checking which.
		 */
		private void setButton(Button button, String text, final DialogInterface.OnClickListener listener,
				final Dialog dialog, final int which) {
			if (text == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
				}
			});
		}
	}
}
