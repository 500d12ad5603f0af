/*
 * Hosts one home-tab fragment in a container, chosen by the fragment_flag intent extra, and sets
 * the matching title. The flags FRIEND_FRAGMENT_FLAG, NATIVE_SCHOOL_FRAGMENT_FLAG and
 * OTHER_SCHOOL_FRAGMENT_FLAG (1, 2 and 4) select HomeTabOneFragment, HomeTabTwoFragment and
 * HomeTabFourFragment. Any other value leaves the container empty and the title untouched.
 */
package com.gallalix.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.fragment.HomeTabFourFragment;
import com.gallalix.fragment.HomeTabOneFragment;
import com.gallalix.fragment.HomeTabTwoFragment;

public class NewsActivity extends BaseActivity {
	/**
	 * 对应Fragment的标识
	 */
	public static final int FRIEND_FRAGMENT_FLAG = 1;
	public static final int NATIVE_SCHOOL_FRAGMENT_FLAG = 2;
	public static final int OTHER_SCHOOL_FRAGMENT_FLAG = 4;// 校际动态
	private FrameLayout fragmentContainer;
	private View backImag;
	private TextView title;
	private int WHICH_FRAGMENT;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Read before super.onCreate so the flag is already set if the base onCreate goes on to
		// call processLogic. A missing extra gives -1, which matches no case.
		WHICH_FRAGMENT = getIntent().getIntExtra("fragment_flag", -1);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.news_activity_layout);
	}

	@Override
	protected void findViewById() {
		fragmentContainer = (FrameLayout) findViewById(R.id.fragment_container);
		backImag = findViewById(R.id.back_img);
		title = (TextView) findViewById(R.id.title_tv);
	}

	@Override
	protected void setListener() {
		backImag.setOnClickListener(this);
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
	protected void processLogic() {
		backImag.setVisibility(View.VISIBLE);
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment fragment = null;
		switch (WHICH_FRAGMENT) {
		case FRIEND_FRAGMENT_FLAG:
			fragment = new HomeTabOneFragment();
			title.setText("朋友圈");
			break;
		case NATIVE_SCHOOL_FRAGMENT_FLAG:
			fragment = new HomeTabTwoFragment();
			title.setText("本校圈子");
			break;
		case OTHER_SCHOOL_FRAGMENT_FLAG:
			fragment = new HomeTabFourFragment();
			title.setText("校际动态");
			break;
		}
		// The fragment is tagged with its flag as a string, for example "2". If the manager
		// already holds that tag, as after the activity is recreated, the new instance is not
		// added, so no duplicate appears.
		if (fragment != null && fm.findFragmentByTag(WHICH_FRAGMENT + "") == null) {
			ft.add(R.id.fragment_container, fragment, WHICH_FRAGMENT + "");
		}
		// commitAllowingStateLoss commits even after state has been saved, accepting that the
		// transaction may be lost on restore. An empty transaction is still committed when nothing
		// was added.
		ft.commitAllowingStateLoss();
	}
}
