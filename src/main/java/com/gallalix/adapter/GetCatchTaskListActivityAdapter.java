/*
 * Builds one row per Trainer who answered a learning task. Service types 600 and 700 use an hourly
 * layout that also lists the task's learning times; other types use a standard layout. Each row
 * shows the trainer's first class, grab status, rating, place, unit price and total price. update
 * must be called with a non-null TaskInfo before hourly rows are drawn, because getView reads
 * taskInfo for them. Tapping the avatar opens the trainer's details. Tapping tvRight fills the
 * class with trainer data and starts EnrollOrderActivity for a result through the hosting
 * GetCatchTaskListActivity, which the context must be.
 */
package com.gallalix.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.activity.EnrollOrderActivity;
import com.gallalix.activity.GetCatchTaskListActivity;
import com.gallalix.activity.TrainerdetailActivity;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.model.StartTime;
import com.gallalix.model.TaskInfo;
import com.gallalix.utils.Utils;
import com.gallalix.view.CircularImage;
import com.gallalix.view.LfTextView;
import com.gallalix.vo.ClassInfo;
import com.gallalix.vo.Trainer;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCatchTaskListActivityAdapter extends BaseAdapter implements GlobalConstant {

	/**
	 * Holds the class of the row currently being bound; each getView call overwrites it.
	 */
	ClassInfo classInfo;
	private Context mContext;
	private List<Trainer> all;
	/**
	 * Hour or time count. It is shown in hourly rows and multiplied by the unit price for the
	 * total.
	 */
	private int num;
	/**
	 * Set on every getView from the row's service type, so it only describes the row being drawn.
	 */
	private Boolean isTime;
	ImageLoader loader;
	//任务id
	public int taskId;
	/**
	 * Assigned only by update, so it stays null until update runs.
	 */
	private TaskInfo taskInfo;

	public GetCatchTaskListActivityAdapter(Context context, List<Trainer> list,
			int num) {
		this.mContext = context;
		all = list;
		this.num = num;
	}

	/**
	 * taskInfo must be non-null, because its task id is read straight away.
	 */
	public void update(List<Trainer> list, int num, TaskInfo taskInfo) {
		this.all = list;
		this.num = num;
		this.taskInfo = taskInfo;
		taskId = taskInfo.getTaskId();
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
		return position;
	}

	/**
	 * Changes as each row draws, so the click handlers read the trainer from the view tag instead
	 * of from this field.
	 */
	Trainer trainerItem;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		trainerItem = all.get(position);
		// Only a trainer's first class is used, so every trainer needs at least one class.
		// getServiceType must hold a number string, or parseInt throws.
		classInfo = (ClassInfo) trainerItem.getClassList().get(0);
		int serviceType = Integer.parseInt(classInfo.getServiceType());

		// convertView is ignored and a fresh layout is inflated on every call, so each row can
		// pick its own layout.
		if (serviceType == 600 || serviceType == 700) {
			isTime = true;
			v = LayoutInflater.from(mContext).inflate(
					R.layout.activity_catche_task_item_time, null);
		} else {
			v = LayoutInflater.from(mContext).inflate(
					R.layout.activity_catche_task_item, null);
			isTime = false;
		}

		TextView tvClass = (TextView) v.findViewById(R.id.tvClass);
		TextView tvBan = (TextView) v.findViewById(R.id.tvBan);
		CircularImage user_img = (CircularImage) v
				.findViewById(R.id.user_img);
		TextView tvNickName = (TextView) v
				.findViewById(R.id.tvNickName);
		TextView tvNumStar = (TextView) v.findViewById(R.id.tvNumStar);
		TextView tv_platform_subsidy = (TextView) v.findViewById(R.id.tv_platform_subsidy);
		RatingBar ratingbar = (RatingBar) v.findViewById(R.id.ratingbar);
		TextView tvAddr = (TextView) v.findViewById(R.id.tvAddr);
		TextView tvtotalMoney = (TextView) v.findViewById(R.id.tvtotalMoney);
		TextView tvCatch = (TextView) v.findViewById(R.id.tvCatch);
		TextView tvPrice = (TextView) v.findViewById(R.id.tvPrice);
		TextView tvRight = (TextView) v.findViewById(R.id.tvRight);
		TextView tvTimesNum = null;

		if (isTime) {

			tvTimesNum = (TextView) v.findViewById(R.id.tvTimesNum);

			LfTextView tv_datetime = (LfTextView) v
					.findViewById(R.id.tv_datetime);

			List<Integer> timeList = new ArrayList<Integer>();
			List<StartTime> allStartTime = taskInfo.getLearnTimeList();
			// A null learn-time list is treated as empty.
			for (int i = 0; allStartTime != null && i < allStartTime.size(); i++) {
				int item = (int) allStartTime.get(i).getStartTime();
				timeList.add(item);

			}
			String ss = Utils.getTimeRange(timeList);
			// Spaces become double tabs and hyphens become tildes; the text is then split on
			// commas.
			ss = ss.replace(" ", "\t\t");
			ss = ss.replace("-", "~");

			StringBuffer sb = new StringBuffer();
			String[] times = ss.split(",");
			for (int i = 0; i < times.length; i++) {

				// Even pieces end with a newline and odd pieces with two tabs, so two ranges share
				// a line. For example, pieces A, B and C give "A\nB\t\tC\n".
				if (i % 2 == 0) {
					times[i] += "\n";
				} else {
					times[i] += "\t\t";
				}
				sb.append(times[i]);

			}

			tv_datetime.setText(sb.toString());

		}

		// 班级类型显示在tvClass，科目类型显示在tvBan
		showClassAndSubject(classInfo, tvBan, tvClass);

		int catched = trainerItem.getCatched();
		String catChStatue = null;

		// Status 0 means no grab, 1 means grabbed and awaiting choice, and 2 means chosen; any
		// other value leaves catChStatue null.
		if (catched == 0) {
			catChStatue = "教练未抢单";
		} else if (catched == 1) {
			catChStatue = "已抢单,待选择";
		} else if (catched == 2) {
			catChStatue = "已选中教练";
		}

		tvCatch.setText(catChStatue);

		tvNickName.setText(trainerItem.getNickName());

		if (loader == null) {
			loader = ImageLoader.getInstance();
		}
		loader.displayImage(trainerItem.getHeadImg(), user_img);
		// The tag carries this row's user id, so the listener opens the right trainer even though
		// the listener object is shared in style across rows.
		user_img.setTag(trainerItem.getUserId());
		user_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TrainerdetailActivity.class);
				intent.putExtra("targetUserId", v.getTag()+"");
				mContext.startActivity(intent);
			}
		});

		tvNumStar.setText(trainerItem.getTrainStar());
		// 用教练信息里的星级来显示
		ratingbar.setRating(Float.parseFloat(trainerItem.getTrainStar()));
		tvAddr.setText(trainerItem.getTrainPlace());
		if (isTime) {
			tvTimesNum.setText(num + "");
		}

		tvPrice.setText("￥" + classInfo.getPrice());

		// The total is unit price × num. For example, price "150" and num 4 show "￥600.0", since
		// the float product is concatenated. With num 0 or a null price, the layout's default text
		// stays.
		if (num != 0 && classInfo.getPrice() != null) {
			tvtotalMoney.setText("￥"
					+ Float.parseFloat(classInfo.getPrice()) * num);

		}

		// The trainer is put on the tag so the click uses this row's trainer, not the shared
		// trainerItem.
		tvRight.setTag(trainerItem);

	// 数据要传入报名订单的activity
		
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						EnrollOrderActivity.class);
				// 将报名需要的参数传递到报名界面
				Trainer trainer = (Trainer) v.getTag();
				// The trainer's own ClassInfo object is changed in place before it is sent as an
				// extra.
				ClassInfo info = (ClassInfo) trainer.getClassList().get(0);
				info.setHeadImg(trainer.getHeadImg());
				info.setOrientHeadImg(trainer.getOrientHeadImg());
				// 教练的信息
				info.setNickName(trainer.getNickName());
				info.setTrainPlace(trainer.getTrainPlace());
				info.setDistance(trainer.getDistance());
				info.setTrainStar(trainer.getTrainStar());
				// 设置一下任务ID
				info.setTaskId(taskId);
				intent.putExtra("ClassInfo", info);

				intent.putExtra("fromtype", 2);

				int serviceType = Integer
						.parseInt(info.getServiceType());
				JSONArray jsoa = new JSONArray();
				// For hourly types, the start times are sent as a string in the form
				// {"classTimeList":[{"startTime":…},…]}. If taskInfo is null, this extra is left
				// out.
				if (serviceType == 600 || serviceType == 700) {
					if (taskInfo != null) {
						List<StartTime> list = taskInfo.getLearnTimeList();
						for (int i = 0; list != null && i < list.size(); i++) {
							JSONObject jsoItem = new JSONObject();
							try {
								jsoItem.put("startTime", list.get(i)
										.getStartTime());
							} catch (JSONException e) {
								e.printStackTrace();
							}
							jsoa.put(jsoItem);
						}
						
						Log.d("msg", "---jsoa---"+jsoa.toString());
						
						JSONObject jsoMy = new JSONObject();
						try {
							jsoMy.put("classTimeList", jsoa);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						intent.putExtra("classTimeList", jsoMy.toString());
					}

				}

				intent.putExtra("who", "new_comment");
				
				
				((GetCatchTaskListActivity)mContext).startActivityForResult(intent, 111);
			}
		});

		return v;
	}
	
	/**
	 * 对班级和科目类型的显示处理
	 */
	private void showClassAndSubject(ClassInfo classInfo, TextView tvBan, TextView tvClass) {
		// A null classInfo leaves both views untouched.
		if (null != classInfo) {
			String service1 = null;
			String service11 = null;

			int serviceType = Integer.parseInt(classInfo.getServiceType());
			// Maps a service-type code to a package label for tvClass and a class label for tvBan.
			// An unknown code leaves both labels null, so both views show empty text.
			switch (serviceType) {
				case 0:
					service1 = "自学直考包过";
					service11 = "普通班";
					break;
				case 100:
					service1 = "自学直考包过";
					service11 = "VIP班";
					break;
				case 200:// 全包普通班
					service1 = "全包";
					service11 = "本地普通班";
					break;
				case 300:// 全包VIP班
					service1 = "全包";
					service11 = "本地VIP班";
					break;
				case 400:// 全包外地普通班
					service1 = "全包";
					service11 = "外地普通班";
					break;
				case 500:// 全包外地VIP班
					service1 = "全包";
					service11 = "外地VIP班";
					break;
				case 600:// 科目二培训班
					service1 = "小时班";
					service11 = "科目二";
					break;
				case 700:// 科目三培训班
					service1 = "小时班";
					service11 = "科目三";
					break;

				default:
					break;
			}
			tvClass.setText(service1);
			tvBan.setText(service11);
			// The highlight colour is applied to tvBan even when the code is unknown.
			tvBan.setTextColor(Color.parseColor("#F8B551"));
		}
	}
}
