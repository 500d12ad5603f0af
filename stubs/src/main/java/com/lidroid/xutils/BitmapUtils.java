// Stand-in for xUtils' BitmapUtils (no registry serves it): display() hands on to Universal
// Image Loader, with xUtils' "assets/<file>" addresses turned into UIL's "assets://<file>".
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class BitmapUtils {

	public BitmapUtils(Context context) {
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
		}
	}

	public void display(ImageView container, String uri) {
		if (uri != null && uri.startsWith("assets/")) {
			uri = "assets://" + uri.substring("assets/".length());
		}
		ImageLoader.getInstance().displayImage(uri, container);
	}
}
