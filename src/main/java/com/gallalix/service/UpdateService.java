package com.gallalix.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;

import com.gallalix.constant.GlobalConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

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
		try {
			download(intent.getStringExtra("appUrl"), apk);
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Intent install = new Intent(Intent.ACTION_VIEW);
		install.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(install);
	}

	private static void download(String url, File file) throws IOException {
		file.getParentFile().mkdirs();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		try {
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] b = new byte[4096];
			int len;
			while ((len = in.read(b)) != -1) {
				out.write(b, 0, len);
			}
			out.close();
			in.close();
		} finally {
			conn.disconnect();
		}
	}
}
