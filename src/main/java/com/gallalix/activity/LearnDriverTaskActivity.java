/*
 * Collects a driving-lesson task request and posts it to the server. The request covers licence
 * type, service type, region and an optional message, plus a date and hour slots for the
 * subject-2/3 services. The BaseActivity hooks inflate the layout, look up the views, route their
 * clicks to the single onClick switch and build a seven-day date strip; tapping a day rebuilds a
 * grid of hour slots. The chosen values live in shared fields (trainType, serviceType, city, area,
 * myDay, listTvChecked). postTask validates those fields, builds a RequestVo, and for services
 * 600/700 adds a JSON list of slot start times from getLongDate. A Common response sends three
 * broadcasts and finishes the screen.
 */
package com.gallalix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.parser.CommonParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.Utils;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LearnDriverTaskActivity extends BaseActivity{
	/**
	 * Only read by addHourLayout and never reassigned in this class, so the date strip is always
	 * built.
	 */
	private Boolean isHour=true;//标记小时课时
	private LinearLayout ll_c1,ll_c2;//驾照类型 c1 c2
	private TextView tv_c1,tv_c2,title_tv;//驾照类型C1 ，c2
	private ImageView iv_c1,iv_c2,back_img;//驾照类型C1 ，c2背景
	/**
	 * Stays -1 until a licence tile is tapped; postTask rejects any value below 1.
	 */
	private int trainType=-1;// 1 c1 ，2 c2
	/**
	 * -1 means nothing chosen. Since 0 is a valid free option, postTask tests for a negative value
	 * rather than for zero.
	 */
	private int serviceType=-1;//服务类型,200/300/400/500按班级,600科目2,700科目3,0普通免费,100VIP免费
	private LinearLayout ll_class_all,ll_class_hour,ll_class_free;//课程 按班级 按课时 免费
	private TextView tv_class_all,tv_class_free,tv_class_hour;//课程 按班级 按课时 免费
	private TextView tv_free_nomal_01,tv_free_vip_01,tv_subjects_2,tv_subjects_3;
	private RelativeLayout rl_choice_district;//选择地区
	private TextView tvCity;//所在城市
	private String city,area;//市，区
	private TextView tv_all_normal,tv_all_vip,tv_all_distance_normal,tv_all_distance_vip;//所有班级选项
	/**
	 * Holds the four class options in a fixed order; setTextViewColor highlights an option by its
	 * index in this list.
	 */
	private List<TextView> tvAll=new ArrayList<TextView>();
	private EditText etStudyMessage;//学车留言
	private Button btn_sure;//确定按钮
	private Engine engine;
	/**
	 * listHour is built once on first use and holds 16 labels, from "8:00-9:00" to "23:00-24:00";
	 * an entry's index equals the tag of its grid cell.
	 */
	private List<String> listdate,listHour;
	private DisplayMetrics dMetrice;
	private LinearLayout ll_date,ll_item_date,ll_time;
	int year=0;
	/**
	 * lLDayChecked is the day just tapped; lLDayCheckedlast is the day currently highlighted, or
	 * null when no day is highlighted.
	 */
	private LinearLayout lLDayChecked,lLDayCheckedlast;
	/**
	 * Holds the hour cells the user has toggled on; postTask reads each cell's integer tag back to
	 * work out its hour.
	 */
	private List<TextView> listTvChecked;
	/**
	 * Holds the "yyyy-MM-dd" tag of the highlighted day, or null; postTask requires it for
	 * services 600 and 700.
	 */
	private String myDay;
	/**
	 * True when the selected day's first label is "今天"; in that case initHourViews disables hours
	 * that have already started.
	 */
	private Boolean flagIsToady=true;//选择时间是否为今天
	private List<Long> allTimes=new ArrayList<Long>();//项目时间
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_learn_driver_task);
		// The engine supplies the user id, token and location city sent with the task.
		engine=Engine.getInstance();
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		back_img.setVisibility(View.VISIBLE);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText("学车任务");
		ll_date=(LinearLayout)findViewById(R.id.ll_date);
		ll_c1 = (LinearLayout) findViewById(R.id.ll_c1);
		ll_c2 = (LinearLayout)findViewById(R.id.ll_c2);
		tv_c1 = (TextView)findViewById(R.id.tv_c1);
		tv_c2 = (TextView)findViewById(R.id.tv_c2);
		iv_c1 = (ImageView)findViewById(R.id.iv_c1);
		iv_c2 = (ImageView)findViewById(R.id.iv_c2);
		tv_class_free = (TextView)findViewById(R.id.tv_class_free);
		tv_class_all = (TextView)findViewById(R.id.tv_class_all);
		tv_class_hour = (TextView)findViewById(R.id.tv_class_hour);
		tv_free_nomal_01 = (TextView)findViewById(R.id.tv_free_nomal_01);
		tv_free_vip_01 = (TextView)findViewById(R.id.tv_free_vip_01);
		ll_class_all = (LinearLayout) findViewById(R.id.ll_class_all);
		ll_class_hour = (LinearLayout) findViewById(R.id.ll_class_hour);
		ll_class_free = (LinearLayout) findViewById(R.id.ll_class_free);
		rl_choice_district = (RelativeLayout) findViewById(R.id.rl_choice_district);
		tvCity = (TextView) findViewById(R.id.tvCity);
		tv_all_normal = (TextView) findViewById(R.id.tv_all_normal);
		tv_all_vip = (TextView) findViewById(R.id.tv_all_vip);
		tv_all_distance_normal = (TextView) findViewById(R.id.tv_all_distance_normal);
		tv_all_distance_vip = (TextView) findViewById(R.id.tv_all_distance_vip);
		tvAll.add(tv_all_normal);
		tvAll.add(tv_all_vip);
		tvAll.add(tv_all_distance_normal);
		tvAll.add(tv_all_distance_vip);
		etStudyMessage = (EditText) findViewById(R.id.etStudyMessage);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		tv_subjects_2 = (TextView) findViewById(R.id.tv_subjects_2);
		tv_subjects_3 = (TextView) findViewById(R.id.tv_subjects_3);
		// The hour panel starts hidden; only the tv_class_hour tab makes it visible.
		ll_class_hour.setVisibility(View.GONE);
	}
	@Override
	public void onClick(View view) {
		// One switch serves every view registered in setListener.
		switch (view.getId()) {
		case R.id.back_img:
			LearnDriverTaskActivity.this.finish();//返回
			break;
		case R.id.btn_sure://确定按钮
			// Passes the field value; postTask's parameter shadows the serviceType field.
			postTask(serviceType);
			break;
		// Switching tabs only changes visibility and colours, so serviceType keeps whatever option
		// was picked before, even from another tab.
		case R.id.tv_class_hour://按课时
			tv_class_all.setTextColor(Color.parseColor("#B0B0B0"));
			tv_class_all.setBackgroundResource(R.drawable.iv_bg_chocie);
			tv_class_hour.setTextColor(Color.parseColor("#90ce6a"));
			tv_class_hour.setBackgroundResource(R.drawable.iv_bg_choice_hour);
			tv_class_free.setTextColor(Color.parseColor("#B0B0B0"));
			tv_class_free.setBackgroundResource(R.drawable.iv_bg_chocie);
			ll_class_free.setVisibility(View.GONE);
			ll_class_hour.setVisibility(View.VISIBLE);
			ll_class_all.setVisibility(View.GONE);
			break;
		case R.id.tv_subjects_2://科目2
			// 600 (and 700 below) is what makes postTask demand a date and at least one hour slot.
			serviceType = 600;
			tv_subjects_3.setBackgroundResource(R.drawable.iv_bg_chocie);
			tv_subjects_3.setTextColor(Color.parseColor("#B0B0B0"));
			tv_subjects_2.setBackgroundResource(R.drawable.iv_bg_choice_all_ok);
			tv_subjects_2.setTextColor(Color.parseColor("#F8B551"));
			break;
		case R.id.ll_c1://c1
			tv_c1.setTextColor(Color.parseColor("#3BCAEE"));
			tv_c2.setTextColor(Color.parseColor("#B0B0B0"));
			iv_c1.setImageResource(R.drawable.iv_c1_ok);
			iv_c2.setImageResource(R.drawable.iv_c2);
			trainType=1;
			break;
		case R.id.ll_c2: //c2
			tv_c1.setTextColor(Color.parseColor("#B0B0B0"));
			tv_c2.setTextColor(Color.parseColor("#3BCAEE"));
			iv_c1.setImageResource(R.drawable.iv_c1);
			iv_c2.setImageResource(R.drawable.iv_c2_ok);
			trainType=2;
			break;
		case R.id.tv_class_free://免费
			tv_class_all.setTextColor(Color.parseColor("#B0B0B0"));
			tv_class_all.setBackgroundResource(R.drawable.iv_bg_chocie);
			tv_class_hour.setTextColor(Color.parseColor("#B0B0B0"));
			tv_class_hour.setBackgroundResource(R.drawable.iv_bg_chocie);
			tv_class_free.setTextColor(Color.parseColor("#3BCAEE"));
			tv_class_free.setBackgroundResource(R.drawable.iv_bg_choce_ok);
			ll_class_free.setVisibility(View.VISIBLE);
			ll_class_hour.setVisibility(View.GONE);
			ll_class_all.setVisibility(View.GONE);
			break;
		case R.id.tv_class_all://所有班级
			tv_class_all.setTextColor(Color.parseColor("#F8B551"));
			tv_class_all.setBackgroundResource(R.drawable.iv_bg_choice_all_ok);
			tv_class_hour.setTextColor(Color.parseColor("#B0B0B0"));
			tv_class_hour.setBackgroundResource(R.drawable.iv_bg_chocie);
			tv_class_free.setTextColor(Color.parseColor("#B0B0B0"));
			tv_class_free.setBackgroundResource(R.drawable.iv_bg_chocie);
			ll_class_free.setVisibility(View.GONE);
			ll_class_hour.setVisibility(View.GONE);
			ll_class_all.setVisibility(View.VISIBLE);
			break;
		case R.id.rl_choice_district://跳转选择城市页面
			//直接跳转到选择城市页面
			Intent intent = new Intent(LearnDriverTaskActivity.this,AllCityActivity.class);
			// Request code 20 must match the check in onActivityResult, or the chosen region is
			// ignored.
			startActivityForResult(intent, 20);
			break;
		case R.id.tv_subjects_3://科目3
			serviceType = 700;
			tv_subjects_3.setBackgroundResource(R.drawable.iv_bg_choice_all_ok);
			tv_subjects_3.setTextColor(Color.parseColor("#F8B551"));
			tv_subjects_2.setBackgroundResource(R.drawable.iv_bg_chocie);
			tv_subjects_2.setTextColor(Color.parseColor("#B0B0B0"));
			break;
		// Each of the four class options highlights itself through tvAll and sets a service code
		// from 200 to 500.
		case R.id.tv_all_normal:
			setTextViewColor((TextView)view);
			serviceType = 200;
			break;
		case R.id.tv_all_vip:
			setTextViewColor((TextView)view);
			serviceType = 300;
			break;
		case R.id.tv_all_distance_normal:
			setTextViewColor((TextView)view);
			serviceType = 400;
			break;
		case R.id.tv_all_distance_vip:
			setTextViewColor((TextView)view);
			serviceType = 500;
			break;
		case R.id.tv_free_nomal_01:
			tv_free_nomal_01.setBackgroundResource(R.drawable.iv_bg_choice_all_ok);
			tv_free_nomal_01.setTextColor(Color.parseColor("#F8B551"));
			tv_free_vip_01.setBackgroundResource(R.drawable.iv_bg_chocie);
			tv_free_vip_01.setTextColor(Color.parseColor("#B0B0B0"));
			// The free options map to 0 (normal) and 100 (VIP).
			serviceType = 0;
			break;
		case R.id.tv_free_vip_01:
			tv_free_nomal_01.setBackgroundResource(R.drawable.iv_bg_chocie);
			tv_free_nomal_01.setTextColor(Color.parseColor("#B0B0B0"));
			tv_free_vip_01.setBackgroundResource(R.drawable.iv_bg_choice_all_ok);
			tv_free_vip_01.setTextColor(Color.parseColor("#F8B551"));
			serviceType = 100;
			break;
		default:
			break;
		}
	}
	/**
	 * Highlights tv and greys the other options. If tv is not in tvAll, indexOf returns -1 and
	 * every option is greyed.
	 */
	void setTextViewColor(TextView tv){
		int index=tvAll.indexOf(tv);
		for(int y=0;y<tvAll.size();y++){
			TextView tvItem=tvAll.get(y);
			if(index==y){
				tvItem.setTextColor(Color.parseColor("#F8B551"));
				tvItem.setBackgroundResource(R.drawable.iv_bg_choice_all_ok);
			}else{
				tvItem.setBackgroundResource(R.drawable.iv_bg_chocie);
				tvItem.setTextColor(Color.parseColor("#B0B0B0"));
			}
		}
	}
		

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked. A null Intent leaves city and area as they were, so postTask
		// still reports a missing region.
		if(requestCode==20){
			if(data!=null){
				//省
				String province = data.getStringExtra("province");
				city=data.getStringExtra("city");
				area = data.getStringExtra("area");
				// If an extra is absent, getStringExtra returns null, which the concatenation
				// shows as "null"; postTask then rejects a null city or area.
				tvCity.setText(province+"\t\t"+city+"\t\t"+area);
			}
		}
	}



	//初始化页面数据
	@Override
	protected void processLogic() {
		// Date items can only be attached after findViewById has located ll_date.
		addHourLayout();
	}
	
	//添加七天日期
	@SuppressLint("NewApi")
	private void addHourLayout(){
		if(isHour){
			listdate = new ArrayList<String>();
			listdate.add("今天");
			listdate.add("明天");
			listdate.add("后天");
			dMetrice= new DisplayMetrics();//屏幕测量
			this.getWindowManager().getDefaultDisplay().getMetrics(dMetrice);
			int displayWidth = dMetrice.widthPixels;//屏幕宽度
			// Integer division sets the spacing unit; on a 1080-pixel screen it is 19, so each
			// item is 190 px wide with 19 px margins on both sides.
			int itemWidth = displayWidth / 55;//item的宽

			LayoutParams lp=null;
			LayoutParams lp1=null;
			listTvChecked=new ArrayList<TextView>();
			long currentLong=System.currentTimeMillis();
			Date date = new Date(currentLong);
			SimpleDateFormat sdf = new SimpleDateFormat ("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			String xingqi = null;
			for(int i=0;i<7;i++){
				LinearLayout ll_item=new LinearLayout(this);
				ll_item.setBackgroundResource(R.drawable.iv_bg_date);
				ll_item.setOrientation(LinearLayout.VERTICAL);
				ll_item.setGravity(Gravity.CENTER);
				// One LayoutParams instance is created on the first pass and shared by all seven
				// items.
				if(lp==null){
					lp = new LayoutParams(
							LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
					lp.setMargins(itemWidth, 0, itemWidth, 0);
					lp.width=itemWidth*10;
				}
				ll_item.setLayoutParams(lp);
				
				TextView tvItem1=new TextView(this);
				if(lp1==null){
					lp1 = new LayoutParams(
							LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
				}
				// Each item is offset from now by i whole days. The int product peaks at 6 ×
				// 86,400,000 = 518,400,000 ms, which fits in an int before it is added to the
				// long.
				Long date_hour=new Long(i*(24*60*60*1000)+currentLong);
				calendar.setTimeInMillis(date_hour);
				// Maps the day of week to its Chinese name; only items 3 to 6 use it.
				switch (calendar.get(Calendar.DAY_OF_WEEK)) {
			       
			        case Calendar.SUNDAY:
			            xingqi = "星期天";
			            break;
			        case Calendar.MONDAY:
			            xingqi =  "星期一";
			            break;
			        case Calendar.TUESDAY:
			            xingqi =  "星期二";
			            break;
			        case Calendar.WEDNESDAY:
			            xingqi =  "星期三";
			            break;
			        case Calendar.THURSDAY:
			            xingqi =  "星期四";
			            break;
			        case Calendar.FRIDAY:
			            xingqi =  "星期五";
			            break;
			        case Calendar.SATURDAY:
			            xingqi =  "星期六";
			            break;
			    }
				// The first three items show relative labels (today, tomorrow, the day after), and
				// the rest show weekday names.
				if(i<3){
					tvItem1.setText(listdate.get(i));
				}else{
					tvItem1.setText(xingqi);
				}
				tvItem1.setTag(date_hour);
				tvItem1.setTextSize(13);
				tvItem1.setLayoutParams(lp1);
				tvItem1.setTextColor(Color.parseColor("#C5C5C5"));
				
				TextView tvItem2=new TextView(this);
				String da=sdf.format(date_hour);
				// Drops the four-digit year and its dash, leaving "MM-dd" as the second line.
				tvItem2.setText(da.substring(5,da.length()));
				tvItem2.setTextSize(12);
				tvItem2.setLayoutParams(lp1);
				tvItem2.setTextColor(Color.parseColor("#C5C5C5"));
				ll_item.addView(tvItem1);
				ll_item.addView(tvItem2);
				ll_date.addView(ll_item);
				// The full date string becomes myDay when this item is selected, and getLongDate
				// parses it later.
				ll_item.setTag(da);
				ll_item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// There are three cases: tapping the highlighted day clears the choice,
						// tapping another day moves the highlight, and tapping with nothing
						// highlighted selects the day.
						LinearLayout ll=(LinearLayout) v;
						lLDayChecked=ll;
						if(lLDayCheckedlast!=null&&lLDayChecked.equals(lLDayCheckedlast)){
							TextView tv01=(TextView) ll.getChildAt(0);
							TextView tv02=(TextView) ll.getChildAt(1);
							tv01.setTextColor(Color.parseColor("#C5C5C5"));
							tv02.setTextColor(Color.parseColor("#C5C5C5"));
							lLDayChecked.setBackgroundResource(R.drawable.iv_bg_date);
							// After a deselect lLDayChecked is null, so initHourViews keeps the
							// previous flagIsToady value.
							lLDayChecked=null;
							lLDayCheckedlast=null;
							myDay=null;
							allTimes.clear();
						}else if(lLDayCheckedlast!=null&&!lLDayChecked.equals(lLDayCheckedlast)){
							TextView tv01=(TextView) lLDayCheckedlast.getChildAt(0);
							TextView tv02=(TextView) lLDayCheckedlast.getChildAt(1);
							tv01.setTextColor(Color.parseColor("#C5C5C5"));
							tv02.setTextColor(Color.parseColor("#C5C5C5"));
							lLDayCheckedlast.setBackgroundResource(R.drawable.iv_bg_date);
							TextView tv03=(TextView) ll.getChildAt(0);
							TextView tv04=(TextView) ll.getChildAt(1);
							tv03.setTextColor(Color.parseColor("#FF6767"));
							tv04.setTextColor(Color.parseColor("#FF6767"));
							lLDayChecked.setBackgroundResource(R.drawable.iv_bg_date_ok);
							lLDayChecked=ll;
							lLDayCheckedlast=ll;
							myDay=(String) v.getTag();
							allTimes.clear();
						}else{
							TextView tv01=(TextView) ll.getChildAt(0);
							TextView tv02=(TextView) ll.getChildAt(1);
							tv01.setTextColor(Color.parseColor("#FF6767"));
							tv02.setTextColor(Color.parseColor("#FF6767"));
							lLDayChecked.setBackgroundResource(R.drawable.iv_bg_date_ok);
							lLDayChecked=ll;
							lLDayCheckedlast=ll;
							myDay=(String) v.getTag();
						}
						// The grid is rebuilt in all three cases, which also empties
						// listTvChecked, so any day tap discards the chosen hour slots.
						initHourViews();
					}
				});
			}
		}
	}
	
	//初始化按时间段区域
	void initHourViews(){
		// Old cell references are dropped because the cells are recreated below.
		listTvChecked.clear();
		if(listHour==null){
			listHour = new ArrayList<String>();
			for(int i=1;i<17;i++){
				listHour.add((i+7)+":00"+"-"+(i+8)+":00");
			}
		}
		ll_time=(LinearLayout)findViewById(R.id.ll_time);
		int k=0;
		if(lLDayChecked!=null){
			TextView tv01=(TextView) lLDayChecked.getChildAt(0);
			if(tv01.getText().equals("今天")){
				flagIsToady=true;
			}else{
				flagIsToady=false;
			}
		}
		Long currentday=System.currentTimeMillis();
		Date date=new Date(currentday);
		// Date.getHours gives the local hour; it decides which of today's slots are still open.
		int hour=date.getHours();
		if(ll_time.getChildCount()>0){
			ll_time.removeAllViews();
		}
		// Builds four rows of four weighted cells. k runs 0–15 in step with listHour, so cell k
		// shows listHour.get(k).
		for(int i=0;i<4;i++){
			LinearLayout lin=new LinearLayout(this);
			LayoutParams linParams = new LayoutParams(
					LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
			for(int j=0;j<4;j++){
				TextView tv=new TextView(this);
				LayoutParams tvParams = new LayoutParams(
						0,Utils.dip2px(this, 40));
				tvParams.setMargins(Utils.dip2px(this, 0.5f), Utils.dip2px(this, 0.5f), 0, 0);
				tvParams.weight=1;
				tv.setGravity(Gravity.CENTER);
				tv.setText(listHour.get(k));
				String dataStr=listHour.get(k);
				// Takes the start hour before the first colon, e.g. "14:00-15:00" gives "14".
				String textHour=listHour.get(k).substring(0, dataStr.indexOf(":"));
				if(flagIsToady){
					// For today, a slot is disabled once its start hour has begun. At 14:30 the
					// hour is 14, so "14:00-15:00" is disabled and "15:00-16:00" stays open.
					if(Integer.parseInt(textHour)<=hour){
						tv.setTextSize(12);
						tv.setTextColor(Color.parseColor("#C5C5C5"));
						tv.setBackgroundColor(Color.parseColor("#F5F5F5"));
						tv.setEnabled(false);
					}else{
						tv.setTextSize(13);
						tv.setTextColor(Color.parseColor("#898989"));
						tv.setBackgroundColor(Color.WHITE);
						tv.setEnabled(true);
					}
				}else{
					tv.setTextSize(13);
					tv.setTextColor(Color.parseColor("#898989"));
					tv.setBackgroundColor(Color.WHITE);
					tv.setEnabled(true);
				}
				tv.setLayoutParams(tvParams);
				lin.addView(tv);
				// The index tag is what postTask converts back into an hour (tag + 8).
				tv.setTag(k);
				k++;
				// Cells 14 and 15 ("22:00-23:00" and "23:00-24:00") are made invisible; they still
				// take up their weighted space, so the row keeps its grid alignment.
				if(i==3&&j>=2){
					tv.setVisibility(View.INVISIBLE);
				}
				tv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View clickedView) {
						// Each tap toggles the cell in or out of listTvChecked and swaps its
						// colours to match.
						if(listTvChecked.contains(clickedView)){
							listTvChecked.remove(clickedView);
							clickedView.setBackgroundColor(Color.WHITE);
							((TextView)clickedView).setTextColor(Color.parseColor("#898989"));
						}else{
							listTvChecked.add((TextView)clickedView);
							clickedView.setBackgroundColor(Color.parseColor("#FF7B7B"));
							((TextView)clickedView).setTextColor(Color.WHITE);
						}
					}
				});
			}
			ll_time.addView(lin);
		}
	}
	@Override
	protected void setListener() {
		// Every view here is routed to onClick; the date and hour cells get their own listeners
		// when they are created.
		back_img.setOnClickListener(this);
		ll_c1.setOnClickListener(this);
		ll_c2.setOnClickListener(this);
		tv_class_free.setOnClickListener(this);
		tv_class_hour.setOnClickListener(this);
		tv_class_all.setOnClickListener(this);
		rl_choice_district.setOnClickListener(this);
		tv_free_nomal_01.setOnClickListener(this);
		tv_free_vip_01.setOnClickListener(this);
		tv_all_normal.setOnClickListener(this);
		tv_all_vip.setOnClickListener(this);
		tv_all_distance_normal.setOnClickListener(this);
		tv_all_distance_vip.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		tv_subjects_2.setOnClickListener(this);
		tv_subjects_3.setOnClickListener(this);
	}
	
	//发布学车任务
	public void postTask(int serviceType){

			// Checks run in order: licence, service type, region, then date and slots only for
			// services 600 and 700. The first failure shows a toast and stops.
			if(trainType<1){
				CommUtil.showToastMessage(this,"请选择驾照类型");
				return;
			}
			else if(serviceType<0){
				CommUtil.showToastMessage(this,"请选择班级类型");
				return;
			}
			else if(city==null||area==null){
				CommUtil.showToastMessage(this,"请选择地区");
				return;
			}else if(serviceType==600||serviceType==700){
			
				if(myDay==null){
					CommUtil.showToastMessage(this,"请选择日期");
					return;
				}
				if(listTvChecked.size()==0){
					CommUtil.showToastMessage(this,"请选择时间段");
					return;
				}
			}
		RequestVo vo=new RequestVo();
		// The request goes to the relative path task/postTask with the common form fields below;
		// the RequestVo's parser is a CommonParser.
		vo.requestUrl="task/postTask";
		vo.context=context;
		vo.jsonParser=new CommonParser();
		vo.requestDataMap=new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(this));
		vo.requestDataMap.put("token", engine.getToken(this));
		vo.requestDataMap.put("serviceType", serviceType+"");
		vo.requestDataMap.put("trainType", trainType+"");
		vo.requestDataMap.put("city", city+"");
		vo.requestDataMap.put("district", area+"");
		if(serviceType==600||serviceType==700){
			//按时间段发布[{startTime:时间戳}]
			if(myDay==null){
				CommUtil.showToastMessage(this,"请选择日期");
				return;
			}
			JSONObject object=new JSONObject();
			JSONArray jsonArray=new JSONArray();
			for(int i=0;i<listTvChecked.size();i++){
				//获取位置
				int position=(Integer)listTvChecked.get(i).getTag();
				// Turns a slot index back into its start hour, e.g. tag 6 → 14, matching
				// "14:00-15:00".
				int hour=position+1+7;
				// getLongDate returns seconds since the epoch, or null if the date string cannot
				// be parsed.
				Long d=getLongDate(myDay, hour);
				JSONObject objectItem=new JSONObject();
				try {
					objectItem.put("startTime", d);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				jsonArray.put(objectItem);
			}
			try {
				object.put("learnTimeList", jsonArray);
				// The slots are sent as one JSON string, shaped
				// {"learnTimeList":[{"startTime":seconds},...]}.
				vo.requestDataMap.put("learnTimeList", object.toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// An empty message is still sent, as an empty string.
		String message=etStudyMessage.getText().toString().trim();
		if(message!=null){
			vo.requestDataMap.put("studyMessage", message);
		}
		String locateCity=engine.getLocationCity(this);
		vo.requestDataMap.put("LocateCity", locateCity);
			// The progress dialog is closed by either callback method below.
			showProgressDialog(getString(R.string.LoadContent));
	    	getDataFromServer(vo, new BaseActivity.DataCallback<Object>() {

				@Override
				public void processData(Object paramObject,
						boolean paramBoolean) {
					closeProgressDialog();
					// Only a Common result counts as success; any other result is shown to the
					// user through its toString text.
					if(paramObject instanceof Common){
						CommUtil.showToastMessage(LearnDriverTaskActivity.this, "发布成功");
						// These three broadcasts notify other screens by action name before this
						// one finishes.
						sendBroadcast(new Intent("task_count_ONE"));
						sendBroadcast(new Intent("close_this_activty"));
						sendBroadcast(new Intent("HomeFragment"));
						LearnDriverTaskActivity.this.finish();
					}else{
						CommUtil.showToastMessage(context, paramObject.toString());
					}
				}
				@Override
				public void processView() {
					// Closes the dialog on the view-level callback path as well, so it is not left
					// open.
					closeProgressDialog();
				}
			});
		}

	 
	
	//按时间段发布获取时间
	public Long getLongDate(String year_month_day,int hour) {
		// Appends the hour to the day, e.g. "yyyy-MM-dd" + "-14", and parses it in the default
		// time zone at Locale.CHINA.
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd-HH", Locale.CHINA);
		Date date;
		Long ss=null;
		String year_month_day_hour;
		try {
			year_month_day_hour = year_month_day + "-" + hour;
			date = (Date) sdr.parse(year_month_day_hour);
			// Divides epoch milliseconds by 1000, so the server receives seconds rather than
			// milliseconds.
			ss=(date.getTime())/1000;
			Log.d("msg", date+"");
		} catch (ParseException e) {
			// On a parse failure the stack trace is printed and the method returns null.
			e.printStackTrace();
		}
		return ss;
	}
}
