/*
 * Renders one row per trainer who responded to a task. Each row shows the trainer's first class,
 * bid status, rating and price, and for hourly classes also the task's learning times. The
 * constructor sets only the list and count. update() supplies the TaskInfo and task id, and
 * getView for service types 600 and 700 reads that TaskInfo, so update() must run before such rows
 * are drawn. getView overwrites the fields trainerItem, classInfo, isTime and timeList for each
 * row it builds, so the click listeners read their trainer from the view tag instead. Choosing a
 * trainer sends a filled ClassInfo to EnrollOrderActivity through the hosting
 * HistoryCatchTaskListActivity.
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
import com.gallalix.activity.HistoryCatchTaskListActivity;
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

public class GetHistoryCatchTaskListAdapter extends BaseAdapter implements GlobalConstant{
	private Context mContext;
	private List<Trainer> all;
	/**
	 * Count of sessions, shown in the hourly layout and multiplied by the class price for the
	 * total.
	 */
	private int num;
	/**
	 * Scratch list refilled for each hourly row before it is passed to Utils.getTimeRange.
	 */
	private List<Integer> timeList = new ArrayList<Integer>();
	Trainer trainerItem;
	ImageLoader loader;
	private Boolean isTime;
	private String datetimeStr;
	private TaskInfo taskInfo;
	ClassInfo classInfo;
	/**
	 * Copied from the TaskInfo in update() and 0 until then; it is written into the ClassInfo sent
	 * when a trainer is chosen.
	 */
	public int taskId;
	
	public GetHistoryCatchTaskListAdapter(Context context,List<Trainer> all,int num){
		this.mContext = context;
		this.all = all;
		this.num = num;
	}

	/**
	 * Keeps the caller's list reference instead of copying it, and taskinfo must be non-null
	 * because getTaskId() is called on it.
	 */
	public void update(List<Trainer> all,int num,TaskInfo taskinfo) {
		this.all = all;
		this.num = num;
		this.taskInfo = taskinfo;
		this.taskId = taskinfo.getTaskId();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a fresh view and ignores convertView, because the layout depends on
		// the row's service type.
		trainerItem = all.get(position);
		View view = null;
		// Only a trainer's first class is shown; an empty class list throws here, and a
		// non-numeric service type makes the next parseInt throw.
		classInfo = (ClassInfo) trainerItem.getClassList().get(0);
		int serviceTypeInt = Integer.parseInt(classInfo.getServiceType());
		// Types 600 and 700 are the hourly classes labelled in showClassAndSubject, and they use
		// the layout with a time range and a session count.
		if(serviceTypeInt == 600 || serviceTypeInt == 700){
			isTime = true;
			view = LayoutInflater.from(mContext).inflate(R.layout.activity_catche_task_item_time, null);
		}else{
			isTime = false;
			view = LayoutInflater.from(mContext).inflate(R.layout.activity_catche_task_item, null);
		}
		TextView tvClass = (TextView)view.findViewById(R.id.tvClass);
		TextView tvBan = (TextView)view.findViewById(R.id.tvBan);
		CircularImage user_img = (CircularImage)view.findViewById(R.id.user_img);
		TextView tvNickName = (TextView)view.findViewById(R.id.tvNickName);
		TextView tvNumStar= (TextView)view.findViewById(R.id.tvNumStar);
		TextView tv_platform_subsidy = (TextView)view.findViewById(R.id.tv_platform_subsidy);
		RatingBar ratingbar = (RatingBar)view.findViewById(R.id.ratingbar);
		TextView tvAddr = (TextView)view.findViewById(R.id.tvAddr);
		TextView tvtotalMoney= (TextView)view.findViewById(R.id.tvtotalMoney);
		TextView tvCatch = (TextView)view.findViewById(R.id.tvCatch);
		TextView tvPrice = (TextView)view.findViewById(R.id.tvPrice);
		TextView tvRight = (TextView)view.findViewById(R.id.tvRight);
		TextView tvTimesNum = null;
		if(isTime == true){
			tvTimesNum= (TextView)view.findViewById(R.id.tvTimesNum);
			LfTextView tv_datetime = (LfTextView)view.findViewById(R.id.tv_datetime);
			
			List<StartTime> startTimeList = taskInfo.getLearnTimeList();
			// Cleared first because the list is a field shared by every row; without this, times
			// from earlier rows would pile up.
			timeList.clear();
			if(startTimeList != null){
				for(StartTime i:startTimeList){
					// Each start time goes through a string into parseInt, so a value beyond the
					// int range throws NumberFormatException.
					timeList.add(Integer.parseInt(i.getStartTime()+""));
				}
			}
			datetimeStr = Utils.getTimeRange(timeList);
			tv_datetime.setText(datetimeStr);
		}
		
		showClassAndSubject(classInfo, tvBan, tvClass);
		
		int catched = trainerItem.getCatched();
		String catChStatue = null;
		// catched 0, 1 and 2 mean not bid, bid awaiting choice, and chosen, and only 1 shows the
		// select button tvRight; any other value leaves the status text null and tvRight as the
		// layout sets it.
		if(catched == 0){
			catChStatue = "教练未抢单";
		}else if(catched == 1){
			catChStatue = "已抢单, 待选择";
			tvRight.setVisibility(View.VISIBLE);
		}else if(catched == 2){
			catChStatue = "已选择";
			tvRight.setVisibility(View.INVISIBLE);
		}
		
		tvCatch.setText(catChStatue);
		tvNickName.setText(trainerItem.getNickName());
		if(loader==null){
			loader = ImageLoader.getInstance();
		}
		loader.displayImage(trainerItem.getHeadImg(), user_img);
		
		// The user id travels on the view tag so the listener opens the right trainer even after
		// later rows overwrite trainerItem.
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
		// The star string must parse as a float, e.g. "4.5" gives four and a half stars; a null or
		// non-numeric value throws.
		ratingbar.setRating(Float.parseFloat(trainerItem.getTrainStar()));
		tvAddr.setText(trainerItem.getTrainPlace());
		
		if(isTime == true){
			tv_platform_subsidy.setText(classInfo.getBonus());
			tvTimesNum.setText(num+"");
			
			List<Long> alltimes = new ArrayList<Long>();
			if(taskInfo != null && taskInfo.getLearnTimeList() != null){
				List<StartTime> learnTimeList = taskInfo.getLearnTimeList();
				for(int i=0;i<learnTimeList.size();i++){
					long startTime = learnTimeList.get(i).getStartTime();
					Log.d("msg", "startTime------"+startTime);
					alltimes.add(startTime);
				}
				for(int z=0;z<alltimes.size();z++){
				}
			}
		}
		
		tvPrice.setText("￥" + classInfo.getPrice());
		// Total is num times price, e.g. num 3 and price "120" shows ￥360.0 because the product is
		// a float; with num 0 or a null price the layout's default text stays.
		if(num != 0 && classInfo.getPrice() != null){
			tvtotalMoney.setText("￥" + (num * Float.parseFloat(classInfo.getPrice())));
		}
		
		// The whole Trainer goes on the tag for the listener below, for the same reason as the
		// avatar tag.
		tvRight.setTag((Trainer)trainerItem);
		tvRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,EnrollOrderActivity.class);
				
				Trainer trainItem = (Trainer)v.getTag();
				ClassInfo classInfo = (ClassInfo) trainItem.getClassList().get(0);
				// Copies the trainer's display fields onto the trainer's own ClassInfo object, so
				// the Trainer in the list changes too, then adds the task id.
				classInfo.setHeadImg(trainItem.getHeadImg());
				classInfo.setOrientHeadImg(trainItem.getOrientHeadImg());
				classInfo.setNickName(trainItem.getNickName());
				classInfo.setTrainPlace(trainItem.getTrainPlace());
				classInfo.setDistance(trainItem.getDistance());
				classInfo.setTrainStar(trainItem.getTrainStar());
				classInfo.setTaskId(taskId);
				
				intent.putExtra("ClassInfo", classInfo);
				// The ClassInfo and fromtype 2 go to EnrollOrderActivity, which is started with
				// request code 111 so its result returns to the host; mContext must be a
				// HistoryCatchTaskListActivity or that cast throws.
				intent.putExtra("fromtype", 2);
				
				int serviceTypeInt = Integer.parseInt(classInfo.getServiceType());
				JSONArray jsoa = new JSONArray();
				// For hourly classes the task's start times are sent as a JSON string shaped
				// {"classTimeList":[{"startTime":...},...]}, and other types send no time list.
				if(serviceTypeInt == 600 || serviceTypeInt == 700){
					if(taskInfo != null){
						List<StartTime> list = taskInfo.getLearnTimeList();
						for(int i=0;list != null && i<list.size();i++){
							JSONObject jsoItem = new JSONObject();
							try {
								jsoItem.put("startTime", (list.get(i).getStartTime()));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							jsoa.put(jsoItem);
						}
						Log.d("msg", "---jsoa---"+jsoa.toString());
						
						JSONObject jsoMy = new  JSONObject();
						try {
							jsoMy.put("classTimeList", jsoa);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						intent.putExtra("classTimeList", jsoMy.toString());
					}
				}
				
				((HistoryCatchTaskListActivity)mContext).startActivityForResult(intent,111);
			}
		});
		return view;
	}

	/**
	 * Maps a service type code to the class label in tvClass and the package label in tvBan. A
	 * code other than 0 to 700 in steps of 100 sets both labels to null, and a null classInfo
	 * changes nothing.
	 */
	private void showClassAndSubject(ClassInfo classInfo, TextView tvBan,
			TextView tvClass) {
		if(classInfo != null){
			String service1 = null,service11 = null;
			int serviceTypeInt = Integer.parseInt(classInfo.getServiceType());
			switch(serviceTypeInt){
				case 0:
					service1 = "自学直考包过";
					service11 = "普通班";
					break;
				case 100:
					service1 = "自学直考包过";
					service11 = "VIP班";
					break;
				case 200:
					service1 = "全包";
					service11 = "本地普通班";
					break;
				case 300:
					service1 = "全包";
					service11 = "本地VIP班";
					break;
				case 400:
					service1 = "全包";
					service11 = "外地普通班";
					break;
				case 500:
					service1 = "全包";
					service11 = "外地VIP班";
					break;
				case 600:
					service1 = "小时班";
					service11 = "科目二";
					break;
				case 700:
					service1 = "小时班";
					service11 = "科目三";
					break;
			}
			tvClass.setText(service1);
			tvBan.setText(service11);
			
			tvBan.setTextColor(Color.parseColor("#F8B551"));
		}
	}
}
