package com.gallalix.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前压缩照片：长边不超过 MAX_SIZE，JPEG 质量 QUALITY，存到应用缓存目录
 */
public class PictureCompress {

	private static final int MAX_SIZE = 1280;
	private static final int QUALITY = 80;

	/** 返回压缩后的文件路径，原图不能读或不能写时为null */
	public static String StartCompress(String path, Context context) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int longSide = Math.max(options.outWidth, options.outHeight);
		int sample = 1;
		while (longSide / (sample * 2) >= MAX_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		float scale = (float) MAX_SIZE / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale < 1) {
			bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
					(int) (bitmap.getHeight() * scale), true);
		}
		try {
			File dir = new File(context.getCacheDir(), "compress");
			dir.mkdirs();
			File out = File.createTempFile("upload_", ".jpg", dir);
			FileOutputStream fos = new FileOutputStream(out);
			bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, fos);
			fos.close();
			return out.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}
}
