/*
 * Base for the app's fragments: it keeps the attached activity as context, sends server requests
 * through BaseActivity's background mechanism, and manages one progress dialog and one login
 * dialog. Subclasses must name themselves through getFragmentName.
 */
package com.gallalix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.gallalix.activity.BaseActivity;
import com.gallalix.view.CustomProgress;
import com.gallalix.vo.RequestVo;

/**
 * Fragment 基类：与 BaseActivity 相同的服务器请求、进度框和登录提示
 */
public abstract class BaseFragment extends Fragment {

	protected Context context;
	protected Dialog progressDialog;
	private Dialog loginDialog;

	/** 与 BaseActivity.DataCallback 相同：主线程上先 processData，再 processView */
	public interface DataCallback<T> extends BaseActivity.DataCallback<T> {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set on attach, so context is null before attachment; subclasses use it for requests,
		// dialogs and toasts.
		context = activity;
	}

	public abstract String getFragmentName();

	protected void getDataFromServer(RequestVo vo, DataCallback<Object> callBack) {
		BaseActivity.requestInBackground(vo, callBack);
	}

	public void showProgressDialog(String msg) {
		// Only one progress dialog at a time; a second call while one exists keeps the first
		// dialog and its message.
		if (progressDialog == null) {
			progressDialog = CustomProgress.createDialog(context, msg, true, null);
			progressDialog.show();
		}
	}

	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Reset to null so the next showProgressDialog creates a fresh dialog.
			progressDialog = null;
		}
	}

	protected void showLoginDialog(Context ctx) {
		// Keeps the dialog so closeLoginDialog can dismiss it; a second call replaces the
		// reference.
		loginDialog = BaseActivity.createLoginDialog(ctx);
	}

	protected void closeLoginDialog() {
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
	}

	/** support-v4 r7 没有子 Fragment，子页面挂在所属 Activity 的 FragmentManager 上 */
	public FragmentManager getChildFragmentManager() {
		return getFragmentManager();
	}
}
