/*
 * Runs the home screen: a pull-to-refresh list of trainers whose scrolling header holds an ad
 * pager with page dots, shortcut buttons and counters. When the view is created, it shows ads
 * cached in preferences, requests the home data from "common/getMainList" and registers a
 * broadcast receiver. It then asks "common/getVersionInfo" whether an update is needed. A
 * successful home response fills the apply count, the ads (which are re-cached), the start image
 * and the trainer list, and is kept in mainData, which later steers the publish-task shortcut and
 * is adjusted by task-count broadcasts. Broadcasts can also trigger a reload, a one-time GPS city
 * switch or the unread-task badge. Click handlers open activities, or open dialogs for calling
 * support or starting an online chat.
 */
package com.gallalix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalix.Engine;
import com.gallalix.MyApplication;
import com.gallalix.R;
import com.gallalix.activity.ChatActivity;
import com.gallalix.activity.CoachActivity;
import com.gallalix.activity.DrivingReserveActivity;
import com.gallalix.activity.GetCatchTaskListActivity;
import com.gallalix.activity.InviteFriendActivity;
import com.gallalix.activity.LoginActivity;
import com.gallalix.activity.MainActivity;
import com.gallalix.activity.PublishTaskActivity;
import com.gallalix.adapter.CoachListAdapter;
import com.gallalix.adapter.MyAdListPagerAdapter;
import com.gallalix.constant.Constant;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.listener.MyOnPageChangeListener;
import com.gallalix.model.AD;
import com.gallalix.model.MainData;
import com.gallalix.model.TrainerInfo;
import com.gallalix.parser.AppParser;
import com.gallalix.parser.MainDataParser;
import com.gallalix.parser.UserListParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.FileUtil;
import com.gallalix.utils.ImageCache;
import com.gallalix.utils.PreferenceUtil;
import com.gallalix.view.CustomProgress;
import com.gallalix.view.InsideViewPage;
import com.gallalix.view.XListView;
import com.gallalix.vo.App;
import com.gallalix.vo.Friend;
import com.gallalix.vo.RequestVo;
import com.gallalix.vo.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the click listener for the header shortcuts and for the host activity's
 * customer-service view, and as the list's refresh and load-more listener; requests go through the
 * inherited getDataFromServer with a DataCallback.
 */
public class HomeFragment extends BaseFragment implements GlobalConstant, View.OnClickListener, XListView.IXListViewListener {
    public static final String TAG = HomeFragment.class.getSimpleName();
    public static HashMap<Integer, Fragment> fragmentMap;
    /*主页头View*/
    private XListView lv_dudu;
    /**
     * Pager showing one ImageView per ad; it receives a new MyAdListPagerAdapter each time showAd
     * posts message 2.
     */
    private InsideViewPage adViewPager;
    /**
     * Holds one dot ImageView per ad; showAd clears and rebuilds it, and the page-change listener
     * switches the highlighted dot.
     */
    private LinearLayout llSelectedIndex;

    /*主页选项view*/
    private LinearLayout ll_cs_400;
    private LinearLayout ll_cs_online;
    private LinearLayout ll_trainer;
    private LinearLayout ll_destine;    //预约试学
    private LinearLayout ll_publish_task;
    private RelativeLayout rl_carreeard;

    private Engine engine;

    private CoachListAdapter adapter;
    /**
     * Backing list for the trainer adapter; each successful getMainList replaces it with the
     * server's list.
     */
    private ArrayList<TrainerInfo> all;
    /**
     * Installed app version code, filled by getAppMsg just before the version request; it stays 0
     * if the package lookup fails.
     */
    private int cVersionCode;//本地版本号
    private MainActivity mainActivity;
    private MyAdListPagerAdapter myAdPagerAdapter;
    /**
     * Last successful home response, null until the first one arrives; the publish-task click
     * branches on its task count.
     */
    private MainData mainData;
    private TextView tvApplyCount;
    private TextView tvhasTask;
    /**
     * At most one progress dialog exists at a time: showProgressDialog does nothing while this is
     * non-null, and closeProgressDialog dismisses it and resets it to null.
     */
    CustomProgress progressDialog;

