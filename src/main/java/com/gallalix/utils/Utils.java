package com.gallalix.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.gallalix.Engine;
import com.gallalix.model.MessageModel;
import com.gallalix.parser.CommonParser;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 工具：尺寸、图片、时间段、距离、星级、URL编码、聊天消息的编码解码、举报
 */
public class Utils {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
		return CommUtil.getImageThumbnail(imagePath, width, height);
	}

	/** 照片的EXIF旋转角度 */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		if (bitmap == null || angle == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static String getFormatDate(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(date);
	}

	/** 星期几，按 Calendar：周日为1，周一为2 */
	public static int getWeekDayInt(long seconds) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(seconds * 1000);
		return c.get(Calendar.DAY_OF_WEEK);
	}

	/**
	 * 把每小时一节的开始时间（秒）合成时间段，同一天连续的节合在一起，段之间用逗号：
	 * "03月05日 08:00-10:00,03月06日 14:00-15:00"
	 */
	public static String getTimeRange(List<Integer> startTimes) {
		List<Integer> times = new ArrayList<Integer>(startTimes);
		Collections.sort(times);
		SimpleDateFormat day = new SimpleDateFormat("MM月dd日");
		SimpleDateFormat hour = new SimpleDateFormat("HH:mm");
		StringBuilder sb = new StringBuilder();
		int i = 0;
		while (i < times.size()) {
			long start = times.get(i);
			long end = start + 3600;
			int j = i + 1;
			while (j < times.size() && times.get(j) == end
					&& day.format(new Date(end * 1000)).equals(day.format(new Date(start * 1000)))) {
				end += 3600;
				j++;
			}
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(day.format(new Date(start * 1000))).append(' ')
					.append(hour.format(new Date(start * 1000))).append('-')
					.append(hour.format(new Date(end * 1000)));
			i = j;
		}
		return sb.toString();
	}

	/** 距离（米）显示为"500m"或"1.2km" */
	public static String showDistance(String distance) {
		if (StringUtil.isEmpty(distance)) {
			return "";
		}
		double meters = Double.parseDouble(distance);
		if (meters < 1000) {
			return (int) meters + "m";
		}
		return String.format("%.1fkm", meters / 1000);
	}

	/** 星级取到半颗星 */
	public static float showStar(String star) {
		if (StringUtil.isEmpty(star)) {
			return 0;
		}
		return Math.round(Float.parseFloat(star) * 2) / 2f;
	}

	/** 超过 n 个字时截断并加"..." */
	public static String retuNStringCheck(String str, int n) {
		if (str != null && str.length() > n) {
			return str.substring(0, n) + "...";
		}
		return str;
	}

	public static String toURLEncoded(String str) {
		if (str == null) {
			return null;
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	public static String toURLDecoded(String str) {
		if (str == null) {
			return null;
		}
		try {
			return URLDecoder.decode(str, "UTF-8");
		} catch (Exception e) {
			return str;
		}
	}

	/** 语音消息的存放目录 */
	public static File getSoundDir(Context context) {
		File dir = new File(context.getFilesDir(), "sound");
		dir.mkdirs();
		return dir;
	}

	/** 把 url 下载到文件，成功返回true */
	public static Boolean downLoadFile(String url, Context context, File file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			try {
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] b = new byte[4096];
					int len;
					while ((len = in.read(b)) != -1) {
						out.write(b, 0, len);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			file.delete();
			return false;
		}
	}

	/**
	 * 聊天消息的正文是 JSON：{"type":"text","msg":...}；图片、语音另带 fileId、thumbUrl、
	 * orientUrl、soundUrl、time，通知另带 nickName、orderId、roomnode 等。
	 */
	public static String encodeText(String text) {
		JSONObject json = new JSONObject();
		json.put("type", "text");
		json.put("msg", text);
		return json.toJSONString();
	}

	public static String encodeText(String text, String nickName) {
		JSONObject json = JSON.parseObject(encodeText(text));
		json.put("nickName", nickName);
		return json.toJSONString();
	}

	/** 消息正文转成 MessageModel；不是 JSON 的正文当作文字消息 */
	public static MessageModel decode(String content) {
		if (content != null && content.trim().startsWith("{")) {
			try {
				return JSON.parseObject(content, MessageModel.class);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return JSON.parseObject(encodeText(content), MessageModel.class);
	}

	public static MessageModel decodeorder(String content) {
		return decode(content);
	}

	/** 消息正文的可读摘要：文字消息取 msg，图片为"[图片]"，语音为"[语音]" */
	public static String decodeText(String content) {
		if (content == null || !content.trim().startsWith("{")) {
			return content;
		}
		try {
			JSONObject json = JSON.parseObject(content);
			String type = json.getString("type");
			if ("image".equals(type)) {
				return "[图片]";
			}
			if (!"text".equals(type) && StringUtil.isNotEmpty(json.getString("time"))) {
				return "[语音]";
			}
			return json.containsKey("msg") ? json.getString("msg") : content;
		} catch (Exception e) {
			return content;
		}
	}

	/**
	 * 举报用户的原因选择框，选中后提交 report/reportSomeBody。
	 * targetId 为被举报的帖子，举报用户时为 null。
	 */
	public static void reportSomeBodyDialog(final Activity activity, String userName,
			String targetId, final String targetUserId, int type) {
		final String[] reasons = { "色情低俗", "言论不当", "违法信息", "传播谣言", "垃圾广告" };
		final String pre = targetId == null
				? "举报了用户(用户id:" + targetUserId + "，用户名:" + userName + ")涉嫌"
				: "举报了帖子id：" + targetId + "，(用户id:" + targetUserId + "，用户名:" + userName + ")的帖子涉嫌";
		new AlertDialog.Builder(activity).setTitle("举报")
				.setItems(reasons, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						report(activity, pre + reasons[which], targetUserId);
					}
				}).setNegativeButton("取消", null).show();
	}

	private static void report(final Activity activity, String content, String targetUserId) {
		final RequestVo vo = new RequestVo();
		vo.requestUrl = "report/reportSomeBody";
		vo.context = activity;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", Engine.getInstance().getUserId(activity));
		vo.requestDataMap.put("token", Engine.getInstance().getToken(activity));
		vo.requestDataMap.put("targetUserId", targetUserId);
		vo.requestDataMap.put("content", content);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Object result = NetUtil.post(vo, activity);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (result instanceof Common) {
							CommUtil.showToastMessage(activity,
									"200".equals(((Common) result).getAck()) ? "已举报" : "举报失败");
						} else {
							CommUtil.showToastMessage(activity, String.valueOf(result));
						}
					}
				});
			}
		}).start();
	}
}
