/*
 * Gives every screen the same lifecycle and network plumbing. onCreate sets context to the
 * activity and then runs the four abstract hooks in a fixed order. A subclass may therefore rely
 * on views found in findViewById being ready in setListener and processLogic. Requests run on a
 * fresh background thread through NetUtil.post, and the result is posted to the main looper, where
 * processData and then processView are called. The progress and login dialogs are kept in fields
 * so they can be dismissed later.
 */
package com.gallalix.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.gallalix.utils.CommUtil;
import com.gallalix.utils.NetUtil;
import com.gallalix.view.CustomProgress;
import com.gallalix.vo.RequestVo;

/**
 * 页面基类：onCreate 依次调用 loadViewLayout、findViewById、setListener、processLogic；
 * getDataFromServer 在后台线程请求服务器，结果在主线程交给 DataCallback。
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * Set to this before any hook runs, so subclasses can use it from loadViewLayout onward.
	 */
	protected Context context;
	/**
	 * Non-null only while a progress dialog is showing; closeProgressDialog resets it.
	 */
	protected Dialog progressDialog;
	private Dialog loginDialog;

	/** 服务器请求的回调，都在主线程调用：先 processData，再 processView */
	public interface DataCallback<T> {
		/** paramObject 为解析结果（或服务器的 msg），请求失败时为失败提示；paramBoolean 表示请求是否成功 */
		void processData(T paramObject, boolean paramBoolean);

		void processView();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		loadViewLayout();
		findViewById();
		setListener();
		processLogic();
	}

	/** 设置布局 */
	protected abstract void loadViewLayout();

	/** 查找控件 */
	protected abstract void findViewById();

	/** 设置监听 */
	protected abstract void setListener();

	/** 加载数据 */
	protected abstract void processLogic();

	/** 在后台线程把 vo 发给服务器，解析后的结果在主线程交给 callBack */
	protected void getDataFromServer(RequestVo vo, DataCallback<Object> callBack) {
		requestInBackground(vo, callBack);
	}

	/** 供 BaseFragment 共用 */
	public static void requestInBackground(final RequestVo vo, final DataCallback<Object> callBack) {
		// Bound to the main looper explicitly, so callbacks land on the UI thread whichever thread
		// calls this.
		final Handler handler = new Handler(Looper.getMainLooper());
		// Each call starts its own thread and nothing cancels it, so the callback can arrive after
		// the screen has been closed.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Object result = NetUtil.post(vo, vo.context);
				handler.post(new Runnable() {
					@Override
					public void run() {
						// Success is decided by reference identity against the two NetUtil failure
						// markers; a server error message that is neither marker still arrives
						// with true.
						callBack.processData(result,
								result != NetUtil.NET_FAILED && result != NetUtil.PARSE_FAILED);
						callBack.processView();
					}
				});
			}
		}).start();
	}

	/**
	 * A call made while a dialog is already showing is ignored, so the earlier message stays on
	 * screen.
	 */
	public void showProgressDialog(String msg) {
		if (progressDialog == null) {
			progressDialog = CustomProgress.createDialog(context, msg, true, null);
			progressDialog.show();
		}
	}

	protected void closeProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			// Cleared so the next showProgressDialog creates a new dialog; calling close again
			// does nothing.
			progressDialog = null;
		}
	}

	/** 没有网络时提示并返回 false */
	protected boolean validateInternet() {
		if (!NetUtil.hasNetwork(context)) {
			CommUtil.showToastMessage(context, "网络不可用，请先连接网络");
			return false;
		}
		return true;
	}

	/** 提示登录，确定后打开登录页 */
	protected void showLoginDialog(final Context ctx) {
		// createLoginDialog already shows the dialog; the field only keeps it for
		// closeLoginDialog.
		loginDialog = createLoginDialog(ctx);
	}

	protected void closeLoginDialog() {
		// Only the dialog from the latest showLoginDialog call is tracked.
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
	}

	/** 供 BaseFragment 共用 */
	public static Dialog createLoginDialog(final Context ctx) {
		// show() both displays the dialog and returns it. The negative button has no listener, so
		// it only dismisses.
		return new AlertDialog.Builder(ctx).setTitle("提示").setMessage("您还没有登录，请先登录")
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 按类名打开，基类不依赖登录页的编译
						ctx.startActivity(new Intent().setClassName(ctx,
								"com.gallalix.activity.LoginActivity"));
					}
				}).setNegativeButton("取消", null).show();
	}
}
