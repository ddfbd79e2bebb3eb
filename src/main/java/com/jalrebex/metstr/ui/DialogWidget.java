/*
 * Builds two styled dialogs from layout resources: a loading dialog that shows only a message, and
 * a titled dialog with two labelled buttons that report clicks to a caller's listener. Neither
 * method shows its dialog; the caller calls show() on the returned Dialog.
 */
package com.jalrebex.metstr.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.jalrebex.metstrhd.R;

/**
 * 自定义Dialog
 * @ClassName DialogWidget
 */
public class DialogWidget {

	// loading框
	public static Dialog createLoadingDialog(Activity context, String message) {
		Dialog d = new Dialog(context, R.style.loadingStyle);
		LayoutInflater inflater = context.getLayoutInflater();
		View v = inflater.inflate(R.layout.loading_dialog, null);
		TextView tv = (TextView) v.findViewById(R.id.text);
		tv.setText(message);
		d.setContentView(v);
		// The back key can cancel the loading dialog, but a touch outside it cannot.
		d.setCancelable(true);
		d.setCanceledOnTouchOutside(false);
		return d;
	}

	/**
	 * 创建带弹出标题，带自定义是否弹出按钮
	 */
	public static Dialog createTwoBtnDialog(Activity context, String title,
			String message, String canceltext, String certainText,
			final DialogBtnClickListener listener) {
		final Dialog dialog = new Dialog(context, R.style.MyDialogStyle);
		LayoutInflater inflater = context.getLayoutInflater();
		View v = inflater.inflate(R.layout.twobtn_dialog, null);
		TextView showTitle = (TextView) v.findViewById(R.id.showTitle);
		TextView showMessage = (TextView) v.findViewById(R.id.showMessage);
		Button cancel_btn = (Button) v.findViewById(R.id.cancel_btn);
		Button confirm_btn = (Button) v.findViewById(R.id.confirm_btn);
		cancel_btn.setText(canceltext);
		confirm_btn.setText(certainText);
		cancel_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// One listener serves both buttons, so it tells cancel from confirm by the clicked
				// view's id. It runs before dismiss, while the dialog is still showing, and
				// listener must not be null.
				listener.onDialogClick(dialog, v);
				dialog.dismiss();
			}
		});
		confirm_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onDialogClick(dialog, v);
				dialog.dismiss();
			}
		});

		showTitle.setText(title);
		showMessage.setText(message);

		dialog.setContentView(v);
		// setCancelable is not called here, so the back key keeps the Dialog default.
		dialog.setCanceledOnTouchOutside(false);

		return dialog;
	}

	public interface DialogBtnClickListener {
		void onDialogClick(Dialog dialog, View v);
	}

}
