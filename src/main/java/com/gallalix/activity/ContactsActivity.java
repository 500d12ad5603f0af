/*
 * Hosts a ContactsFragment in the center_layout container under a title bar whose back icon closes
 * the screen and whose add icon opens AddFriendsActivity. The fragment is attached while the
 * layout loads, right after setContentView, so its container already exists.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.R;
import com.gallalix.fragment.ContactsFragment;

public class ContactsActivity extends BaseActivity {

	private ImageView back_img;
	private TextView title_tv;
	private FragmentManager mFragmentManager;
	private ContactsFragment mContactsFragment;
	private ImageView iv_add_friend;
	private TextView cancle_tv;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activitycontacts);
		init();
	}

	@Override
	protected void findViewById() {
		iv_add_friend = (ImageView) findViewById(R.id.iv_add_friend);
		cancle_tv = (TextView) findViewById(R.id.cancle_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);

		title_tv.setText(getString(R.string.string_contacts));

		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		// INVISIBLE hides the cancel text but keeps its space in the layout.
		cancle_tv.setVisibility(View.INVISIBLE);
		iv_add_friend.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_img:
			finish();

			break;
		case R.id.iv_add_friend:
			Intent toAddFriend = new Intent(context, AddFriendsActivity.class);
			startActivity(toAddFriend);
			break;
		default:
			break;
		}
	}

	private void init() {
		mFragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		// Adds the fragment the first time. If one is already attached (for example restored by
		// the fragment manager), it is shown instead of being added again.
		mContactsFragment = (ContactsFragment) mFragmentManager.findFragmentById(R.id.center_layout);
		if (mContactsFragment == null) {
			mContactsFragment = new ContactsFragment();
			transaction.add(R.id.center_layout, mContactsFragment);
		} else {
			transaction.show(mContactsFragment);
		}
		// Commits even if the activity state has already been saved, accepting that this change
		// may be lost rather than failing.
		transaction.commitAllowingStateLoss();
	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {
		// Both icons route to onClick above; no other view ids are handled there except through
		// the default branch.
		iv_add_friend.setOnClickListener(this);
		back_img.setOnClickListener(this);
	}
}
