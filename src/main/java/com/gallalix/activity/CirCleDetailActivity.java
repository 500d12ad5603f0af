/*
 * Shows one circle, fetched by the "circleId" extra, and lets the user share it. getCircleDetail
 * fills the author, the text and the share count and keeps the CircleItem for sharing.
 * ShareCountCircle is called by ShareUtil after a successful share. It posts shareCircle and, on
 * an ack of "200", raises the shown count by one.
 */
package com.gallalix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.parser.CircleItemParser;
import com.gallalix.parser.CommonParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.ShareUtil;
import com.gallalix.vo.CircleItem;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;

import java.util.HashMap;

/**
 * 圈子详情（"circleId"）：显示圈子，可分享；分享成功后 ShareUtil 回调 ShareCountCircle 记下分享
 */
public class CirCleDetailActivity extends BaseActivity {

	private ImageView back_img;
	private TextView title_tv, tvNickName, tvContent;
	private Button btn_share;
	private Engine engine;
	private String circleId;
	/**
	 * Null until the detail request succeeds; the share button and the count update both check it.
	 */
	private CircleItem circleItem;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_circle_detail);
		engine = Engine.getInstance();
		circleId = getIntent().getStringExtra("circleId");
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		tvContent = (TextView) findViewById(R.id.tvContent);
		btn_share = (Button) findViewById(R.id.btn_share);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		btn_share.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		title_tv.setText("圈子详情");
		getCircleDetail();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_share:
			// A tap on share before the detail arrives does nothing.
			if (circleItem != null) {
				new ShareUtil(this);
				ShareUtil.showShareDialog(this, circleItem.getTopicContent(), circleItem, 2, circleId, false);
			}
			break;
		}
	}

	private void getCircleDetail() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "getCircleDetail";
		vo.context = context;
		vo.jsonParser = new CircleItemParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("circleId", circleId);
		showProgressDialog("加载数据中...");
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof CircleItem) {
					circleItem = (CircleItem) paramObject;
					tvNickName.setText(circleItem.getNickName());
					tvContent.setText(circleItem.getTopicContent());
					// The count is part of the button text, for example "分享 3".
					btn_share.setText("分享 " + circleItem.getShareCount());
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

	/**
	 * 分享成功后由 ShareUtil 调用，platType 为分享平台
	 */
	public void ShareCountCircle(String platType) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "shareCircle";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("circleId", circleId);
		vo.requestDataMap.put("platType", platType);
		// No progress dialog is shown for this request, which is why processView is empty.
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				if (paramObject instanceof Common) {
					// Updated only locally: after ack "200", a count of 3 becomes 4 without
					// reloading the detail. A Common with any other ack is ignored without a
					// message.
					if ("200".equals(((Common) paramObject).getAck()) && circleItem != null) {
						circleItem.setShareCount(circleItem.getShareCount() + 1);
						btn_share.setText("分享 " + circleItem.getShareCount());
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
}
