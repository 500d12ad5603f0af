/*
 * Hosts the app's five main tabs in one container and shows one at a time: each fragment is
 * created on the first visit and only hidden or shown after that, so it keeps its state. onCreate
 * resets three static manager references, starts MainService with a login action, wires the views,
 * registers one receiver for many app broadcasts, and starts a version check and a start report;
 * onDestroy unregisters the receiver and sends a finish report. Broadcasts turn tab badge dots on
 * and off, show the bonus share banner and update a two-bit circle flag. Login state comes from
 * Engine's user id and token and from the "is_login" preference. Other classes reach the activity
 * through the static instance and can register a Handler that receives the chosen city.
 */
package com.gallalix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.LocationClientOption.LocationMode;
import com.gallalix.Engine;
import com.gallalix.MyApplication;
import com.gallalix.R;
import com.gallalix.constant.Constant;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.fragment.BBSFragment;
import com.gallalix.fragment.ChatListFragment;
import com.gallalix.fragment.ContactsFragment;
import com.gallalix.fragment.DiscoverFragment;
import com.gallalix.fragment.HomeFragment;
import com.gallalix.fragment.MeFragment;
import com.gallalix.fragment.MessageFragment;
import com.gallalix.manager.ConversationManager;
import com.gallalix.manager.MessageManager;
import com.gallalix.manager.NoticeManager;
import com.gallalix.model.Coupon;
import com.gallalix.parser.AppParser;
import com.gallalix.parser.CommonParser;
import com.gallalix.parser.CouponParser;
import com.gallalix.service.MainService;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.FileUtil;
import com.gallalix.utils.NetUtil;
import com.gallalix.utils.PreferenceUtil;
import com.gallalix.utils.ShareUtil;
import com.gallalix.utils.StringUtil;
import com.gallalix.view.MyTabWidget;
import com.gallalix.view.MyTabWidget.OnTabSelectedListener;
import com.gallalix.view.StrokeTextView;
import com.gallalix.vo.App;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.HashMap;

/**
 * 首页
 *
 */
