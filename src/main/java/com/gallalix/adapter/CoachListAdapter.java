/*
 * Turns a list of TrainerInfo objects into rows of a scrolling list, one trainer per row, for use
 * with an Android list view. The list view asks for the row count and for each row's view. getView
 * inflates a row layout once per recycled view, caches its child views in a ViewHolder kept as the
 * view's tag, then fills in name, place, age, avatar, rating, distance, pass rate and up to three
 * class price rows. A tap on a row opens the trainer detail screen with that trainer's user id.
 * updata swaps in a new list and triggers a redraw.
 */
package com.gallalix.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.activity.TrainerdetailActivity;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.model.TrainerInfo;
import com.gallalix.utils.Utils;
import com.gallalix.view.CircularImage;
import com.gallalix.vo.ClassInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Constants come in through the GlobalConstant interface, so they can be used here without a
 * prefix.
 */
public class CoachListAdapter extends BaseAdapter implements GlobalConstant {
	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable;
			try {
				int rId = Integer.parseInt(source);
				drawable = mContext.getResources().getDrawable(rId);
			} catch (NumberFormatException e) {
				return null;
			} catch (Resources.NotFoundException e) {
				return null;
			}
			if (drawable == null) {
				return null;
			}
			drawable.setBounds(0, 0, Utils.dip2px(mContext, 20),
					Utils.dip2px(mContext, 20));
			return drawable;
		}
	};
	private Context mContext;
	/**
	 * The list is held by reference, not copied, and getCount, getItem and getView all read it. It
	 * may be null, which getCount treats as zero rows.
	 */
	ArrayList<TrainerInfo> TrainerInfoItemsList;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;// 图片异步加载

	/**
	 * The inflater is looked up by the "layout_inflater" system service name. The image loader is
	 * the library's shared singleton, so it must already be configured before rows are shown.
	 */
	public CoachListAdapter(Context context, ArrayList<TrainerInfo> Itemlist) {
		super();
		this.mContext = context;
		TrainerInfoItemsList = Itemlist;
		this.mInflater = (LayoutInflater) mContext
				.getSystemService("layout_inflater");
		imageLoader = ImageLoader.getInstance();
	}

	/**
	 * Replaces the backing list and tells the attached list view to ask for the count and visible
	 * rows again.
	 */
	public void updata(ArrayList<TrainerInfo> Itemlist) {
		TrainerInfoItemsList = Itemlist;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
	 return TrainerInfoItemsList != null ? TrainerInfoItemsList.size() : 0;
	}

	/**
	 * Unlike getCount, this does not guard against a null list.
	 */
	@Override
	public TrainerInfo getItem(int position) {
		return TrainerInfoItemsList.get(position);
	}

	/**
	 * The row position doubles as its id, so ids are stable only while the list order is
	 * unchanged.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * @description 加载每个item的布局
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.i("msg", "caochList------>" + TrainerInfoItemsList.size());
		// When convertView is null, a new row is inflated and its child views are looked up once.
		// Otherwise the holder saved in the recycled view's tag is reused, which avoids calling
		// findViewById again.
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.activity_coachitem, null);
			holder.ll_traineritem = (LinearLayout) convertView.findViewById(R.id.ll_traineritem);
			holder.user_img = (CircularImage) convertView.findViewById(R.id.user_img);
			holder.user_name = (TextView) convertView.findViewById(R.id.user_name);
			holder.tv_coach_age = (TextView) convertView.findViewById(R.id.tv_coach_age);
			holder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
			holder.tv_coach_address = (TextView) convertView.findViewById(R.id.tv_coach_address);
			holder.tv_pass_rate = (TextView) convertView.findViewById(R.id.tv_pass_rate);
			holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);
			holder.tv_trainStar = (TextView) convertView.findViewById(R.id.tv_trainStar);

			holder.tv_selfpassclass = (TextView) convertView
					.findViewById(R.id.tv_selfpassclass);
			holder.tv_selfpassclassprice = (TextView) convertView
					.findViewById(R.id.tv_selfpassclassprice);

			holder.tv_allpassclass = (TextView) convertView
					.findViewById(R.id.tv_allpassclass);
			holder.tv_allpassclassprice = (TextView) convertView
					.findViewById(R.id.tv_allpassclassprice);

			holder.tv_hourclass = (TextView) convertView
					.findViewById(R.id.tv_hourclass);
			holder.tv_hourclassprice = (TextView) convertView
					.findViewById(R.id.tv_hourclassprice);
			
			holder.ll_selfpass = (LinearLayout) convertView.findViewById(R.id.ll_selfpass);
			holder.ll_allpass = (LinearLayout) convertView.findViewById(R.id.ll_allpass);
			holder.ll_hourclass = (LinearLayout) convertView.findViewById(R.id.ll_hourclass);
			
			holder.ll_four = (LinearLayout) convertView.findViewById(R.id.ll_four);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Recycled rows keep the visibility set for a previous trainer. All class rows are hidden
		// first, and only the ones this trainer offers are shown again further down.
		holder.ll_selfpass.setVisibility(View.GONE);
		holder.ll_allpass.setVisibility(View.GONE);
		holder.ll_hourclass.setVisibility(View.GONE);
		holder.ll_four.setVisibility(View.GONE);

		final TrainerInfo tInfo = TrainerInfoItemsList.get(position);
		holder.user_name.setText(tInfo.getNickName());

		// The place is trimmed and cut to 13 characters plus "..". For example, a 15-character
		// place shows its first 13 characters followed by "..". A null place shows a fixed
		// placeholder text instead.
		if (tInfo.getTrainPlace() != null) {
			if (tInfo.getTrainPlace().trim().length() > 13) {
				holder.tv_coach_address.setText(tInfo.getTrainPlace().trim()
						.substring(0, 13)
						+ "..");
			} else {
				holder.tv_coach_address.setText(tInfo.getTrainPlace().trim());
			}
		} else {
			holder.tv_coach_address.setText("暂未设置培训基地");
		}

		holder.tv_coach_age.setText(tInfo.getTrainAge() + "年");
		imageLoader.displayImage(tInfo.getHeadImg(), holder.user_img);
		
		// Utils.showStar turns the star string into the bar's float rating, while the raw string
		// is shown as text beside it.
		holder.ratingBar.setRating(Utils.showStar(tInfo.getTrainStar()));
		holder.tv_trainStar.setText(tInfo.getTrainStar());
		holder.tv_distance.setText(Utils.showDistance(tInfo.getDistance()));

		// The pass rate string is parsed exactly and scaled by 100. "0.95" becomes 95.00, because
		// the scale of 2 is kept, so the row shows "95.00%". A string that is not a number throws
		// NumberFormatException.
		if (tInfo.getPassrate() != null) {
			holder.tv_pass_rate.setText((new BigDecimal(tInfo.getPassrate())
					.multiply(BigDecimal.valueOf(100)))
					+ "%");
		} else {
			holder.tv_pass_rate.setText("");
		}
		// Each flag becomes 1 once its slot is filled. Later classes of the same kind are then
		// skipped, so only the first matching class's price is shown.
		int typeone = 0;
		int typetwo = 0;
		int typethree = 0;
		if (tInfo.getClassList() != null && tInfo.getClassList().size() > 0) {

			for (int i = 0; i < tInfo.getClassList().size(); i++) {
				// The service type is stored as a string and parsed on every pass, so a
				// non-numeric value throws here.
				int serviceType = Integer.parseInt(((ClassInfo) tInfo.getClassList().get(i))
						.getServiceType());
				// Types 0 and 100 fill the first slot, 200 to 500 the second, and 600 and 700 the
				// third. Any other value is ignored.
				switch (serviceType) {
				case 0:
					if (typeone != 1) {
						typeone = 1;
						holder.tv_selfpassclass.setText("自学直考包过班");
						holder.tv_selfpassclassprice.setText("¥"
								+ ((ClassInfo) tInfo.getClassList().get(i)).getPrice());
						holder.ll_selfpass.setVisibility(View.VISIBLE);
					}
					break;
				case 100:
					if (typeone != 1) {
						typeone = 1;
						holder.tv_selfpassclass.setText("自学直考包过班");
						holder.tv_selfpassclassprice.setText("¥"
								+ ((ClassInfo) tInfo.getClassList().get(i)).getPrice());
						holder.ll_selfpass.setVisibility(View.VISIBLE);
					}
					break;
				case 200:
					if (typetwo != 1) {
						typetwo = 1;
						holder.tv_allpassclass.setText("全包班");
						holder.tv_allpassclassprice.setText("¥"
								+ ((ClassInfo) tInfo.getClassList().get(i)).getPrice());
						holder.ll_allpass.setVisibility(View.VISIBLE);
					}
					break;
				case 300:
					if (typetwo != 1) {
						typetwo = 1;
						holder.tv_allpassclass.setText("全包班");
						holder.tv_allpassclassprice.setText("¥"
								+ ((ClassInfo) tInfo.getClassList().get(i)).getPrice());
						holder.ll_allpass.setVisibility(View.VISIBLE);
					}
					break;
				case 400:
					if (typetwo != 1) {
						typetwo = 1;
						holder.tv_allpassclass.setText("全包班");
						holder.tv_allpassclassprice.setText("¥"
								+ ((ClassInfo) tInfo.getClassList().get(i)).getPrice());
						holder.ll_allpass.setVisibility(View.VISIBLE);

					}
					break;
				case 500:
					if (typetwo != 1) {
						typetwo = 1;
						holder.tv_allpassclass.setText("全包班");
						holder.tv_allpassclassprice.setText("¥"
								+ ((ClassInfo) tInfo.getClassList().get(i)).getPrice());
						holder.ll_allpass.setVisibility(View.VISIBLE);
					}
					break;

				case 600:
					if (typethree != 1) {
						typethree = 1;
						holder.tv_hourclass.setText("小时班");
						holder.tv_hourclassprice.setText("¥"
								+ ((ClassInfo) tInfo.getClassList().get(i)).getPrice());
						holder.ll_hourclass.setVisibility(View.VISIBLE);
					}
					break;
				case 700:
					if (typethree != 1) {
						typethree = 1;
						holder.tv_hourclass.setText("小时班");
						holder.tv_hourclassprice.setText("¥"
								+ ((ClassInfo) tInfo.getClassList().get(i)).getPrice());
						holder.ll_hourclass.setVisibility(View.VISIBLE);
					}
					break;
				}
			}
		}
		// sum counts how many of the three slots were filled, from 0 to 3.
		int sum = typeone + typetwo + typethree;
		// When only the first slot is filled, the other two rows switch from GONE to INVISIBLE, so
		// they take up space without showing.
		if (typeone == 1 && sum == 1) {
			holder.ll_allpass.setVisibility(View.INVISIBLE);
			holder.ll_hourclass.setVisibility(View.INVISIBLE);
		}
		// With exactly two slots filled, the container that was set GONE above becomes INVISIBLE
		// and again keeps its space.
		if (sum == 2) {
			holder.ll_four.setVisibility(View.INVISIBLE);
		}
		
		// 视图id保存教练的用户id，点击时取出
		holder.ll_traineritem.setId(Integer.parseInt(tInfo.getUserId()));
		// The row's view id holds the trainer's user id, parsed as an int. A non-numeric id, or
		// one outside int range, throws. The listener reads that id back and passes it as a string
		// extra named "targetUserId".
		holder.ll_traineritem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,TrainerdetailActivity.class);
				intent.putExtra("targetUserId", v.getId()+"");
				mContext.startActivity(intent);
				
			}
		});
		return convertView;
	}

	/**
	 * 超过16个字符时截断并追加省略号
	 */
	public String returnNstring(String str) {
		// A null input is returned unchanged. A 20-character string becomes its first 16
		// characters plus "...", 19 in all. Strings of 16 characters or fewer come back as they
		// are.
		String returnStr = str;
		if (str != null) {
			if (str.length() > 16) {
				returnStr = str.substring(0, 16) + "...";
			}
		}
		return returnStr;
	}

	private class PersonListener implements View.OnClickListener {
		private String userId;

		public PersonListener(String userId) {
			this.userId = userId;
		}

		@Override
		public void onClick(View v) {
		}
	}

	/**
	 * One holder is made for each inflated row and stored as that row's tag. Its fields are set
	 * once at inflation and then reused for every trainer the row shows.
	 */
	class ViewHolder {
		
		LinearLayout ll_traineritem;//单项列表
		CircularImage user_img;
		TextView user_name;
		TextView tv_coach_age;
		TextView tv_distance;
		TextView tv_coach_address;
		TextView tv_pass_rate;
		RatingBar ratingBar;
		TextView tv_trainStar;

		TextView tv_selfpassclass;// 自学直考包过班
		TextView tv_selfpassclassprice;

		TextView tv_allpassclass;// 全包班
		TextView tv_allpassclassprice;

		TextView tv_hourclass; // 小时班
		TextView tv_hourclassprice;

		LinearLayout ll_selfpass; // 自学直考包过班
		LinearLayout ll_allpass; // 全包班
		LinearLayout ll_hourclass; // 小时班

		/**
		 * getView sets this container to INVISIBLE only when exactly two class slots are filled.
		 * In every other case it stays GONE.
		 */
		LinearLayout ll_four;// 四项包含layout
	}
}