    /**
     * Action that makes the receiver reload the home data.
     */
    public static String HOME_FRAGMENT = "HomeFragment";    //Fragment刷新action
    /**
     * Action that makes the receiver apply the GPS city, only once.
     */
    public static String HOME_FRAGMENT_GPS = "HomeFragmentGps";    //Fragment刷新gps action

    public static final String ACTION_EIXT_APP = "action_exit_ap";    //退出App
    /**
     * Task-count actions set mainData's task count to 0 or 1 so the next publish-task tap picks
     * the matching screen.
     */
    public static final String TASK_COUNT_ZEARO = "task_count_zearo";
    public static final String TASK_COUNT_ONE = "task_count_ONE";
    private Activity mActivity;
    /**
     * Support number set in onCreate and shown and dialled by telshowMyDialog.
     */
    private String phone = "";
    /**
     * viewList and adWebUrls are parallel lists: entry i is the ad image (its tag is the image
     * URL) and the page it links to.
     */
    private ArrayList<View> viewList = new ArrayList<View>();
    private List<String> adWebUrls = new ArrayList<String>();
    private RefreshBroadcast refreshBroadcast = new RefreshBroadcast();
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Records which update path getVersionInfo took, as one of the two strings below.
     */
    private String action;
    private String UPDATE_OR_EXIT = "update_or_exit";
    private String UPDATE_OR_UNDO = "update_or_undo";
    /**
     * Forced-update dialog, kept in a field so its own button listeners can dismiss it.
     */
    private Dialog dialogUpdata;

    /**
     * Main-thread handler. Message 2, sent by showAd after it rebuilds the lists, starts loading
     * each ad image and installs a fresh pager adapter. onRefresh and onLoadMore also post delayed
     * reloads here, and onDestroy clears all of them.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    for (View v : viewList) {
                        // The tag was set to the image URL in showAd, so each view loads its own
                        // ad image.
                        imageLoader.displayImage(v.getTag().toString(), (ImageView) v);
                    }
                    myAdPagerAdapter = new MyAdListPagerAdapter(viewList, getActivity(), adWebUrls);
                    adViewPager.setAdapter(myAdPagerAdapter);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        // Casting assumes the host is always MainActivity; its selCity, tvcustomservice and
        // instance access are used below.
        mainActivity = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Number displayed and dialled by the call-confirmation dialog.
        phone = "400-000-0000";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.activity_home, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run first because lv_dudu is used by the header setup below.
        initViews(view);

        /** 设置头View */
        View headView = LayoutInflater.from(mActivity).inflate(R.layout.activity_home_headview, null);
        llSelectedIndex = (LinearLayout) headView.findViewById(R.id.llSelectedIndex);//导航位置布局
        lv_dudu.setPullLoadEnable(false);
        lv_dudu.addHeaderView(headView);
        ll_cs_400 = (LinearLayout) headView.findViewById(R.id.ll_cs_400);
        ll_cs_online = (LinearLayout) headView.findViewById(R.id.ll_cs_online);
        ll_trainer = (LinearLayout) headView.findViewById(R.id.ll_trainer);
        ll_publish_task = (LinearLayout) headView.findViewById(R.id.ll_publish_task);
        ll_destine = (LinearLayout) headView.findViewById(R.id.ll_destine);
        adViewPager = (InsideViewPage) headView.findViewById(R.id.adViewPager);
        // The listener receives the dot container so it can move the highlight as pages change.
        adViewPager.setOnPageChangeListener(new MyOnPageChangeListener(llSelectedIndex));
        tvApplyCount = (TextView) headView.findViewById(R.id.tvApplyCount);
        tvhasTask = (TextView) headView.findViewById(R.id.tvhasTask);
        rl_carreeard = (RelativeLayout) headView.findViewById(R.id.rl_carward);  //邀请有奖


