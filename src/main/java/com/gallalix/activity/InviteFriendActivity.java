/*
 * Shows the invite-friends screen. It sets the title and a tip with highlighted text, then
 * requests the user's invite info from the server; once that is parsed, it posts message 1 to
 * mHandler, which writes the earn rate into tv_rate. A click on any of the four share rows looks
 * up the matching ShareSDK platform. If that platform's client app is missing, the click shows a
 * toast and opens a download page in the browser; otherwise it hands the share to ShareUtil with
 * this activity. shareReceive reports a share to the server and toasts when the ack is "200".
 * engine is set in processLogic and read by onClick and both requests, so processLogic must run
 * before any of them.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.model.Coupon;
import com.gallalix.model.InviteInfo;
import com.gallalix.parser.CouponParser;
import com.gallalix.parser.InviteParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.ShareUtil;
import com.gallalix.vo.RequestVo;

import java.util.HashMap;

public class InviteFriendActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_title;
    private TextView tv_rate;
    private TextView tv_tip;
    private TextView tv_ward;
    private LinearLayout ll_weixin;
    private LinearLayout ll_wetchat;
    private LinearLayout ll_qq;
    private LinearLayout ll_qzone;

    /**
     * Singleton taken from Engine.getInstance() in processLogic; it supplies the userId and token
     * for clicks and requests, and stays null until then.
     */
    private Engine engine;
    /**
     * Written by the getInviteInfo callback just before message 1 is sent, so the handler's case 1
     * always finds it set.
     */
    private InviteInfo inviteInfo;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_invite_friend);
    }

    @Override
    protected void findViewById() {
        iv_back = (ImageView) findViewById(R.id.back_img);
        tv_title = (TextView) findViewById(R.id.title_tv);
        tv_rate = (TextView) findViewById(R.id.tv_rate);
        tv_tip = (TextView) findViewById(R.id.tv_tip);
        tv_ward = (TextView) findViewById(R.id.tv_ward);
        ll_weixin = (LinearLayout) findViewById(R.id.layout_weixin);
        ll_wetchat = (LinearLayout) findViewById(R.id.layout_pengyouquan);
        ll_qq = (LinearLayout) findViewById(R.id.layout_qq);
        ll_qzone = (LinearLayout) findViewById(R.id.layout_qzone);
    }

    @Override
    public void onClick(View v) {
        // Read on every click, even back and the reward rule link, and passed to each ShareUtil
        // call; it needs engine to be assigned already.
        String userId = engine.getUserId(context);
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.tv_ward:
                Intent intent = new Intent(context, RewardRuleActivity.class);
                startActivity(intent);
                break;
            case R.id.layout_weixin:
                Platform weixin = ShareSDK.getPlatform(context, Wechat.NAME);
                // A missing client ends the click here: toast, open the download page, and return
                // without sharing.
                if (!weixin.isClientValid()) {
                    CommUtil.showToastMessage(context, "您还没安装微信客户端，请自行下载");
                    Uri uri = Uri.parse("http://weixin.qq.com/m");
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                    return;
                }
                new ShareUtil(this).showWechatFriend(context, getString(R.string.share_content), null, 8, userId, true);
                break;
            case R.id.layout_pengyouquan:
                // Looks up the same Wechat platform as the row above; only the ShareUtil method
                // called differs.
                Platform quan = ShareSDK.getPlatform(context, Wechat.NAME);
                if (!quan.isClientValid()) {
                    CommUtil.showToastMessage(context, "您还没安装微信客户端，请自行下载");
                    Uri uri = Uri.parse("http://weixin.qq.com/m");
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                    return;
                }
                new ShareUtil(this).showWechatComment(context, getString(R.string.share_content), null, 8, userId, true);
                break;
            case R.id.layout_qq:
                Platform qq = ShareSDK.getPlatform(context, QQ.NAME);
                if (!qq.isClientValid()) {
                    CommUtil.showToastMessage(context, "您还没安装QQ客户端，请自行下载");
                    Uri uri = Uri.parse("http://im.qq.com");
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                    return;
                }
                new ShareUtil(this).showQQ(context, getString(R.string.share_content), null, 8, userId, true);
                break;
            case R.id.layout_qzone:
                // QZone is checked on its own, but a miss gives the same prompt and page as the QQ
                // row.
                Platform qzone = ShareSDK.getPlatform(context, QZone.NAME);
                if (!qzone.isClientValid()) {
                    CommUtil.showToastMessage(context, "您还没安装QQ客户端，请自行下载");
                    Uri uri = Uri.parse("http://im.qq.com");
                    intent = new Intent(Intent.ACTION_VIEW, uri);
                    context.startActivity(intent);
                    return;
                }
                new ShareUtil(this).showQzone(context, getString(R.string.share_content), null, 8, userId, true);
                break;
        }
    }

    @Override
    protected void processLogic() {
        tv_title.setText("邀请好友");
        iv_back.setVisibility(View.VISIBLE);
        engine = Engine.getInstance();
        // Html.fromHtml turns the font tags into colored spans, so the two values placed into
        // invite_msg4 show in orange.
        tv_tip.setText(Html.fromHtml(getString(R.string.invite_msg4,"<font color=#ff9c53>3000元</font>","<font color=#ff9c53>1元学车</font>")));
        getInviteInfo();
    }

    private void getInviteInfo() {
        RequestVo vo = new RequestVo();
        vo.requestUrl = "user/getInviteInfo";
        vo.context = context;
        vo.jsonParser = new InviteParser();
        vo.requestDataMap = new HashMap<>();
        String userId = engine.getUserId(context);
        String token = engine.getToken(context);
        // Credentials are sent only when both are present; otherwise the request goes out without
        // them.
        if (userId != null && token != null) {
            vo.requestDataMap.put("userId", userId);
            vo.requestDataMap.put("token", token);
        }
        getDataFromServer(vo, new DataCallback<Object>() {
            @Override
            public void processData(Object result, boolean isSuccess) {
                // Success is judged by the result's type alone; any other result leaves inviteInfo
                // and the view unchanged.
                if (result instanceof InviteInfo) {
                    inviteInfo = (InviteInfo) result;
                    // The view update is handed to mHandler instead of being done here in the
                    // callback.
                    mHandler.sendEmptyMessage(1);
                }
            }

            @Override
            public void processView() {
            }
        });
    };
    /**
     * Built as a field, so it binds to the looper of the thread that creates the activity; only
     * what 1 is handled.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // For an earn rate of 5, the text "5%" is placed into invite_msg2 inside an
                    // orange font tag.
                    tv_rate.setText(Html.fromHtml(getString(R.string.invite_msg2,"<font color=#ff9c53>"+inviteInfo.getEarnRate()+"%</font>")));
                    break;
            }
        }
    };
    /**
     * Reports a share of the given type; CouponParser turns the response into a Coupon.
     */
    public void shareReceive(String type) {
        RequestVo vo = new RequestVo();
        vo.requestUrl = "user/shareReceive";
        vo.context = context;
        vo.jsonParser = new CouponParser();
        vo.requestDataMap = new HashMap<>();
        String userId = engine.getUserId(context);
        String token = engine.getToken(context);
        if (userId != null && token != null) {
            vo.requestDataMap.put("userId", userId);
            vo.requestDataMap.put("token", token);
        }
        // type is always added, even when the credentials were left out.
        vo.requestDataMap.put("type", type);
        getDataFromServer(vo, new DataCallback<Object>() {
            @Override
            public void processData(Object result, boolean isSuccess) {
                if (result instanceof Coupon) {
                    Coupon coupon = (Coupon) result;
                    // Calling equals on the literal copes with a null ack; any ack other than
                    // "200" gives no feedback.
                    if ("200".equals(coupon.getAck())) {
                        CommUtil.showToastMessage(context, "分享成功");
                    }
                }
            }

            @Override
            public void processView() {
            }
        });
    };

    /**
     * this handles all six views; any id not listed in onClick's switch falls through and does
     * nothing.
     */
    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        tv_ward.setOnClickListener(this);
        ll_weixin.setOnClickListener(this);
        ll_wetchat.setOnClickListener(this);
        ll_qq.setOnClickListener(this);
        ll_qzone.setOnClickListener(this);
    }

}
