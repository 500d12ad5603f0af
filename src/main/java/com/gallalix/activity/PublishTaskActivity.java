/*
 * Shows the coach order-grabbing home screen, wiring its back, publish, history and more controls
 * to navigation. It fetches a trainer count from the server for the city passed in the launching
 * intent. The fetch callback hands the count to a Handler, which writes it into the count text
 * view. A "close_this_activty" broadcast finishes the screen.
 */
package com.gallalix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.model.TrainerCount;
import com.gallalix.parser.TrainerCountParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.vo.RequestVo;

import java.util.HashMap;

/**
 * 发布任务
 */
public class PublishTaskActivity extends BaseActivity {
	private ImageView back_img, iv_publish_task;
	private TextView title_tv;
	private LinearLayout ll_more,ll_getcatch_;
	private TextView tv_trainernum;

	private CloseActivityBoradcast closeActivityBroadcast;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_publish_task);

	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		tv_trainernum = (TextView) findViewById(R.id.tv_trainernum);
		back_img.setVisibility(View.VISIBLE);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText("教练抢单");
		iv_publish_task = (ImageView) findViewById(R.id.iv_publish_task);
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		ll_getcatch_=(LinearLayout) findViewById(R.id.ll_getcatch_);
		// Starts the count request as soon as the views are bound, so tv_trainernum is assigned
		// before any reply is handled.
		getTrainerCount();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:// 返回
			finish();
			break;
		case R.id.ll_getcatch_://已获取抢单
			startActivity(new Intent(this,HistoryCatchTaskListActivity.class));
			break;
		case R.id.iv_publish_task://发布任务
			startActivity(new Intent(this,LearnDriverTaskActivity.class));
			break;
		case R.id.ll_more://更多
			startActivity(new Intent(this,MoreActivity.class));
			break;

		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
		closeActivityBroadcast = new CloseActivityBoradcast();
		// The action string must match exactly what senders broadcast, misspelling included.
		IntentFilter fileter = new IntentFilter("close_this_activty");
		CommUtil.registerAppReceiver(this, closeActivityBroadcast, fileter);

	}

	private void getTrainerCount() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/getTrainerCount";
		vo.context = context;
		vo.jsonParser = new TrainerCountParser();
		vo.requestDataMap = new HashMap<>();
		vo.requestDataMap.put("userId", Engine.getInstance().getUserId(this));
		vo.requestDataMap.put("token", Engine.getInstance().getToken(this));
		// getStringExtra returns null when the launching intent has no "selCity" extra, so the
		// request then carries a null city.
		vo.requestDataMap.put("LocateCity",getIntent().getStringExtra("selCity"));
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object object, boolean paging) {
				// The parser yields a TrainerCount on success; any other object is shown as toast
				// text through its toString.
				if (object instanceof TrainerCount) {
					TrainerCount trainerCount = (TrainerCount) object;
					// The count travels in arg1 with what set to 1, the only case mHandler acts
					// on.
					Message msg = new Message();
					msg.arg1 = trainerCount.getTrainerCount();
					msg.what = 1;
					mHandler.sendMessage(msg);
				} else {
					CommUtil.showToastMessage(context, object.toString());
				}
			}
			@Override
			public void processView() {
			}
		});
	}
	
	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		iv_publish_task.setOnClickListener(this);
		ll_getcatch_.setOnClickListener(this);
		// Dims the button background to alpha 150 while pressed and restores full alpha 255 on
		// release or cancel.
		iv_publish_task.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) { 
				switch (event.getAction()) {  
					case MotionEvent.ACTION_DOWN: { 
							v.getBackground().setAlpha(150); 
						break; 
					} 
					case MotionEvent.ACTION_UP: 
					case MotionEvent.ACTION_CANCEL: { 
							v.getBackground().setAlpha(255); 
						break; 
					} 
				} 
				// Returning false leaves the event unconsumed, so the click listener on the same
				// view still fires.
				return false; 
			} 
		}); 
		ll_more.setOnClickListener(this);
	}

	/**
	 * A Handler made with no Looper argument is bound to the Looper of the thread that constructs
	 * the activity.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Appending an empty string turns the int into text; passing the bare int to
				// setText would be read as a string resource id.
				tv_trainernum.setText(msg.arg1+"");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (closeActivityBroadcast != null) {
			// The null check skips unregistering when processLogic never ran and no receiver was
			// created.
			unregisterReceiver(closeActivityBroadcast);
		}
	}

	private class CloseActivityBoradcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// This calls the outer activity's finish, since the receiver is a non-static inner
			// class.
			finish();
		}
	}
}
