/*
 * Shows another user's profile loaded from the server and offers either a friend request or a
 * chat, depending on whether the two are already friends. findViewById looks up the views,
 * processLogic reads targetUserId from the intent and requests the profile, and setListener wires
 * the three clickable views. The response fills in the views and stores userInfo and isFriend,
 * which onClick reads later: the chat branch needs userInfo, and both actions are guarded by
 * isFriend. The pull-to-refresh and load-more callbacks do nothing.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.parser.CommonParser;
import com.gallalix.parser.UserInfoParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.Utils;
import com.gallalix.view.CircularImage;
import com.gallalix.view.XListView;
import com.gallalix.vo.Common;
import com.gallalix.vo.Friend;
import com.gallalix.vo.RequestVo;
import com.gallalix.vo.SearchUser;
import com.gallalix.vo.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener, GlobalConstant, XListView.IXListViewListener {
	private Engine engine;
	private ImageView back_img;
	private CircularImage ivHead;
	private ImageView sexView;
	private TextView tvUserName, tvUserId, tvAge, tvSchoolName, tvClassName, tv_userinfo_signature;
	private TextView title_tv;
	private ImageView iv_add;
	private TextView tv_add;
	private LinearLayout ll_add_friend;// “添加朋友”的布局
	private SearchUser searchUser;
	private LinearLayout ll_send_msg;// “发送消息”的布局
	private ImageView iv_theme_bg;
	private int statues = 10;
	/**
	 * 10 is neither 0 nor 1, so until the profile arrives, both sending a message and adding a
	 * friend do nothing, and showButton leaves the layouts alone.
	 */
	private int isFriend = 10;
	private UserInfo userInfo;
	private String targetUserId;

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_user_friend);
		engine = Engine.getInstance();
	}

	@Override
	protected void findViewById() {

		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);

		title_tv = (TextView) findViewById(R.id.title_tv);
		tvUserId = (TextView) findViewById(R.id.tvUserId);
		tvUserName = (TextView) findViewById(R.id.tvUserName);
		tv_userinfo_signature = (TextView) findViewById(R.id.tvCareer);
		sexView = (ImageView) findViewById(R.id.sexView);
		tvAge = (TextView) findViewById(R.id.tvAge);
		tvSchoolName = (TextView) findViewById(R.id.tvSchoolName);
		tvClassName = (TextView) findViewById(R.id.tvClassName);
		ll_add_friend = (LinearLayout) findViewById(R.id.ll_add_friend);
		ll_send_msg = (LinearLayout) findViewById(R.id.ll_send_msg);
		iv_add = (ImageView) findViewById(R.id.iv_add);
		tv_add = (TextView) findViewById(R.id.tv_add);
		ivHead = (CircularImage) findViewById(R.id.ivHead);
		iv_theme_bg = (ImageView) findViewById(R.id.iv_theme_bg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.ll_send_msg:
			// Only for friends; builds a Friend from the loaded profile and passes it to the chat
			// screen.
			if (isFriend == 1) {
				Intent inent = new Intent(this,ChatActivity.class);
				Friend friend = new Friend();
				friend.setUserId(userInfo.getUserId());
				friend.setNickName(userInfo.getNickName());
				friend.setHeadImg(userInfo.getHeadImg());

				inent.putExtra("friend", friend);
				startActivity(inent);
			}
			break;
		case R.id.ll_add_friend:
			// Only when the server has reported that the two are not friends.
			if (isFriend == 0) {
				sayHello();
			}
			break;
		}
	}

	@Override
	protected void processLogic() {
		targetUserId = getIntent().getStringExtra("targetUserId");
		// The id from the intent is shown before the profile loads.
		tvUserId.setText("\t\t\t\t" + targetUserId);
		getUserInfo();
	}

	@Override
	protected void setListener() {
		ll_send_msg.setOnClickListener(this);
		ll_add_friend.setOnClickListener(this);
		back_img.setOnClickListener(this);
	}

	/**
	 * Values other than 0 and 1 leave both layouts as they were.
	 */
	void showButton(int isFriend) {
		switch (isFriend) {
		case 0: // 非好友显示发送朋友申请
			ll_add_friend.setVisibility(View.VISIBLE);
			ll_send_msg.setVisibility(View.GONE);
			break;
		case 1:// 已经是好友，显示发送消息
			ll_add_friend.setVisibility(View.GONE);
			ll_send_msg.setVisibility(View.VISIBLE);
			break;
		}
	}

	/**
	 * Sends a friend request with a fixed greeting to targetUserId. A Common result counts as
	 * success, which shows a toast and closes the screen; any other result is shown as a message
	 * and the screen stays open.
	 */
	public void sayHello() {

		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "user/sayHello";
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("userId", engine.getUserId(context));
		requestVo.requestDataMap.put("token", engine.getToken(context));
		requestVo.requestDataMap.put("friendUserId", targetUserId);
		requestVo.requestDataMap.put("content", "交个朋友吧。");
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(requestVo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof Common) {
					CommUtil.showToastMessage(context, "已发送申请");
					finish();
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

	public void getUserInfo() {

		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "common/getUserInfo";
		requestVo.context = this;
		requestVo.jsonParser = new UserInfoParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("userId", engine.getUserId(this));
		requestVo.requestDataMap.put("targetUserId", targetUserId);
		requestVo.requestDataMap.put("token", engine.getToken(this));

		super.getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof UserInfo) {
					userInfo = (UserInfo) paramObject;
					tvUserName.setText(userInfo.getNickName());
					title_tv.setText(userInfo.getNickName() + "的主页");
					// A null or "0" age hides the field but keeps its space (INVISIBLE); an age of
					// "23" is shown as 23岁.
					if (userInfo.getAge() == null || userInfo.getAge().equals("0")) {
						tvAge.setVisibility(View.INVISIBLE);
					} else {
						tvAge.setText(userInfo.getAge() + "岁");
						tvAge.setVisibility(View.VISIBLE);
					}
					tvSchoolName.setText(userInfo.getSchoolName());
					// Concatenation gives setText a string, so a numeric value is shown as text
					// rather than used as a resource id.
					tvClassName.setText(userInfo.getSchoolTime() + "");
					tv_userinfo_signature.setText(Utils.toURLDecoded(userInfo.getIndividuality()));// 个性签名
					ImageLoader.getInstance().displayImage(userInfo.getHeadImg(), ivHead);
					// Sex 0 shows the girl icon, -1 only makes the view visible with its current
					// image, and any other value shows the man icon.
					if (userInfo.getSex() == 0)
						sexView.setImageResource(R.drawable.girl);
					else if (userInfo.getSex() == -1) {
						sexView.setVisibility(View.VISIBLE);
					} else
						sexView.setImageResource(R.drawable.man);
					// isFriend from the response decides which action is shown and what onClick
					// allows.
					isFriend = Integer.parseInt(userInfo.getIsFriend());
					showButton(isFriend);
					String backGroudImg = userInfo.getBackGroupImg();
					ImageLoader.getInstance().displayImage(backGroudImg, iv_theme_bg);

				}
			}

			@Override
			public void processView() {
				closeProgressDialog();

			}
		});
	}
}
