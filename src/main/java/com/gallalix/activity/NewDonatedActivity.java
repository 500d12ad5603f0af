/*
 * Shows a share text for a donate action and lets the user post it to WeChat, Sina Weibo or QZone.
 * All ids, the item position and the ActivityInfo or CircleItem payload come from intent extras
 * read in loadViewLayout. The text either comes straight from the intent (type 0) or is fetched
 * from the server, then passed through a Handler into the text view. Share clicks hand the text,
 * the chosen item and the topic id to ShareUtil. The two donate methods report the donate to the
 * server, broadcast the outcome and finish the screen.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.parser.CommonParser;
import com.gallalix.parser.NewDonatedParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.ShareUtil;
import com.gallalix.view.CustomProgress;
import com.gallalix.vo.ActivityInfo;
import com.gallalix.vo.BaseItem;
import com.gallalix.vo.CircleItem;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;

import java.util.HashMap;

public class NewDonatedActivity extends BaseActivity {

	private int itemPos;
	private int type;

	private TextView titleText;
	private ImageView backImg;
	private TextView shareContentText;
	private String content;
	private String shareContent;
	private Engine engine;
	private String topicId;
	private String circleId;
	private ActivityInfo info;
	private CircleItem circle;

	private LinearLayout ll_share_wechat;
	private LinearLayout ll_share_sina;
	private LinearLayout ll_share_qqzone;

	private String newShareContent;
	/**
	 * Receives the text fetched in getDonateShareContent's callback and replaces content, so later
	 * shares and donate requests use the fetched text. A no-argument Handler binds to the thread
	 * that builds the activity. It assumes findViewById has already assigned shareContentText
	 * before a message arrives.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			content = (String) msg.obj;
			shareContentText.setText(content);
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_mynewdonated);
		engine = Engine.getInstance();
		Intent intent = getIntent();
		// Type 0 means the share text came in the shareContent extra. Any other value leaves
		// content null until the server reply arrives through the handler.
		type = intent.getIntExtra("type", 0);
		shareContent = intent.getStringExtra("shareContent");
		topicId = intent.getStringExtra("activityId");
		circleId = intent.getStringExtra("circleId");
		// pos defaults to -1 when absent, and it is only echoed back in donateShareCircle's
		// broadcast.
		itemPos = intent.getIntExtra("pos", -1);
		info = (ActivityInfo) intent.getSerializableExtra("ActivityInfo");
		circle = (CircleItem) intent.getSerializableExtra("CircleItem");
		if (type == 0) {
			content = shareContent;
		} else {
			getDonateShareContent();
		}
		// initDate looks up title-bar views, so it needs the setContentView call above to have run
		// first.
		initDate();
	}

	@Override
	protected void findViewById() {
		shareContentText = (TextView) findViewById(R.id.share_content);

		ll_share_wechat = (LinearLayout) findViewById(R.id.ll_share_wechat);
		ll_share_sina = (LinearLayout) findViewById(R.id.ll_share_sina);
		ll_share_qqzone = (LinearLayout) findViewById(R.id.ll_share_qqzone);

		ll_share_sina.setOnClickListener(this);
		ll_share_wechat.setOnClickListener(this);
		ll_share_qqzone.setOnClickListener(this);
		// Relies on loadViewLayout having run first. With a non-zero type, content is still null
		// at this point and the handler fills the view in later.
		shareContentText.setText(content);
	}

	protected void processLogic() {

	}

	private void initDate() {
		backImg = (ImageView) findViewById(R.id.back_img);
		titleText = (TextView) findViewById(R.id.title_tv);
		titleText.setText("打赏");
		titleText.setTextColor(getResources().getColor(R.color.me));
		backImg.setVisibility(View.VISIBLE);
		backImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void setListener() {
		ll_share_wechat.setOnClickListener(this);
		ll_share_sina.setOnClickListener(this);
		ll_share_qqzone.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Platform wechat = ShareSDK.getPlatform(context, Wechat.NAME);
		ShareSDK.getPlatform(context, SinaWeibo.NAME);
		Platform qzon = ShareSDK.getPlatform(context, QZone.NAME);
		// A circle takes precedence: when a CircleItem extra was passed it is shared, otherwise
		// the ActivityInfo, which is itself null if neither extra was given.
		BaseItem item = circle != null ? circle : info;
		switch (v.getId()) {
		case R.id.ll_share_wechat:
			// Without an installed WeChat client, nothing is shared; a toast is shown and a
			// browser view is started instead.
			if (wechat.isClientValid()) {
				ShareUtil share = new ShareUtil(this);
				share.showDonatedWechatComment(this, content, item, 5, topicId,
						false);
			} else {
				CommUtil.showToastMessage(context, "您还没安装微信客户端，请自行下载");
				Uri uri = Uri.parse("http://weixin.qq.com/m");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				context.startActivity(intent);
			}
			break;
		// Unlike the other two branches, the Sina branch has no installed-client check before
		// sharing.
		case R.id.ll_share_sina:
			ShareUtil share = new ShareUtil(this);
			share.showDonatedSina(this, content, item,
					5, topicId, false);
			break;
		case R.id.ll_share_qqzone:
			if (qzon.isClientValid()) {
				ShareUtil share1 = new ShareUtil(this);
				share1.showDonatedQzone(this, content, item,
						5, topicId, false);
			} else {
				CommUtil.showToastMessage(context, "您还没安装QQ客户端，请自行下载");
			}
			break;
		}
	}

	/**
	 * Reports a donate for an activity with token, user id, activityId, the current share text and
	 * the given platform type. Any reply finishes the screen. Only a Common result counts as
	 * success and sends donated_share_report. Of String replies, only one exact server message is
	 * shown as a toast; other strings are dropped silently.
	 */
	public void donateShareActivity(int type) {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "donateShareActivity";
		requestVo.context = this;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("token", engine.getToken(this));
		requestVo.requestDataMap.put("userId", engine.getUserId(this));
		requestVo.requestDataMap.put("activityId", topicId);
		requestVo.requestDataMap.put("shareContent", content);
		requestVo.requestDataMap.put("platType", type + "");

		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object result, boolean flag) {
				if (result instanceof Common) {
					CommUtil.showToastMessage(NewDonatedActivity.this, "打赏成功");
					sendBroadcast(new Intent("donated_share_report"));
				} else if (result instanceof String) {
					if (result.equals("您24小时之内打赏次数已超过10次，请稍后再试")) {
						CommUtil.showToastMessage(NewDonatedActivity.this,
								"您24小时之内打赏次数已超过10次，请稍后再试");
					}
				}
				finish();
			}

			@Override
			public void processView() {
			}
		});
	}

	/**
	 * Circle counterpart of donateShareActivity, where circleId and content are added only when
	 * non-null. The ordered broadcast carries pos and a donate flag. That flag is true for Common,
	 * false for a String, and absent for any other result type. The screen finishes after the
	 * broadcast is sent.
	 */
	public void donateShareCircle(int type) {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "donateShareCircle";
		requestVo.context = this;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("token", engine.getToken(this));
		requestVo.requestDataMap.put("userId", engine.getUserId(this));
		if (circleId != null)
			requestVo.requestDataMap.put("circleId", circleId);
		if (content != null)
			requestVo.requestDataMap.put("shareContent", content);
		requestVo.requestDataMap.put("platType", type + "");

		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object result, boolean flag) {
				Intent intent = new Intent("donated_share_report");
				intent.putExtra("pos", itemPos);
				if (result instanceof Common) {
					CommUtil.showToastMessage(NewDonatedActivity.this, "打赏成功");
					intent.putExtra("donate", true);
				} else if (result instanceof String) {
					intent.putExtra("donate", false);
					String content = (String) result;
					if (content.equals("您24小时之内打赏次数已超过10次，请稍后再试")) {
						CommUtil.showToastMessage(NewDonatedActivity.this,
								"您24小时之内打赏次数已超过10次，请稍后再试");
					}
				}
				sendOrderedBroadcast(intent, null);

				finish();
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	/**
	 * Fetches the share text for whichever of the activity or circle ids are present, with
	 * platType always sent as 0. A non-null result is cast to String and posted to handler rather
	 * than written to the view directly.
	 */
	private void getDonateShareContent() {
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "getDonateShareContent";
		requestVo.context = this;
		requestVo.jsonParser = new NewDonatedParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("userId", engine.getUserId(this));
		requestVo.requestDataMap.put("token", engine.getToken(this));
		if (topicId != null)
			requestVo.requestDataMap.put("activityId", topicId);
		if (circleId != null)
			requestVo.requestDataMap.put("circleId", circleId);
		requestVo.requestDataMap.put("platType", "0");

		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object result, boolean flag) {
				if (result != null) {
					newShareContent = (String) result;
					handler.sendMessage(Message.obtain(handler, 0,
							newShareContent));
				} else {
					CommUtil.showToastMessage(context,
							String.valueOf(result));
				}
			}

			@Override
			public void processView() {
			}
		});
	}

	/**
	 * Creates and shows a dialog only while progressDialog is null. Once it is set, later calls do
	 * nothing until the field is cleared again, so a new message never replaces a dialog already
	 * shown.
	 */
	public void showProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = CustomProgress.createDialog(context, msg, true,
					null);
			progressDialog.setCancelable(true);
			progressDialog.show();
		}

	}
}
