/*
 * Renders feed items about reward events, composing each row's sentence from fragments chosen by
 * the item's type string, "0" through "4". Types 0 and 2 show up to five app logos, and types 1
 * and 3 up to five ad images; each adds an ellipsis when more exist. Type 4 shows no images and
 * leads with the rewarded user's name. getView inflates a fresh row on every call and ignores
 * convertView, so views added to ll_image never carry over between items. Tapping the avatar opens
 * another user's profile, and tapping an app or ad row opens DynamicDonateActivity with the
 * matching list.
 */
package com.gallalix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.activity.DynamicDonateActivity;
import com.gallalix.activity.UserInfoActivity2;
import com.gallalix.model.DynamicItem;
import com.gallalix.utils.Utils;
import com.gallalix.view.CircularImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;

public class DynamicAdapter extends BaseAdapter {

	private CircularImage ivHeadImg;
	private ArrayList<DynamicItem> dynamicList;
	private LayoutInflater inflater;
	private Context context;
	Engine engine;

	public DynamicAdapter(ArrayList<DynamicItem> dynamicList, Context context) {
		this.dynamicList = dynamicList;
		this.context = context;
		inflater = LayoutInflater.from(context);
		engine = Engine.getInstance();
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows; getItem and getView still index the list directly.
		return dynamicList == null ? 0 : dynamicList.size();
	}

	@Override
	public Object getItem(int position) {
		return dynamicList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final DynamicItem dynamic = dynamicList.get(position);

		// Inflated with a null root, so the layout parameters on dynamic_item's root element are
		// not applied.
		View view = inflater.inflate(R.layout.dynamic_item, null);

		// 取出控件
		// 头像
		CircularImage ivHeadImg = (CircularImage) view
				.findViewById(R.id.ivHeadImg);
		ImageLoader.getInstance().displayImage(dynamic.getHeadImg(), ivHeadImg);

		// 名字
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name);

		// 时间
		TextView tv_time = (TextView) view.findViewById(R.id.tv_time);
		TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
		LinearLayout ll_image = (LinearLayout) view
				.findViewById(R.id.ll_image);

		// 赋值
		// 时间
		long longTime = Long.valueOf(dynamic.getModifyTime()) * 1000;
		String time = Utils.getFormatDate(new Date(longTime));
		tv_time.setText(time);
		// 第一部分“名字”
		String tv_one = "";
		String tv_two = "";
		String tv_four = "";
		String tv_five = "";
		String tv_six = "";
		String tv_seven = "";
		String tv_eight = "";

		String type = dynamic.getType();

