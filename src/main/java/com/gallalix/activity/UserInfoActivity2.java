/*
 * Shows a person's or a group's profile page. It fetches the profile from the server, fills either
 * the personal or the group part of the layout, and lets the viewer follow, block, report, chat or
 * open related lists. getUserInfo is the central step: its callback stores the UserInfo and the
 * follow, block and friend flags that onClick reads later. It runs again on resume and after each
 * successful follow or block change, so the screen matches the server. Every request goes through
 * getDataFromServer with a RequestVo naming the endpoint, a parser and a parameter map, and the
 * follow, block and report calls treat a Common reply with ack "200" as success.
 */
package com.gallalix.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Html.ImageGetter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.MyApplication;
import com.gallalix.R;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.model.Circle;
import com.gallalix.model.PictureList;
import com.gallalix.parser.CommonParser;
import com.gallalix.parser.ExpressionParser;
import com.gallalix.parser.UserInfoParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.NetUtil;
import com.gallalix.utils.PreferenceUtil;
import com.gallalix.utils.Utils;
import com.gallalix.vo.Common;
import com.gallalix.vo.Friend;
import com.gallalix.vo.Pic;
import com.gallalix.vo.RequestVo;
import com.gallalix.vo.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Handles all of its own view clicks in onClick, because initViews registers this activity as the
 * listener on every clickable row and button.
 */
