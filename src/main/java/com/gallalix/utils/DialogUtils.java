package com.gallalix.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * 确认框和自动关闭的提示框
 */
public class DialogUtils {

	public interface DialogCallback {
		void doSure();

		void doDismiss();
	}

	public interface DialogDismissCallback {
		void doDismiss();
	}

	/** 确认框：确定走 doSure，取消走 doDismiss；showMsg 为 true 时显示 msg */
	public static void showDialog(Context context, String title, String msg,
			final DialogCallback callback, boolean showMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.doSure();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.doDismiss();
					}
				});
		if (showMsg) {
			builder.setMessage(msg);
		}
		builder.show();
	}

	/** 显示提示，1.5秒后自动关闭，关闭时回调 */
	public void doDialogToast(Context context, String msg, final DialogDismissCallback callback) {
		final AlertDialog dialog = new AlertDialog.Builder(context).setMessage(msg).create();
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface d) {
				callback.doDismiss();
			}
		});
		dialog.show();
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}, 1500);
	}
}
