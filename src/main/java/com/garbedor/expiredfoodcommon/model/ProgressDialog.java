/*
 * Creates a title-less Dialog whose content is a vertical layout with a spinning ProgressBar above
 * the message; it returns the dialog without showing it.
 */
package com.garbedor.expiredfoodcommon.model;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 等待框：转圈与提示文字
 */
public class ProgressDialog {

	/**
	 * 创建等待框，由调用者决定何时显示
	 */
	public static Dialog showProgressDialog(Context context, String msg,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		// 16 density-independent pixels turned into pixels; for example density 2.0 gives 32 px of
		// padding on each side.
		int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		layout.addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText(msg);
		layout.addView(text);

		Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		dialog.setCancelable(cancelable);
		// With cancelable false the back key does not cancel the dialog, so this listener then
		// fires only on a call to cancel().
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}
}
