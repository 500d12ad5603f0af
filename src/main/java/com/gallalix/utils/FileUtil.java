package com.gallalix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

/**
 * 版本更新提示：确认后把下载地址交给更新服务（action "com.gallalix.service.updateApp"，extra "appUrl"）
 */
public class FileUtil {

	/** 普通更新：可以稍后再说 */
	public void showUpdateDialog(Context context, String log, String url) {
		show(context, log, url, "以后再说", false);
	}

	/** 强制更新：不更新就退出 */
	public void showUpdateOrExitDialog(Context context, String log, String url) {
		show(context, log, url, "退出", true);
	}

	private void show(final Context context, String log, final String url, String cancelText,
			final boolean exit) {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(context, "sd卡不可用,下载失败", Toast.LENGTH_LONG).show();
			return;
		}
		new AlertDialog.Builder(context).setTitle("发现新版本").setMessage(log)
				.setCancelable(!exit)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent("com.gallalix.service.updateApp");
						intent.setPackage(context.getPackageName());
						intent.putExtra("appUrl", url);
						context.startService(intent);
					}
				})
				.setNegativeButton(cancelText, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (exit && context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				}).show();
	}
}
