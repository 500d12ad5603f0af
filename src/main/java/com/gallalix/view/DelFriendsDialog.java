/*
 * Builds a two-button confirm dialog: the Builder collects a title, a layout id, and a text and
 * listener for each button, and create inflates that layout and wires both buttons through bind.
 * setLinearLayout must be called before create, since layoutId otherwise stays 0, and the layout
 * must hold the ids title, positiveButton and negativeButton.
 */
package com.gallalix.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.gallalix.R;

/**
 * A confirm dialog on a layout the caller names. The layout holds a TextView title and the
 * Buttons positiveButton and negativeButton; an empty button text keeps the layout's own.
 */
public class DelFriendsDialog extends Dialog {

	public DelFriendsDialog(Context context) {
		super(context);
	}

	public static class Builder {
		private final Context context;
		private String title;
		private int layoutId;
		private String positiveText;
		private String negativeText;
		private DialogInterface.OnClickListener positiveListener;
		private DialogInterface.OnClickListener negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/** The dialog layouts have no body, so the message is not shown. */
		public Builder setMessage(String message) {
			return this;
		}

		public Builder setLinearLayout(int layoutId) {
			this.layoutId = layoutId;
			return this;
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		/**
		 * Each call makes a new dialog from the builder's current values and returns it without
		 * showing it.
		 */
		public DelFriendsDialog create() {
			final DelFriendsDialog dialog = new DelFriendsDialog(context);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(layoutId);
			((TextView) dialog.findViewById(R.id.title)).setText(title);
			bind(dialog, (Button) dialog.findViewById(R.id.positiveButton), positiveText, positiveListener,
					DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (Button) dialog.findViewById(R.id.negativeButton), negativeText, negativeListener,
					DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		/**
		 * Both buttons share this; which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so a listener can
		 * tell them apart. With a listener set, the dialog stays open until the listener dismisses
		 * it; with none, a tap just dismisses it.
		 */
		private void bind(final DelFriendsDialog dialog, Button button, String text,
				final DialogInterface.OnClickListener listener, final int which) {
			if (!TextUtils.isEmpty(text)) {
				button.setText(text);
			}
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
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
