/*
 * Shows a user's reward screen with two tabs: a summary panel and a paged detail list, both
 * fetched through getDataFromServer with the stored userId and token. processLogic requests the
 * summary and the first detail page at start. The summary result is cached in shareRewardSum and
 * painted by mHandler's message 1, so returning to the summary tab reuses the cache instead of
 * fetching again. The detail list uses pageIndex, pageSize and recentTime as a cursor:
 * pull-to-refresh resets to page 1 and replaces the list, load-more advances the page and appends,
 * and hasMore decides whether another page is requested.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.adapter.RewardDetailAdapter;
import com.gallalix.parser.RewardDetailParser;
import com.gallalix.parser.ShareRewardParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.XListView;
import com.gallalix.vo.RequestVo;
import com.gallalix.vo.ShareRewardDetail;
import com.gallalix.vo.ShareRewardSum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LearnCarWardActivity extends BaseActivity implements XListView.IXListViewListener{

    private TextView tv_title,tv_right;
    private ImageView iv_back;
    private TextView tv_ticketdetail,tv_ticketsum;
    private LinearLayout ll_wardsum;
    private XListView lv_cardetail;
    private Button btn_get;
    /**
     * Modify time of the last loaded reward; it is sent only on requests past page 1 and is
     * updated only when a full page arrives.
     */
    private String recentTime = "";
    private int pageIndex = 1;
    private int pageSize = 10;
    private RewardDetailAdapter adapter;
    private Engine engine;
    private List<ShareRewardDetail> rewardList = new ArrayList<ShareRewardDetail>();
    /**
     * True only after the latest page came back full (pageSize items); onLoadMore and
     * onRefleshFinish read it to choose between fetching and the no-more hint.
     */
    private Boolean hasMore = false;
    /**
     * Null until the first successful summary response; that null check is what makes a summary
     * tab click fetch rather than redraw.
     */
    private ShareRewardSum shareRewardSum;
    private TextView tv_summoney,tv_regcount,tv_regmoney,tv_learnmoney,tv_learncount;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_learncarward);
    }

    @Override
    protected void findViewById() {
        tv_title = (TextView) findViewById(R.id.title_tv);
        iv_back = (ImageView) findViewById(R.id.back_img);
        tv_right = (TextView) findViewById(R.id.tvTitleRight);
        tv_ticketdetail = (TextView) findViewById(R.id.tv_ticketdetail);
        tv_ticketsum = (TextView) findViewById(R.id.tv_ticketsum);
        ll_wardsum = (LinearLayout) findViewById(R.id.ll_wardsum);
        lv_cardetail = (XListView) findViewById(R.id.lv_cardetail);
        btn_get = (Button) findViewById(R.id.btn_get);
        //详细信息
        tv_summoney = (TextView) findViewById(R.id.tv_summoney);
        tv_regcount = (TextView) findViewById(R.id.tv_regcount);
        tv_regmoney = (TextView) findViewById(R.id.tv_regmoney);
        tv_learnmoney = (TextView) findViewById(R.id.tv_learnmoney);
        tv_learncount = (TextView)findViewById(R.id.tv_learncount);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.tvTitleRight:
                Intent intent = new Intent(context, RewardRuleActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_ticketsum:
                tv_ticketsum.setSelected(true);
                tv_ticketdetail.setSelected(false);
                ll_wardsum.setVisibility(View.VISIBLE);
                lv_cardetail.setVisibility(View.GONE);
                // Fetch only if no summary has arrived yet; otherwise redraw from the cache
                // through the same handler message the fetch callback sends.
                if (shareRewardSum == null){
                    getShareRewardSum();
                }else {
                    mHandler.sendEmptyMessage(1);
                }
                break;
            case R.id.tv_ticketdetail:
                tv_ticketsum.setSelected(false);
                tv_ticketdetail.setSelected(true);
                ll_wardsum.setVisibility(View.GONE);
                lv_cardetail.setVisibility(View.VISIBLE);
                break;
            case R.id.btn_get:
                Intent intent1 = new Intent(context, InviteFriendActivity.class);
                startActivity(intent1);
                break;
        }
    }

    @Override
    protected void processLogic() {
        tv_title.setText("学车奖励");
        tv_right.setText("奖励规则");
        iv_back.setVisibility(View.VISIBLE);
        tv_right.setVisibility(View.VISIBLE);
        // Marks the summary tab as the initial selection, matching the tab states that onClick
        // sets.
        tv_ticketsum.setSelected(true);
        adapter = new RewardDetailAdapter(context);
        lv_cardetail.setAdapter(adapter);
        engine = Engine.getInstance();
        // The summary and the first detail page are both requested here, so switching to the
        // detail tab needs no request of its own.
        getShareRewardSum();
        getShareRewardList();
    }

    @Override
    protected void setListener() {
        iv_back.setOnClickListener(this);
        tv_ticketdetail.setOnClickListener(this);
        tv_ticketsum.setOnClickListener(this);
        btn_get.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        lv_cardetail.setXListViewListener(this, 9);
    }

    @Override
    public void onRefresh() {
        // Refresh restarts at page 1, which leaves recentTime out of the request and makes the
        // callback clear rewardList before adding the new page.
        pageIndex = 1;
        // The reload runs after a 1000 ms delay on mHandler; the header time text is set and the
        // refresh indicator stopped right after the request is issued.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getShareRewardList();
                lv_cardetail.setRefreshTime("刚刚更新");
                lv_cardetail.stopRefresh();
            }
        }, 1000);

    }

    @Override
    public void onLoadMore() {
        // The page number advances before the hasMore check, so with page 1 already loaded the
        // next fetch asks for page 2 with recentTime set.
        pageIndex++;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // When the last page was short, no request is made and a toast reports no more
                // data; the loading footer is stopped in both cases.
                if (hasMore) {
                    getShareRewardList();
                }else {
                    CommUtil.showToastIdMessage(context, R.string.no_more_data);
                }
                lv_cardetail.stopLoadMore();
            }
        }, 1000);
    }

    // 刷新、加载完成
    protected void onRefleshFinish() {
        // Shows the footer and picks its hint from hasMore, which the list callback has just set
        // from the page size.
        lv_cardetail.toShowFooView();
        if (hasMore) {
            lv_cardetail.setFootHint(getResources().getString(R.string.xlistview_footer_hint_normal));
        } else {
            lv_cardetail.setFootHint(getResources().getString(R.string.xlistview_footer_hint_no_more));
        }
    }

    /**
     * Created with the activity, so it handles messages on the main thread, which lets request
     * callbacks post message 1 to update the summary views.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 1:
                    // Money fields arrive as strings, are parsed to double and shown with two
                    // decimals, so "12.5" becomes "12.50"; text that is not a number makes
                    // parseDouble throw.
                    tv_summoney.setText(String.format("%.2f",Double.parseDouble(shareRewardSum.getTotalEarnMoney())));
                    tv_learnmoney.setText(String.format("%.2f",Double.parseDouble(shareRewardSum.getStudyEarnMoney())));
                    tv_regmoney.setText(String.format("%.2f",Double.parseDouble(shareRewardSum.getRegMoney())));
                    // Counts are turned into strings and inserted into the car_count string
                    // resource.
                    tv_learncount.setText(getString(R.string.car_count,shareRewardSum.getStudyUserCount()+""));
                    tv_regcount.setText(getString(R.string.car_count,shareRewardSum.getRegUserCount()+""));
                    break;
            }
        }
    };

    private void getShareRewardSum(){

        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "user/getShareRewardSum";
        requestVo.context = this.context;
        requestVo.jsonParser = new ShareRewardParser();
        requestVo.requestDataMap = new HashMap<String, String>();
        String userId = engine.getUserId(context);
        String token = engine.getToken(context);
        // userId and token are added only when both are present; otherwise the request goes out
        // without either.
        if(userId != null && token != null){
            requestVo.requestDataMap.put("userId", userId);
            requestVo.requestDataMap.put("token", token);
        }
        getDataFromServer(requestVo, new DataCallback<Object>() {
            @Override
            public void processData(Object paramObject, boolean paramBoolean) {

                // The parser's result type signals success: a ShareRewardSum is cached and
                // displayed, any other object is shown as a toast through toString.
                if (paramObject instanceof ShareRewardSum){
                    shareRewardSum = (ShareRewardSum)paramObject;
                    mHandler.sendEmptyMessage(1);
                }else {
                    CommUtil.showToastMessage(context, paramObject.toString());
                }
            }

            @Override
            public void processView() {

            }
        });

    }

    private void getShareRewardList(){

        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "user/getShareRewardList";
        requestVo.context = this.context;
        requestVo.jsonParser = new RewardDetailParser();
        requestVo.requestDataMap = new HashMap<String, String>();
        String userId = engine.getUserId(context);
        String token = engine.getToken(context);
        if(userId != null && token != null){
            requestVo.requestDataMap.put("userId", userId);
            requestVo.requestDataMap.put("token", token);
        }
        // Paging values are sent as strings, and recentTime is added only after the first page.
        requestVo.requestDataMap.put("pageIndex", pageIndex+"");
        requestVo.requestDataMap.put("pageSize", pageSize + "");
        if (pageIndex!=1) {
            requestVo.requestDataMap.put("recentTime", recentTime);
        }
        getDataFromServer(requestVo, new DataCallback<Object>() {
            @Override
            public void processData(Object paramObject, boolean paramBoolean) {

                // A list result means success; any other object is shown as text in a toast.
                if (paramObject instanceof ArrayList){

                    List<ShareRewardDetail> list = (List<ShareRewardDetail>)paramObject;
                    // Page 1 replaces the existing items so a refresh does not duplicate them;
                    // later pages append.
                    if (rewardList != null && pageIndex == 1){
                        rewardList.clear();
                    }
                    if (list != null){
                        rewardList.addAll(list);
                        // A page shorter than pageSize is taken as the last: with pageSize 10, a
                        // response of 7 items disables pull-to-load and clears hasMore, while 10
                        // items keeps loading enabled and stores the last item's modify time as
                        // the next recentTime.
                        if (list.size() < pageSize){
                            lv_cardetail.setPullLoadEnable(false);
                            hasMore = false;
                        }else {
                            lv_cardetail.setPullLoadEnable(true);
                            recentTime = rewardList.get(rewardList.size() - 1).getModifyTime();
                            hasMore = true;
                        }
                        onRefleshFinish();
                        // The adapter receives the whole accumulated list, not only the new page.
                        adapter.update(rewardList);
                    }
                }else {
                    CommUtil.showToastMessage(context, paramObject.toString());
                }

            }

            @Override
            public void processView() {

            }
        });

    }
}
