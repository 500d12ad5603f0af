/*
 * Hosts a MeFragment in the center_layout container and passes the results of image pick and crop
 * activities on to it. init runs from loadViewLayout right after setContentView, so the container
 * exists before the fragment is added. onActivityResult chains the steps by request code: 23
 * compresses the picked image and starts a crop with request code 5, 22 starts a crop with request
 * code 21, and 5 and 21 upload the cropped image. The fragment's chooseUri, imageUri, tempFilePath
 * and flagUpLoad fields hold the state that moves from one step to the next.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.fragment.MeFragment;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.PictureCompress;
import com.gallalix.view.XListView;

import java.io.File;

public class MeActivity extends BaseActivity implements View.OnClickListener ,GlobalConstant, XListView.IXListViewListener{
	private FragmentManager mFragmentManager;
    public String userId;
    private String token;
	private MeFragment mMeFragment;
    private ImageView back_img,iv_theme_bg;
	private ImageView ivHead,sexView;
	private TextView title_tv, cancle_tv;
    public TextView tvedit_myinfo;

    Engine engine;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activitycontacts);
        init();
	}

	@Override
	protected void findViewById() {
		cancle_tv = (TextView) findViewById(R.id.cancle_tv);
        tvedit_myinfo = (TextView) findViewById(R.id.tvedit_myinfo);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(getString(R.string.me));
		back_img = (ImageView) findViewById(R.id.back_img);
        back_img.setVisibility(View.VISIBLE);
        cancle_tv.setVisibility(View.INVISIBLE);
        tvedit_myinfo.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View paramView) {
		switch (paramView.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.iv_add_friend:
			Intent toAddFriend = new Intent(context,
					AddFriendsActivity.class);
			startActivity(toAddFriend);
			break;
		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
	}

	private void init() {
		mFragmentManager = getSupportFragmentManager();
		// Reusing a fragment that is already in the container, for example after recreation, keeps
		// a second MeFragment from being added.
		mMeFragment = (MeFragment) mFragmentManager.findFragmentById(R.id.center_layout);
		FragmentTransaction transaction = mFragmentManager.beginTransaction();
		if (mMeFragment == null) {
			mMeFragment = new MeFragment();
			transaction.add(R.id.center_layout, mMeFragment);
		} else {
			transaction.show(mMeFragment);
		}
		// commitAllowingStateLoss lets the transaction commit even when the activity state has
		// already been saved.
		transaction.commitAllowingStateLoss();

	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
        tvedit_myinfo.setOnClickListener(this);
	}

	@Override
	public void onRefresh() {

	}

	@Override
	public void onLoadMore() {

	}
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Result code 100 for request 100 makes the fragment reload the user info; the switch
        // below does not handle code 100.
        if (requestCode == 100 && resultCode == 100){
            mMeFragment.getUserInfo();
        }

        // 只有 X600 机型把机型名传给裁剪
        String phoneType = Build.MODEL;
        if (!phoneType.equals("X600")) {
            phoneType = null;
        }
        switch (requestCode) {
            case 5:
                // resultCode -1 is Activity.RESULT_OK; a cancelled crop uploads nothing.
                if (resultCode == -1) {
                    mMeFragment.uploadImgNew(mMeFragment.chooseUri, 5);

                }
                break;
            case 21:
                if (resultCode == -1) {
                    CommUtil.showToastMessage(this, "开始上传头像");
                    mMeFragment.uploadImgNew(mMeFragment.imageUri, 21);
                } else {
                    CommUtil.showToastMessage(this, "裁剪失败");
                }
                break;
            case 22:
                if (resultCode == -1) {
                    mMeFragment.flagUpLoad = true;
                    mMeFragment.cropImageUri(mMeFragment.imageUri, 21, phoneType);
                }
                break;
            case 23:
                if (data != null) {
                    mMeFragment.chooseUri = data.getData();// 获取图片的路径
                    // The picked image is compressed into a temp file and chooseUri is pointed at
                    // that file, so the crop and the later upload for request 5 both work on the
                    // compressed copy.
                    mMeFragment.tempFilePath = PictureCompress.StartCompress(
                            mMeFragment.getAbsoluteImagePath(mMeFragment.chooseUri),
                            MeActivity.this);
                    File file = new File(mMeFragment.tempFilePath);
                    mMeFragment.chooseUri = Uri.fromFile(file);
                    mMeFragment.flagUpLoad = true;
                    mMeFragment.cropImageUri(mMeFragment.chooseUri, 5, phoneType);
                }
                break;
        }
    }
}
