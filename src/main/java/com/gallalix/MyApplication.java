/*
 * Sets up process-wide services when the app starts and keeps location results in static fields
 * that other screens read directly. onCreate stores the device's ANDROID_ID, configures the shared
 * ImageLoader, and registers a connectivity-change receiver for the life of the process. It also
 * creates the location client and attaches the listener, but does not call start on it. Each fix
 * overwrites the coordinates. When a fix carries a city, the city and province are overwritten
 * too, and the "HomeFragmentGps" broadcast is sent only when the city differs from the one stored
 * before.
 */
package com.gallalix;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.gallalix.receiver.MainBroadcastReceiver;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.util.Locale;

/**
 * 应用入口：图片加载、网络变化广播、定位，以及定位得到的城市和经纬度
 */
public class MyApplication extends Application {

	/** 设备标识，作为聊天登录的资源名 */
	public static String imei = "";
	/** 当前选择的城市（Engine 读写城市时同步） */
	public static String locatedCity = "";
	/** 定位得到的城市、省份 */
	public static String gpsCity = "";
	public static String gpsProvince = "";
	/** 定位得到的纬度、经度，保留6位小数 */
	public static String latitude = "0.000000";
	public static String lontitude = "0.000000";

	public LocationClient mLocationClient;

	@Override
	public void onCreate() {
		super.onCreate();
		// ANDROID_ID stands in for the IMEI and is read once per process.
		imei = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		initImageLoader(this);
		// Registered on the Application, so the receiver lasts as long as the process; no matching
		// unregister exists here.
		registerReceiver(new MainBroadcastReceiver(),
				new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	/**
	 * By default every display caches in both memory and disk. denyCacheImageMultipleSizesInMemory
	 * keeps one decoded size per URI. The disk cache is capped at 50*1024*1024 = 52,428,800 bytes
	 * with MD5-hashed file names. LIFO means the most recently requested image loads first, which
	 * suits fast list scrolling.
	 */
	public static void initImageLoader(Context context) {
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true).cacheOnDisk(true).build();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.diskCacheSize(50 * 1024 * 1024)
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.defaultDisplayImageOptions(options)
				.build();
		ImageLoader.getInstance().init(config);
	}

	/** 定位结果写入静态字段；得到城市后通知首页（HomeFragment.HOME_FRAGMENT_GPS） */
	class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			// Locale.US forces a dot as the decimal separator, so 39.9042 becomes "39.904200" even
			// on locales that use a comma.
			latitude = String.format(Locale.US, "%.6f", location.getLatitude());
			lontitude = String.format(Locale.US, "%.6f", location.getLongitude());
			String city = location.getCity();
			// A null or empty city leaves gpsCity and gpsProvince as they were, while the
			// coordinates above are still updated.
			if (city != null && city.length() > 0) {
				// Compared before the overwrite, so the very first fix with a city differs from
				// the initial "" and always broadcasts.
				boolean changed = !city.equals(gpsCity);
				gpsCity = city;
				// The province is refreshed on every fix that has a city, even when the city is
				// unchanged and nothing is broadcast.
				gpsProvince = location.getProvince();
				if (changed) {
					sendBroadcast(new Intent("HomeFragmentGps"));
				}
			}
		}
	}
}
