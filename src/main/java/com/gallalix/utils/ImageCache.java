package com.gallalix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.gallalix.constant.GlobalConstant;

import java.io.File;

/**
 * 图片的文件缓存（启动图等）。先调用 getCachePath 定下缓存目录，再按 url 存取。
 */
public class ImageCache {

	private static String cachePath;

	private final String url;

	public ImageCache(String url) {
		this.url = url;
	}

	/** 缓存目录：SD卡可用时在SD卡上，否则在应用缓存目录下 */
	public static String getCachePath(Context context) {
		String sdPath = CommUtil.getSDPath();
		File dir = new File(sdPath != null ? sdPath : context.getCacheDir().toString(),
				GlobalConstant.TAG + "/Cache");
		dir.mkdirs();
		cachePath = dir.toString();
		return cachePath;
	}

	private File getFile() {
		return new File(cachePath, "img_" + Integer.toHexString(url.hashCode()));
	}

	/** 已缓存的图片，没有时为null */
	public Bitmap getImage() {
		File file = getFile();
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/** 下载到缓存，须在后台线程调用 */
	public void downloadImage() {
		Utils.downLoadFile(url, null, getFile());
	}
}
