/*
 * Shows a full-screen pager of images loaded by Universal Image Loader, with a "current/total"
 * label. The setup hooks depend on one another: the views must be found before setListener and
 * processLogic use them. processLogic fills picList before the adapter reads it. Subclasses can
 * override getPicList to supply addresses from somewhere other than the intent extra.
 */
package com.gallalix.photoview.image;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.activity.BaseActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 多张图片左右翻看："picList"（图片网址）从第 "position" 张开始，点击图片关闭
 */
public class ImagePagerActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

	private ViewPager vp_image;
	private TextView tv_indicator;
	private ArrayList<String> picList;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_image_pager);
	}

	@Override
	protected void findViewById() {
		vp_image = (ViewPager) findViewById(R.id.vp_image);
		tv_indicator = (TextView) findViewById(R.id.tv_indicator);
	}

	@Override
	protected void setListener() {
		vp_image.setOnPageChangeListener(this);
	}

	@Override
	protected void processLogic() {
		picList = getPicList();
		// A missing extra becomes an empty list, so getCount and the label never dereference null;
		// the pager then shows no pages.
		if (picList == null) {
			picList = new ArrayList<String>();
		}
		vp_image.setAdapter(new ImagePagerAdapter());
		// ViewPager clamps an out-of-range position; for example, 9 with 3 images opens the last
		// one.
		int position = getIntent().getIntExtra("position", 0);
		vp_image.setCurrentItem(position);
		// Reads the page back rather than reusing position, so the label matches the clamped page.
		// Calling the method directly also sets the label when no page change is reported, as when
		// starting at 0.
		onPageSelected(vp_image.getCurrentItem());
	}

	/** 要显示的图片网址 */
	protected ArrayList<String> getPicList() {
		return getIntent().getStringArrayListExtra("picList");
	}

	@Override
	public void onClick(View v) {
		// Every page's ImageView uses this activity as its click listener, so a tap on any image
		// finishes the activity.
		finish();
	}

	@Override
	public void onPageSelected(int position) {
		// The label is one-based: position 0 of 5 reads "1/5".
		tv_indicator.setText((position + 1) + "/" + picList.size());
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	private class ImagePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page object is the ImageView itself, which is what instantiateItem returns and
			// what destroyItem removes.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
			iv.setOnClickListener(ImagePagerActivity.this);
			// The loader fetches the image asynchronously, so the view fills in when the image
			// arrives.
			ImageLoader.getInstance().displayImage(picList.get(position), iv);
			container.addView(iv, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Pairs with addView above. ViewPager keeps only the pages near the current one, so
			// views are created and removed as the user swipes.
			container.removeView((View) object);
		}
	}
}
