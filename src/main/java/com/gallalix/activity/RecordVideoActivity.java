/*
 * Acts as a relay with no layout of its own. On start it opens the system video-capture app. When
 * that app returns, its result code and data go back to this screen's caller unchanged and the
 * screen finishes. If no app handles the capture intent, it toasts and finishes at once.
 */
package com.gallalix.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;

import com.gallalix.utils.CommUtil;

/**
 * 录视频：打开系统的摄像，把它的结果原样交回，然后关闭
 */
public class RecordVideoActivity extends BaseActivity {

	private static final int REQUEST_VIDEO = 1;

	@Override
	protected void loadViewLayout() {
	}

	@Override
	protected void findViewById() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	protected void processLogic() {
		try {
			startActivityForResult(new Intent(MediaStore.ACTION_VIDEO_CAPTURE), REQUEST_VIDEO);
		} catch (ActivityNotFoundException e) {
			CommUtil.showToastMessage(context, "没有可用的摄像程序");
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_VIDEO) {
			// A cancelled capture is forwarded too, with whatever data the camera returned.
			setResult(resultCode, data);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
	}
}