		// Type 4 names and links the rewarded user; every other type names and links the rewarding
		// user. The avatar listener is attached only when the shown user differs from the
		// logged-in user, so tapping one's own avatar does nothing.
		if("4".equals(type)){
			// 头像
			tv_name.setText(dynamic.getRewardsedUserName());
			tv_one = dynamic.getRewardsedUserName();
			if(!engine.getUserId(context).equals(dynamic.getRewardsedUserId())){
				// 头像点击
				ivHeadImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, UserInfoActivity2.class);
						intent.putExtra("targetUserId", dynamic.getRewardsedUserId());
						context.startActivity(intent);
						
					}
				});
			}
			
		} else {
			// 头像
			tv_name.setText(dynamic.getRewardsUserName());
			tv_one = dynamic.getRewardsUserName();
			if(!engine.getUserId(context).equals(dynamic.getRewardsUserId())){
				// 头像点击
				ivHeadImg.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, UserInfoActivity2.class);
						intent.putExtra("targetUserId", dynamic.getRewardsUserId());
						context.startActivity(intent);
						
					}
				});
			}
		}

		// 第二部分
		if ("0".equals(type)) {
			tv_two = "同学通过下载下列";
		} else if ("1".equals(type)) {
			tv_two = "同学通过点看下列";

		} else if ("2".equals(type)) {
			tv_two = "同学通过下载下列";
		} else if ("3".equals(type)) {
			tv_two = "同学通过点看下列";
		}

		// 显示图片
		// type 广告点看
		if ("1".equals(type) || "3".equals(type)) {
			ArrayList<DynamicItem.AdItem> adArray = dynamic.getAdList();
			int size = adArray.size();

			// 显示
			if (adArray.size() > 0) {
				int index = 5;
				for (int i = 0; i < size && i < index; i++) {
					DynamicItem.AdItem ad = dynamic.getAdList().get(i);

					ImageView imageView = new ImageView(context);
					ll_image.addView(imageView);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.width = Utils.dip2px(context, 30);
					lp.height = Utils.dip2px(context, 30);
					lp.setMargins(0, 0, Utils.dip2px(context, 5), 0);
					imageView.setLayoutParams(lp);
					ImageLoader.getInstance().displayImage(ad.getAdImg(),
							imageView);
				}

				if (size > 5) {
					TextView tv_three = new TextView(context);
					tv_three.setTextColor(Color.parseColor("#2690da"));
					tv_three.setText(context.getString(R.string.ellipsis));
					ll_image.addView(tv_three);
				}
			}
		}

		// 校园圈下载
		if ("0".equals(type) || "2".equals(type)) {
			// 显示
			ArrayList<DynamicItem.AppItem> appArray = dynamic.getAppList();
			// 显示
			if (appArray.size() > 0) {
				// At most 5 app icons are added, and more than 5 also appends the ellipsis;
				// 7 apps give 5 icons and "…".
				for (int i = 0; i < appArray.size() && i < 5; i++) {
					DynamicItem.AppItem appItem = dynamic.getAppList().get(i);

					ImageView imageView = new ImageView(context);
					ll_image.addView(imageView);
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.width = Utils.dip2px(context, 30);
					lp.height = Utils.dip2px(context, 30);
					lp.setMargins(0, 0, Utils.dip2px(context, 5), 0);
					imageView.setLayoutParams(lp);
					ImageLoader.getInstance().displayImage(appItem.getAppLogo(),
							imageView);
				}

				if (appArray.size() > 5) {
					TextView tv_three = new TextView(context);
					tv_three.setTextColor(Color.parseColor("#2690da"));
					tv_three.setText(context.getString(R.string.ellipsis));

					ll_image.addView(tv_three);
				}
			}
		}

		// 第四部分
		if ("0".equals(type)) {
			tv_four = "app向";
		} else if ("1".equals(type)) {
			tv_four = "广告向";
		} else if ("2".equals(type)) {
			tv_four = "app为";
		} else if ("3".equals(type)) {
			tv_four = "广告为";
		}

		// 第五部分
		if(!"4".equals(type)){
			tv_five = dynamic.getRewardsedUserName();
		}

		// 第六部分
		if ("0".equals(type) || "1".equals(type) || "4".equals(type)) {
			tv_six = "同学发起的";
		} else {
			tv_six = "同学在校园圈发布的个人动态打赏了";
		}

		// 第七部分
		if ("0".equals(type) || "1".equals(type) || "4".equals(type)) {
			tv_seven = "《" + dynamic.getActivityName() + "》";
		}

		// 第八部分
		if ("0".equals(type) || "1".equals(type)) {
			tv_eight = "活动赞助了";
		}else if("4".equals(type)){
			tv_eight = "活动共募集资金";
		}

		// 第九部分 + 第十部分 字符串其他部分一起显示
		String tv_nine = dynamic.getRewardMoney();
		String tv_ten = "元人民币。";

		// 显示文字
		tv_content
				.setText(Html.fromHtml("<font size=\"3\" color=\"#2690da\">"
						+ TextUtils.htmlEncode(String.valueOf(tv_one)) + "</font><font size=\"3\" color=\"#4d4f59\">"
						+ tv_two + tv_four
						+ "</font><font size=\"3\" color=\"#2690da\">"
						+ TextUtils.htmlEncode(String.valueOf(tv_five)) + "</font><font size=\"3\" color=\"#4d4f59\">"
						+ tv_six + "</font><font size=\"3\" color=\"#2690da\">"
						+ TextUtils.htmlEncode(String.valueOf(tv_seven)) + "</font><font size=\"3\" color=\"#4d4f59\">"
						+ tv_eight + "</font><font size=\"3\" color=\"#f03b59\">"
						+ tv_nine + "</font><font size=\"3\" color=\"#4d4f59\">"
						+ tv_ten + "</font>"));

		// 点击事件
		if ("0".equals(type) || "2".equals(type)) {
			// 下载详情
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							DynamicDonateActivity.class);
					// Download types open the detail screen with the app list, and types 1 and 3
					// below pass the ad list instead; type 4 rows get no row click.
					intent.putExtra("appList", dynamic.getAppList());
					context.startActivity(intent);
				}
			});

		} else if ("1".equals(type) || "3".equals(type)) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							DynamicDonateActivity.class);
					intent.putExtra("adList", dynamic.getAdList());
					context.startActivity(intent);
				}
			});
		}

		return view;
	}

}