        ll_cs_400.setOnClickListener(this);
        ll_cs_online.setOnClickListener(this);
        ll_trainer.setOnClickListener(this);
        ll_publish_task.setOnClickListener(this);
        ll_destine.setOnClickListener(this);
        rl_carreeard.setOnClickListener(this);
        engine = Engine.getInstance();
        all = new ArrayList<TrainerInfo>();
        adapter = new CoachListAdapter(mActivity, all);
        lv_dudu.setXListViewListener(this, 12);
        lv_dudu.setAdapter(adapter);

        // 获取主页面信息
        String adList = getAd(mActivity);
        if (adList != null) {
            showAd(adList);
        }
        // Starts the first home-data request and shows the loading dialog.
        getMainList();

        // Actions the receiver reacts to: reload, GPS city, the two task-count values and the
        // unread-task badge set and clear.
        IntentFilter filter = new IntentFilter(HOME_FRAGMENT);
        filter.addAction(HOME_FRAGMENT);
        filter.addAction(HOME_FRAGMENT_GPS);
        filter.addAction(Constant.NEW_UNREADSTUDENTORDER);
        filter.addAction(Constant.NEW_UNREADSTUDENTORDER_CLEAR);

        filter.addAction(TASK_COUNT_ONE);
        filter.addAction(TASK_COUNT_ZEARO);
        //抢单广播
        filter.addAction(Constant.NEW_UNREADTASK);
        filter.addAction(Constant.NEW_UNREADTASK_CLEAR);
        // Registered through CommUtil and unregistered from the host activity in onDestroy.
        CommUtil.registerAppReceiver(mActivity, refreshBroadcast, filter);

        //获取版本更新信息
        getVersionInfo();

