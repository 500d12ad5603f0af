/*
 * Shows the details of one training class passed in through the launching Intent, and lets the
 * user enroll or book hourly slots. processLogic reads the ClassInfo extra, fills the name and
 * price through handleData, asks the server for full details with getTrainClassDetail, and
 * registers a receiver for the refresh action. The server reply fills the payment, service and
 * preparation text and decides the state of the enroll button. For the hourly service types 600
 * and 700, the button opens a bottom dialog: addHourLayout draws seven day tiles, and
 * initHourViews redraws a grid of one-hour cells for the chosen day. Confirming passes the chosen
 * start times to EnrollOrderActivity as JSON, and the receiver stores a bonus that can reveal a
 * share panel.
 */
package com.gallalix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.constant.Constant;
import com.gallalix.parser.ClassInfoParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.ShareUtil;
import com.gallalix.utils.Utils;
import com.gallalix.view.StrokeTextView;
import com.gallalix.vo.ClassInfo;
import com.gallalix.vo.RequestVo;

import java.math.BigDecimal;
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

public class ClassDetailsActivity extends BaseActivity {

	private ImageView ivBack, iv_close;
	private TextView title_tv, tv_classname, tv_totalprice, tv_carsecurity,
			tv_servicecomment, tv_preparedata, tv_subjects, confirmdate;
	private Button bt_wantenroll, btn_share;
	private LinearLayout ll_xcbz, ll_xcbzcomment, ll_fwnr, ll_fwnrcomment,
			ll_zbzl, ll_zbzlcomment, lLDayChecked, ll_date, ll_time,
			lLDayCheckedlast;
	private StrokeTextView tv_usecash;
	private FrameLayout ll_share;
	private int pageSize = 25, pageIndex = 1, classId;
	/**
	 * myDay holds the selected day as yyyy-MM-dd text, copied from the tag of the tapped day tile;
	 * it stays null until a tile is first chosen.
	 */
	private String userId, token, targetUserId, recentTime, myDay;
	private String comment1 = "", comment2 = "", comment3 = "";
	private ClassInfo classInfo;
	/**
	 * serviceType is -1 until handleData parses it from the ClassInfo; 600 and 700 mark the hourly
	 * classes that go through the booking dialog.
	 */
	private int serviceType = -1;
	private Boolean isHour = true;
	private List<String> listdate;
	/**
	 * Time cells currently chosen in the grid, in tap order; initHourViews empties it whenever the
	 * grid is rebuilt, because the cells themselves are recreated.
	 */
	private List<TextView> listTvChecked;
	/**
	 * Built once, on the first grid draw, and reused for every later day.
	 */
	private List<String> listHour;
	private Engine engine;
	private DisplayMetrics dMetrice;
	private List<Long> allTimes = new ArrayList<Long>();
	/**
	 * True when the selected day tile is the first one; it switches on the past-hour check in
	 * initHourViews.
	 */
	private Boolean flagIsToady = true;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_class_details);
	}

	@Override
	protected void findViewById() {
		ivBack = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		ivBack.setVisibility(View.VISIBLE);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText(R.string.title_classdetails);
		tv_classname = (TextView) findViewById(R.id.tv_classname);
		tv_totalprice = (TextView) findViewById(R.id.tv_totalprice);
		tv_carsecurity = (TextView) findViewById(R.id.tv_carsecurity);
		tv_servicecomment = (TextView) findViewById(R.id.tv_servicecomment);
		tv_preparedata = (TextView) findViewById(R.id.tv_preparedata);
		bt_wantenroll = (Button) findViewById(R.id.bt_wantenroll);
		ll_xcbz = (LinearLayout) findViewById(R.id.ll_xcbz);
		ll_xcbzcomment = (LinearLayout) findViewById(R.id.ll_xcbzcomment);
		ll_fwnr = (LinearLayout) findViewById(R.id.ll_fwnr);
		ll_fwnrcomment = (LinearLayout) findViewById(R.id.ll_fwnrcomment);
		ll_zbzl = (LinearLayout) findViewById(R.id.ll_zbzl);
		ll_zbzlcomment = (LinearLayout) findViewById(R.id.ll_zbzlcomment);
		ll_zbzl.setVisibility(View.GONE);
		ll_zbzlcomment.setVisibility(View.GONE);
		tv_usecash = (StrokeTextView) findViewById(R.id.tv_usecash);
		iv_close = (ImageView) findViewById(R.id.iv_close);
		btn_share = (Button) findViewById(R.id.btn_share);
		ll_share = (FrameLayout) findViewById(R.id.ll_share);
	}

	/**
	 * Handles clicks from the back icon, the share panel and the enroll button, all wired to this
	 * activity in setListener.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_share:
			// ShareSDK's Wechat platform reports whether its client app is installed; without it
			// the user gets a toast and a browser view of a download page.
			Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
			if (!wechat.isClientValid()) {
				CommUtil.showToastMessage(context,
						"您还没安装微信客户端，请自行下载");
				Uri uri = Uri.parse("http://weixin.qq.com/m");
				Intent wintent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(wintent);
			} else {
				ShareUtil shareUtil = new ShareUtil(this);
				// The share text embeds the absolute bonus, so a stored bonus of "-30" is shared
				// as 30.
				shareUtil.showWechatComment(
						context,
						getString(
								R.string.share_content1,
								new StringBuilder(String.valueOf(
										Math.abs(Integer.parseInt(bonus))))
										.toString()), null, 12,
						engine.getUserId(context), false);
			}

			break;
		case R.id.iv_close:
			ll_share.setVisibility(View.GONE);
			break;
		case R.id.bt_wantenroll:

			// The login dialog appears only when both the user id and the token are missing.
			if (engine.getUserId(context) == null
					&& engine.getToken(context) == null) {
				showLoginDialog(context);
			} else {
				closeLoginDialog();
				// Hourly classes pick concrete time slots first; other classes go straight to the
				// order screen with the class and the target user.
				if (serviceType == 600 || serviceType == 700) {
					bookdatetime(classInfo);
				} else {
					Intent intent = new Intent(this, EnrollOrderActivity.class);
					intent.putExtra("targetUserId", targetUserId);
					intent.putExtra("ClassInfo", classInfo);
					intent.putExtra("who", Constant.REFRESH_CLASSDETAIL);
					startActivity(intent);
				}
			}
			break;
		default:
			break;
		}
	}

	public void shareResult(){
		ll_share.setVisibility(View.GONE);
		CommUtil.showToastMessage(this, "分享成功");
	}
	@Override
	protected void processLogic() {
		// handleData reads classInfo without a null check, so the launching Intent is expected to
		// carry a ClassInfo extra; classId stays 0 without one.
		engine = Engine.getInstance();
		userId = engine.getUserId(context);
		token = engine.getToken(context);
		classInfo = (ClassInfo) getIntent().getSerializableExtra("ClassInfo");
		if (classInfo != null) {
			classId = classInfo.getClassId();
		}
		targetUserId = getIntent().getStringExtra("targetUserId");
		handleData();
		getTrainClassDetail();
		// Registered here and unregistered in onDestroy, so the receiver lives as long as the
		// activity.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Constant.REFRESH_CLASSDETAIL);
		CommUtil.registerAppReceiver(this, Classdetailreceiver, intentFilter);
	}

	/**
	 * Fills the header from the class passed in, before the server reply arrives.
	 */
	public void handleData() {
		tv_totalprice.setText("¥ " + classInfo.getPrice());
		// The service type arrives as text and must be an integer; non-numeric text throws
		// NumberFormatException here.
		serviceType = Integer.parseInt(classInfo.getServiceType());
		String text = "";
		// Codes 0 to 500 only set the class name; 600 and 700 also replace the plain price with an
		// HTML price and a per-hour suffix. Any other code leaves the name as laid out.
		switch (serviceType) {
		case 0:
			tv_classname.setText("自学直考普通班");
			break;
		case 100:
			tv_classname.setText("自学直考VIP");
			break;
		case 200:
			tv_classname.setText("全包本地普通班");
			break;
		case 300:
			tv_classname.setText("全包本地VIP班");
			break;
		case 400:
			tv_classname.setText("全包外地普通班");
			break;
		case 500:
			tv_classname.setText("全包外地VIP班");
			break;
		case 600:
			tv_classname.setText("科目二小时班");
			text = "<font color=\"#F95F5F\">¥" + classInfo.getPrice()
					+ "</font><font color=\"#616161\">/小时</font>";
			tv_totalprice.setText(Html.fromHtml(text));
			break;
		case 700:
			tv_classname.setText("科目三小时班");
			text = "<font color=\"#F95F5F\">¥" + classInfo.getPrice()
					+ "</font><font color=\"#616161\">/小时</font>";
			tv_totalprice.setText(Html.fromHtml(text));
			break;
		}
	}

	@SuppressWarnings("deprecation")
	private void bookdatetime(final ClassInfo info) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.activity_bookdatetime);
		ll_date = (LinearLayout) window.findViewById(R.id.ll_date);
		ll_time = (LinearLayout) window.findViewById(R.id.ll_time);
		tv_subjects = (TextView) window.findViewById(R.id.tv_subjects);
		confirmdate = (TextView) window.findViewById(R.id.confirmdate);
		window.setGravity(Gravity.BOTTOM);
		if (serviceType == 600) {
			tv_subjects.setText("科目二");
		} else if (serviceType == 700) {
			tv_subjects.setText("科目三");
		}
		// Confirming needs a selected day and at least one selected cell; otherwise a toast asks
		// for the missing choice and the dialog stays open.
		confirmdate.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, EnrollOrderActivity.class);
				intent.putExtra("ClassInfo", info);
				intent.putExtra("targetUserId", targetUserId);
				if (myDay == null) {
					CommUtil.showToastMessage(context, "请选择日期");
				} else {
					if (listTvChecked == null || listTvChecked.size() == 0) {
						CommUtil.showToastMessage(context, "请选择时间");
					} else {
						JSONObject ob = new JSONObject();
						JSONObject o = new JSONObject();
						JSONArray jsonArray = new JSONArray();
						for (int i = 0; i < listTvChecked.size(); i++) {
							int position = (Integer) listTvChecked.get(i)
									.getTag();
							// The cell tag is its index in listHour, whose entry k starts at hour
							// k + 8; for example tag 0 is the 8:00-9:00 cell, giving hour 8.
							int hour = position + 1 + 7;
							Long d = getLongDate(myDay, hour);
							JSONObject item = new JSONObject();
							try {
								// keep only the first 10 digits (seconds) of the timestamp
								item.put(
										"startTime",
										((String.valueOf(d) != null) && String
												.valueOf(d).toString().length() > 10) ? String
												.valueOf(d)
												.substring(0, 10)
												: String.valueOf(d));
							} catch (JSONException e) {
								e.printStackTrace();
							}
							jsonArray.put(item);
						}
						// Each chosen cell became one startTime object; the array is wrapped under
						// classTimeList and passed to the order screen as a JSON string extra.
						try {
							o.put("classTimeList", jsonArray);
							intent.putExtra("classTimeList", o.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						startActivity(intent);
						// The dialog closes only after the order screen has been started.
						dlg.cancel();
					}
				}
			}
		});
		addHourLayout(info);
	}

	/**
	 * Joins a yyyy-MM-dd day and an hour into one yyyy-MM-dd-HH string, parses it in the default
	 * time zone and returns epoch milliseconds. A null or malformed day makes parse throw
	 * ParseException, which is printed, and null is returned.
	 */
	public Long getLongDate(String year_month_day, int hour) {
		SimpleDateFormat sdr = new SimpleDateFormat("yyyy-MM-dd-HH",
				Locale.CHINA);
		Long ss = null;
		try {
			String year_month_day_hour = year_month_day + "-" + hour;
			Date date = sdr.parse(year_month_day_hour);
			ss = date.getTime();
			Log.d("msg", "" + date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return ss;
	}

	@SuppressLint("NewApi")
	private void addHourLayout(ClassInfo info) {
		if (isHour) {
			listdate = new ArrayList<String>();
			listdate.add("今天");
			listdate.add("明天");
			listdate.add("后天");
			dMetrice = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dMetrice);
			int displayWidth = dMetrice.widthPixels;
			// Tile sizes use a unit of 1/55 of the screen width: ten units wide with one unit of
			// margin per side, so a 1080-pixel screen gives 19-pixel margins and a 190-pixel tile.
			int itemWidth = displayWidth / 55;
			LinearLayout.LayoutParams lp = null;
			LinearLayout.LayoutParams lp1 = null;
			listTvChecked = new ArrayList<TextView>();
			long currentLong = System.currentTimeMillis();
			@SuppressWarnings("unused")
			Date currentDate = new Date(currentLong);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Calendar calendar = Calendar.getInstance();
			String xingqi = null;
			for (int i = 0; i < 7; i++) {
				LinearLayout ll_item = new LinearLayout(context);
				ll_item.setBackgroundResource(R.drawable.iv_bg_date);
				ll_item.setOrientation(LinearLayout.VERTICAL);
				ll_item.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				// These LayoutParams are created once and shared by every tile and every label.
				if (lp == null) {
					lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					lp.setMargins(itemWidth, 0, itemWidth, 0);
					lp.width = itemWidth * 10;
				}
				ll_item.setLayoutParams(lp);

				TextView tvItem1 = new TextView(context);
				if (lp1 == null) {
					lp1 = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
				}
				// Tile i is i whole 24-hour steps from now; the int product stays in range, at
				// most 6 × 86,400,000 = 518,400,000 ms.
				Long date = currentLong + i * 24 * 60 * 60 * 1000;
				calendar.setTimeInMillis(date);
				switch (calendar.get(Calendar.DAY_OF_WEEK)) {
				case Calendar.SUNDAY:
					xingqi = "星期天";
					break;
				case Calendar.MONDAY:
					xingqi = "星期一";
					break;
				case Calendar.TUESDAY:
					xingqi = "星期二";
					break;
				case Calendar.WEDNESDAY:
					xingqi = "星期三";
					break;
				case Calendar.THURSDAY:
					xingqi = "星期四";
					break;
				case Calendar.FRIDAY:
					xingqi = "星期五";
					break;
				case Calendar.SATURDAY:
					xingqi = "星期六";
					break;
				}
				// The first three tiles show fixed relative labels; later ones show the weekday
				// name from the calendar.
				if (i < 3) {
					tvItem1.setText(listdate.get(i));
				} else {
					tvItem1.setText(xingqi);
				}

				// The label's tag is the tile's timestamp; the tile itself is tagged below with
				// the formatted day, and that tile tag is what the click handler reads.
				tvItem1.setTag(date);
				tvItem1.setTextSize(13.0f);
				tvItem1.setLayoutParams(lp1);
				tvItem1.setTextColor(Color.parseColor("#C5C5C5"));
				TextView tvItem2 = new TextView(context);
				String da = sdf.format(date);
				// Dropping the first five characters of yyyy-MM-dd leaves the MM-dd part for the
				// second label.
				tvItem2.setText(da.substring(5, da.length()));
				tvItem2.setTextSize(12.0f);
				tvItem2.setLayoutParams(lp1);
				tvItem2.setTextColor(Color.parseColor("#C5C5C5"));
				ll_item.addView(tvItem1);
				ll_item.addView(tvItem2);
				ll_date.addView(ll_item);
				ll_item.setTag(da);
				ll_item.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Three cases: tapping the selected tile again clears the selection,
						// tapping another tile moves the highlight from the old tile to the new
						// one, and tapping with nothing selected highlights the tile. Each case
						// then rebuilds the hour grid.
						LinearLayout ll = (LinearLayout) v;
						lLDayChecked = ll;
						if (lLDayCheckedlast != null
								&& lLDayChecked.equals(lLDayCheckedlast)) {
							TextView tv01 = (TextView) ll.getChildAt(0);
							TextView tv02 = (TextView) ll.getChildAt(1);
							tv01.setTextColor(Color.parseColor("#C5C5C5"));
							tv02.setTextColor(Color.parseColor("#C5C5C5"));
							lLDayChecked
									.setBackgroundResource(R.drawable.iv_bg_date);
							lLDayChecked = null;
							lLDayCheckedlast = null;
							allTimes.clear();
							myDay = "";
						} else if (lLDayCheckedlast != null
								&& !lLDayChecked.equals(lLDayCheckedlast)) {
							TextView tv01 = (TextView) lLDayCheckedlast
									.getChildAt(0);
							TextView tv02 = (TextView) lLDayCheckedlast
									.getChildAt(1);
							tv01.setTextColor(Color.parseColor("#C5C5C5"));
							tv02.setTextColor(Color.parseColor("#C5C5C5"));
							lLDayCheckedlast
									.setBackgroundResource(R.drawable.iv_bg_date);

							TextView tv03 = (TextView) ll.getChildAt(0);
							TextView tv04 = (TextView) ll.getChildAt(1);
							tv03.setTextColor(Color.parseColor("#FF6767"));
							tv04.setTextColor(Color.parseColor("#FF6767"));
							lLDayChecked
									.setBackgroundResource(R.drawable.iv_bg_date_ok);
							lLDayChecked = ll;
							lLDayCheckedlast = ll;
							allTimes.clear();
							myDay = (String) v.getTag();
						} else {
							TextView tv01 = (TextView) ll.getChildAt(0);
							TextView tv02 = (TextView) ll.getChildAt(1);
							tv01.setTextColor(Color.parseColor("#FF6767"));
							tv02.setTextColor(Color.parseColor("#FF6767"));
							lLDayChecked
									.setBackgroundResource(R.drawable.iv_bg_date_ok);
							lLDayChecked = ll;
							lLDayCheckedlast = ll;
							myDay = (String) v.getTag();
						}
						// The grid is redrawn after every tap, which also drops any cells chosen
						// for the previous day.
						initHourViews(info);
					}
				});
			}
		}
	}

	@SuppressWarnings("unused")
	void initHourViews(ClassInfo info) {
		listTvChecked.clear();

		if (listHour == null) {
			listHour = new ArrayList<String>();

			// i from 1 to 16 gives sixteen labels, 8:00-9:00 through 23:00-24:00, one per grid
			// cell.
			for (int i = 1; i < 17; i++) {
				listHour.add((i + 7) + ":00" + "-" + (i + 8) + ":00");
			}

		}
		int k = 0;
		// With no tile selected, the previous value of flagIsToady is kept; it starts as true.
		if (lLDayChecked != null) {
			TextView tv01 = (TextView) lLDayChecked.getChildAt(0);
			if (tv01.getText().equals("今天")) {
				flagIsToady = true;
			} else {
				flagIsToady = false;
			}
		}
		Long currentday = System.currentTimeMillis();
		Date date = new Date(currentday);
		// Only the hour of the current time counts: at 14:30 it is 14, so on the first day the
		// cells starting at 8 through 14 are disabled.
		int hour = date.getHours();

		// Old rows are removed first, since each call appends four fresh rows.
		if (ll_time.getChildCount() > 0) {
			ll_time.removeAllViews();
		}
		for (int i = 0; i < 4; i++) {
			LinearLayout lin = new LinearLayout(context);
			LinearLayout.LayoutParams linParams = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			for (int j = 0; j < 4; j++) {
				TextView tv = new TextView(context);
				LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
						0, Utils.dip2px(context, 40));
				tvParams.setMargins(Utils.dip2px(context, 0.5f),
						Utils.dip2px(context, 0.5f), 0, 0);
				tvParams.weight = 1.0f;
				tv.setGravity(Gravity.CENTER);
				tv.setText(listHour.get(k));
				String dataStr = listHour.get(k);
				// The start hour is the text before the first colon, e.g. 8 from 8:00-9:00.
				String textHour = listHour.get(k).substring(0,
						dataStr.indexOf(":"));
				// When myDay is empty or null, the parse fails and d is null; its text is then the
				// word null, which a numeric startTime cannot match.
				Long d = getLongDate(myDay, Integer.parseInt(textHour));
				for (int l = 0; l < info.getClassTimeList().size(); l++) {
					if (flagIsToady) {
						if (Integer.parseInt(textHour) <= hour) {
							tv.setTextSize(12f);
							tv.setTextColor(Color.parseColor("#C5C5C5"));
							tv.setBackgroundColor(Color.parseColor("#F5F5F5"));
							tv.setEnabled(false);
						}
					}
					// A cell is bookable only when the server's startTime text occurs inside the
					// decimal text of the slot's millisecond timestamp and busy is "0". The break
					// stops later non-matching entries from disabling it again. This branch runs
					// after the past-hour check, and a match never re-enables a past cell. An empty
					// classTimeList skips the loop and leaves the cell at its default, enabled
					// state.
					if (!(flagIsToady && Integer.parseInt(textHour) <= hour)
							&& ((d + "").indexOf(info.getClassTimeList().get(l)
							.getStartTime()) >= 0)
							&& ("0".equals(info.getClassTimeList().get(l)
									.getBusy()))) {
						tv.setTextSize(13f);
						tv.setTextColor(Color.parseColor("#898989"));
						tv.setBackgroundColor(0xFFFFFFFF);
						tv.setEnabled(true);
						break;
					} else {
						tv.setTextSize(12f);
						tv.setTextColor(Color.parseColor("#C5C5C5"));
						tv.setBackgroundColor(Color.parseColor("#F5F5F5"));
						tv.setEnabled(false);
					}
				}
				tv.setLayoutParams(tvParams);
				lin.addView(tv);
				tv.setTag(k);
				k++;
				// The last row hides its final two cells, indices 14 and 15 (the 22:00 and 23:00
				// starts), leaving 14 visible slots; INVISIBLE keeps their space so the row stays
				// evenly divided.
				if (i == 3) {
					if (j >= 2) {
						tv.setVisibility(View.INVISIBLE);
					}
				}
				tv.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping a chosen cell deselects it and restores the available colors.
						// Disabled cells do not dispatch clicks, so only bookable cells reach this
						// toggle.
						if (listTvChecked.contains(v)) {
							listTvChecked.remove(v);
							v.setBackgroundColor(0xFFFFFFFF);
							((TextView) v).setTextColor(Color
									.parseColor("#898989"));
						} else {
							listTvChecked.add((TextView) v);
							v.setBackgroundColor(Color.parseColor("#FF7B7B"));
							((TextView) v).setTextColor(Color.WHITE);
						}
					}

				});
			}
			ll_time.addView(lin);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(Classdetailreceiver);
	}

	/**
	 * Requests the full class details by classId and adds the credentials only when both user id
	 * and token are present; the reply is handled in the callback below.
	 */
	public void getTrainClassDetail() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/getTrainClassDetail";
		vo.context = context;
		vo.jsonParser = new ClassInfoParser();
		vo.requestDataMap = new HashMap<String, String>();
		if ((engine.getUserId(context) != null)
				&& (engine.getToken(context) != null)) {
			vo.requestDataMap.put("userId", engine.getUserId(context));
			vo.requestDataMap.put("token", engine.getToken(context));
		}
		vo.requestDataMap.put("LocateCity", engine.getLocationCity(context));
		vo.requestDataMap.put("classId", classId + "");
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object data, boolean arg1) {
				closeProgressDialog();
				if (data instanceof ClassInfo) {
					ClassInfo info = (ClassInfo) data;
					// Non-hourly classes split the price into a first payment and a balance, and
					// BigDecimal keeps the subtraction exact: a price of 5000 with a first payment
					// of 2000 leaves 3000. Hourly classes show a full-prepayment note instead.
					if (!"600".equals(info.getServiceType())
							&& !"700".equals(info.getServiceType())) {
						BigDecimal firstPayWithoutBonus = new BigDecimal(info.getFirstPayWithoutBonus());
						comment1 = "<font color=\"#FFBB77\">首付款：</font>"
								+ "<font color=\"#858585\">正式学车开始支付</font>"
								+ "<font color=\"#FFBB77\">"+firstPayWithoutBonus+"元</font>"
								+ "<br />" + "<font color=\"#FFBB77\">尾款：</font>"
								+ "<font color=\"#858585\">拿到驾照后支付</font>"
								+ "<font color=\"#FFBB77\">"
								+ new BigDecimal(info.getPrice()).subtract(firstPayWithoutBonus) + "元</font>" 
								+ "<br />"
								+ "<font color=\"#858585\">平台将您的学费的</font><font color=\"#FFBB77\">尾款</font><font color=\"#858585\">作为学车保障金，确保学车过程的质量和服务</font>";
					} else {
						comment1 =  "<font color=\"#FFBB77\">预付</font><font color=\"#858585\">费用到平台</font>" 
								+"<br/>"
								+ "<font color=\"#858585\">平台将您学费的</font><font color=\"#FFBB77\">全款</font><font color=\"#858585\">作为学车保障金，确保学车过程的质量和服务</font>";
							
					}
					tv_carsecurity.setText(Html.fromHtml(comment1));

					// Only the fields the server sent are added, each after the first on a new
					// line; when the fee field is absent the text begins with a newline.
					comment2 = "";
					if (info.getFeedes() != null) {
						comment2 += "费用说明：" + info.getFeedes();
					}
					if (info.getTestcycle() != null) {
						comment2 += "\n考试周期：" + info.getTestcycle();
					}
					if (info.getTestAddr() != null) {
						comment2 += "\n考试地点：" + info.getTestAddr();
					}
					if (info.getTrainway() != null) {
						comment2 += "\n练车方式：" + info.getTrainway();
					}
					if (info.getOtherservice() != null) {
						comment2 += "\n特色服务：" + info.getOtherservice();
					}
					tv_servicecomment.setText(comment2);

					// The preparation section, hidden in findViewById, is shown only when the
					// reply carries the materials text.
					if (info.getDatapneed() != null) {
						ll_zbzl.setVisibility(View.VISIBLE);
						ll_zbzlcomment.setVisibility(View.VISIBLE);
						comment3 = info.getDatapneed();
						tv_preparedata.setText(comment3);
					} else {
						ll_zbzl.setVisibility(View.GONE);
						ll_zbzlcomment.setVisibility(View.GONE);
					}
					// enabled turns true if any slot in the list has busy "0", the same value the
					// hour grid treats as free.
					boolean enabled = false;
					if (info.getClassTimeList() != null
							&& info.getClassTimeList().size() > 0) {
						for (int i = 0; i < info.getClassTimeList().size(); i++) {
							if ("0".equals(info.getClassTimeList().get(i)
									.getBusy())) {
								enabled = true;
							}
						}
					}
					// Checks run in this order: a full class disables the button for every type;
					// an hourly class with no free slot is disabled as well; an hourly class with
					// a free slot gets the booking label; every other class gets the enroll label.
					if((info.getTrainingCount() != null && info.getMaxTrainCount() != null)  &&
					(Integer.parseInt(info.getTrainingCount()) >= Integer.parseInt(info.getMaxTrainCount()))){
						bt_wantenroll.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.enroll_click_disable));
						bt_wantenroll.setEnabled(false);
						bt_wantenroll.setText("满额");
					}else if(!enabled && (serviceType == 700 || serviceType == 600) 
							){
						bt_wantenroll.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.enroll_click_disable));
						bt_wantenroll.setEnabled(false);
						bt_wantenroll.setText("满额");
					}else if (enabled && (serviceType == 700 || serviceType == 600)) {
						bt_wantenroll.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.enroll_click_on));
						bt_wantenroll.setEnabled(true);
						bt_wantenroll.setText("我要预约");
					} else {
						bt_wantenroll.setBackgroundDrawable(getResources()
								.getDrawable(R.drawable.enroll_click_on));
						bt_wantenroll.setEnabled(true);
						bt_wantenroll.setText("我要报名");
					}
				} else {
					// Any reply that is not a ClassInfo is shown as its text in a toast.
					CommUtil.showToastMessage(
							ClassDetailsActivity.this, data.toString());
				}
			}

			@Override
			public void processView() {
			}
		});
	}

	@Override
	protected void setListener() {
		ivBack.setOnClickListener(this);
		bt_wantenroll.setOnClickListener(this);
		ll_share.setOnClickListener(this);
		btn_share.setOnClickListener(this);
		iv_close.setOnClickListener(this);
	}

	/**
	 * Latest bonus from the refresh broadcast, as integer text; it starts at "0".
	 */
	private String bonus = "0";

	/**
	 * Accepts only text that parses as a Java int, so "12.5" or an out-of-range number is
	 * rejected.
	 */
	private boolean isBonusValue(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	/**
	 * Handles the refresh broadcast. A bonus extra that is not an integer is ignored, while a
	 * missing extra sets bonus to null and shows nothing.
	 */
	private BroadcastReceiver Classdetailreceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String value = intent.getStringExtra("bonus");
			if (value != null && !isBonusValue(value)) {
				return;
			}
			bonus = value;
			if (Constant.REFRESH_CLASSDETAIL.equals(action)) {
				// The share panel appears for a bonus of at least 500 or any negative value: "600"
				// picks the use_cash text with 600, "-30" picks use_yiyuan with 30, and "300"
				// leaves the panel unchanged.
				if (bonus != null
						&& (Double.parseDouble(bonus) >= 500 || bonus
								.contains("-"))) {
					ll_share.setVisibility(View.VISIBLE);
					if (bonus.contains("-")) {
						tv_usecash.setText(getString(
								R.string.use_yiyuan,
								new StringBuilder(String.valueOf(
										Math.abs(Integer.parseInt(bonus))))
										.toString()));
					} else {
						tv_usecash.setText(getString(
								R.string.use_cash,
								new StringBuilder(String.valueOf(
										Math.abs(Integer.parseInt(bonus))))
										.toString()));
					}
				}
			}
		}
	};

	int year = 0;
}
