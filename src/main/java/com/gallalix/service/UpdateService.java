/*
 * Handles each intent on IntentService's worker thread, so the blocking download does not stall
 * the UI, and queued intents run one at a time.
 */
package com.gallalix.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.gallalix.constant.GlobalConstant;
import com.gallalix.utils.Utils;

import java.io.File;

/**
 * 版本更新：下载 "appUrl" 指向的安装包到 sd 卡的应用目录，交给系统安装器，然后自行停止。
 * 由 action "com.gallalix.service.updateApp" 启动（见 FileUtil）。
 */
public class UpdateService extends IntentService implements GlobalConstant {

	public UpdateService() {
		super("UpdateService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		File apk = new File(STORAGE_ROOT, "update.apk");
		// Creates the target folder first so the download has somewhere to write.
		apk.getParentFile().mkdirs();
		// If the download fails, the method returns without opening the installer.
		if (!Utils.downLoadFile(intent.getStringExtra("appUrl"), this, apk)) {
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		// Required because a Service is not an Activity context; without the flag, startActivity
		// throws.
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}
}
