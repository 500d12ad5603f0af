/*
 * Feeds a list view with one row per UserImg entry, showing the first picture's thumbnail, a title
 * for type "0", the content text, the picture count and a day label. getView inflates a row or
 * reuses a recycled one through its ViewHold tag, then fills it from the entry at that position.
 * Update swaps in a new list together with the server time in Unix seconds, which getDate parses
 * for every row, so Update must run before any row is bound. Content text goes through
 * ExpressionParser and is rendered as HTML with the parser's image getter.
 */
package com.gallalix.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.activity.UserImgListActivity;
import com.gallalix.constant.Constant;
import com.gallalix.parser.ExpressionParser;
import com.gallalix.vo.Pic;
import com.gallalix.vo.UserImg;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserImgListAdapter extends BaseAdapter {

	private List<UserImg> all;
	private LayoutInflater inflater;
	private UserImgListActivity context;
	/**
	 * Holder of the row being bound, shared across getView calls and overwritten on each one.
	 */
	ViewHold vh;
	private ExpressionParser expressionParser;
	/**
	 * Server time in Unix seconds as text; null until Update runs.
	 */
	private String sysTime;
	
	public UserImgListAdapter(List<UserImg> all, Context context) {
		super();
		this.all = all;
		// The cast means only a UserImgListActivity can be passed; any other Context throws
		// ClassCastException.
		this.context = (UserImgListActivity) context;
		inflater = LayoutInflater.from(context);
		expressionParser = new ExpressionParser(context, null);
	}
	
	public void Update(List<UserImg> list , String sysTime) {
		this.all = list;
		this.sysTime = sysTime;
		notifyDataSetChanged();
	}
	
	
	@Override
	public int getCount() {
		return all.size();
	}

	@Override
	public Object getItem(int position) {
		return all.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever the list changes.
		return position;
	}
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null parent means the list's layout params are not applied at inflation; the holder is
		// stored as the tag so recycled rows skip findViewById.
		if (convertView == null) {
			vh = new ViewHold();
			convertView = inflater.inflate(R.layout.activity_user_img_item, null);
			vh.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
			vh.ivImg = (ImageView) convertView.findViewById(R.id.ivImg);
			vh.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			vh.tvContext = (TextView) convertView.findViewById(R.id.tvContent);
			vh.tvNum= (TextView) convertView.findViewById(R.id.tvNum);
			convertView.setTag(vh);
		} else {
			vh = (ViewHold) convertView.getTag();
		}
		List<Pic> pic = all.get(position).getImgList();
		if(pic != null && !pic.isEmpty()){
			ImageLoader.getInstance().displayImage(pic.get(0).getThumbUrl(), vh.ivImg);
		} else {
			// With no picture, cancel any pending load on this recycled ImageView and clear it, so
			// an image requested for an earlier row does not show here.
			ImageLoader.getInstance().cancelDisplayTask(vh.ivImg);
			vh.ivImg.setImageDrawable(null);
		}
		UserImg userImg = all.get(position);
		// Type "0" shows the activity title and content; any other type hides the title and uses
		// the circle content. A null type throws NullPointerException.
		if (userImg.getImgType().equals("0")) {
			vh.tvTitle.setText(userImg.getActivityTitle());
			// replaceSpaceToCode runs before msgConvert, and Html.fromHtml turns the result into
			// styled text, asking the parser's image getter for inline images.
			String str = expressionParser.msgConvert(expressionParser.replaceSpaceToCode(userImg.getActivityContent()));
			vh.tvContext.setText(Html.fromHtml(str, expressionParser.getImageGetter() ,null));
			vh.tvTitle.setVisibility(View.VISIBLE);
		} else {
			String str = expressionParser.msgConvert(expressionParser.replaceSpaceToCode(userImg.getCircleContent()));
			vh.tvContext.setText(Html.fromHtml(str, expressionParser.getImageGetter() ,null));
			vh.tvTitle.setVisibility(View.GONE);
		}
		// A null picture list counts as 0.
		vh.tvNum.setText((pic != null ? pic.size() : 0) +"张");
		// modifyTime must be a numeric string of Unix seconds, or parseLong throws
		// NumberFormatException.
		vh.tvDate.setText(getDate(Long.parseLong(userImg.getModifyTime())));
		return convertView;
	}
	
	/**
	 * The formatter is created once and reused; the three strings only hold intermediate values
	 * for getDate.
	 */
	SimpleDateFormat sdf ;
	String dateToday ;
	String dateYestoday;
	String date;
	/**
	 * Formats both times as yyyy-MM-dd in the device's default time zone and compares whole dates.
	 * Example in UTC: sysTime 86400 gives today 1970-01-02 and yesterday 1970-01-01, so modifyTime
	 * 3600 returns the yesterday label.
	 */
	private String getDate(long modifyTime){
		
		if (sdf == null) {
			sdf = new SimpleDateFormat("yyyy-MM-dd");
		}
		dateToday = sdf.format(new Date(Long.parseLong(sysTime)*1000));
		dateYestoday = sdf.format(new Date(Long.parseLong(sysTime)*1000-Constant.ONEDATESECONDS*1000));
		date = sdf.format(new Date(modifyTime*1000));
		if (date.equals(dateYestoday)) {
			return "昨天";
		}
		if (date.equals(dateToday)) {
			return "今天";
		}
		return date;
	}

	/**
	 * Caches a row's views; stored as that row's tag.
	 */
	class ViewHold {
		private TextView tvDate;
		private TextView tvTitle;
		private TextView tvContext;
		private ImageView ivImg;
		private TextView tvNum;
	}
}