public class UserInfoActivity2 extends BaseActivity implements OnClickListener,
		GlobalConstant {
	/**
	 * Shared loader singleton; onResume and processLogic initialise it through MyApplication when
	 * it is not yet inited.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	public static final String TAG = UserInfoActivity2.class.getSimpleName();
	private ImageView iv_theme_bg;
	private ImageView ivHead;
	private TextView tvRemainIncome, tvGroupAdmins, tvGroupSchool,
			tv_title_signature, tv_title_introduce, tvClassName, tvGroupName,
			tvSchoolName, tvPostActivityCount, tvUserDonateActivityCount,
			tvUserDonateCircleCount, tvActivityJoinCount, tvActivityDonateCount,
			tvCircleDonateCount, tvCollect, tvIntroduce, tvUserName,
			tvGroupUserId, tvAge, tvUserId, tvMarital, school_inport, tvCity,
			tvEntranceTime, tvCompany, tvCareer, tvSchoolTime, activityDonateCount,
			circleDonateCount, pursue_txt, report_txt, black_txt, tvSchoolList,
			scholl_line;
	private ImageView back_img, btn_img, sexView;
	private Dialog dialog;
	private TextView title_tv;
	private LinearLayout ll_faction, ll_person, add_friend;
	private RelativeLayout ll_name, rl_company, ll_company, rl_UserDonateActivityList, rl_schoolList,
			rlgetMyCirclesDonatedList, rlActivityVistMemeber,
			rl_ActivitysDonatedListWith, rl_fav, rl_photo, rl_activity, rl_donate_circle, rl_report;
	private String headImgUrl;
	public String userId;
	public UserInfo userInfo;
	private TextView tvTotalIncome;
	private Button btnWithdrawals;
	private String token;
	private String targetUserId;
	/**
	 * Set only in getUserInfo's callback: 0 when the profile has no group name, 2 otherwise. It
	 * chooses which half of the layout is filled.
	 */
	private int userType/* 0 人 2公司*/;
	private LinearLayout ll_add_friend, ll_send_msg, home_image_list,
			send_message,ll_pursue,ll_report,ll_black,ll_user_report;
	private ExpressionParser expressionParser;
	/**
	 * Holds the "is_login" preference, read once in findViewById. onClick compares it with the
	 * empty string before handling any click except back.
	 */
	private String isLogin;
	/**
	 * Background image URL from the latest profile load. It is handed to CircleListActivity, and
	 * the photo rows do nothing until it is non-null.
	 */
	private String backGroudImg;
	Dialog dialogRegist;
	Engine engine;
	String NAME = userId + "Theme";
	/**
	 * True only when the requested targetUserId equals the signed-in user's id. It keeps the
	 * add-friend row hidden.
	 */
	private boolean isMyself = false;
	/**
	 * After each profile load this list holds exactly one entry, the head picture, which ivHead
	 * opens at position 0.
	 */
	private List<Pic> images = new ArrayList<Pic>();
	/**
	 * One Pic instance is reused across reloads and only its URLs are overwritten, so the list
	 * never holds stale copies.
	 */
	Pic pic;
	private PictureList piclist = new PictureList();
	private LinearLayout ll_bottom;
	private TextView tvSex;
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	// 初始化控件
	private void initViews() {
		// Views that only one profile type uses (school, age, group name and so on) are looked up
		// later in getUserInfo, once the type is known. Everything found here is wired to this
		// activity's onClick.
		iv_theme_bg = (ImageView) findViewById(R.id.iv_theme_bg);
		ll_faction = (LinearLayout) findViewById(R.id.ll_faction);
		ll_person = (LinearLayout) findViewById(R.id.ll_person);
		tv_title_signature = (TextView) findViewById(R.id.tv_title_signature);
		tv_title_introduce = (TextView) findViewById(R.id.tv_title_introduce);
		home_image_list = (LinearLayout) findViewById(R.id.home_image_list);
		rl_photo = (RelativeLayout) findViewById(R.id.rl_photo);
		rl_activity = (RelativeLayout) findViewById(R.id.rl_activity);
		rl_fav = (RelativeLayout) findViewById(R.id.rl_fav);
		rl_report= (RelativeLayout) findViewById(R.id.rl_report);
		rl_schoolList= (RelativeLayout) findViewById(R.id.rl_schoolList);
		rl_donate_circle = (RelativeLayout) findViewById(R.id.rl_donate_circle);
		rlgetMyCirclesDonatedList = (RelativeLayout) findViewById(R.id.rlgetMyCirclesDonatedList);
		rl_ActivitysDonatedListWith = (RelativeLayout) findViewById(R.id.rl_ActivitysDonatedListWith);
		rl_company = (RelativeLayout) findViewById(R.id.rl_company);
		rlActivityVistMemeber = (RelativeLayout) findViewById(R.id.rlActivityVistMemeber);
		activityDonateCount = (TextView) findViewById(R.id.activityDonateCount);

		// These two labels are guarded, so the layout may leave them out without a crash. They get
		// fixed captions here, not server data.
		if (activityDonateCount != null) {
			activityDonateCount.setText(getString(R.string.userinfosponsor_person));
		}
		circleDonateCount = (TextView) findViewById(R.id.circleDonateCount);
		if (circleDonateCount != null) {
			circleDonateCount.setText(R.string.userinfoalumnus);
		}
		ll_add_friend = (LinearLayout) findViewById(R.id.ll_add_friend);
		
		ll_company = (RelativeLayout) findViewById(R.id.ll_company);
		ll_name = (RelativeLayout) findViewById(R.id.ll_name);

		add_friend = (LinearLayout) findViewById(R.id.add_friend);
		btn_img = (ImageView) findViewById(R.id.btn_img);
		sexView = (ImageView) findViewById(R.id.sexView);
		btn_txt = (TextView) findViewById(R.id.btn_txt);
		pursue_txt = (TextView) findViewById(R.id.pursue_txt);
		report_txt = (TextView) findViewById(R.id.report_txt);
		black_txt = (TextView) findViewById(R.id.black_txt);
		tvSchoolTime = (TextView) findViewById(R.id.tvSchoolTime);
		tvSchoolList = (TextView) findViewById(R.id.tvSchoolList);
		scholl_line = (TextView) findViewById(R.id.scholl_line);
		ll_pursue = (LinearLayout) findViewById(R.id.ll_pursue);
		ll_report = (LinearLayout) findViewById(R.id.ll_report);
		ll_black= (LinearLayout) findViewById(R.id.ll_black);
		ll_user_report = (LinearLayout) findViewById(R.id.ll_user_report);
		// The four bottom actions (follow, report, block, alma-mater report) are read from
		// userInfo and its flags in onClick, so they depend on a completed getUserInfo.
		ll_pursue.setOnClickListener(this);
		ll_report.setOnClickListener(this);
		ll_black.setOnClickListener(this);
		ll_user_report.setOnClickListener(this);
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		
		rl_UserDonateActivityList = (RelativeLayout) findViewById(R.id.rl_UserDonateActivityList);
		tvPostActivityCount = (TextView) findViewById(R.id.tvPostActivityCount);
		tvUserDonateActivityCount = (TextView) findViewById(R.id.tvUserDonateActivityCount);
		tvUserDonateCircleCount = (TextView) findViewById(R.id.tvUserDonateCircleCount);

		tvCompany = (TextView) findViewById(R.id.tvCompany);
		tvCareer = (TextView) findViewById(R.id.tvCareer);
		school_inport = (TextView) findViewById(R.id.school_inport);
		tvActivityJoinCount = (TextView) findViewById(R.id.tvActivityJoinCount);
		tvActivityDonateCount = (TextView) findViewById(R.id.tvActivityDonateCount);
		tvCircleDonateCount = (TextView) findViewById(R.id.tvCircleDonateCount);
		tvCollect = (TextView) findViewById(R.id.tvCollect);
		btnWithdrawals = (Button) findViewById(R.id.btnWithdrawals);
		rlActivityVistMemeber.setOnClickListener(this);
		back_img.setOnClickListener(this);
		tvCompany.setOnClickListener(this);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		home_image_list.setOnClickListener(this);
		ivHead = (ImageView) findViewById(R.id.ivHead);
		tvIntroduce = (TextView)findViewById(R.id.tvIntroduce);
		tvRemainIncome = (TextView) findViewById(R.id.tvRemainIncome);
		rl_photo.setOnClickListener(this);
		rl_activity.setOnClickListener(this);
		btnWithdrawals.setOnClickListener(this);
		rl_fav.setOnClickListener(this);
		rl_donate_circle.setOnClickListener(this);
		rlgetMyCirclesDonatedList.setOnClickListener(this);
		rl_ActivitysDonatedListWith.setOnClickListener(this);
		rl_UserDonateActivityList.setOnClickListener(this);
		ll_add_friend.setOnClickListener(this);
		rl_company.setOnClickListener(this);
		ivHead.setOnClickListener(this);
		add_friend.setOnClickListener(this);
	}
	//追捧
	private void getPubSubUser() {
		// Follows the target user. It sends the userId and token cached in processLogic, not fresh
		// values from engine, together with the target as subUserId.
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "pubSubUser";
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("userId", userId);
		requestVo.requestDataMap.put("subUserId", targetUserId);
		requestVo.requestDataMap.put("token", token);
		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof Common) {
					String ack = ((Common) paramObject).getAck();
					// On success the label switches to the cancel text at once. getUserInfo then
					// refetches, so isFollowewd and the counters agree with the server before the
					// next click.
					if ("200".equals(ack)) {
						pursue_txt.setText("取消追捧");
						pursue_txt.setTextColor(getResources().getColor(R.color.pursue_txt));
						CommUtil.showToastMessage(context, "追捧成功");
						getUserInfo();

					} else {
						CommUtil.showToastMessage(context, "追捧失败");
					}
				} else {
					// Any reply that is not a Common, such as an error result, is shown as a toast
					// through its toString.
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {

			}
		});

	}
	//取消追捧
	private void getCancelPubSubUser() {
		// Reverse of getPubSubUser, with the same parameters. On success it restores the follow
		// label and refetches the profile.
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "cancelPubSubUser";
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("userId", userId);
		requestVo.requestDataMap.put("subUserId", targetUserId);
		requestVo.requestDataMap.put("token", token);
		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof Common) {
					String ack = ((Common) paramObject).getAck();
					if ("200".equals(ack)) {
						pursue_txt.setText("追捧");
						pursue_txt.setTextColor(getResources().getColor(R.color.white));
						CommUtil.showToastMessage(context, "取消追捧成功");
						getUserInfo();

					} else {
						CommUtil.showToastMessage(context, "取消追捧失败");
					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {

			}
		});

	}
	public void getUserInfo() {
	
		// Loads the target's profile with UserInfoParser and redraws the whole page from it. This
		// is the only place that sets userInfo, userType, isFollowewd, deFriend and isFriend.
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "getUserInfo";
		requestVo.context = context;
		requestVo.jsonParser = new UserInfoParser();
		requestVo.requestDataMap = new HashMap<String, String>();
	
		// Credentials are added only when both the user id and the token exist. A viewer who is
		// not signed in still sends the request, with targetUserId alone.
		if (engine.getUserId(context) != null
				&& engine.getToken(context) != null) {
			requestVo.requestDataMap.put("userId", engine.getUserId(context));
			requestVo.requestDataMap.put("token", engine.getToken(context));
		}
		requestVo.requestDataMap.put("targetUserId", targetUserId);
		getDataFromServer(requestVo, new DataCallback<Object>() {
			// The annotation marks this callback for API level 16 because it calls
			// View.setBackground, which that level introduced.
			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof UserInfo) {
					userInfo = ((UserInfo) paramObject);
					// For example, a profile whose getGroupName returns "Alumni Club" gives 2
					// (group), and a null group name gives 0 (person).
					userType = userInfo.getGroupName()==null?0:2;
					// The single-picture list is rebuilt so that piclist always carries the
					// current head image in full and thumbnail sizes.
					images.clear();
					if(pic==null){
						pic = new Pic();
					}
					pic.setOrientUrl(userInfo.getOrientHeadImg());
					pic.setThumbUrl(userInfo.getHeadImg());
					images.add(pic);
					piclist.setAll(images);
					// Person branch: the personal text views are bound here because they are
					// written further down only when userType is 0.
					if(userType == 0){
						ll_person.setVisibility(View.GONE);
						ll_name.setVisibility(View.GONE);
						ll_faction.setVisibility(View.GONE);
						tv_title_signature.setVisibility(View.GONE);
						tv_title_introduce.setVisibility(View.GONE);
						tvSchoolName = (TextView) findViewById(R.id.tvSchoolName);
						tvClassName = (TextView) findViewById(R.id.tvClassName);
						tvAge = (TextView) findViewById(R.id.tvAge);
						tvMarital = (TextView) findViewById(R.id.tvMarital);
						tvUserId = (TextView) findViewById(R.id.tvUserId);
						tvCity = (TextView) findViewById(R.id.tvCity);
						tvUserName = (TextView) findViewById(R.id.tvUserName);
					}else{
						// Group branch: the group fields are bound here for the else-branch below
						// that fills them.
						ll_person.setVisibility(View.GONE);
						ll_faction.setVisibility(View.VISIBLE);
					rl_report.setVisibility(View.GONE);
					ll_name.setVisibility(View.GONE);
						tv_title_signature.setVisibility(View.GONE);
						tv_title_introduce.setVisibility(View.VISIBLE);
						tvGroupName = (TextView) findViewById(R.id.tvGroupName);
						tvGroupSchool = (TextView) findViewById(R.id.tvGroupSchool);
						tvGroupAdmins = (TextView) findViewById(R.id.tvGroupAdmins);
						tvGroupUserId = (TextView) findViewById(R.id.tvGroupUserId);
					}
					backGroudImg = userInfo.getBackGroupImg();
					ImageLoader.getInstance().displayImage(backGroudImg,iv_theme_bg);
					// 主图集
					ArrayList<Pic> list = userInfo.getImgList();
					if (list != null) {
						// Clearing first stops repeated loads, such as every onResume, from
						// stacking duplicate thumbnails.
						home_image_list.removeAllViews();
						for (int i = 0; i < list.size(); i++) {
							ImageView imageView = new ImageView(UserInfoActivity2.this);
							imageView.setScaleType(ScaleType.CENTER_CROP);
							LayoutParams layoutParams = new LayoutParams(Utils.dip2px(UserInfoActivity2.this, 60),
									Utils.dip2px(UserInfoActivity2.this, 60));
							// Each thumbnail except the last gets a 3dp right gap. With three
							// images the first two get the gap and the third ends flush.
							if(i!=list.size()-1){
								layoutParams.setMargins(0,0,
										Utils.dip2px(UserInfoActivity2.this, 3),0 );
							}

							imageView.setLayoutParams(layoutParams);
							imageLoader.displayImage(list.get(i).getThumbUrl(),
									imageView);
							home_image_list.addView(imageView);
						}

					}
					
					if(userType == 0 ){
						String schoolName = userInfo.getSchoolName();
						// Long school names wrap after seven characters. A ten-character name
						// "ABCDEFGHIJ" shows as "ABCDEFG" then "HIJ" on the next line.
						// getSchoolName must be non-null here.
						if(schoolName.length()>7){
						String prevCache= schoolName.substring(0,7);
						String cache = schoolName.substring(7,schoolName.length());
							tvSchoolName.setText(prevCache+"\n"+cache);
						}else{
							tvSchoolName.setText(userInfo.getSchoolName());
						}
					// getSchoolTime must be non-null. With a school time of "2010" and a class
					// name of "Class 3" the class line reads "2010 Class 3", and with an empty
					// time only the class name is shown.
					if(!userInfo.getSchoolTime().equals("")) {
						tvSchoolTime.setText(userInfo.getSchoolTime());
						tvSchoolTime.setVisibility(View.VISIBLE);
						tvClassName.setText
								(userInfo.getSchoolTime() + " " + userInfo.getClassName());
					}else{
						tvSchoolTime.setVisibility(View.GONE);
						tvClassName.setText(userInfo.getClassName());
					}

					if (userInfo.getSex()==0) {
						sexView.setImageResource(R.drawable.girl);
					} else if (userInfo.getSex()==-1){
						sexView.setVisibility(View.VISIBLE);
					} else{
						sexView.setImageResource(R.drawable.man);
					}
					if(!userInfo.getIndividuality().equals("")) {
						tvCompany.setText(Utils.toURLDecoded(userInfo.getIndividuality()));
						ll_company.setVisibility(View.GONE);
					}else {
						ll_company.setVisibility(View.GONE);
				}
					tvUserId.setText(userInfo.getUserId());
					tvCity.setText(userInfo.getCity());
					tvUserName.setText(userInfo.getNickName());
					tvCity.setText(userInfo.getHomeTown());
					tvMarital.setText(userInfo.getMaritalStatus());
						// An age of "0" counts as unknown and shows blank. "25" shows as "25岁".
						if (!userInfo.getAge().equals("0")) {
							tvAge.setText(userInfo.getAge() + "岁");
						} else {
							tvAge.setText("");
						}
						if (userInfo.getEntranceTime() != 0) {
							new SimpleDateFormat("yyyy/MM").format(new Date(userInfo.getEntranceTime() * 1000L));
						}
						String afterSchool = userInfo.getSchoolEntredList();
						if(afterSchool!=null&&!afterSchool.equals("")){
							tvSchoolList.setText(afterSchool);
							rl_schoolList.setVisibility(View.GONE);
							scholl_line.setVisibility(View.GONE);
						}else{
							rl_schoolList.setVisibility(View.GONE);
							scholl_line.setVisibility(View.GONE);
						}
						// A missing graduation time, or one equal to "0", skips the circle lookup
						// entirely.
						if (userInfo.getGraduateTime()==null||userInfo.getGraduateTime().equals("0")) {
							rl_report.setVisibility(View.GONE);
						} else {
							ArrayList<Circle> circlesList = userInfo.getCircleList();
							// An empty ArrayList prints as "[]", so this tests that the circle
							// list has at least one element before get(0). The list must be
							// non-null here.
							if(!circlesList.toString().equals("[]")){
								String reportSchool = circlesList.get(0).getTopicContent();
								if(!reportSchool.equals("")){
									// Spaces and newlines are first turned into HTML, then
									// ExpressionParser converts the text's emoticon markup, and
									// Html.fromHtml resolves the images through
									// imageGetter_resource.
									String content = expressionParser.msgConvert(replaceSpaceToCode(reportSchool));
									school_inport.setText(Html.fromHtml(content, imageGetter_resource, null));
								}
								rl_report.setVisibility(View.GONE);
							}else{
								rl_report.setVisibility(View.GONE);
							}
						}

						tvIntroduce.setText(userInfo.getIndividuality());
					}else{
						//企业
						tvGroupName.setText(userInfo.getGroupName());
						tvGroupSchool.setText(userInfo.getSchoolName());
						tvGroupAdmins.setText(userInfo.getAdmins());
						tvGroupUserId.setText(userInfo.getUserId());
						tvIntroduce.setText(userInfo.getDes());
					}

					// Counts are shown in parentheses. A count of 5 becomes "(5)".
					tvPostActivityCount.setText("("
							+ userInfo.getPostActivityCount() + ")");
					tvUserDonateActivityCount.setText("("
							+ userInfo.getUserCircleCount() + ")");
					tvUserDonateCircleCount.setText("("
							+ userInfo.getUserFollowSchoolCount() + ")");
					tvActivityJoinCount.setText("("
							+ userInfo.getActivityJoinCount() + ")");
					tvActivityDonateCount.setText("("
							+ userInfo.getFollowerCount() + ")");
					tvCircleDonateCount.setText("("
							+ userInfo.getFanCount() + ")");
					tvCollect.setText("("
							+ userInfo.getFavsCount() + ")");
					tvRemainIncome.setText(userInfo.getRemainIncome()
							+ "元");
					// The server sends "0" for not followed and not blocked. Any other value shows
					// the undo label.
					isFollowewd = userInfo.getIsFollowed();
					if(isFollowewd.equals("0")) {
						pursue_txt.setText("追捧");
						pursue_txt.setTextColor(getResources().getColor(R.color.user_info_friend_color));
					}else{
						pursue_txt.setText("取消追捧");
						pursue_txt.setTextColor(getResources().getColor(R.color.pursue_txt));
					}
					deFriend = userInfo.getDeFriend();
					if(deFriend.equals("0")) {
						black_txt.setText("拉黑");
						black_txt.setTextColor(getResources().getColor(R.color.user_info_friend_color));
					}else{
						black_txt.setText("取消拉黑");
						black_txt.setTextColor(getResources().getColor(R.color.pursue_txt));
					}

					// The friend check runs after the follow label is set. For an existing friend
					// it overwrites that label with "已追捧", so the final text depends on this
					// order.
					isFriend = userInfo.getIsFriend();
					if(isMyself){
						ll_add_friend.setVisibility(View.GONE);
					}else {
						if (isFriend.equals("0")) {
							ll_add_friend.setVisibility(View.VISIBLE);
							btn_img.setBackground(getResources().getDrawable(R.drawable.add_friend));
							btn_txt.setText(getString(R.string.add_friend));
						} else {
							ll_add_friend.setVisibility(View.VISIBLE);
							btn_img.setBackground(getResources().getDrawable(R.drawable.send_message));
							btn_txt.setText(getString(R.string.send_message));
							pursue_txt.setText("已追捧");
							pursue_txt.setTextColor(getResources().getColor(R.color.pursue_txt));
						}
						ll_bottom.setVisibility(View.VISIBLE);
					}
					// The head image is loaded last, after all the text, from the same profile.
					imageLoader.displayImage(userInfo.getHeadImg(),ivHead);

				} else {
					// A reply that is not a UserInfo leaves all fields as they were and is shown
					// only as a toast.
					CommUtil.showToastMessage(UserInfoActivity2.this,
							paramObject.toString());
				}
			}

			@Override
			public void processView() {
				// The progress dialog is closed on this path too, so it is dismissed whichever
				// callback the request ends in.
				closeProgressDialog();
			}
		});
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	@Override
	public void onResume() {
		super.onResume();
		// Makes sure the loader is ready before getUserInfo displays images. The profile is then
		// refetched on every resume, so changes made in child screens appear on return.
		if (!imageLoader.isInited()) {
			MyApplication.initImageLoader(this);
		}
		getUserInfo();
	}

	/**
	 * Replaces only the background image. The stored backGroudImg URL stays unchanged.
	 */
	public void updateTheme(String path) {
		ImageLoader.getInstance().displayImage(path,iv_theme_bg);
	}
	String deFriend;
	String isFollowewd;
	String isFriend;
	private TextView btn_txt;
	@Override
	public void onClick(View v) {

		// Clicks are checked in a fixed order: back always finishes, then the login state, then
		// the network, and only then the view id.
		if (v == back_img) {
			finish();
		} else if (!isLogin.equals("")) {
			showLoginDialog(this);
		} else {
			closeLoginDialog();
			// Without a network, every action other than back stops at a toast.
			if (!NetUtil.hasNetwork(this)) {
				CommUtil.showToastMessage(this, getString(R.string.net_error));
			} else {
				switch (v.getId()){
					case R.id.ivHead:
						Intent intentShowPic = new Intent(this,
								ShowAlbumBigPic.class);
						intentShowPic.putExtra("position", 0);
						// Opens the head picture full size only after at least one profile load
						// has filled the list.
						if (images != null && images.size() > 0) {
							intentShowPic.putExtra("picList", piclist);
							startActivity(intentShowPic);
						}

						break;
					case R.id.rl_company:
						// Does nothing until the first profile load has set userInfo.
						if (userInfo == null) {
							break;
						}
						Intent intentCom = new Intent(this,UnitIntroductionActivity.class);
						intentCom.putExtra("companyDes",userInfo.getCompanyDes());
						intentCom.putExtra("userType","2");
						startActivity(intentCom);
						break;
					case R.id.rl_photo:
						Intent intentImgList = new Intent(this,CircleListActivity.class);
									// Needs both the target id and the background URL, so it waits
									// for the first profile load.
									if (targetUserId!= null && backGroudImg!= null) {
										intentImgList.putExtra("targetUserId", targetUserId);
										intentImgList.putExtra("backGroudImg", backGroudImg);
										startActivity(intentImgList);
									}
						break;
					case R.id.add_friend:
						// isFriend "0" leads to the greeting screen. Any other value opens a chat
						// with a Friend built from the loaded profile.
						if(isFriend.equals("0")){
							Intent intentAddFr = new Intent(this,SayHelloActivity.class);
							intentAddFr.putExtra("friendUserId",targetUserId);
							startActivity(intentAddFr);
						}else{
							// Chatting with one's own profile is blocked with a toast.
							if (!targetUserId.equals(engine.getUserId(context))) {
								Friend friend = new Friend();
								friend.setUserId(userInfo.getUserId());
								if (userInfo.getUserType() == 2) {
									friend.setNickName(userInfo.getNickName());
								} else if (userInfo.getUserType() == 0) {
									friend.setNickName(userInfo.getNickName());
								}
								friend.setHeadImg(userInfo.getHeadImg());
								Intent toChatIntent = new Intent(this, ChatActivity.class);
								toChatIntent.putExtra("friend", friend);
								startActivity(toChatIntent);
							} else {
								CommUtil.showToastMessage(context, "不能加自己为好友");
							}
						}
						break;
					case R.id.ll_pursue:
						// "0" follows and "1" unfollows. The refresh broadcast is sent whatever
						// isFollowewd holds, even when neither branch runs.
						if(isFollowewd.equals("0")){
						getPubSubUser();
						}else if(isFollowewd.equals("1")){
							getCancelPubSubUser();
						}
						sendBroadcast(new Intent("refresh_circles"));
						break;
					case R.id.ll_report:
						// Reporting goes through the shared Utils dialog with type 0. It needs
						// userInfo, for the nickname, to be loaded.
						Utils.reportSomeBodyDialog(this, userInfo.getNickName(), null, targetUserId,0);
						break;
					case R.id.ll_black:
						// "0" blocks and "1" unblocks. Each branch tells contact lists to refresh
						// through the "refresh_contacts" broadcast.
						if(deFriend.equals("0")){
							deFriendOther();
							sendBroadcast(new Intent("refresh_contacts"));
						}else if(deFriend.equals("1")){
							cancelDeFriendOther();
							sendBroadcast(new Intent("refresh_contacts"));
						}
						break;
					case R.id.ll_company:
						Intent intentUnit = new Intent(this,UnitIntroductionActivity.class);
						intentUnit.putExtra("companyDes",userInfo.getCompanyDes());
						intentUnit.putExtra("userType","2");
						startActivity(intentUnit);
						break;
					case R.id.ll_user_report :
						// The first circle's text and images are added as extras only when the
						// list has elements. The list itself is always passed, even when null.
						ArrayList<Circle> circles = userInfo.getCircleList();
						Intent intentRe = new Intent(this,AlmaMaterReportActivity.class);
						if(circles!=null&&!circles.toString().equals("[]")) {
							intentRe.putExtra("master_report",circles);
							intentRe.putExtra("topicContent", circles.get(0).getTopicContent());
							intentRe.putExtra("imgList", circles.get(0).getImgList());
						}
						intentRe.putExtra("circleList",circles);
						intentRe.putExtra("userType","2");
						startActivity(intentRe);
						break;
					case R.id.rl_activity:
						Intent intentActivity = new Intent(this,MySportListActivity.class);
									if (targetUserId != null) {
										intentActivity.putExtra("targetUserId", targetUserId);
										startActivity(intentActivity);
									}
						break;

					case R.id.rl_UserDonateActivityList:
						if(targetUserId!=null){
							Intent intentUserDonateActivity = new Intent(this, CircleListActivity.class);
							intentUserDonateActivity.putExtra("targetUserId", targetUserId);
							startActivity(intentUserDonateActivity);
						}
						break;
					case R.id.rl_donate_circle:
						if(targetUserId!=null){
							Intent intentDonate = new Intent(this, UserNoticeSchoolListActivity.class);
							intentDonate.putExtra("targetUserId", targetUserId);
							startActivity(intentDonate);
						}
						break;
					case R.id.btnWithdrawals:
						Intent intent = new Intent(this,
								GetCrashActivity.class);
						// The remaining income must parse as a float. For example, "12.5" is
						// passed as 12.5f.
						intent.putExtra("money", Float.parseFloat(userInfo.getRemainIncome()));
						startActivity(intent);
						break;
					case R.id.rl_ActivitysDonatedListWith:
						if (targetUserId != null) {
							Intent intentDonate = new Intent(
									this,
									MyFollowUserListActivity.class);
							intentDonate.putExtra("targetUserId", targetUserId);
							startActivity(intentDonate);
							// When the viewed profile is the signed-in user's own, this screen
							// closes after opening the list.
							if (engine.getUserId(this).equals(targetUserId)) {
								finish();
							}
						}

						break;
					case R.id.rlgetMyCirclesDonatedList:
						if (targetUserId != null) {
							Intent intentFollow = new Intent(
									this,
									OtherFollowMeUserListActivity.class);
							intentFollow.putExtra("targetUserId", targetUserId);
							startActivity(intentFollow);
							if (engine.getUserId(this).equals(targetUserId)) {
								finish();
							}
						}
						break;
					case R.id.rl_fav:
						if (targetUserId != null) {
							Intent intentFav= new Intent(
									this,
									UserFavListActivity.class);
							intentFav.putExtra("targetUserId", targetUserId);
							startActivity(intentFav);
						}
						break;
					case R.id.home_image_list:
						Intent intentImg= new Intent(this,CircleListActivity.class);
						if (targetUserId != null && backGroudImg!= null) {
							intentImg.putExtra("targetUserId", targetUserId);
							intentImg.putExtra("backGroudImg", backGroudImg);
							startActivity(intentImg);
						}
						break;

				}



			}

		}

	}
	public void reportSomeBody(String content) {
		// Sends a report whose content is the reason text the user picked. The same dialog field
		// is dismissed on ack "200".
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "reportSomeBody";
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("userId", engine.getUserId(context));
		requestVo.requestDataMap.put("token", engine.getToken(context));
		requestVo.requestDataMap.put("targetUserId", targetUserId);
		requestVo.requestDataMap.put("content", content);
		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof Common) {
					String ack = ((Common) paramObject).getAck();
					if ("200".equals(ack)) {
						if (dialog != null) {
							dialog.dismiss();
						}
						CommUtil.showToastMessage(context, "已举报");
					} else {
						CommUtil.showToastMessage(context, "举报失败");
					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {

			}
		});

	}

	/**
	 * Builds the report dialog. Each of the five reason buttons submits its own label text as the
	 * report content, and a tap outside does not close the dialog.
	 */
	private void reportSomeBodyDialog() {
		View ppLayout = LayoutInflater.from(this).inflate(
				R.layout.layout_reportbody_dialog, null);
		dialog = new Dialog(context, R.style.Custom_Progress);
		dialog.setContentView(ppLayout);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		TextView btn_descover = (TextView) ppLayout
				.findViewById(R.id.btn_descover);
		btn_descover.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label is read at click time, so the text sent always matches what is shown
				// on the button.
				reportSomeBody(btn_descover.getText().toString());
			}
		});
		TextView btn_yanlun = (TextView) ppLayout.findViewById(R.id.btn_yanlun);
		btn_yanlun.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reportSomeBody(btn_yanlun.getText().toString());
			}
		});
		TextView btn_feifa = (TextView) ppLayout.findViewById(R.id.btn_feifa);
		btn_feifa.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reportSomeBody(btn_feifa.getText().toString());
			}
		});
		TextView btn_chuanbo = (TextView) ppLayout
				.findViewById(R.id.btn_chuanbo);
		btn_chuanbo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reportSomeBody(btn_chuanbo.getText().toString());
			}
		});
		TextView btn_lajiguanggao = (TextView) ppLayout
				.findViewById(R.id.btn_lajiguanggao);
		btn_lajiguanggao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				reportSomeBody(btn_lajiguanggao.getText().toString());
			}
		});
		TextView btn_cancel = (TextView) ppLayout.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel only closes the dialog and sends nothing.
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}
	public void deFriendOther() {
		// Blocks the target using fresh credentials from engine. On success it switches the label
		// to the undo text and refetches, so deFriend matches the server.
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "deFriendOther";
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("userId", engine.getUserId(context));
		requestVo.requestDataMap.put("token", engine.getToken(context));
		requestVo.requestDataMap.put("targetUserId", targetUserId);

		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof Common) {
					String ack = ((Common) paramObject).getAck();
					if ("200".equals(ack)) {
						// The label changes right away, before the refetch finishes redrawing the
						// page.
						black_txt.setText("取消拉黑");
						black_txt.setTextColor(getResources().getColor(R.color.pursue_txt));
						CommUtil.showToastMessage(context, "已拉黑");
						getUserInfo();
					} else {
						CommUtil.showToastMessage(context, "拉黑失败");
					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {

			}
		});

	}
	public void cancelDeFriendOther() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "cancelDeFriendOther";
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("userId", engine.getUserId(context));
		requestVo.requestDataMap.put("token", engine.getToken(context));
		requestVo.requestDataMap.put("targetUserId", targetUserId);
		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof Common) {
					String ack = ((Common) paramObject).getAck();
					if ("200".equals(ack)) {
						black_txt.setText("拉黑");
						black_txt.setTextColor(getResources().getColor(R.color.pursue_txt));
						CommUtil.showToastMessage(context, "已取消");
						// The refetch restores deFriend, which the next block click reads.
						getUserInfo();
					} else {
						CommUtil.showToastMessage(context, "取消拉黑失败");
					}
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {

			}
		});

	}

	public void sayHello() {
		// Sends a friend request with a fixed greeting. Any Common reply counts as sent, because
		// the ack is not checked here.
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "user/sayHello";
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("userId", engine.getUserId(context));
		requestVo.requestDataMap.put("token", engine.getToken(context));
		requestVo.requestDataMap.put("friendUserId", targetUserId);
		requestVo.requestDataMap.put("content", "交个朋友吧。");
		// The progress dialog shown here is closed in both callbacks.
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof Common) {
					CommUtil.showToastMessage(context, "已发送申请");
				} else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
	/** 将空格和换行转成HTML代码 */
	public String replaceSpaceToCode(String content) {
		// A null value is returned unchanged. For example, "a b\nc" becomes "a&nbsp;b<br/>c".
		return content != null ? content.replace(" ", "&nbsp;").replace("\n","<br/>") : content;
	}
	/**
	 * Resolves img sources in emoticon HTML to drawables. A source is accepted only if it parses
	 * as an int that is one of ExpressionParser's faceMap values.
	 */
	final ImageGetter imageGetter_resource = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			// source是表情图片的资源ID
			int rId;
			try {
				// A non-numeric source such as "abc" returns null, so no image is drawn for it.
				rId = Integer.parseInt(source);
			} catch (NumberFormatException e) {
				return null;
			}
			// Numbers outside the emoticon map are refused, so only emoticon resources are loaded.
			if (!expressionParser.faceMap.containsValue(rId)) {
				return null;
			}
			drawable = getResources().getDrawable(rId);
			// Emoticons are sized to 15dp square to sit inline with the text.
			drawable.setBounds(0, 0, Utils.dip2px(UserInfoActivity2.this,15),
					Utils.dip2px(UserInfoActivity2.this,15));
			return drawable;
		}
	};
	@Override
	protected void loadViewLayout() {
		// Inflates the profile layout that initViews and getUserInfo look views up in.
		setContentView(R.layout.activity_user_info2);
	}

	@Override
	protected void findViewById() {
		// initViews must run before the ExpressionParser is created and before the login state is
		// applied. The parser is needed by getUserInfo and imageGetter_resource.
		initViews();
		expressionParser = new ExpressionParser(this);
		isLogin = PreferenceUtil.getPrefString(
				UserInfoActivity2.this, "user_info",
				Context.MODE_PRIVATE, "is_login", "");
		// A non-empty "is_login" value shows the login dialog as soon as the views exist.
		if (!isLogin.equals("")) {
			showLoginDialog(this);
		} else {
			closeLoginDialog();
		}

	}

	@Override
	protected void processLogic() {
		// Needs ll_bottom and title_tv already bound by initViews. It caches the viewer's id and
		// token for the follow calls.
		engine = Engine.getInstance();
		userId = engine.getUserId(this);
		token = engine.getToken(this);
		targetUserId = getIntent().getStringExtra("targetUserId");
		// The starting Intent must carry "targetUserId", because it is compared without a null
		// check. A match marks the page as one's own and hides the bottom actions.
		if(targetUserId.equals(userId)){
			isMyself = true;
			ll_bottom.setVisibility(View.GONE);
			title_tv.setText(getResources().getString(R.string.me_index));
			title_tv.setTextColor(getResources().getColor(R.color.me));
		}else{
			title_tv.setText(getResources().getString(R.string.he_index));
			title_tv.setTextColor(getResources().getColor(R.color.me));
		}
		// First profile fetch. The image loader check follows it and also runs in onResume.
		getUserInfo();
		if (!imageLoader.isInited()) {
			MyApplication.initImageLoader(this);
		}
	}
	@Override
	protected void setListener() {

	}
	/**
	 * Click listener that opens a theme menu dialog. Its button starts ChangeThemeActivity and
	 * closes the menu.
	 */
	class OnLongclick implements OnClickListener {

		@Override
		public void onClick(View v) {
			View ppLayout = LayoutInflater.from(UserInfoActivity2.this)
					.inflate(R.layout.layout_me_theme, null);
			dialogRegist = new Dialog(UserInfoActivity2.this,
					R.style.Custom_Progress);
			dialogRegist.setContentView(ppLayout);
			dialogRegist.setCanceledOnTouchOutside(true);
			dialogRegist.show();
			Button btn_change_theme = (Button) ppLayout
					.findViewById(R.id.btn_change_theme);
			btn_change_theme.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(UserInfoActivity2.this,
							ChangeThemeActivity.class);
					// Request code 11 identifies the theme result. The menu is dismissed right
					// after the launch.
					startActivityForResult(intent, 11);
					dialogRegist.dismiss();
				}
			});
		}
	}

}
