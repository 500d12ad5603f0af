/*
 * Shows a grid of thumbnails for either a list of ads or a list of apps passed in the launching
 * Intent. findViewById picks the mode once, from whether an "adList" extra is present, and stores
 * it in isDonateAd. The inner adapter reads that flag and the matching list to count cells and
 * choose each image URL. The screen width captured in loadViewLayout sets the size of every cell.
 */
package com.gallalix.activity;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.model.DynamicItem;
import com.gallalix.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class DynamicDonateActivity extends BaseActivity {
	private TextView tv_desc;
	private ImageView back_img;
	private GridView gv_list;
	private ArrayList<DynamicItem.AdItem> adList;
	private ArrayList<DynamicItem.AppItem> appList;
	private MyAlbumAdapter adapter;
	/**
	 * Screen width in pixels, read from the display metrics in loadViewLayout and used by getView
	 * to size each cell.
	 */
	private int width;
	/**
	 * Chooses which list backs the grid: true reads adList, false reads appList; findViewById sets
	 * it from the Intent.
	 */
	private boolean isDonateAd = true;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_dynamic_donate);
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		width = metric.widthPixels;
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView)findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		tv_desc = (TextView)findViewById(R.id.tv_desc);
		// The mode depends on whether the key is present, not on its value; without an "adList"
		// key appList is read, and a missing "appList" leaves it null, which getCount counts as
		// zero.
		if(getIntent().hasExtra("adList")){
			isDonateAd = true;
			adList =  (ArrayList<DynamicItem.AdItem>)getIntent().getSerializableExtra("adList");
			tv_desc.setText("点看过的广告");
		}else{
			isDonateAd = false;
			appList = (ArrayList<DynamicItem.AppItem>)getIntent().getSerializableExtra("appList");
			tv_desc.setText("下载过的应用");
		}
		adapter = new MyAlbumAdapter();
		gv_list = (GridView)findViewById(R.id.gv_list);
		gv_list.setSelector(R.color.white);
		gv_list.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_img:
			finish();
			break;
		}
	}
	
	/**
	 * 相册适配器
	 */
	private class MyAlbumAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			// A null list yields zero cells, so the grid is simply empty in that case.
			int sum = 0;
			if(isDonateAd){
				sum = (adList == null) ? 0 : adList.size();
			}else{
				sum = (appList == null) ? 0 : appList.size();
			}
			return sum;
		}

		@Override
		public Object getItem(int position) {
			// The grid asks only for positions from 0 to getCount()-1, so the list chosen here is
			// non-empty when this runs.
			return isDonateAd ? adList.get(position) : appList.get(position) ;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = null;
			// A recycled cell keeps its ImageView in the tag, so inflating and sizing happen only
			// the first time a cell is created.
			if(convertView == null){
				convertView = LayoutInflater.from(DynamicDonateActivity.this).inflate(R.layout.layout_img_item, null);
				iv = (ImageView)convertView.findViewById(R.id.ivImg);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iv.getLayoutParams();
				// Each side is a fifth of the screen width minus Utils.px2dip(80); on a
				// 1080-pixel-wide screen that is 216 minus the converted value.
				params.width = width/5 - Utils.px2dip(DynamicDonateActivity.this, 80);
				params.height = width/5 - Utils.px2dip(DynamicDonateActivity.this, 80);
				convertView.setTag(iv);
			}else{
				iv = (ImageView)convertView.getTag();
			}
			
			// The image is rebound on every call, so a recycled cell shows the picture for its new
			// position.
			if(isDonateAd){
				DynamicItem.AdItem ad = adList.get(position);
				ImageLoader.getInstance().displayImage(ad.getAdImg(), iv);
			}else{
				DynamicItem.AppItem app = appList.get(position);
				ImageLoader.getInstance().displayImage(app.getAppLogo(), iv);
			}
			
			return convertView;
		}
		
	}
	
}
