/*
 * Shows the order form for the class passed in the launching intent, applies a coupon, checks the
 * buyer's name, ID number and phone, and submits either a license order or an hourly-training
 * order. processLogic reads the ClassInfo extra. It then takes the coupon from the intent or
 * requests the usable-coupon list; either path ends in handleData, which renders prices and stores
 * the amount due in bonusafterprice. Submitting posts the order through getDataFromServer. A zero
 * amount due closes the screen at once, and a positive one opens PayOrderActivity. classInfo's
 * bonus, couponId and bonusafterprice are shared by all these steps, and a static instance lets
 * other screens reach the live activity.
 */
package com.gallalix.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.constant.Constant;
import com.gallalix.model.Coupon;
import com.gallalix.model.CouponItem;
import com.gallalix.parser.CouponParser;
import com.gallalix.parser.SubmitParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.Utils;
import com.gallalix.view.CircularImage;
import com.gallalix.view.CustomProgress;
import com.gallalix.view.LfTextView;
import com.gallalix.vo.ClassInfo;
import com.gallalix.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The BaseActivity hooks loadViewLayout, findViewById, setListener and processLogic set the screen
 * up; onClick serves the back arrow, the cash-coupon row and the submit button.
 */
public class EnrollOrderActivity extends BaseActivity {

    private ImageView ivBack;// 返回
    private Button bt_submit;// 提交
    private RelativeLayout rl_submitorder, rl_cashpay;// 提交按钮布局
    private TextView title_tv, tv_studyprice, tv_dudupay, tv_wanttoprice,
            tv_coach_address, tv_allwanttoprice, tv_distance;// 标题
    private TextView all_pain_rl;// 总支付
    private EditText et_nickname, et_idnum,
            et_Telphone, et_leavemessage;// 姓名,身份证,手机号，留言
    private CircularImage user_img;// 头像
    private TextView user_name, tv_star;// 昵称 星级
    private RatingBar ratingbar;

    private ImageLoader imageLoader;// 加载图片
    private String userId, token;
    private Engine engine;
    /* 分页参数 */
    private int pageSize = 25;
    /**
     * Paging values sent unchanged with every coupon-list request; nothing here advances
     * pageIndex, so only the first page of up to 25 coupons is asked for.
     */
    private int pageIndex = 1;
    /**
     * Loading dialog used only by the coupon-list request; order submission uses the base class's
     * showProgressDialog and closeProgressDialog instead.
     */
    CustomProgress enrollorderprogressDialog;

    /* 加载数据对话框 */
    public void showenrollorderprogressDialog(String tip) {
        // Creates and shows the dialog only while the field is null, so repeated calls never stack
        // dialogs.
        if (null == enrollorderprogressDialog) {
            enrollorderprogressDialog = CustomProgress.createDialog(context, tip, true, null);
            enrollorderprogressDialog.show();
        }
    }

    /* 关闭加载数据对话框 */
    protected void closeenrollorderprogressDialog() {
        // Dismisses but keeps the reference, so a later showenrollorderprogressDialog call finds
        // it non-null and does not show it again.
        if (null != enrollorderprogressDialog) {
            enrollorderprogressDialog.dismiss();
        }
    }

    private String targetUserId;// 顾问id
    private int classId, trainerOrderId;// 班级id,订单id
    private TextView lefttv, middletv, righttv;// 班级类型
    private ClassInfo classInfo;// 详情实体
    private LinearLayout ll_datetime, ll_totalprice;// 开课时间，合计总价布局
    private LfTextView tv_datetime;// 开课日期标签
    private TextView tv_priceeveryhour, tv_totalnum, tv_totalprice;// 每小时金额，小时数量，小时总价
    /**
     * Number of selected hourly slots, taken from the classTimeList array length in handleData; it
     * stays 0 when that list is absent or empty, giving an hourly total of 0.
     */
    private int checkednum = 0;// 总数量
    private String datetimeStr = "";// 时间区间连接串
    private String recentTime;

