/*
 * Offers a registration choice between two options, each opening GetVerificationCodeActivity for a
 * personal account (userType 0) with an atSchool extra of 1 or 0. onCreate runs the setup steps in
 * a fixed order, and onResume and onPause report the page to Umeng analytics.
 */
package com.gallalix.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.R;
import com.umeng.analytics.MobclickAgent;

public class PersonRegisterSelectorActivity extends Activity {

	private TextView atSchool;
	private TextView NoAtSchool;
	private ImageView backImg;
	private TextView title;
	/**
	 * Holds the last choice, 1 for the atSchool option and 0 for the other; each click sets it
	 * just before building the intent.
	 */
	private int tag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: the layout must be set before findView can look up views, and
		// findView must fill the fields before initView and setListener use them.
		setLayout();
		findView();
		initView();
		setListener();
	}

	private void initView() {
		backImg.setVisibility(View.VISIBLE);
		title.setVisibility(View.VISIBLE);
		title.setText("注册");
	}

	private void setListener() {
		atSchool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tag = 1;
				Intent intent = new Intent(PersonRegisterSelectorActivity.this,
						GetVerificationCodeActivity.class);
				intent.putExtra("atSchool", tag);
				intent.putExtra("userType", 0);// 个人
				startActivity(intent);
			}
		});

		NoAtSchool.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tag = 0;
				Intent intent = new Intent(PersonRegisterSelectorActivity.this,
						GetVerificationCodeActivity.class);
				intent.putExtra("atSchool", tag);
				intent.putExtra("userType", 0);// 个人
				startActivity(intent);
			}
		});
		
		backImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {	
				finish();
			}       
		});
	}

	private void findView() {
		atSchool = (TextView) findViewById(R.id.selectAtSchool);
		NoAtSchool = (TextView) findViewById(R.id.selectNoAtSchool);
		backImg=(ImageView) findViewById(R.id.back_img);
		title=(TextView) findViewById(R.id.title_tv);
	}

	private void setLayout() {
		setContentView(R.layout.person_register_selector);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the onPause call below, so the analytics session covers only the time this
		// screen is in front.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
}
