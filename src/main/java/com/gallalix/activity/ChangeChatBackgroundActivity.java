/*
 * Lets the user pick a chat background for one conversation from the shared thumbnail grid. A tap
 * stores the chosen index under a preference key built from CHAT_BG_POSITION and the target user
 * id. The screen then returns RESULT_OK and closes.
 */
package com.gallalix.activity;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.PreferenceUtil;

/**
 * 聊天背景：从 GlobalConstant.bg_chat_thumb 中选一张，下标存入 "user_info" 的
 * CHAT_BG_POSITION + targetUserId，返回 RESULT_OK（调用方随后广播 "refresh_background"）
 */
public class ChangeChatBackgroundActivity extends BaseActivity implements GlobalConstant,
		AdapterView.OnItemClickListener {

	private ImageView back_img;
	private TextView title_tv;
	private GridView gv_chat_bg;
	private String targetUserId;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_change_chat_background);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		gv_chat_bg = (GridView) findViewById(R.id.gv_chat_bg);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		gv_chat_bg.setOnItemClickListener(this);
	}

	@Override
	protected void processLogic() {
		// If the extra is missing, string concatenation turns the key suffix into "null".
		targetUserId = getIntent().getStringExtra("targetUserId");
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText("聊天背景");
		gv_chat_bg.setAdapter(new ChangeThemeActivity.ThumbAdapter(this, bg_chat_thumb));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The index is stored rather than the path. ChatActivity reads the same key and indexes
		// bg_chat_thumb with it, so reordering that array changes saved choices.
		PreferenceUtil.setPrefInt(context, "user_info", 0, CHAT_BG_POSITION + targetUserId, position);
		CommUtil.showToastMessage(context, "聊天背景已设置");
		setResult(RESULT_OK);
		finish();
	}
}
