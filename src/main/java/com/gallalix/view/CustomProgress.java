/*
 * Builds a title-less loading dialog from view_custom_progress: createDialog inflates the layout,
 * fills or hides its message line, and applies the caller's cancel rules before returning the
 * dialog unshown.
 */
package com.gallalix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.gallalix.R;

/**
 * The loading dialog: a spinner with a message.
 */
public class CustomProgress extends Dialog {

	public CustomProgress(Context context) {
		super(context);
	}

	public static CustomProgress createDialog(Context context, CharSequence message, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		CustomProgress dialog = new CustomProgress(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.view_custom_progress);
		// A transparent window background leaves only the layout's own drawing visible, not the
		// default dialog frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		TextView text = (TextView) dialog.findViewById(R.id.custom_progress_message);
		// A null or empty message removes the text line (GONE), so the spinner is laid out alone.
		if (TextUtils.isEmpty(message)) {
			text.setVisibility(View.GONE);
		} else {
			text.setText(message);
		}
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		return dialog;
	}
}