public class MainActivity extends FragmentActivity implements
        OnTabSelectedListener, GlobalConstant, OnClickListener {

    /**
     * Request code for LoginActivity when it is opened from the login dialog; onActivityResult
     * acts on it only together with RESULT_OK.
     */
    public static final int REQUSET = 1;
    /**
     * Set in init, so it points at whichever MainActivity last ran onCreate; the receiver and
     * clearUnReadMsg reach the tab widget through it.
     */
    private static MainActivity instance;
    /**
     * Static so that other classes can read or change the city label; init and the city-choice
     * result write it.
     */
    public static TextView tvCurrentCity;
    /**
     * Starts as Engine's location city, is replaced by the city returned from ChoiceCityActivity,
     * and is formatted into the BBS tab title.
     */
    public String selCity;
    /**
     * Stays null when the phone-state permission is missing; both report tasks send it as "IMSI"
     * either way.
     */
    private String imsi;
    private FragmentManager mFragmentManager;
    private HomeFragment mHomeFragment;
    private MessageFragment mMessageFragment;
    private MeFragment mMeFragment;
    private BBSFragment bbsFragment;
    private DiscoverFragment discoverFragment;
    private ChatListFragment mChatListFragment;
    public MyTabWidget mTabWidget;
    public ImageView iv_edit;
    private RelativeLayout ll_public;
    private LinearLayout ll_notice;
    private LinearLayout login_register;
    private TextView login_txt;
    public ImageView iv_set;
    public ImageView badge_setting;
    private TextView titleView;
    private LinearLayout ll_follow;
    /**
     * Index of the tab now shown; onResume selects it again, and it is saved and restored under
     * the key "index".
     */
    private int mIndex = Constant.defaultIndex;
    private TextView tvTitle;
    private TextView tvTitleLeft;
    private FrameLayout ll_share;
    private Button btn_share;
    private ImageView iv_close;
    private FrameLayout ll_sharebig;
    private Button btn_sharebig;
    private ImageView iv_closebig;
    private StrokeTextView tv_usecash;
    /**
     * Head image path read from preferences on every tab selection; the user_img click treats an
     * empty value as logged out.
     */
    private String uri;
    /**
     * Set to true by the version check when any update is offered; setTitleBarWhetherVisible shows
     * the badge only while it is true.
     */
    public static boolean hasNewPublish = false;
    private String log;
    private String downloadUrl;
    /**
     * Installed versionCode filled by getAppMsg before the version check starts; it stays 0 if the
     * package lookup fails.
     */
    private int cVersionCode;
    DisplayUnreadTagBroadcastReciver mBroadcastReciver;
    private NotificationManager notiManager;
    private TelephonyManager mTelephonyMgr;
    /**
     * Two-bit mask: "new_circles" sets value 1 and "newSchoolsCircle" sets value 2, and the
     * matching refresh actions clear them; every update first masks the value with 3.
     */
    private int noticeHomeFlag;
    public TextView tvcontract;
    public LinearLayout ll_contract;
    public ImageView ivcontract;
    /**
     * Last "bonus" extra from a "new_comment" broadcast, kept as text; the big share button parses
     * it as an int, so it holds the empty string until such a broadcast arrives.
     */
    private String bonus = "";

    /**
     * Raw "is_login" preference string; onTabSelected uses only whether it is empty, and it is
     * read again after a successful login result.
     */
    private String isLogin;

    private LinearLayout llRelease;
    /**
     * Single receiver for city changes: onActivityResult sends it a message with what 6 and the
     * city name as obj, and skips it when none is set.
     */
    private Handler mHandler;
    /**
     * Shared by showLoginDialog and showPublicDialog, so closeLoginDialog and onDestroy dismiss
     * whichever of the two was built last.
     */
    private Dialog dialog;
    public TextView tvcustomservice;
    public TextView tvedit_myinfo;
    Engine engine;
    /**
     * Taken from MyApplication on each onResume, stopped in onPause, and stopped and set to null
     * in onDestroy.
     */
    private LocationClient mLocationClient;

    /**
     * Keeps only one handler; a later call replaces the earlier one.
     */
    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    //----------------------------------------------------- begin initialize
    // ----------------------------------------------------------//

    /**
     * 创建缓存目录
     *
     * @param context
     */
    static void buildCachePath(Activity context) {
        String cachePath;
        // Uses the SD card path when CommUtil returns a non-empty one and falls back to the app's
        // internal cache dir; both get the same relative subfolder.
        String SDPath = CommUtil.getSDPath();

        if (StringUtil.isNotEmpty(SDPath)) {
            cachePath = SDPath + "/campusgang/Cache/";
        } else {
            cachePath = context.getCacheDir() + "/campusgang/Cache/";
        }
        File cacheDir = new File(cachePath);
        // mkdirs also creates missing parents; its false result when the folder already exists or
        // cannot be made is not checked.
        cacheDir.mkdirs();

    }

    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Clears the static manager references before the service starts, the same reset that
        // exitWithoutRestart and destorySelf perform.
        MessageManager.messageManager = null;
        NoticeManager.noticeManager = null;
        ConversationManager.conversationManager = null;
        // 初始化ShareSDK
        ShareSDK.initSDK(this);
        engine = Engine.getInstance();
        notiManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mTelephonyMgr = (TelephonyManager) this
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The service start is asynchronous, so the code below does not wait for the login action
        // to finish.
        Intent mService = new Intent(this, MainService.class);
        mService.setAction("campusgang.LOGIN");
        startService(mService);
        // init must run before initEvents and the badge check, because both use view fields that
        // init assigns.
        init();
        initEvents();
        // Tab 1 gets its dot when there are unread notices or the static new-friends flag is set;
        // otherwise the dot is cleared.
        int unReadRequestCount = NoticeManager.getInstance(this)
                .getUnReadNoticeCount();
        if (unReadRequestCount > 0 || ContactsFragment.hasNewFreinds) {
            mTabWidget.setIndicateDisplay(this, 1, true);
        } else {
            mTabWidget.setIndicateDisplay(this, 1, false);
        }
        // One receiver handles all the actions below and dispatches on the action string;
        // onDestroy unregisters it.
        mBroadcastReciver = new DisplayUnreadTagBroadcastReciver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("new_friends");
        intentFilter.addAction("newSameSessionFellow");
        intentFilter.addAction("new_comment");
        intentFilter.addAction("new_wallet"); // 钱包
        intentFilter.addAction("new_chatinfo");
        intentFilter.addAction("new_message_action");
        intentFilter.addAction("new_mulmessage_action");
        intentFilter.addAction("newSchoolsCircle");
        intentFilter.addAction("new_circles");
        intentFilter.addAction("new_activity");

        intentFilter.addAction(Intent.ACTION_SCREEN_OFF); // 关闭电源键
        intentFilter.addAction("refresh_follow_school_circles");
        intentFilter.addAction("refresh_my_circles");
        intentFilter.addAction("newSameSessionFellow");
        intentFilter.addAction("need_reLogin");

        intentFilter.addAction(Constant.LAST_VERSION);// 最新版本
        intentFilter.addAction(Constant.NEW_UNREADTASK);// 是否有新的任务
        intentFilter.addAction(Constant.NEW_UNREADTASK_CLEAR);// 清除是否有新的任务
        CommUtil.registerAppReceiver(this, mBroadcastReciver, intentFilter);
        // Runs synchronously, so cVersionCode is set before the version task below can compare
        // against it.
        getAppMsg();
        new MyAsynic().execute();
        Engine.getInstance().setUpdateNoticeTag(this, 0);
        isLogin = PreferenceUtil.getPrefString(this, "user_info",
                Context.MODE_PRIVATE, "is_login", "");
        // Resets the unreadRepliesOld counter to 0 on every creation of this activity.
        PreferenceUtil.setPrefInt(this, "user_info", Context.MODE_PRIVATE,
                "unreadRepliesOld", 0);
        // A SecurityException leaves imsi null, and the report tasks still run.
        try {
            imsi = mTelephonyMgr.getSubscriberId();
        } catch (SecurityException e) {
            // 没有读手机状态的权限（Android 10 起普通应用都没有）：同没有 SIM 卡一样，不带 IMSI
        }

        /** app启动添加接口 **/
        new MyAppStartAsynic().execute();

        /** 判断是否是第一次登录 **/
        String firstLoginKey = engine.getUserId(this) + "_" + "first_login";
        // The share banner shows when the per-user value is 1 or the global flag is still at its
        // default true. Example: on a fresh install loginFlag is true, so the banner shows, the
        // global flag becomes false and the per-user key becomes 2; after that only a per-user
        // value of 1 written elsewhere shows it again.
        int isFirst = PreferenceUtil.getPrefInt(this, "first_info",
                MODE_PRIVATE, firstLoginKey, 0);
        boolean loginFlag = PreferenceUtil.getPrefBoolean(this, "first_info",
                MODE_PRIVATE, "first_login", true);
        if (isFirst == 1 || loginFlag) {
            PreferenceUtil.setPrefBoolean(this, "first_info", MODE_PRIVATE,
                    "first_login", false);
            PreferenceUtil.setPrefInt(this, "first_info", MODE_PRIVATE,
                    firstLoginKey, 2);
            ll_share.setVisibility(View.VISIBLE);
            // The same "isOnclick" extra is put on the LoginActivity intent by the btn_share
            // branch for logged-out users; when it arrives here the share click is replayed.
            if (getIntent().getBooleanExtra("isOnclick", false)) {
                btn_share.callOnClick();
            }
        }
    }

    public void getLocation() {
        // Uses the application's shared client, so the options set below apply wherever that
        // client is used.
        mLocationClient = ((MyApplication) getApplication()).mLocationClient;
        InitLocation();
        mLocationClient.start();
    }

    /**
     * 百度定位
     */
    private void InitLocation() {
        // InitLocation needs mLocationClient to be assigned first, because it applies the options
        // to that field; a new option set is built on every resume.
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationMode.Hight_Accuracy);//设置定位模式
        option.setCoorType("gcj02");//返回的定位结果坐标系为gcj02
        int span = 5000;
        option.setScanSpan(span);//设置发起定位请求的间隔时间为5000ms
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        mLocationClient.setLocOption(option);
    }

    /**
     * Reads this package's versionCode with flags 0; on NameNotFoundException only the stack trace
     * is printed and cVersionCode keeps its old value.
     */
    public void getAppMsg() {
        // 获取packagemanager的实例
        String pkName = this.getPackageName();
        PackageManager packageManager = this.getPackageManager();
        // getPackageName()是当前应用的包名，0代表是获取版本信息
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(pkName, 0);
            cVersionCode = packInfo.versionCode;
        } catch (NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null until some MainActivity has run init.
     */
    public static MainActivity getInstance() {
        return instance;
    }

    /**
     * The Boolean is unboxed, so passing null throws NullPointerException. true shows the edit
     * icon and the release area, plus the badge only when hasNewPublish is set; false hides all
     * three.
     */
    public void setTitleBarWhetherVisible(Boolean flag) {
        if (flag) {
            iv_edit.setVisibility(View.VISIBLE);
            llRelease.setVisibility(View.VISIBLE);
            if (hasNewPublish) {
                badge_setting.setVisibility(View.VISIBLE);
            }
        } else {
            iv_edit.setVisibility(View.GONE);
            llRelease.setVisibility(View.GONE);
            badge_setting.setVisibility(View.GONE);
        }
    }

    /**
     * 初始化控件
     */
    private void init() {
        // Assigned before any view lookup, so getInstance works for everything called from here
        // on.
        instance = this;
        buildCachePath(this);
        mFragmentManager = getSupportFragmentManager();
        mTabWidget = (MyTabWidget) findViewById(R.id.tab_widget);
        iv_edit = (ImageView) findViewById(R.id.iv_edit);
        ll_public = (RelativeLayout) findViewById(R.id.ll_public);
        ll_notice = (LinearLayout) findViewById(R.id.ll_notice);
        ll_notice.setOnClickListener(this);
        login_register = (LinearLayout) findViewById(R.id.login_register);
        login_register.setOnClickListener(this);
        login_txt = (TextView) findViewById(R.id.login_txt);
        // 发布按钮
        iv_edit.setOnClickListener(this);

        badge_setting = (ImageView) findViewById(R.id.badge_setting);
        titleView = (TextView) findViewById(R.id.title_view);
        tvTitleLeft = (TextView) findViewById(R.id.tvTitleLeft);
        llRelease = (LinearLayout) findViewById(R.id.ll_release);

        // 分享
        ll_share = (FrameLayout) findViewById(R.id.ll_share);
        iv_close = (ImageView) findViewById(R.id.iv_close);
        btn_share = (Button) findViewById(R.id.btn_share);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setVisibility(View.VISIBLE);

        tv_usecash = (StrokeTextView) findViewById(R.id.tv_usecash);
        iv_closebig = (ImageView) findViewById(R.id.iv_closebig);
        btn_sharebig = (Button) findViewById(R.id.btn_sharebig);
        ll_sharebig = (FrameLayout) findViewById(R.id.ll_sharebig);
        // Only a starting title; onResume's onTabSelected replaces it with the title of the
        // current tab.
        tvTitle.setText(getString(R.string.string_message));
        tvCurrentCity = (TextView) findViewById(R.id.tvCurrentCity);
        tvcontract = (TextView) findViewById(R.id.tvcontract);
        ll_contract = (LinearLayout) findViewById(R.id.ll_contract);
        ivcontract = (ImageView) findViewById(R.id.ivcontract);
        tvcustomservice = (TextView) findViewById(R.id.tvcustomservice);
        tvedit_myinfo = (TextView) findViewById(R.id.tvedit_myinfo);
        // Engine's location city seeds both the label and selCity, so the two agree until the user
        // picks another city.
        tvCurrentCity.setText(engine.getLocationCity(this));
        selCity = engine.getLocationCity(this);
    }

    /**
     * 添加事件
     *
     */
    private void initEvents() {
        // Every listener is this activity, so onClick dispatches on view id; a view not registered
        // here never reaches it.
        mTabWidget.setOnTabSelectedListener(this);
        ll_share.setOnClickListener(this);
        ll_sharebig.setOnClickListener(this);
        iv_close.setOnClickListener(this);
        btn_share.setOnClickListener(this);
        iv_closebig.setOnClickListener(this);
        btn_sharebig.setOnClickListener(this);
        llRelease.setOnClickListener(this);
        tvCurrentCity.setOnClickListener(this);
        ll_contract.setOnClickListener(this);
        tvedit_myinfo.setOnClickListener(this);
        tvcustomservice.setOnClickListener(this);
    }

    // ----------------------------------------------------- end initialize
    // ----------------------------------------------------------//

    // ----------------------------------------------------- begin Override
    // ----------------------------------------------------------//
    @Override
    protected void onResume() {
        super.onResume();
        // Starts location on every resume, which balances onPause stopping it.
        getLocation();
        // Selecting the saved tab again re-applies title-bar visibility, because login state may
        // have changed while another screen was on top.
        onTabSelected(mIndex);
        // Unlike onCreate, this badge check uses the unreadStudentOrderOld preference counter
        // instead of the notice count.
        int unreadStudentOrderOld_ = PreferenceUtil.getPrefInt(this,
                "user_info", Context.MODE_PRIVATE, "unreadStudentOrderOld", 0);
        if (unreadStudentOrderOld_ != 0 || ContactsFragment.hasNewFreinds) {
            mTabWidget.setIndicateDisplay(this, 1, true);
        } else {
            mTabWidget.setIndicateDisplay(this, 1, false);
        }
        int unReadSoft = PreferenceUtil.getPrefInt(this, "user_info",
                Context.MODE_PRIVATE, Constant.LAST_VERSION, 0);
        // Example: a stored LAST_VERSION of 25 and an installed version of 24 turn on tab 3's dot;
        // this code never turns it off.
        int versionCode = CommUtil.getVersionCode(this, "com.gallalix");
        if (unReadSoft > versionCode) {
            mTabWidget.setIndicateDisplay(this, 3, true);
        }
        // The Umeng session is resumed here and paused in onPause, so the two calls stay paired.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        // The receiver goes first, so no broadcast can reach handlers that use views being torn
        // down.
        unregisterReceiver(mBroadcastReciver);
        Log.i("MainActivity", "onDestroy()");
        // The finish report runs on an AsyncTask worker and is not awaited.
        new MyAppFinishAsynic().execute(); // app结束接口
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        ShareSDK.stopSDK(this);
        if (mLocationClient!= null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        // Holds the calling thread for one second before the base teardown; an interruption only
        // prints the stack trace and teardown continues.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only stops the client and keeps the reference, so onResume can start it again and
        // onDestroy can stop it.
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        MobclickAgent.onPause(this);
    }

    public void clearNotif(Boolean exitApp) {
        // cancelAll removes every notification this app has posted, not just the chat ones.
        notiManager.cancelAll(); // 清除notification界面的东西
    }

    public void clearUnReadMsg() {
        // Goes through getInstance, so it clears dots 0 to 3 on the most recently created
        // activity's tab widget; tab 4 is not touched.
        MainActivity.getInstance().mTabWidget.setIndicateDisplay(this,
                0, false);
        MainActivity.getInstance().mTabWidget.setIndicateDisplay(this,
                1, false);
        MainActivity.getInstance().mTabWidget.setIndicateDisplay(this,
                2, false);
        MainActivity.getInstance().mTabWidget.setIndicateDisplay(this,
                3, false);
    }

    /**
     * 在别处登录时清空管理器、停止服务并提示
     *
     * @param exitApp
     * @param context
     */
    public void exitWithoutRestart(Boolean exitApp, Context context) {
        // Unlike destorySelf, this does not log out or relaunch; that happens only if the user
        // picks the exit button in the dialog.
        MessageManager.messageManager = null;
        NoticeManager.noticeManager = null;
        ConversationManager.conversationManager = null;

        Intent mIntentService = new Intent(MainActivity.this,
                MainService.class);
        MainActivity.this.stopService(mIntentService);
        String title = "您的嘟嘟驾到账号在别处登录，如果不是您自己登录，请重新登录找回密码，或联系客服!";
        // The dialog uses the context passed in, which must be a live Activity context for the
        // window to show.
        showMyDialog(context, title);
    }

    public void Restart(Boolean exitApp, Context context) {
        // Logs out before relaunching, so the new launch starts logged out.
        engine.exitLogin(this);
        clearNotif(exitApp);
        clearUnReadMsg();
        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        // CLEAR_TOP removes the activities above an existing launcher activity in the task, so the
        // relaunch does not stack on the old screens.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();
    }

    /**
     * 显示在别处登录提示
     *
     * @param title
     */
    private void showMyDialog(Context context, String title) {
        // The custom layout is set on the window after show(), replacing the content the
        // AlertDialog puts there on first show.
        AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();

        Window window = dlg.getWindow();
        // *** 在此主要主要使用到window.setContentView，替代以前的setContenview（）方法
        window.setContentView(R.layout.layout_dialog_appupdate);
        Button btn_cancel = (Button) window.findViewById(R.id.btnCancle);
        btn_cancel.setText("退出");
        Button btn_isok = (Button) window.findViewById(R.id.btnSure);
        btn_isok.setText("重新登录");
        TextView alert_message = (TextView) window.findViewById(R.id.tvToast);
        alert_message.setVisibility(View.VISIBLE);
        String text = "<font color=\"#4d4f59\">下线通知：</font>";
        TextView titlezf = (TextView) window.findViewById(R.id.tv_update);
        titlezf.setText(Html.fromHtml(text));
        alert_message.setText(Html.fromHtml("<font color=\"#71bb44\">" + title
                + "</font>"));
        // The re-login button opens LoginActivity and leaves the dialog open.
        btn_isok.setOnClickListener(new OnClickListener() {

            @SuppressLint("SdCardPath")
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            }
        });
        // The exit button runs Restart, which logs out, clears notifications and dots, relaunches
        // the launcher intent and finishes this activity, and then cancels the dialog.
        btn_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MainActivity.this.Restart(true, context);
                dlg.cancel();
            }
        });
    }

    /**
     * Full reset used for "need_reLogin": managers cleared, service stopped, logged out, launcher
     * relaunched and this activity finished.
     */
    public void destorySelf(Boolean exitApp, Context context) {
        MessageManager.messageManager = null;
        NoticeManager.noticeManager = null;
        ConversationManager.conversationManager = null;

        Intent mIntentService = new Intent(MainActivity.this,
                MainService.class);
        MainActivity.this.stopService(mIntentService);

        engine.exitLogin(this);

        Intent i = getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        finish();

        // Still runs after finish(), because finish only schedules destruction and returns.
        clearNotif(exitApp);
        clearUnReadMsg();
    }

    /**
     * 选择tab
     */
    @Override
    public void onTabSelected(int index) {
        // Sets the customer-service label first; the tab cases below may then override it for tabs
        // 1 to 4.
        showCustomService(index);
        FragmentTransaction transaction = mFragmentManager.beginTransaction();
        // Every created fragment is hidden first, and the case below shows or adds only the chosen
        // one, so exactly one fragment is visible after commit.
        hideFragments(transaction);

        uri = PreferenceUtil.getPrefString(this, "user_info",
                Context.MODE_PRIVATE, "user_headimg", "");
        // With no user id, a non-empty "is_login" shows the login/register entry and hides the
        // release area, while an empty one shows the release area; a known user id always shows
        // the release area.
        if (engine.getUserId(this) == null && engine.getUserId(this) == null) {
            if (!isLogin.equals("")) {
                ll_notice.setVisibility(View.GONE);
                login_register.setVisibility(View.VISIBLE);
                login_txt.setVisibility(View.VISIBLE);
                llRelease.setVisibility(View.GONE);
            } else {
                ll_notice.setVisibility(View.GONE);
                login_register.setVisibility(View.GONE);
                login_txt.setVisibility(View.GONE);
                llRelease.setVisibility(View.VISIBLE);
            }
        } else {
            ll_notice.setVisibility(View.GONE);
            login_register.setVisibility(View.GONE);
            login_txt.setVisibility(View.GONE);
            llRelease.setVisibility(View.VISIBLE);
        }
        // These three are reset to invisible here, and each tab case turns on only the one it
        // needs.
        ll_contract.setVisibility(View.INVISIBLE);
        tvedit_myinfo.setVisibility(View.INVISIBLE);
        tvCurrentCity.setVisibility(View.INVISIBLE);

        // Mirrors the static new-friends flag, which the "new_friends" broadcast sets.
        if (ContactsFragment.hasNewFreinds) {
            ivcontract.setVisibility(View.VISIBLE);
        } else {
            ivcontract.setVisibility(View.INVISIBLE);
        }
        switch (index) {
            // The home tab closes any open login dialog and shows the city label; it hides the
            // release area that the login block may have just shown.
            case 0:
                closeLoginDialog();
                if (mHomeFragment == null) {
                    mHomeFragment = new HomeFragment();
                    transaction.add(R.id.center_layout, mHomeFragment);
                } else {
                    transaction.show(mHomeFragment);
                }
                tvTitleLeft.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.GONE);
                iv_edit.setVisibility(View.VISIBLE);
                llRelease.setVisibility(View.GONE);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getString(R.string.learn_car));
                tvCurrentCity.setVisibility(View.VISIBLE);
                break;
            // The messages tab shows the contacts entry; its customer-service label ends up
            // INVISIBLE, because this case runs after showCustomService set it to GONE.
            case 1:
                if (mChatListFragment == null) {
                    mChatListFragment = new ChatListFragment();
                    transaction.add(R.id.center_layout, mChatListFragment);
                } else {
                    transaction.show(mChatListFragment);
                }
                tvTitleLeft.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                iv_edit.setVisibility(View.GONE);
                llRelease.setVisibility(View.GONE);
                login_register.setVisibility(View.GONE);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getString(R.string.string_message));
                ll_contract.setVisibility(View.VISIBLE);
                tvcustomservice.setVisibility(View.INVISIBLE);
                break;
            case 2:
                if (bbsFragment == null) {
                    bbsFragment = new BBSFragment();
                    transaction.add(R.id.center_layout, bbsFragment);
                } else {
                    transaction.show(bbsFragment);
                }
                tvTitleLeft.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                titleView.setTextColor(getResources().getColor(R.color.me));
                iv_edit.setVisibility(View.GONE);
                llRelease.setVisibility(View.VISIBLE);
                login_register.setVisibility(View.GONE);
                tvTitle.setVisibility(View.VISIBLE);
                // The BBS title is formatted with the current selCity, so it follows a city change
                // on the next tab selection.
                tvTitle.setText(getString(R.string.string_bbs, selCity));
                tvcustomservice.setVisibility(View.INVISIBLE);
                break;
            // The "me" tab is flagged as standalone on both the create and the show path, and it
            // shows the edit-profile entry.
            case 3:
                if (mMeFragment == null) {
                    mMeFragment = new MeFragment();
                    mMeFragment.setAlonefragment(true);
                    transaction.add(R.id.center_layout, mMeFragment);
                } else {
                    mMeFragment.setAlonefragment(true);
                    transaction.show(mMeFragment);
                }
                tvTitleLeft.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                iv_edit.setVisibility(View.GONE);
                llRelease.setVisibility(View.GONE);
                login_register.setVisibility(View.GONE);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getString(R.string.string_me));
                tvedit_myinfo.setVisibility(View.VISIBLE);
                tvcustomservice.setVisibility(View.INVISIBLE);
                break;
            case 4:
                if (discoverFragment == null) {
                    discoverFragment = new DiscoverFragment();
                    transaction.add(R.id.center_layout, discoverFragment);
                } else {
                    transaction.show(discoverFragment);
                }
                tvTitleLeft.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                iv_edit.setVisibility(View.GONE);
                llRelease.setVisibility(View.GONE);
                login_register.setVisibility(View.GONE);
                tvTitle.setVisibility(View.VISIBLE);
                tvTitle.setText(getString(R.string.string_discover));
                tvcustomservice.setVisibility(View.INVISIBLE);
                break;
            // Any other index shows no fragment but is still stored. Example: index 5 leaves the
            // container empty with everything hidden, and onResume selects 5 again.
            default:
                break;
        }

        mIndex = index;
        // commitAllowingStateLoss does not throw when called after the state has been saved; such
        // a transaction can be lost if the activity is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Example: on tab 0 a logged-in user gets the label VISIBLE, and a logged-out user's label
     * keeps its previous visibility; any other tab sets it to GONE.
     */
    private void showCustomService(int postion) {
        if (postion == 0) {
            String userId = engine.getUserId(this);
            if (userId != null) {
                tvcustomservice.setVisibility(View.VISIBLE);
            }

        } else {
            tvcustomservice.setVisibility(View.GONE);
        }
    }

    /**
     * Skips fragments that have never been created, so only tabs visited once take part in the
     * transaction.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mHomeFragment != null) {
            transaction.hide(mHomeFragment);
        }
        if (mChatListFragment != null) {
            transaction.hide(mChatListFragment);
        }
        if (mMeFragment != null) {
            transaction.hide(mMeFragment);
        }
        if (bbsFragment != null) {
            transaction.hide(bbsFragment);
        }
        if (discoverFragment != null) {
            transaction.hide(discoverFragment);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the current tab; Android calls onRestoreInstanceState before onResume, which then
        // selects the same tab again.
        outState.putInt("index", mIndex);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // getInt returns 0 when the key is missing.
        mIndex = savedInstanceState.getInt("index");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sends the whole task to the background instead of finishing, so this activity and
        // its fragments stay alive.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // ----------------------------------------------------- end Override ----------------------------------------------------------//
    /**
     * 空格转空格符，换行转换行符，回车转换行符
     *
     * @param str 原字符串
     */
    public String replaceSpaceToCode(String str) {
        // Example: "a b\nc" becomes "a&nbsp;b<br/>c", and "\r\n" becomes two "<br/>"; null is
        // returned unchanged.
        if (str != null) {
            str = str.replace(" ", "&nbsp;").replace("\n", "<br/>")
                    .replace("\r", "<br/>");
        }
        return str;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.user_img:
                closeLoginDialog();
                // uri defaults to the empty string from preferences and is refreshed on tab
                // selection, so an empty head image means the login dialog is shown.
                if (!uri.equals("")) {
                    Intent intent3 = new Intent(this, MeActivity.class);
                    startActivity(intent3);
                } else {
                    showLoginDialog();
                }
                break;
            case R.id.btn_share:
                // Treated as logged out only when both the user id and the token are null; if only
                // one is missing, the share dialog opens.
                if (engine.getUserId(this) == null
                        && engine.getToken(this) == null) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("isOnclick", true);
                    startActivity(intent);
                } else {
                    ShareUtil share = new ShareUtil(this);
                    // Passes the share text with HTML spaces and breaks, code 7 and the user id to
                    // ShareUtil.
                    share.showShareDialog(
                            this,
                            replaceSpaceToCode(getString(R.string.share_content)),
                            null, 7, engine.getUserId(this) , false);
                }
                break;
            case R.id.iv_close:
                ll_share.setVisibility(View.GONE);
                break;
            case R.id.btn_sharebig:
                Platform wechat = ShareSDK.getPlatform(this, Wechat.NAME);
                // Without a working WeChat client, a toast is shown and the WeChat download page
                // opens in a browser.
                if (!wechat.isClientValid()) {
                    CommUtil.showToastMessage(this, "您还没安装微信客户端，请自行下载");
                    Uri uri = Uri.parse("http://weixin.qq.com/m");
                    Intent wintent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(wintent);
                } else {
                    ShareUtil share = new ShareUtil(this);
                    // bonus is parsed as an int and its sign dropped. Example: "-20" formats as
                    // "20"; the banner is only visible after a "new_comment" broadcast has filled
                    // bonus.
                    share.showWechatComment(this, getString(
                            R.string.share_content1, Math.abs(Integer.parseInt(bonus)) + ""),
                            null, 11, engine.getUserId(this), false);
                }
                break;
            case R.id.iv_closebig:
                ll_sharebig.setVisibility(View.GONE);
                break;
            case R.id.ll_notice:
                startActivity(new Intent(this, ProvinceSchoolList.class));
                break;
            case R.id.tvCurrentCity:
                Intent intent = new Intent(this, ChoiceCityActivity.class);
                intent.putExtra("selCity", tvCurrentCity.getText().toString());
                // Request code 50 matches the branch in onActivityResult that also expects result
                // code 50.
                startActivityForResult(intent, 50);
                break;
            case R.id.ll_release:
                // Same logged-out rule as the share button: both the id and the token must be null
                // for the login dialog to show.
                if (engine.getUserId(this) == null
                        && engine.getToken(this) == null) {
                    showLoginDialog();
                } else {
                    closeLoginDialog();
                    Intent intent2 = new Intent(this, PublishBBSActivity.class);
                    intent2.putExtra("type", "0");
                    startActivity(intent2);
                }
                break;
            case R.id.login_register:
                startActivity(new Intent(this, LoginActivity.class));
                break;
            case R.id.ll_contract:
                if (engine.getUserId(this) == null
                        && engine.getToken(this) == null) {
                    showLoginDialog();
                } else {
                    closeLoginDialog();
                    startActivity(new Intent(this, ContactsActivity.class));
                }
                break;
        }
    }

    /**
     * Inner non-static receiver, so it uses this activity's fields and views directly.
     */
    private class DisplayUnreadTagBroadcastReciver extends BroadcastReceiver {

        @SuppressLint("NewApi")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Setting the static flag keeps the tab 1 dot and the contacts icon on across later
            // onResume and tab changes.
            if (action.equals("new_friends")) {
                MainActivity.getInstance().mTabWidget.setIndicateDisplay(
                        MainActivity.this, 1, true);
                ContactsFragment.hasNewFreinds = true;
                ivcontract.setVisibility(View.VISIBLE);
            } else if (action.equals("new_comment")) {
                // bonus changes only when the extra is present. The banner shows for values of at
                // least 500 or any value with a minus sign. Example: "600" shows use_cash with
                // 600, "-50" shows use_yiyuan with 50, and "300" is stored but leaves the banner
                // as it was.
                String newBonus = intent.getStringExtra("bonus");
                if (newBonus != null) {
                    bonus = newBonus;
                    if (Double.parseDouble(bonus) >= 500
                            || bonus.contains("-")) {
                        ll_sharebig.setVisibility(View.VISIBLE);
                        if (bonus.contains("-")) {
                            tv_usecash.setText(getString(
                                    R.string.use_yiyuan,
                                    Math.abs(Integer.parseInt(bonus)) + ""));
                        } else {
                            tv_usecash.setText(getString(
                                    R.string.use_cash,
                                    Math.abs(Integer.parseInt(bonus)) + ""));
                        }
                    }
                }
            } else if (action.equals("new_message_action")
                    || action.equals("new_mulmessage_action")) {
                // These message actions can only turn tab 1's dot on; "new_chatinfo" below is the
                // one that can also turn it off.
                int unReadRequestCount = NoticeManager.getInstance(
                        MainActivity.this).getUnReadNoticeCount();
                if (unReadRequestCount > 0 || ContactsFragment.hasNewFreinds) {
                    mTabWidget.setIndicateDisplay(
                            MainActivity.this, 1, true);
                }
            } else if (action.equals("new_wallet")) { // 钱包有新的金额出入
                // The "newWalletInfo" extra must be an integer string, and it becomes the tab
                // widget's unread count along with tab 0's dot.
                mTabWidget
                        .setUnreadcount(
                                Integer.parseInt(intent
                                        .getStringExtra("newWalletInfo")));
                mTabWidget.setIndicateDisplay(
                        MainActivity.this, 0, true);
            } else if (action.equals("new_chatinfo")) {
                int unReadRequestCount = NoticeManager.getInstance(
                        MainActivity.this).getUnReadNoticeCount();
                if (unReadRequestCount > 0 || ContactsFragment.hasNewFreinds) {
                    mTabWidget.setIndicateDisplay(
                            MainActivity.this, 1, true);
                } else {
                    mTabWidget.setIndicateDisplay(
                            MainActivity.this, 1, false);
                }
            } else if (action.equals("refresh_all_list")) {
                closeLoginDialog();
            } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                closeLoginDialog();
                System.out.println("关闭电源键");
            } else if (action.equals("newSchoolsCircle")) { // 关注的更多新的动态
                // Masking with 3 keeps the two low bits, then bit value 2 is set. Example: flag 1
                // becomes 3.
                noticeHomeFlag = noticeHomeFlag & 3;
                noticeHomeFlag = noticeHomeFlag | 2;
            } else if (action.equals("new_circles")) { // 我的圈有最新的动态
                noticeHomeFlag = noticeHomeFlag & 3;
                noticeHomeFlag = noticeHomeFlag | 1;
            } else if (action.equals("refresh_my_circles")) { // 刷新我的圈数据
                // Clears bit value 1 and keeps bit 2. Example: 3 becomes 2, and 1 becomes 0.
                noticeHomeFlag = noticeHomeFlag & 3;
                noticeHomeFlag = noticeHomeFlag & ~1;
                Log.e("noticeHomeFlag", noticeHomeFlag + "");
                if (noticeHomeFlag != 0) {
                }
            } else if (action.equals("refresh_follow_school_circles")) {// 刷新关注的数据
                // Clears bit value 2. Example: 3 becomes 1.
                noticeHomeFlag = noticeHomeFlag & 3;
                noticeHomeFlag = noticeHomeFlag & ~2;
                if (noticeHomeFlag != 0) {
                }
            } else if (action.equals("need_reLogin")) {
                // Runs the full destorySelf reset, which finishes this activity from inside its
                // own receiver.
                destorySelf(true, MainActivity.this);
            } else if (action.equals(Constant.NEW_UNREADTASK)
                    || action.equals(Constant.NEW_UNREADSTUDENTORDER)
                    || action.equals(Constant.LAST_VERSION)) {
                // Any of these three actions turns on tab 3's dot.
                mTabWidget.setIndicateDisplay(MainActivity.this, 3, true);
            } else if (action.equals(Constant.NEW_UNREADTASK_CLEAR)
                    || action.equals(Constant.NEW_UNREADSTUDENTORDER_CLEAR)) {
                // The dot clears only when both stored counters are 0. Example: task 0 and student
                // order 2 leave the dot on.
                int unreadTaskOld = PreferenceUtil.getPrefInt(MainActivity.this, "user_info",
                        MODE_PRIVATE, "unreadTaskOld", 0);
                int unreadStudentOrderOld = PreferenceUtil.getPrefInt(MainActivity.this, "user_info",
                        MODE_PRIVATE, "unreadStudentOrderOld", 0);
                if (unreadTaskOld == 0
                        && unreadStudentOrderOld == 0) {
                    mTabWidget.setIndicateDisplay(MainActivity.this, 3, false);
                }
            }
        }
    }

    /**
     * 成功分享返回
     */
    public void shareResult() {
        // Hides the big bonus banner, whose button opens the WeChat share, and shows a success
        // toast.
        ll_sharebig.setVisibility(View.GONE);
        CommUtil.showToastMessage(this, "分享成功");
    }

    @SuppressWarnings("unused")
    private void telshowMyDialog(Context context) {
        AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();

        Window window = dlg.getWindow();
        // ***在此主要主要使用到window.setContentView，替代以前的setContenview（）方法
        window.setContentView(R.layout.alert_teldialog);

        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        btn_cancel.setText("取消");
        Button btn_isok = (Button) window.findViewById(R.id.isok);
        btn_isok.setText("呼叫");
        TextView alert_message = (TextView) window
                .findViewById(R.id.alert_message);
        alert_message.setVisibility(View.VISIBLE);
        String text = "<font color=\"#4d4f59\">400-000-0000</font>";
        alert_message.setText(Html.fromHtml(text));

        TextView titlezf = (TextView) window.findViewById(R.id.title);
        titlezf.setVisibility(View.VISIBLE);
        titlezf.setText("呼叫客服");
        btn_isok.setOnClickListener(new OnClickListener() {

            @SuppressLint("SdCardPath")
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL,
                        Uri.parse("tel:400-000-0000"));
                startActivity(intent);
            }
        });
        btn_cancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    /**
     * Version check. The server reply is parsed into an App, and any other non-null result is
     * shown as a toast message.
     */
    class MyAsynic extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... params) {
            RequestVo vo = new RequestVo();
            vo.requestUrl = "getVersionInfo";
            vo.context = MainActivity.this;
            vo.jsonParser = new AppParser();
            vo.requestDataMap = new HashMap<String, String>();
            vo.requestDataMap.put("type", "0");
            Object object = NetUtil.post(vo, MainActivity.this);
            return object;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result instanceof App) {
                    App app = (App) result;
                    log = app.getLog();
                    // Both version fields are trimmed and parsed, so a non-numeric value throws
                    // NumberFormatException on the UI thread.
                    int versionCode = Integer.parseInt(app.getVersionCode()
                            .trim());
                    int minVersionCode = Integer.parseInt(app
                            .getMinVersionCode().trim());
                    downloadUrl = app.getDownLoadUrl();
                    // Example: installed 10 with minimum 12 shows the forced-update dialog;
                    // installed 12, minimum 10 and latest 15 shows the optional one; installed 15
                    // with latest 15 shows nothing.
                    if (cVersionCode < minVersionCode) {
                        FileUtil fileUtil = new FileUtil();
                        fileUtil.showUpdateOrExitDialog(MainActivity.this,
                                getResources().getString(
                                        R.string.must_update_version), downloadUrl);
                        hasNewPublish = true;
                    } else if (versionCode > cVersionCode
                            && (cVersionCode >= minVersionCode)) {
                        FileUtil fileUtil = new FileUtil();
                        fileUtil.showUpdateDialog(MainActivity.this, log,
                                downloadUrl);
                        hasNewPublish = true;
                    }
                } else {
                    String msg = (String) result;
                    CommUtil.showToastMessage(MainActivity.this, msg);
                }
            }
        }
    }

    /**
     * Finish report. The user id is added only when non-empty, the IMSI may be null, and a fixed
     * channel label and code are always sent.
     */
    class MyAppFinishAsynic extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... params) {
            RequestVo vo = new RequestVo();
            vo.requestUrl = "common/appFinished";
            vo.context = MainActivity.this;
            vo.jsonParser = new CommonParser();
            vo.requestDataMap = new HashMap<String, String>();
            String userId = engine.getUserId(MainActivity.this);
            if (userId != null && !userId.equals("")) {
                vo.requestDataMap.put("userId", userId);
            }
            vo.requestDataMap.put("IMSI", imsi);
            vo.requestDataMap.put("channel",
                    "嘟嘟驾到官网");
            vo.requestDataMap.put(
                    "channelInt", "100000");
            Object object = NetUtil.post(vo, MainActivity.this);
            return object;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result instanceof Common) {
                    Common common = (Common) result;
                    String code = common.getAck();
                    // An ack of "200" is recognised, but nothing follows from it, so the result
                    // does not affect the UI.
                    if (code.equals("200")) {
                        // 成功返回200
                    }
                }
            }
        }
    }

    /**
     * Start report with the same fields as the finish report, sent to the appStarted endpoint.
     */
    class MyAppStartAsynic extends AsyncTask<Void, Void, Object> {
        @Override
        protected Object doInBackground(Void... params) {
            RequestVo vo = new RequestVo();
            vo.requestUrl = "common/appStarted";
            vo.context = MainActivity.this;
            vo.jsonParser = new CommonParser();
            vo.requestDataMap = new HashMap<String, String>();
            String userId = engine.getUserId(MainActivity.this);
            if (userId != null && !userId.equals("")) {
                vo.requestDataMap.put("userId", userId);
            }
            vo.requestDataMap.put("IMSI", imsi);
            vo.requestDataMap.put("channel",
                    "嘟嘟驾到官网");
            vo.requestDataMap.put(
                    "channelInt", "100000");
            Object object = NetUtil.post(vo, MainActivity.this);
            return object;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result != null) {
                if (result instanceof Common) {
                    Common common = (Common) result;
                    String code = common.getAck();
                    if (code.equals("200")) {
                        // 成功返回200
                    }
                }
            }
        }
    }

    /**
     * 显示 登录、注册dialog
     */
    private void showLoginDialog() {
        // Builds a new dialog only when none is showing, so repeated taps do not stack dialogs; an
        // open publish dialog also blocks it.
        if (dialog == null || !dialog.isShowing()) {
            View ppLayout = LayoutInflater.from(MainActivity.this).inflate(
                    R.layout.layout_login_register_dialog, null);
            dialog = new Dialog(MainActivity.this, R.style.Custom_Progress);
            dialog.setContentView(ppLayout);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
            Button cancleBtn = (Button) ppLayout.findViewById(R.id.btn_cancel);
            cancleBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            // Login opens LoginActivity for result REQUSET and then closes this dialog;
            // onActivityResult then reads "is_login" again.
            Button loginBtn = (Button) ppLayout.findViewById(R.id.btn_login);
            loginBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (dialog != null) {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        startActivityForResult(intent, REQUSET);
                        closeLoginDialog();
                    }
                }
            });
        }
    }

    /**
     * 关闭 登录、注册dialog
     */
    protected void closeLoginDialog() {
        // Dismisses whatever the shared dialog field holds, including the publish dialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 创建dialog
     *
     * @param context
     */
    private void showPublicDialog(Context context) {
        String warned = engine.getWarned(this);
        if (warned != null && !warned.equals("0")) {
            Toast toast = new Toast(this);
            View view = LayoutInflater.from(this).inflate(
                    R.layout.layout_warned_toast, null);
            toast.setView(view);
            toast.setGravity(Gravity.TOP, 0, 0);
            toast.setDuration(1500);
            toast.setMargin(0, 0.1f);
            toast.show();
        }
        View ppLayout = LayoutInflater.from(this).inflate(
                R.layout.layout_public_dialog, null);
        dialog = new Dialog(context, R.style.Custom_Progress);
        dialog.setContentView(ppLayout);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

        LinearLayout textBtnView = (LinearLayout) ppLayout
                .findViewById(R.id.text_layout_btn);
        textBtnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                Intent intent = new Intent(MainActivity.this, PublishBBSActivity.class);
                intent.putExtra("type", "0");
                startActivity(intent);
            }
        });
        LinearLayout videoBtnView = (LinearLayout) ppLayout
                .findViewById(R.id.video_layout_btn);
        videoBtnView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                startActivity(new Intent(MainActivity.this, RecordVideoActivity.class));
            }
        });
    }

    /**
     * 创建PopupWindow
     *
     * @param context
     */
    protected void showPopupWindow(Context context) {
        // 一个自定义的布局，作为显示的内容
        final View parent = LayoutInflater.from(this).inflate(
                R.layout.activity_main, null);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.layout_publish_small, null);

        // Width is 160 dp converted to pixels, and height wraps the content.
        final PopupWindow popWindow = new PopupWindow(view,
                CommUtil.dip2px(this, 160), LayoutParams.WRAP_CONTENT);

        TextView tvPublishActivities = (TextView) view
                .findViewById(R.id.tvPublishActivities);
        // Each menu item dismisses the popup before starting its activity.
        tvPublishActivities.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popWindow != null) {
                    popWindow.dismiss();
                }
                Intent intent = new Intent(MainActivity.this, PublicActivitiesActivity.class);
                startActivity(intent);
            }
        });
        TextView tvPublishAlumni = (TextView) view
                .findViewById(R.id.tvPublishAlumni);
        tvPublishAlumni.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popWindow != null) {
                    popWindow.dismiss();
                }
                Intent intent = new Intent(MainActivity.this, PublicAlumniActivity.class);
                startActivity(intent);
            }
        });

        // 需要设置一下此参数，点击外边可消失
        popWindow.setFocusable(true);
        // 设置允许在外点击消失
        popWindow.setOutsideTouchable(true);
        // 设置背景，这个没什么效果，不添加会报错
        popWindow.setBackgroundDrawable(new BitmapDrawable());

        // Shown centred at the top of the screen, 80 dp down.
        popWindow.showAtLocation(parent, Gravity.TOP | Gravity.CENTER_HORIZONTAL,
                0, CommUtil.dip2px(this, 80));
        // The back key on the popup content dismisses the popup and consumes the event.
        view.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    popWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request and result code 10 refresh the "me" fragment's user info, but only if that tab
        // has been created.
        if (requestCode == 10 && resultCode == 10) {
            if(mMeFragment != null){
                mMeFragment.getUserInfo();
            }
        }
        // After a successful login the cached "is_login" is read again, so the next tab selection
        // shows the logged-in title bar.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUSET) {
            isLogin = PreferenceUtil.getPrefString(this, "user_info",
                    Context.MODE_PRIVATE, "is_login", "");
            closeLoginDialog();
        }
        // Request and result code 50 come from the city picker; a null intent leaves the city
        // unchanged.
        if (requestCode == 50 && resultCode == 50) {
            if (data != null) {
                selCity = data.getStringExtra("cityName");
                tvCurrentCity.setText(selCity);
                Message msg = new Message();
                msg.obj = selCity;
                msg.what = 6;
                if (mHandler != null) {
                    mHandler.sendMessage(msg);
                }
            }
        }

    }

    // 分享回调
    public void shareReceive(String platType) {
        // platType becomes the "type" field of the share report.
        new ShareReceiveAsynic().execute(platType);
    }

    class ShareReceiveAsynic extends AsyncTask<String, Void, Object> {
        @Override
        protected Object doInBackground(String... params) {
            RequestVo vo = new RequestVo();
            vo.requestUrl = "user/shareReceive";
            vo.context = MainActivity.this;
            vo.jsonParser = new CouponParser();
            vo.requestDataMap = new HashMap<String, String>();
            String userId = engine.getUserId(MainActivity.this);
            String token = engine.getToken(MainActivity.this);
            // The user id and the token are sent only when both are non-null; the type is always
            // sent.
            if (userId != null && token != null) {
                vo.requestDataMap.put("userId", userId);
                vo.requestDataMap.put("token", token);
            }
            vo.requestDataMap.put("type", params[0]);
            Object object = NetUtil.post(vo, MainActivity.this);
            return object;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            Coupon comm = null;
            if (result != null) {
                if (result instanceof Coupon) {
                    comm = (Coupon) result;
                    // On ack "200" the small share banner hides and CashArrivedActivity opens with
                    // the coupon. putExtra compiles only because Coupon is Serializable or
                    // Parcelable.
                    if ("200".equals(comm.getAck())) {
                        ll_share.setVisibility(View.GONE);
                        CommUtil.showToastMessage(MainActivity.this, "分享成功");
                        Intent intent = new Intent(MainActivity.this, CashArrivedActivity.class);
                        intent.putExtra("coupon", comm);
                        startActivity(intent);
                    }
                } else {
                    // Any other non-null result is shown through its toString.
                    String msg = result.toString();
                    CommUtil.showToastMessage(MainActivity.this, msg);
                }
            }
        }
    }

    @SuppressLint("NewApi")
	public void llReleaseBtnCall() {
        // Runs the same release click path, including the login check, as a tap on the release
        // area.
        llRelease.callOnClick();
    }
}
