/*
 * Shows the about screen: the installed version name, a badge when a higher version code has been
 * stored, and whether the server offers an update. loadViewLayout does all the setup, reading the
 * installed version code into cVersionCode before requesting the server's version info. The
 * response callback compares the codes and sets action, which onClick then uses to open the forced
 * update-or-exit dialog, FileUtil's optional update dialog, or nothing.
 */
package com.gallalix.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.constant.Constant;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.parser.AppParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.FileUtil;
import com.gallalix.utils.PreferenceUtil;
import com.gallalix.vo.App;
import com.gallalix.vo.RequestVo;

import java.util.HashMap;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener, GlobalConstant {
	private ImageView ivBack;
	private TextView title_tv;
	Engine engine;
	private TextView versionName;
	private TextView tvToast, tvLicense;
	private RelativeLayout rlUpdata;
	private int cVersionCode;
	private ImageView badge_toast;
	private Dialog dialogUpdata;
	private String action;
	private String log;
	private String downloadUrl;
	/**
	 * action holds one of these two values; it stays null until a response reports an update, so
	 * tapping the update row before then, or when the app is current, does nothing.
	 */
	private String UPDATE_OR_EXIT = "update_or_exit";
	private String UPDATE_OR_UNDO = "update_or_undo";
	public static  final String ACTION_EIXT_APP = "action_exit_ap";
	@Override
	protected void findViewById() {
	}

	@Override
	protected void setListener() {

	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_about_us);
		engine = Engine.getInstance();
		initView();
		// The badge shows only when the stored LAST_VERSION code is above the installed one, e.g.
		// stored 12 against installed 10; the default of 0 never shows it.
		int lastVersion = PreferenceUtil.getPrefInt(this,"user_info", Context.MODE_PRIVATE, Constant.LAST_VERSION, 0);
		int currentVersion = CommUtil.getVersionCode(this,"com.gallalix");
		if (lastVersion > currentVersion) {
			badge_toast.setVisibility(View.VISIBLE);
		}
		// getAppMsg runs before the request so that cVersionCode is already set when the callback
		// compares versions.
		getAppMsg();
		getVersionInfo();
	}

	private void initView() {
		versionName = (TextView) findViewById(R.id.tv_version_name);
		tvToast = (TextView) findViewById(R.id.tvToast);
		rlUpdata = (RelativeLayout) findViewById(R.id.rl_update);

		ivBack = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText(R.string.about_us);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
		
		tvLicense = (TextView) findViewById(R.id.tvLicense);
		tvLicense.setOnClickListener(this);
		
		badge_toast = (ImageView) findViewById(R.id.badge_toast);
		rlUpdata.setOnClickListener(this);
	}

	/**
	 * 获取软件的版本信息
	 */
	public void getAppMsg() {
		String pkName = this.getPackageName();
		PackageManager pm = this.getPackageManager();
		try {
			String strVName = pm.getPackageInfo(pkName, 0).versionName;
			// If the package lookup fails, cVersionCode stays 0, so any server minimum above 0
			// later picks the forced update-or-exit path.
			cVersionCode = pm.getPackageInfo(pkName, 0).versionCode;
			versionName.setText("嘟嘟驾到 " + strVName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}
	/**
	 * 获取服务器的版本信息
	 */
	private void getVersionInfo() {
		// Posts type "0" to "common/getVersionInfo"; AppParser is expected to turn the reply into
		// an App, and any other result is shown as a toast.
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "common/getVersionInfo";
		requestVo.context = this;
		requestVo.jsonParser = new AppParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("type", "0");
		getDataFromServer(requestVo, new DataCallback<Object>() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject instanceof App) {
					App app = (App) paramObject;
					log = app.getLog();
					// Both codes are trimmed and parsed as ints; a non-numeric value throws
					// NumberFormatException inside the callback.
					int versionCode = Integer.parseInt(app.getVersionCode().trim());
					int minVersionCode = Integer.parseInt(app.getMinVersionCode().trim());
					downloadUrl = app.getDownLoadUrl();
					// Below the server minimum means a forced update: installed 5 with minimum 6
					// gives UPDATE_OR_EXIT. Otherwise a higher server code offers an optional one:
					// installed 5, minimum 3, latest 7 gives UPDATE_OR_UNDO, while latest 5 shows
					// the up-to-date text and leaves action unset.
					if (cVersionCode < minVersionCode) {
						action = UPDATE_OR_EXIT;
						tvToast.setText(R.string.has_new_publish);
						rlUpdata.setOnClickListener(AboutUsActivity.this);
					} else if (versionCode > cVersionCode && cVersionCode >= minVersionCode) {
						action = UPDATE_OR_UNDO;
						tvToast.setText(R.string.has_new_publish);
						rlUpdata.setOnClickListener(AboutUsActivity.this);
					} else {
						tvToast.setText(R.string.last_publish);
					}
				} else {
					CommUtil.showToastMessage(context,paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				progressDialog = null;
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_update:
			if (action != null && !action.equals("")) {
				if (action.equals(UPDATE_OR_EXIT)) {
					showUpdateOrExitDialog(log, downloadUrl);
				} else if (action.equals(UPDATE_OR_UNDO)) {
					FileUtil fileUtil = new FileUtil();
					fileUtil.showUpdateDialog(this, log, downloadUrl);
				}
			}
			break;
		case R.id.tvLicense:
			startActivity(new Intent(this,RegLicenseActivity.class));
			break;
		case R.id.back_img:
			finish();
			break;
		}
	}
	
	/**
	 * 
	 * @param log 升级内容
	 * @param loadUrl 下载地址
	 */
	public Dialog showUpdateOrExitDialog(String log, String loadUrl) {
		// Kept in the field because the confirm button's listener reads downloadUrl when clicked.
		downloadUrl = loadUrl;
		// Without mounted external storage a toast reports that the download failed and null is
		// returned, so no dialog appears.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // sd不可用
			Toast.makeText(context, "sd卡不可用,下载失败", Toast.LENGTH_LONG).show();
			return null;
		} else { // sd可用
			View Layout = LayoutInflater.from(context).inflate(R.layout.layout_dialog_appupdate, null);
			dialogUpdata = new Dialog(context, R.style.MyDialogStyle);
			dialogUpdata.setContentView(Layout);
			// Touching outside cannot dismiss the dialog, so the user must choose update or exit.
			dialogUpdata.setCanceledOnTouchOutside(false);
			dialogUpdata.show();
			Button btnMakeSure = (Button) Layout.findViewById(R.id.btnSure);
			btnMakeSure.setText(context.getResources().getString(R.string.update_app));
			Button btnCancle = (Button) Layout.findViewById(R.id.btnCancle);
			btnCancle.setText(context.getResources().getString(R.string.eixt_app));
			TextView tv = (TextView) Layout.findViewById(R.id.tvToast);
			tv.setText(log);
			btnMakeSure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Starts the update service by action name; setPackage limits the intent to
					// this app, which Android 5.0 and later require for service intents, and the
					// URL travels in the "appUrl" extra.
					String action = "com.gallalix.service.updateApp";
					Intent itent = new Intent(action);
					itent.setPackage(context.getPackageName());
					itent.putExtra("appUrl", downloadUrl);
					context.startService(itent);
					dialogUpdata.dismiss();
				}
			});
			btnCancle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (null != dialogUpdata) {
						dialogUpdata.dismiss();
					}
					// Exiting asks MainActivity to destroy itself when its instance exists, then
					// finishes this screen.
					if(MainActivity.getInstance()!=null){
						MainActivity.getInstance().destorySelf(true, AboutUsActivity.this);
					}
					finish();
					if (null != dialogUpdata) {
						dialogUpdata.dismiss();
					}
				}
			});
			return dialogUpdata;
		}
	}
}