        // 设置在线客服
        ((MainActivity) mActivity).tvcustomservice.setOnClickListener(this);

    }

    //    一键在线
    public void searchOnlineCustomService(final AlertDialog dlg) {
        RequestVo vo = new RequestVo();
        vo.requestUrl = "common/searchOnlineCustomService";
        vo.context = context;
        vo.jsonParser = new UserListParser();
        vo.requestDataMap = new HashMap<String, String>();
        vo.requestDataMap.put("userId", engine.getUserId(context));
        vo.requestDataMap.put("token", engine.getToken(context));

        getDataFromServer(vo, new DataCallback<Object>() {

            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
                closeProgressDialog();
                // The parser hands back a String for messages and a user list otherwise.
                if (!(paramObject instanceof String)) {
                    ArrayList<User> userListArray = (ArrayList<User>) paramObject;
                    if (userListArray != null && userListArray.size() > 0) {
                        Intent intent = new Intent(getActivity(), ChatActivity.class);
                        Friend friend = new Friend();
                        friend.setUserId(userListArray.get(0).getUserId());
                        friend.setNickName(userListArray.get(0).getNickName());
                        friend.setHeadImg(userListArray.get(0).getHeadImg());
                        intent.putExtra("friend", friend);
                        startActivity(intent);
                        dlg.dismiss();
                    }
                } else {//弹出提示
                    CommUtil.showToastMessage(context, paramObject.toString());

                }
            }

            @Override
            public void processView() {
                closeProgressDialog();
            }
        });
    }

    @Override
    public void showProgressDialog(String msg) {
        if (progressDialog == null) {
            progressDialog = CustomProgress.createDialog(context, msg, true, null);
            progressDialog.show();
        }
    }

    /**
     * 关闭ProgressDialog
     */
    @Override
    protected void closeProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // 获取主页数据
    public void getMainList() {
        RequestVo vo = new RequestVo();
        vo.requestUrl = "common/getMainList";
        vo.context = context;
        vo.jsonParser = new MainDataParser();
        vo.requestDataMap = new HashMap<String, String>();

        String userId = engine.getUserId(mActivity);
        String token = engine.getToken(mActivity);
        vo.requestDataMap.put("userId", userId);
        vo.requestDataMap.put("token", token);
        vo.requestDataMap.put("LocateCity", engine.getLocationCity(mActivity));
        showProgressDialog(getString(R.string.LoadContent));
        getDataFromServer(vo, new DataCallback<Object>() {

            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
                closeProgressDialog();
                if (paramObject instanceof MainData) {// 成功
                    mainData = (MainData) paramObject;
                    tvApplyCount.setText(mainData.getAppliedCarCount() + "");    // 申请计数
                    String strAdList = mainData.getAdList();
                    // showAd checks for null itself; only non-null ad lists are cached, so an
                    // absent list leaves the previous cache in place.
                    showAd(strAdList);
                    if (strAdList != null) {
                        setAd(context, strAdList);
                    }
                    String startUrl = mainData.getStartUrl();
                    // A start image is handled only when the URL is present and non-empty.
                    if (mainData.getStartUrl() != null && mainData.getStartUrl().length() > 0) {
                        UpdatestartUrl(startUrl);
                    }
                    // The old list is emptied, then the field switches to the server's list, and
                    // the adapter is given that new list.
                    all.clear();
                    all = (ArrayList<TrainerInfo>) mainData.getTrainerList();
                    adapter.updata(all);

                } else {//弹出提示
                    // Failure replies are a JSON object carrying "msg" and "needReLogin". The
                    // toast comes before the needReLogin check, so the message still appears if
                    // that key is missing. The JSONException from a missing key is only printed.
                    JSONObject json = (JSONObject) paramObject;
                    try {
                        CommUtil.showToastMessage(context, json.getString("msg"));
                        if (json.getInt("needReLogin") == 1) {
                            startActivity(new Intent(context, LoginActivity.class));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void processView() {
                closeProgressDialog();
            }
        });
    }

    //异步加载图片
    private void UpdatestartUrl(final String startUrl) {
        String oldStartUrl = PreferenceUtil.getPrefString(getActivity(), "user_info", Context.MODE_PRIVATE, "start_url", null);
        if (!startUrl.equals(oldStartUrl) && !startUrl.equals("")) {
            // 存在SD卡上
            ImageCache.getCachePath(getActivity());
            final ImageCache cache = new ImageCache(startUrl);
            Bitmap img = cache.getImage();
            if (img == null) {
                new Thread(new Runnable() {
                    public void run() {
                        cache.downloadImage();
                    }
                }).start();
                PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "start_url", startUrl);
            }
        }
    }

    /**
     * Parses a JSON array of objects with "goUrl" and "adUrl" into AD items. The try wraps the
     * whole loop, so a bad entry stops parsing but keeps earlier items: for [ok, missing goUrl,
     * ok], one ad is kept. With at least one ad and an attached activity, it rebuilds the images,
     * target URLs and dots, then posts message 2 to bind the pager; otherwise the current pager
     * stays as it is.
     */
    private void showAd(String strAdList) {
        if (strAdList != null) {
            List<AD> ads = new ArrayList<AD>();
            try {
                JSONArray jsoa = new JSONArray(strAdList);
                for (int i = 0; i < jsoa.length(); i++) {
                    JSONObject jsoItem = jsoa.getJSONObject(i);
                    ads.add(new AD(jsoItem.getString("goUrl"), jsoItem.getString("adUrl")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            if (!ads.isEmpty() && getActivity() != null) {
                viewList.clear();
                adWebUrls.clear();
                if (llSelectedIndex != null) {
                    llSelectedIndex.removeAllViews();
                }
                ImageView[] tips = new ImageView[ads.size()];
                for (int i = 0; i < tips.length; i++) {
                    AD adItem = ads.get(i);
                    final String imgUrl = adItem.getAdUrl();
                    ImageView image = new ImageView(getActivity());
                    image.setScaleType(ImageView.ScaleType.FIT_XY);
                    image.setTag(imgUrl);
                    viewList.add(image);
                    String adWebUrl = adItem.getGoUrl();
                    adWebUrls.add(adWebUrl);
                    ImageView iv = new ImageView(getActivity());
                    // Each dot is 10×10 px with a 10 px left margin; only the first starts
                    // highlighted, matching the pager's first page.
                    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(10, 10);
                    lp.leftMargin = 10;
                    iv.setLayoutParams(lp);

                    if (i == 0) {
                        iv.setBackgroundResource(R.drawable.page_focused);
                    } else {
                        iv.setBackgroundResource(R.drawable.page_unfocused);
                    }
                    tips[i] = iv;
                    llSelectedIndex.addView(tips[i]);
                }
                // The images are loaded and the adapter is set in the handler, after both lists
                // are complete.
                mHandler.sendEmptyMessage(2);
            }
        }
    }


    private void initViews(View view) {
        lv_dudu = (XListView) view.findViewById(R.id.lv_dudu);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_carward://邀请有奖
                //如果没有登陆，弹出登陆对话框
                if (engine.getUserId(mActivity) == null && engine.getToken(mActivity) == null) {
                    showLoginDialog(mActivity);
                    return;
                }
                closeLoginDialog();
                Intent invite = new Intent(getActivity(), InviteFriendActivity.class);
                startActivity(invite);
                break;
            case R.id.ll_cs_400:
                telshowMyDialog(context);
                break;
            case R.id.ll_destine:   //预约试学
                if (engine.getUserId(mActivity) == null && engine.getToken(mActivity) == null) {
                    showLoginDialog(mActivity);
                    return;
                }
                startActivity(new Intent(mActivity, DrivingReserveActivity.class));
                break;
            case R.id.ll_trainer:
                Intent ittrar = new Intent(getActivity(), CoachActivity.class);
                startActivity(ittrar);
                break;
            case R.id.ll_publish_task:
                if (engine.getUserId(mActivity) == null && engine.getToken(mActivity) == null) {
                    /*弹出登陆对话框*/
                    showLoginDialog(mActivity);
                    return;
                }

                closeLoginDialog();
                // With no home data yet, the click only starts a reload, and the user must tap
                // again once it arrives. With data, a task count above zero opens the task list;
                // otherwise the publish screen opens with the host's selected city.
                if (mainData != null) {
                    int taskCount = mainData.getTaskCount();
                    if (taskCount > 0) {
                        Intent intent = new Intent(getActivity(), GetCatchTaskListActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mActivity, PublishTaskActivity.class);
                        intent.putExtra("selCity", mainActivity.selCity);
                        startActivity(intent);
                    }
                } else {
                    getMainList();
                }
                break;
            case R.id.tvcustomservice:
                showMyDialogOnLongClick();
                break;
            default:
                break;
        }
    }

    // 点击在线客服使用 对话框
    private void showMyDialogOnLongClick() {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.show();
        // The layout is set after show() because AlertDialog installs its own content when first
        // shown, which would replace a layout set earlier.
        Window window = dlg.getWindow();
        window.setContentView(R.layout.customerdialog);
        LinearLayout ll_content2 = (LinearLayout) window.findViewById(R.id.ll_content2);
        LinearLayout ll_close = (LinearLayout) window.findViewById(R.id.ll_close);
        // 关闭
        ll_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.dismiss();
            }
        });

        // 在线咨询
        TextView tv_content2 = (TextView) window.findViewById(R.id.tv_content2);
        tv_content2.setVisibility(View.VISIBLE);
        tv_content2.setText(R.string.customerService);
        ll_content2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchOnlineCustomService(dlg);
            }
        });

        // 电话咨询
        TextView tv_content3 = (TextView) window.findViewById(R.id.tv_content3);
        tv_content3.setVisibility(View.VISIBLE);
        tv_content3.setText("拨打400-000-0000，全国免费");
        LinearLayout ll_content3 = (LinearLayout) window.findViewById(R.id.ll_content3);
        ll_content3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly rather than opening the dialer, so it needs
                // the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + "400-000-0000"));
                startActivity(intent);
                dlg.dismiss();
            }
        });

    }

    /**
     * 电话拨打提示
     */
    private void telshowMyDialog(Context context) {
        final AlertDialog dlg = new AlertDialog.Builder(context).create();
        dlg.setCanceledOnTouchOutside(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.alert_teldialog);

        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        btn_cancel.setText("取消");
        Button btn_isok = (Button) window.findViewById(R.id.isok);
        btn_isok.setText("呼叫");
        TextView alert_message = (TextView) window.findViewById(R.id.alert_message);
        alert_message.setVisibility(View.VISIBLE);
        String text = "<font color=\"#4d4f59\">" + phone + "</font>";
        alert_message.setText(Html.fromHtml(text));
        TextView titlezf = (TextView) window.findViewById(R.id.title);
        titlezf.setVisibility(View.VISIBLE);
        titlezf.setText("呼叫客服");
        btn_isok.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("SdCardPath")
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                startActivity(intent);
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.cancel();
            }
        });
    }

    @Override
    public String getFragmentName() {
        return TAG;
    }

    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getMainList();
                //更新数据
                //更新完成调用一下方法
                lv_dudu.setRefreshTime("刚刚更新");
                lv_dudu.stopRefresh();
            }
        }, 1000);
    }

    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getMainList();
                lv_dudu.stopLoadMore();
            }
        }, 1000);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        if (refreshBroadcast != null && mActivity != null) {
            mActivity.unregisterReceiver(refreshBroadcast);
        }
    }

    // 自定义广播接收器
    class RefreshBroadcast extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                if (action.equals(HOME_FRAGMENT)) {
                    getMainList();
                }
                if (action.equals(HOME_FRAGMENT_GPS)) {
                    // The GPS city is applied only once, controlled by a stored flag. The first
                    // GPS broadcast copies MyApplication.gpsCity into the host's city label and
                    // the stored location city, then reloads, so the request carries the new
                    // LocateCity.
                    if (engine.GetisGpsed(context)) {
                        return;
                    } else {
                        engine.SetisGpsed(context, true);
                        String city = MyApplication.gpsCity;
                        MainActivity.tvCurrentCity.setText(city);
                        //通过gps定位更新城市信息
                        engine.setLocationCity(context, city);

                        getMainList();
                    }
                }

                //更新任务计数
                if (action.equals(TASK_COUNT_ONE)) {
                    // Only mainData changes, which decides the next publish-task tap; this is
                    // ignored while no data has loaded.
                    if (mainData != null) {
                        mainData.setTaskCount(1);
                    }
                }
                if (action.equals(TASK_COUNT_ZEARO)) {
                    if (mainData != null) {
                        mainData.setTaskCount(0);
                    }
                }
                // Shows or hides the badge on the publish-task shortcut when an unread task
                // arrives or has been viewed.
                if (action.equals(Constant.NEW_UNREADTASK)) {
                    Log.d("msg", "homeFragment----->有教练抢单");
                    tvhasTask.setVisibility(View.VISIBLE);

                } else if (action.equals(Constant.NEW_UNREADTASK_CLEAR)) {
                    Log.d("msg", "homeFragment----->教练抢单已经查看");
                    tvhasTask.setVisibility(View.INVISIBLE);
                }
            }
        }

    }

    // 缓存广告信息
    public String getAd(Context context) {
        return (context != null) ? PreferenceUtil.getPrefString(context, "user_info", Context.MODE_PRIVATE, "ad", null) : null;
    }

    /**
     * Stores the ad JSON that getAd and onViewCreated read back on the next start.
     */
    public void setAd(Context context, String ad) {
        if (context != null) {
            PreferenceUtil.setPrefString(context, "user_info", Context.MODE_PRIVATE, "ad", ad);
        }
    }

    /**
     * 获取系统版本信息
     */
    private void getVersionInfo() {
        getAppMsg();
        RequestVo vo = new RequestVo();
        vo.requestUrl = "common/getVersionInfo";
        vo.context = mActivity;
        vo.jsonParser = new AppParser();
        vo.requestDataMap = new HashMap<String, String>();
        vo.requestDataMap.put("type", "0");

        getDataFromServer(vo, new DataCallback<Object>() {

            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
                closeProgressDialog();
                if (paramObject instanceof App) {
                    App app = (App) paramObject;
                    //更新信息
                    String log = app.getLog();
                    int versionCode = Integer.parseInt(app.getVersionCode().trim());
                    int minVersionCode = Integer.parseInt(app.getMinVersionCode().trim());
                    String downLoadUrl = app.getDownLoadUrl();

                    if (cVersionCode < minVersionCode) {// 强制更新
                        action = UPDATE_OR_EXIT;
                        showUpdateOrExitDialog(log, downLoadUrl);
                    } else if (versionCode > cVersionCode && cVersionCode >= minVersionCode) {// 普通更新
                        action = UPDATE_OR_UNDO;
                        new FileUtil().showUpdateDialog(mActivity, log, downLoadUrl);
                    }
                } else {//弹出提示
                    // A result that is not an App is treated as a server message.
                    CommUtil.showToastMessage(context, paramObject.toString());
                }
            }

            @Override
            public void processView() {
                closeProgressDialog();
                progressDialog = null;
            }
        });
    }

    /**
     * Reads the installed versionCode for this package; if the lookup throws, cVersionCode keeps
     * its previous value.
     */
    public void getAppMsg() {
        String pkName = mActivity.getPackageName();
        PackageManager pm = mActivity.getPackageManager();
        try {
            String versionName = pm.getPackageInfo(pkName, 0).versionName;//本地名
            cVersionCode = pm.getPackageInfo(pkName, 0).versionCode;// 本地版本号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 强制更新
     *
     * @param log     更新信息
     * @param loadUrl 下载地址
     * @return 更新对话框，sd卡不可用时为null
     */
    public Dialog showUpdateOrExitDialog(String log, final String loadUrl) {
        Dialog dialog = null;
        final String downloadUrl = loadUrl;

        // 判断sd卡是否可用
        boolean isUse = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!isUse) {
            Toast.makeText(context, "sd卡不可用,下载失败", Toast.LENGTH_LONG).show();
        } else {
            View Layout = LayoutInflater.from(context).inflate(R.layout.layout_dialog_appupdate, null);
            dialogUpdata = new Dialog(context, R.style.MyDialogStyle);
            dialogUpdata.setContentView(Layout);
            dialogUpdata.setCanceledOnTouchOutside(false);
            dialogUpdata.show();
            final Button btnMakeSure = (Button) Layout.findViewById(R.id.btnSure);
            btnMakeSure.setText(context.getResources().getString(R.string.update_app));
            Button btnCancle = (Button) Layout.findViewById(R.id.btnCancle);
            btnCancle.setText(context.getResources().getString(R.string.eixt_app));
            TextView tv = (TextView) Layout.findViewById(R.id.tvToast);
            tv.setText(log);

            btnMakeSure.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    String action = "com.gallalix.service.updateApp";
                    Intent itent = new Intent(action);
                    // Limiting the intent to this package makes the service start explicit;
                    // Android rejects implicit service intents from startService.
                    itent.setPackage(context.getPackageName());
                    itent.putExtra("appUrl", downloadUrl);
                    context.startService(itent);
                    dialogUpdata.dismiss();
                }
            });
            btnCancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (dialogUpdata != null) {
                        dialogUpdata.dismiss();
                    }

                    // MainActivity.getInstance() may return null, so shutdown is only requested
                    // when an instance exists.
                    if (MainActivity.getInstance() != null) {
                        MainActivity.getInstance().destorySelf(true, mActivity);
                    }

                    mActivity.finish();
                    if (dialogUpdata != null) {
                        dialogUpdata.dismiss();
                    }


                }
            });
            // The returned dialog is the same object kept in dialogUpdata.
            dialog = dialogUpdata;
        }

        return dialog;
    }

}