    private int taskId;
    private String classTimeList, who;
    /**
     * Amount due after the coupon, as a BigDecimal string written by handleData. It stays null
     * until handleData has run; the submit button treats null as a sign to request the coupon list
     * again instead of submitting.
     */
    private String bonusafterprice;
    /**
     * Read from the "fromtype" extra; 2 picks the enroll-detail title and any other value picks
     * the enroll title.
     */
    private int fromtype = 1;// 入口类型，决定标题
    /**
     * Set in processLogic and cleared in onDestroy; getInstance returns it so other screens can
     * reach the running activity.
     */
    private static EnrollOrderActivity instance = null;
    /**
     * 优惠券
     */
    List<CouponItem> couponList;
    /**
     * Coupon chosen either by the launching intent or by LearnCarTicketActivity; it is sent back
     * to that screen so the current choice can be shown.
     */
    private CouponItem groupitem;
    private ImageView iv_go;
    /**
     * Id of the applied coupon; 0 means none, and the order request includes couponId only when it
     * is greater than 0.
     */
    private int couponId = 0;// 优惠券id
    /**
     * Whole coupon-list response, kept so the cash-coupon row can tell zero, one or several
     * coupons apart and pass the list on.
     */
    private Coupon coupon;// 优惠券值

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_enroll_detail);
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    protected void findViewById() {
        ivBack = (ImageView) findViewById(R.id.back_img);
        title_tv = (TextView) findViewById(R.id.title_tv);
        ivBack.setVisibility(View.VISIBLE);
        title_tv.setVisibility(View.VISIBLE);
        bt_submit = (Button) findViewById(R.id.bt_submit);
        rl_submitorder = (RelativeLayout) findViewById(R.id.rl_submitorder);
        rl_submitorder.setVisibility(View.VISIBLE);

        tv_studyprice = (TextView) findViewById(R.id.tv_studyprice);
        tv_dudupay = (TextView) findViewById(R.id.tv_dudupay);
        tv_wanttoprice = (TextView) findViewById(R.id.tv_wanttoprice);
        all_pain_rl = (TextView) findViewById(R.id.all_pain_rl);

        et_nickname = (EditText) findViewById(R.id.et_nickname);
        et_idnum = (EditText) findViewById(R.id.et_idnum);
        et_Telphone = (EditText) findViewById(R.id.et_Telphone);
        et_leavemessage = (EditText) findViewById(R.id.et_leavemessage);

        user_img = (CircularImage) findViewById(R.id.user_img);
        user_name = (TextView) findViewById(R.id.user_name);
        tv_star = (TextView) findViewById(R.id.tv_star);
        ratingbar = (RatingBar) findViewById(R.id.ratingbar);

        lefttv = (TextView) findViewById(R.id.lefttv);
        middletv = (TextView) findViewById(R.id.middletv);
        righttv = (TextView) findViewById(R.id.righttv);
        // Default label colours; handleData sets them again before its service-type switch, which
        // overrides them for some types.
        lefttv.setTextColor(Color.parseColor("#4169E1"));
        middletv.setTextColor(Color.parseColor("#F8b551"));

        tv_coach_address = (TextView) findViewById(R.id.tv_coach_address);
        tv_allwanttoprice = (TextView) findViewById(R.id.tv_allwanttoprice);
        tv_distance = (TextView) findViewById(R.id.tv_distance);

        ll_datetime = (LinearLayout) findViewById(R.id.ll_datetime);
        ll_totalprice = (LinearLayout) findViewById(R.id.ll_totalprice);
        tv_datetime = (LfTextView) findViewById(R.id.tv_datetime);
        tv_priceeveryhour = (TextView) findViewById(R.id.tv_priceeveryhour);
        tv_totalnum = (TextView) findViewById(R.id.tv_totalnum);
        tv_totalprice = (TextView) findViewById(R.id.tv_totalprice);

        rl_cashpay = (RelativeLayout) findViewById(R.id.rl_cashpay);
        iv_go = (ImageView) findViewById(R.id.iv_go);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only if it still points at this activity, so a newer
        // instance registered later is not lost.
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    // 手机返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays false for the back key, which is handled here, while every other key goes to the
        // base class.
        boolean flag = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            // When the screen was opened for an advisor, the open TrainerdetailActivity is
            // finished and a fresh one is started with the same targetUserId, so back lands on a
            // newly loaded detail page.
            if (targetUserId != null && targetUserId.trim().length() > 0) {
                TrainerdetailActivity oldTrainerdetailActivity = TrainerdetailActivity
                        .getInstance();
                if (oldTrainerdetailActivity != null) {
                    oldTrainerdetailActivity.finish();
                }
                Intent intenttr = new Intent(context,
                        TrainerdetailActivity.class);
                intenttr.putExtra("targetUserId", targetUserId);
                startActivity(intenttr);
            }
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:// 返回按钮
                finish();
                if (targetUserId != null && targetUserId.trim().length() > 0) {
                    TrainerdetailActivity oldTrainerdetailActivity = TrainerdetailActivity
                            .getInstance();
                    if (oldTrainerdetailActivity != null) {
                        oldTrainerdetailActivity.finish();
                    }
                    Intent intenttr = new Intent(context,
                            TrainerdetailActivity.class);
                    intenttr.putExtra("targetUserId", targetUserId);
                    startActivity(intenttr);
                }
                break;
            case R.id.rl_cashpay:
                // A list of size 0 gives a toast; a size other than 1 opens the coupon picker with
                // request code 1. Exactly one coupon, or no response yet, does nothing, because
                // that coupon is already applied.
                if (coupon != null && coupon.getCouponList() != null && coupon.getCouponList().size() == 0) {
                    CommUtil.showToastMessage(context, "暂无可用现金券");
                } else if (coupon != null && coupon.getCouponList() != null
                        && coupon.getCouponList().size() != 1) {
                    Intent intent = new Intent(EnrollOrderActivity.this, LearnCarTicketActivity.class);
                    intent.putExtra("coupon", coupon);
                    if (groupitem != null) {
                        intent.putExtra("couponItem", groupitem);
                    }
                    startActivityForResult(intent, 1);
                }


                break;
            case R.id.bt_submit:// 提交报名
                // No amount due has been computed yet, so the coupon list is requested again and
                // that request's handleData sets bonusafterprice before the next tap.
                if (bonusafterprice == null) {
                    getClassMatchCouponList();
                    break;
                }
                if (checkData()) {// 验证
                    // Accepts a run of 14 digits plus one letter or digit, or 17 digits plus one;
                    // find() passes any input containing such a run, for example 18 characters
                    // ending in X.
                    Pattern p = Pattern
                            .compile("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])");
                    Matcher m = p
                            .matcher(et_idnum.getText().toString().trim());
                    if (!m.find()) {
                        CommUtil.showToastMessage(EnrollOrderActivity.this, "身份证不符合规则");
                        break;
                    }
                    showProgressDialog("正在提交订单中");
                    // Service types 600 and 700 are the hourly classes that handleData prices per
                    // slot, and they go to the hourly-training endpoint (type 2); every other type
                    // buys a license order (type 1).
                    if (!"600".equals(classInfo.getServiceType()) && !"700".equals(classInfo.getServiceType())) {
                        buyLicenseOrderandHourTrainOrder(1);// 提交订单
                    } else {
                        buyLicenseOrderandHourTrainOrder(2);// 提交订单
                    }
                } else {
                    // The progress dialog is shown and closed at once before the toast, so no
                    // dialog stays on screen when validation fails.
                    showProgressDialog("正在提交订单中");
                    closeProgressDialog();
                    CommUtil.showToastMessage(EnrollOrderActivity.this,
                            "请填写好资料再提交订单");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Returns the activity last registered in processLogic, or null once it has been destroyed.
     */
    public static EnrollOrderActivity getInstance() {
        return instance;
    }

    /**
     * 得到可用的优惠券列表
     */
    private void getClassMatchCouponList() {
        // Builds the coupon request for this class; CouponParser turns the response into a Coupon
        // object.
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "user/getClassMatchCouponList";
        requestVo.context = context;
        requestVo.jsonParser = new CouponParser();
        requestVo.requestDataMap = new HashMap<String, String>();
        Engine engine = Engine.getInstance();
        String userId = engine.getUserId(context);
        String token = engine.getToken(context);
        // userId and token are added only when both are present, so a request without a login
        // still carries classId and paging.
        if (userId != null && token != null) {
            requestVo.requestDataMap.put("userId", userId);
            requestVo.requestDataMap.put("token", token);
        }
        requestVo.requestDataMap.put("pageIndex", pageIndex + "");
        requestVo.requestDataMap.put("pageSize", pageSize + "");
        requestVo.requestDataMap.put("classId", classId + "");
        showenrollorderprogressDialog("加载数据中");
        getDataFromServer(requestVo, new DataCallback<Object>() {

            @Override
            public void processView() {
                closeenrollorderprogressDialog();
            }

            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
                closeenrollorderprogressDialog();
                if (paramObject instanceof Coupon) {

                    coupon = (Coupon) paramObject;
                    // The first coupon returned is applied by default: its raw money string
                    // becomes the class bonus and its id becomes couponId.
                    if (coupon.getCouponList().size() != 0) {
                        couponList.addAll(coupon.getCouponList());
                        String Money = couponList.get(0).getMoney();
                        couponId = couponList.get(0).getId();
                        classInfo.setBonus(Money);
                        // With exactly one coupon there is nothing to choose, so the arrow is
                        // hidden and the discount text gets a 15-pixel right margin to take its
                        // place.
                        if (coupon.getCouponList().size() == 1) {
                            iv_go.setVisibility(View.GONE);
                            LinearLayout.LayoutParams lp =
                                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                            lp.setMargins(0, 0, 15, 0);
                            tv_dudupay.setLayoutParams(lp);
                        }
                    } else {
                        // No usable coupon: the bonus becomes "0", so handleData shows a zero
                        // discount and the full price as the amount due.
                        classInfo.setBonus("0");
                        iv_go.setVisibility(View.GONE);
                        LinearLayout.LayoutParams lp =
                                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(0, 0, 15, 0);
                        tv_dudupay.setLayoutParams(lp);
                    }
                    // Runs only for a Coupon result; any other parsed object leaves the page
                    // unrendered and bonusafterprice null.
                    handleData();
                }
            }

        });
    }

    /**
     * 提交注册报名
     */
    public void buyLicenseOrderandHourTrainOrder(final int type) {
        // Shown here as well as by the caller; the callback closes it in processView and again in
        // processData.
        showProgressDialog("正在提交...");
        RequestVo requestVo = new RequestVo();
        // type 1 posts to the license-order endpoint and any other value to the hourly-training
        // endpoint.
        if (1 == type) {
            requestVo.requestUrl = "order/buyLicenseOrder";
        } else {
            requestVo.requestUrl = "order/buyHourTrainOrder";
        }
        requestVo.context = context;
        requestVo.jsonParser = new SubmitParser();
        Engine engine = Engine.getInstance();
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("token", engine.getToken(context));
        requestVo.requestDataMap.put("userId", engine.getUserId(context));
        requestVo.requestDataMap.put("LocateCity", engine.getLocationCity(context));
        requestVo.requestDataMap.put("classId", classId + "");
        // taskId comes from ClassInfo and is sent only when it is non-zero.
        if (taskId != 0) {
            requestVo.requestDataMap.put("taskId", taskId + "");
        }
        requestVo.requestDataMap.put("realName", et_nickname.getText().toString().trim());
        requestVo.requestDataMap.put("idNum", et_idnum.getText().toString().trim());
        requestVo.requestDataMap.put("phoneNum", et_Telphone.getText().toString().trim());
        requestVo.requestDataMap.put("studyMessage", et_leavemessage.getText().toString().trim());
        // Only hourly orders carry the selected slots, as the raw JSON string taken from the
        // intent in handleData.
        if (2 == type) {
            requestVo.requestDataMap.put("classTimeList", classTimeList);
        }
        if (couponId > 0) {
            requestVo.requestDataMap.put("couponId", couponId + "");
        }
        getDataFromServer(requestVo, new DataCallback<Object>() {

            @Override
            public void processView() {
                closeProgressDialog();
            }

            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
                closeProgressDialog();
                // SubmitParser gives a String message on failure, which is shown as a toast;
                // otherwise the value is cast to Integer as the new order id, and only ids above 0
                // go on.
                if (!(paramObject instanceof String)) {
                    int result = (Integer) paramObject;
                    if (result > 0) {
                        trainerOrderId = result;
                        if (trainerOrderId != -1) {
                            BigDecimal bonusafterpriceBL = new BigDecimal(bonusafterprice);
                            // bonusafterprice is non-null here because submit only runs after
                            // handleData. An amount due of 0 (a coupon covering the full price)
                            // skips payment: result 111 is set, the screen finishes and success is
                            // shown.
                            if (bonusafterpriceBL.compareTo(BigDecimal.ZERO) <= 0) {
                                setResult(111);
                                finish();
                                CommUtil.showToastMessage(context, "支付成功");
                                // 此处为了提交报名成功以后返回顾问详情页显示优惠券
                                if (targetUserId != null
                                        && targetUserId.trim().length() > 0) {
                                    TrainerdetailActivity oldTrainerdetailActivity = TrainerdetailActivity
                                            .getInstance();
                                    if (oldTrainerdetailActivity != null) {
                                        oldTrainerdetailActivity.finish();
                                    }
                                    Intent intenttr = new Intent(context,
                                            TrainerdetailActivity.class);
                                    intenttr.putExtra("targetUserId",
                                            targetUserId);
                                    String bonus = classInfo.getBonus();
                                    // The advisor page gets the bonus and the "showll" flag only
                                    // when the bonus parses to 500 or more or contains a minus
                                    // sign; for example "600.0" qualifies and "200.0" does not.
                                    if (bonus != null
                                            && (Double.parseDouble(bonus) >= 500 || bonus
                                            .contains("-"))) {
                                        intenttr.putExtra("bonus", bonus);
                                        intenttr.putExtra("showll", true);
                                    }
                                    startActivity(intenttr);
                                } else {
                                    Intent intent = new Intent();
                                    // Without an advisor, the launching screen named in "who"
                                    // decides the broadcast action, so that screen can refresh
                                    // with the new bonus; any unmatched value falls back to
                                    // REFRESH_TRAINERDETAIL.
                                    if (who.equals("MyLearnCarActivity")) {
                                        intent.setAction("MyLearnCarActivity");
                                    } else if (who.equals("new_comment")) {
                                        intent.setAction("new_comment");
                                    } else if (who
                                            .equals(Constant.REFRESH_CLASSDETAIL)) {
                                        // 从班级详情过来的
                                        intent.setAction(Constant.REFRESH_CLASSDETAIL);
                                    } else {
                                        intent.setAction(Constant.REFRESH_TRAINERDETAIL);
                                    }
                                    intent.putExtra("bonus", classInfo.getBonus());
                                    sendBroadcast(intent);
                                }
                            } else {
                                // A positive amount due moves on to payment, passing the order id,
                                // amount, advisor, bonus and caller so PayOrderActivity can finish
                                // the flow; this screen then closes with result 111.
                                Intent intent = new Intent(EnrollOrderActivity.this, PayOrderActivity.class);
                                intent.putExtra("trainerOrderId", trainerOrderId);
                                intent.putExtra("bonusafterprice", bonusafterprice);
                                intent.putExtra("targetUserId", targetUserId);
                                intent.putExtra("bonus", classInfo.getBonus());
                                intent.putExtra("who", who);
                                startActivity(intent);
                                setResult(111);
                                finish();
                            }
                        }
                    }
                } else {
                    CommUtil.showToastMessage(context, paramObject.toString());
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result code is checked, so any screen returning RESULT_OK with a couponItem
        // extra changes the applied coupon.
        switch (resultCode) {
            case Activity.RESULT_OK:
                 groupitem = (CouponItem) data.getSerializableExtra("couponItem");
                if (groupitem != null) {
                    // Money is stored as an absolute value, so "-200" becomes "200.0"; bonuses set
                    // this way never take handleData's minus-sign branch.
                    String Money = String.valueOf(Math.abs(Double.valueOf(groupitem.getMoney())));
                    couponId = groupitem.getId();
                    classInfo.setBonus(Money);
                    handleData();
                }
                break;

        }
    }

    @Override
    protected void processLogic() {
        // Requires a ClassInfo extra and a bound title_tv; classId and taskId are copied out for
        // the order requests.
        who = getIntent().getStringExtra("who");
        instance = this;
        classInfo = (ClassInfo) getIntent().getSerializableExtra("ClassInfo");// 班级详情对象
        classId = classInfo.getClassId();// 班级id
        taskId = classInfo.getTaskId();
        targetUserId = getIntent().getStringExtra("targetUserId");
        fromtype = getIntent().getIntExtra("fromtype", 1);
        switch (fromtype) {
            case 2:
                title_tv.setText(R.string.title_enrolldetail);
                break;
            default:
                title_tv.setText(R.string.title_enroll);
                break;
        }
        /**
         * 得到优惠券值
         */
        groupitem = (CouponItem) getIntent().getSerializableExtra("couponItem");
        // A coupon preselected by the caller is applied directly with no network call; otherwise
        // couponList is created before the request that fills it.
        if (groupitem != null) {
            String Money = String.valueOf(Math.abs(Double.valueOf(groupitem.getMoney())));
            couponId = groupitem.getId();
            classInfo.setBonus(Money);
            handleData();
        } else {
            couponList = new ArrayList<CouponItem>();
            getClassMatchCouponList();
        }

    }

    public void handleData() {
        // Renders the order using the current classInfo bonus and recomputes bonusafterprice, so
        // it can run again each time the coupon changes.
        tv_studyprice.setText("¥" + classInfo.getPrice());
        BigDecimal allwantprice = null;
        // A bonus with a minus sign is handled apart. Price 3000 and bonus "-2800" show a discount
        // of "-¥200.0" and a due amount of 2800; with bonus "-3500" the price is smaller, so the
        // discount shows 0.0 and 3000 is due.
        if (classInfo.getBonus().contains("-")) {
            if (Double.parseDouble(classInfo.getPrice()) < Math.abs(Double.parseDouble(classInfo.getBonus()))) {
                tv_dudupay.setText("-¥0.0");// 得到优惠券值
                allwantprice = new BigDecimal(classInfo.getPrice());
            } else {
                tv_dudupay.setText("-¥" + (Double.parseDouble(classInfo.getPrice()) + Double.parseDouble(classInfo.getBonus())));// 得到优惠券值
                allwantprice = new BigDecimal(classInfo.getBonus()).abs(); //实付
            }
        } else {
            // A plain bonus is a straight discount: price 3000 and bonus "500" show "-¥500" and
            // 2500 due.
            tv_dudupay.setText("-¥" + classInfo.getBonus());// 得到优惠券值
            allwantprice = new BigDecimal(classInfo.getPrice()).subtract(new BigDecimal(classInfo.getBonus()));
        }
        // The amount due is floored at zero, so a bonus of 3500 on a price of 3000 gives 0, which
        // later skips payment.
        if (allwantprice.compareTo(BigDecimal.ZERO) <= 0) {
            allwantprice = BigDecimal.ZERO;
        }
        tv_wanttoprice.setText("¥" + allwantprice);
        all_pain_rl.setText("¥" + allwantprice);
        imageLoader.displayImage(classInfo.getHeadImg(), user_img);
        user_name.setText(classInfo.getNickName());
        tv_coach_address.setText(classInfo.getTrainPlace());
        // Non-hourly classes hide the date and total rows and show the class price as the total.
        if (!"600".equals(classInfo.getServiceType()) && !"700".equals(classInfo.getServiceType())) {
            ll_datetime.setVisibility(View.GONE);
            ll_totalprice.setVisibility(View.GONE);
            tv_allwanttoprice.setText("¥" + classInfo.getPrice());// 合计
            tv_allwanttoprice.setVisibility(View.VISIBLE);
            bonusafterprice = allwantprice + "";
        } else {
            /** 按小时计费的科目二、三 **/
            classTimeList = getIntent().getStringExtra("classTimeList");
            try {
                JSONObject jsonobject = new JSONObject(classTimeList);
                JSONArray classTimeListJSONArray = jsonobject.getJSONArray("classTimeList");
                if (classTimeListJSONArray != null && classTimeListJSONArray.length() > 0) {
                    /* 得到总数量 */
                    checkednum = classTimeListJSONArray.length();
                    /* 得到已选中的时间戳 */
                    List<Integer> aList = new ArrayList<Integer>();
                    for (int i = 0; i < classTimeListJSONArray.length(); i++) {
                        // Each startTime string is parsed as an Integer and the list is passed to
                        // Utils.getTimeRange to build the date text.
                        aList.add(Integer.valueOf(classTimeListJSONArray.getJSONObject(i).getString("startTime")));
                    }
                    datetimeStr = Utils.getTimeRange(aList);
                    tv_datetime.setText(datetimeStr);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            tv_allwanttoprice.setVisibility(View.GONE);
            ll_datetime.setVisibility(View.VISIBLE);
            ll_totalprice.setVisibility(View.VISIBLE);
            tv_priceeveryhour.setVisibility(View.VISIBLE);
            String text = "<font color=\"#F95F5F\">" + "¥" + classInfo.getPrice() + "</font><font color=\"#616161\">" + "/小时</font>";
            tv_priceeveryhour.setText(Html.fromHtml(text));
            tv_totalnum.setText("数量：" + checkednum);
            // The hourly total is the per-hour price times the slot count: price "120" with 3
            // slots gives 360, shown as both the total and the study price.
            BigDecimal totalBigDecimal = new BigDecimal(classInfo.getPrice()).multiply(new BigDecimal(checkednum));
            tv_totalprice.setText("合计：" + "¥" + totalBigDecimal);
            BigDecimal dudupaytotal = new BigDecimal(classInfo.getBonus());
            // The bonus is subtracted from the total as parsed, with no minus-sign branch here: a
            // bonus of "50" on 360 leaves 310 due, floored at zero below.
            allwantprice = totalBigDecimal.subtract(dudupaytotal);
            tv_studyprice.setText("¥" + totalBigDecimal);
            if (allwantprice.compareTo(BigDecimal.ZERO) <= 0) {
                allwantprice = BigDecimal.ZERO;
            }
            tv_wanttoprice.setText("¥" + allwantprice);// 由合计总价得到
            all_pain_rl.setText("¥" + allwantprice);
            bonusafterprice = allwantprice + "";
        }
        tv_distance.setText(Utils.showDistance(classInfo.getDistance()));
        tv_star.setText(classInfo.getTrainStar());
        String star = classInfo.getTrainStar();
        // A star value with a decimal point is parsed as a float ("4.5" gives 4.5) and one without
        // it as an integer ("4" gives 4).
        if (star.contains(".")) {
            ratingbar.setRating(Float.valueOf(star));
        } else {
            ratingbar.setRating(Integer.valueOf(star));
        }

        lefttv.setTextColor(Color.parseColor("#4169E1"));
        middletv.setTextColor(Color.parseColor("#F8b551"));
        // parseInt throws if the service type is not numeric; types outside the listed cases keep
        // the default labels and colours.
        int serviceType = Integer.parseInt(classInfo.getServiceType());// 班类型
        switch (serviceType) {
            case 0:
                // 自学普通班
                lefttv.setTextColor(Color.parseColor("#F8b551"));
                lefttv.setText("自学");
                middletv.setText("直考");
                righttv.setText("普通班");
                break;
            case 100:
                // 自学VIP班
                lefttv.setTextColor(Color.parseColor("#F8b551"));
                lefttv.setText("自学");
                middletv.setText("直考");
                righttv.setText("VIP班");
                break;
            case 200:
                // 全包本地普通班
                lefttv.setText("全包");
                middletv.setText("本地");
                righttv.setText("普通班");
                break;
            case 300:
                // 全包本地VIP班
                lefttv.setText("全包");
                middletv.setText("本地");
                righttv.setText("VIP班");
                break;
            case 400:
                // 全包外地普通班
                lefttv.setText("全包");
                middletv.setText("外地");
                righttv.setText("普通班");
                break;
            case 500:
                // 全包外地VIP班
                lefttv.setText("全包");
                middletv.setText("外地");
                righttv.setText("VIP班");
                break;
            case 600:
                // 小时二科班
                lefttv.setTextColor(Color.parseColor("#56BC18"));
                middletv.setTextColor(Color.parseColor("#56BC18"));
                lefttv.setText("小时");
                middletv.setText("科目二");
                // Hourly classes need only two labels, so the third is hidden.
                righttv.setVisibility(View.GONE);
                break;
            case 700:
                // 小时三科班
                lefttv.setTextColor(Color.parseColor("#56BC18"));
                middletv.setTextColor(Color.parseColor("#56BC18"));
                lefttv.setText("小时");
                middletv.setText("科目三");
                righttv.setVisibility(View.GONE);
                break;
            default:
                break;
        }

    }

    private boolean checkData() {
        boolean valid = true;
        // Returns false and shows a toast when the name, ID number or phone field is empty.
        if ((!classInfo.getServiceType().equals(String.valueOf(600))
                || !classInfo.getServiceType().equals(String.valueOf(700)))
                && (et_nickname.getText().toString() == null
                || et_nickname.getText().toString().equals("")
                || et_idnum.getText().toString() == null
                || et_idnum.getText().toString().equals("")
                || et_Telphone.getText().toString() == null
                || et_Telphone.getText().toString().equals(""))) {

            CommUtil.showToastMessage(EnrollOrderActivity.this,
                    "姓名，身份证，手机号必填");
            valid = false;
        }
        return valid;
    }

    @Override
    protected void setListener() {
        // All three clickable views are routed to this activity's onClick.
        ivBack.setOnClickListener(this);
        bt_submit.setOnClickListener(this);
        rl_cashpay.setOnClickListener(this);
    }

}
