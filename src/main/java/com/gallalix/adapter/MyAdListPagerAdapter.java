/*
 * Ad banner pager. MyPagerAdapter provides the pages, and each page gets a click listener that
 * opens the URL at the same index in the browser.
 */
package com.gallalix.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.util.List;

/**
 * 广告轮播：每页是一张广告图，点击用浏览器打开同一位置的广告链接（链接为空时不打开）。
 */
public class MyAdListPagerAdapter extends MyPagerAdapter {

	public MyAdListPagerAdapter(List<? extends View> views, final Context context, final List<String> adWebUrls) {
		super(views);
		for (int i = 0; i < views.size(); i++) {
			// Pages past the end of the URL list get null, so they do nothing when tapped instead
			// of throwing. For example, 3 views and 2 URLs leaves page 3 inert.
			final String url = i < adWebUrls.size() ? adWebUrls.get(i) : null;
			views.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (url != null && url.trim().length() > 0) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url.trim())));
					}
				}
			});
		}
	}
}
