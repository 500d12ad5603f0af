/*
 * Hosts the forwarding fragment. processLogic stores this activity in a static field, copies both
 * intent extras into the fragment's arguments and adds the fragment to fl_transmit. getInstance
 * lets other code reach the running screen. onDestroy clears the field only if it still refers to
 * this activity.
 */
package com.gallalix.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.gallalix.R;
import com.gallalix.fragment.TransmitAllContFragment;

/**
 * 转发一条聊天消息：承载 TransmitAllContFragment，传给它 "messageinfo"（MessageModel）和
 * "ConverType"（从群聊转发时为 "1"）
 */
public class TransmitActivity extends BaseActivity {
	/**
	 * Set in processLogic and cleared in onDestroy. It is null when no forwarding screen exists.
	 */
	private static TransmitActivity instance = null;
	private ImageView back_img;

	public static TransmitActivity getInstance() {
		return instance;
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_transmit);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
	}

	@Override
	protected void processLogic() {
		instance = this;
		TransmitAllContFragment fragment = new TransmitAllContFragment();
		Bundle args = new Bundle();
		args.putSerializable("messageinfo", getIntent().getSerializableExtra("messageinfo"));
		args.putString("ConverType", getIntent().getStringExtra("ConverType"));
		fragment.setArguments(args);
		getSupportFragmentManager().beginTransaction().add(R.id.fl_transmit, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_img) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// A newer instance may already have replaced the field, and clearing it unconditionally
		// would lose that reference.
		if (instance == this) {
			instance = null;
		}
	}
}
