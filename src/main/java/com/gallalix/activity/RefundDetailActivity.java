/*
 * Shows the refund record of the order passed in the launching Intent under "order". The order's
 * refund status code becomes a label, and a customer-service button appears for some combinations
 * of status and service type. The refund detail is then fetched from the server and laid out as a
 * timeline: buyer request, coach reply, final result. Two inner adapters feed the buyer and coach
 * image strips from the activity's two Pic lists, and tapping an image opens ImagePagerActivity
 * with every URL of that strip. Each server call builds a RequestVo for
 * BaseActivity.getDataFromServer, and processLogic relies on the views bound in findViewById.
 */
package com.gallalix.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.model.Order;
import com.gallalix.model.RefundInfo;
import com.gallalix.model.TrainerInfo;
import com.gallalix.parser.CommonParser;
import com.gallalix.parser.RefundInfoParser;
import com.gallalix.photoview.image.ImagePagerActivity;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.DateUtil;
import com.gallalix.view.HorizontalListView;
import com.gallalix.vo.ClassInfo;
import com.gallalix.vo.Common;
import com.gallalix.vo.Pic;
import com.gallalix.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * 退款详情
 */
public class RefundDetailActivity extends BaseActivity {

    /**
     * Engine singleton assigned in processLogic; every request reads the user id, token and, for
     * most calls, the located city from it.
     */
    private Engine engine;
    private ImageView ivBack;
    private TextView tvTitle;
    private TextView applyTime;
    private TextView dealTime;
    private TextView sellerTime;
    private TextView refundType;
    private TextView refundPrice;
    private TextView refundReason;
    private TextView refundComment;
    private TextView sellerResult;
    private TextView comeInWallet;
    private TextView sellerComment;
    private TextView refundStatus;
    private TextView waitSeller;
    private TextView tips1;
    private TextView tips2;
    private TextView tips3;
    private TextView tvView;
    private TextView tvView1;
    private TextView tvView2;
    private TextView tvResult;
    private Boolean isSellerResponed = false;
    /**
     * Backing list of RefundDetailAdapter (buyer images); created in processLogic before the
     * adapter is attached, because getCount reads it directly.
     */
    private ArrayList<Pic> picList;
    /**
     * Backing list of RefundDetailAdapterOne (coach reply images), with the same creation-order
     * requirement as picList.
     */
    private ArrayList<Pic> picList1;
    private RefundDetailAdapter adapter;
    private RefundDetailAdapterOne adapterOne;
    private HorizontalListView buyerRequestList;
    private HorizontalListView sellerRepliesList;
    private LinearLayout ll_buyerRequestList;
    private LinearLayout ll_sellerRepliesList;
    private Button CS_Involved;
    private RelativeLayout rl_stu;
    private RelativeLayout rlayout2;
    private RelativeLayout rl_bottom;
    /**
     * Copied from mOrder.getId() in processLogic; stays null when no order extra is present.
     */
    private String orderId;
    /**
     * Deserialized from the Intent extra "order"; processLogic and the refund-detail callback both
     * dereference it.
     */
    private Order mOrder;
    /**
     * Selects the endpoint in RefundProductBySeller; nothing in this class assigns it, so it keeps
     * the int default 0.
     */
    private int serviceOrMail;

    @Override
    protected void loadViewLayout() {
    	// The layout must be inflated here before findViewById can resolve any of the view ids
    	// below.
    	setContentView(R.layout.activity_refund_detail);
    }

    @Override
    protected void findViewById() {
        ivBack = (ImageView) findViewById(R.id.back_img);
        tvTitle = (TextView) findViewById(R.id.title_tv);

        applyTime = (TextView) findViewById(R.id.applyTime);
        dealTime = (TextView) findViewById(R.id.dealTime);
        sellerTime = (TextView) findViewById(R.id.sellerTime);

        refundType = (TextView) findViewById(R.id.refundType);
        refundPrice = (TextView) findViewById(R.id.refundPrice);
        refundReason = (TextView) findViewById(R.id.refundReason);
        refundComment = (TextView) findViewById(R.id.refundComment);
        sellerResult = (TextView) findViewById(R.id.sellerResult);
        comeInWallet = (TextView) findViewById(R.id.comeInWallet);
        sellerComment = (TextView) findViewById(R.id.sellerComment);
        refundStatus = (TextView) findViewById(R.id.refundStatus);

        tvView = (TextView) findViewById(R.id.tvView);
        tvView1 = (TextView) findViewById(R.id.tvView1);
        tvView2 = (TextView) findViewById(R.id.tvView2);
        waitSeller = (TextView) findViewById(R.id.waitSeller);
        tvResult = (TextView) findViewById(R.id.tvResult);

        tips3 = (TextView) findViewById(R.id.tips3);
        tips2 = (TextView) findViewById(R.id.tips2);
        tips1 = (TextView) findViewById(R.id.tips1);
        buyerRequestList = (HorizontalListView) findViewById(R.id.buyerRequestList);
        sellerRepliesList = (HorizontalListView) findViewById(R.id.sellerRepliesList);

        ll_buyerRequestList = (LinearLayout) findViewById(R.id.ll_buyerRequestList);
        ll_sellerRepliesList = (LinearLayout) findViewById(R.id.ll_sellerRepliesList);
        CS_Involved = (Button) findViewById(R.id.CS_Involved);                     //客服介入
        rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
        rlayout2 = (RelativeLayout) findViewById(R.id.rlayout2);

        // Fixed guidance text: no coach action for 7 days means automatic approval, a refusal
        // allows asking customer service, and an agreement returns the money to the wallet.
        tips1.setText("1、如果教练未处理：超过7天，申请自动达成");
        tips2.setText("2、如果教练拒绝：你可以申请客服介入");
        tips3.setText("3、如果教练同意：申请成功，款项将退还到您的钱包");
        rl_stu = (RelativeLayout) findViewById(R.id.rl_stu);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. Back closes the screen, CS_Involved escalates to customer
        // service, and argeeBtn sends a coach-side refund with agree set to 1.
        switch (v.getId()) {
            case R.id.back_img:
                finish();
                break;
            case R.id.CS_Involved:
                inviteJugeRefund(orderId);
                break;
            case R.id.argeeBtn:
                RefundProductBySeller(orderId);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The "status" extra is read without being stored, so a returned result does not change
        // the screen; null data is skipped.
        if (data != null) {
            data.getStringExtra("status");
        }
    }

    //获取退款信息
    private void getRefundDetail(String orderId) {
        // Posts to refund/getRefundDetail with RefundInfoParser; the callback only fills views
        // when the parsed object is a RefundInfo, otherwise it just closes the dialog.
        showProgressDialog("正在加载...");
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "refund/getRefundDetail";
        requestVo.context = this;
        requestVo.jsonParser = new RefundInfoParser();
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("userId", engine.getUserId(this));
        requestVo.requestDataMap.put("token", engine.getToken(this));
        requestVo.requestDataMap.put("orderId", orderId);
        requestVo.requestDataMap.put("LocateCity", engine.getLocationCity(this));
        super.getDataFromServer(requestVo, new DataCallback<Object>() {
            @SuppressLint("ResourceAsColor")
            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
                closeProgressDialog();
                if (paramObject instanceof RefundInfo) {
                    RefundInfo refundInfo = (RefundInfo) paramObject;
                    RefundInfo.SellerReplies sellerReplies = refundInfo.getSellerReplies();
                    RefundInfo.DealResult dealResult = refundInfo.getDealResult();
                    RefundInfo.BuyerRequest buyerRequest = refundInfo.getBuyerRequest();
                    String applyTime1 = buyerRequest != null ? buyerRequest.getModifyTime() : null;
                    if (applyTime1 != null) {
                        // Server times are seconds since the epoch, so they are multiplied by 1000
                        // into the milliseconds Date expects; a value such as "1500000000" becomes
                        // 1500000000000L.
                        String date = DateUtil.getMindFormatDate(new Date(Long
                                .parseLong(applyTime1)
                                * 1000));
                        applyTime.setText(date);
                    }

                    if (buyerRequest != null) {
                        rl_stu.setVisibility(View.VISIBLE);
                        //退款类型
                        refundType.setText("退款类型：" + buyerRequest.getRefundType());
                        // 退款详细信息
                        DecimalFormat df = new DecimalFormat("###,###,##0.00");
                        // parseDouble plus the pattern groups thousands and keeps two decimals,
                        // e.g. "1234.5" is shown as "退款金额：1,234.50元"; a non-numeric or null amount
                        // throws here.
                        Double data = Double.parseDouble(buyerRequest.getMoneyRefund());
                        refundPrice.setText("退款金额：" + df.format(data) + "元");

                        refundReason.setText("退款原因：" + buyerRequest.getRefundReason());
                        refundComment.setText("退款说明：" + buyerRequest.getBuyerComment());

                        //时间
                        if (buyerRequest.getModifyTime() != null) {
                            // Sets the same apply time already written above from the same field.
                            String date = DateUtil.getMindFormatDate(new Date(Long.parseLong(buyerRequest.getModifyTime()) * 1000));
                            applyTime.setText(date);
                        }

                        //用户退款提交的图片
                        if (buyerRequest.getImgList() != null) {
                            ll_buyerRequestList.setVisibility(View.VISIBLE);
                            // addMoreData appends, so every response adds to the strip; an empty
                            // list leaves the strip visible but with no images.
                            adapter.addMoreData(buyerRequest.getImgList());
                        }

                        // Coach images are only loaded inside the buyer-request branch, so a reply
                        // without a buyer request shows none.
                        if (sellerReplies != null && sellerReplies.getImgList() != null) {
                            ll_sellerRepliesList.setVisibility(View.VISIBLE);
                            adapterOne.addMoreData(sellerReplies.getImgList());
                        }

                    }

                    // Coach step, only drawn once the reply has a modify time. A refusal reason
                    // selects the refused branch; otherwise the text is agreement or timeout.
                    if (sellerReplies != null) {
                        String refuseRefundReason = sellerReplies.getRefuseRefundReason();
                        String modifyTime = sellerReplies.getModifyTime();
                        if (modifyTime != null) {
                            tvView1.setBackgroundResource(R.drawable.refund_notice_icon);
                            waitSeller.setTextColor(getResources().getColor(R.color.black));
                            tvView1.setVisibility(View.VISIBLE);
                            if (refuseRefundReason != null) {
                                // Refund status "500" (labelled customer service involved in
                                // setRefundStatus) hides the bottom bar. Any other status shows it
                                // so the user can escalate after a refusal.
                                if (mOrder.getRefundStatus().equals("500")) {
                                    rl_bottom.setVisibility(View.GONE);
                                } else {
                                    rl_bottom.setVisibility(View.VISIBLE);
                                }
                                waitSeller.setText("教练拒绝退款");
                                sellerResult.setText("拒绝退款原因：" + refundInfo.getSellerReplies().getRefuseRefundReason());
                                sellerComment.setText("拒绝退款说明：" + refundInfo.getSellerReplies().getSellerComment());
                                sellerResult.setVisibility(View.VISIBLE);
                                sellerComment.setVisibility(View.VISIBLE);
                                if (sellerReplies.getModifyTime() != null) {
                                    String date = DateUtil.getMindFormatDate(new Date(Long.parseLong(sellerReplies.getModifyTime()) * 1000));
                                    sellerTime.setText(date);
                                }
                            } else {
                                // Detail status "400" gives the automatic-refund wording, matching
                                // the label setRefundStatus uses for refund code 400.
                                if (refundInfo.getStatus().equals("400")) {
                                    waitSeller.setText("教练超时未处理，自动退款");
                                } else {
                                    waitSeller.setText("教练同意退款");
                                }
                                tvView1.setBackgroundResource(R.drawable.refund_notice_icon);
                                waitSeller.setTextColor(getResources().getColor(R.color.black));
                                sellerResult.setVisibility(View.GONE);
                                sellerComment.setVisibility(View.GONE);
                                if (sellerReplies.getModifyTime() != null) {
                                    String date = DateUtil.getMindFormatDate(new Date(Long.parseLong(sellerReplies.getModifyTime()) * 1000));
                                    sellerTime.setText(date);
                                }
                            }
                        }
                    }
                    // Final-result step runs after the coach step, so it can hide the bottom bar
                    // that the refused branch may have just shown.
                    if (dealResult != null) {
                        String modifyTime = dealResult.getModifyTime();
                        if (modifyTime != null) {
                            if (rl_bottom.getVisibility() == View.VISIBLE) {
                                rl_bottom.setVisibility(View.GONE);
                            }
                            tvView2.setVisibility(View.VISIBLE);
                            rlayout2.setVisibility(View.VISIBLE);
                            tvResult.setTextColor(getResources().getColor(R.color.black));
                            tvView2.setBackgroundResource(R.drawable.refund_notice_icon);

                            if (dealResult.getModifyTime() != null) {
                                String date = DateUtil.getMindFormatDate(new Date(Long.parseLong(dealResult.getModifyTime()) * 1000));
                                dealTime.setText(date);
                            }
                            // Without a deal comment the wallet text keeps whatever the layout
                            // provided.
                            if (dealResult.getDealComment() != null) {
                                comeInWallet.setText(dealResult.getDealComment());
                            }
                        }
                    }
                }

            }

            @Override
            public void processView() {
            }
        });
    }

    /**
     * Posts to refund/inviteJugeRefund with CommonParser. An ack of "200" broadcasts the action
     * "MyLearnCarActivity", toasts success and finishes; any other ack toasts failure.
     */
    private void inviteJugeRefund(String orderId) {
        showProgressDialog("正在加载...");
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "refund/inviteJugeRefund";
        requestVo.context = this;
        requestVo.jsonParser = new CommonParser();
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("userId", engine.getUserId(this));
        requestVo.requestDataMap.put("token", engine.getToken(this));
        requestVo.requestDataMap.put("orderId", orderId);
        requestVo.requestDataMap.put("LocateCity", engine.getLocationCity(this));
        
        // The dialog is requested twice, first with the loading text and then with the submitting
        // text.
        showProgressDialog("正在提交...");
        
        super.getDataFromServer(requestVo, new DataCallback<Object>() {
            @Override
            public void processView() {
            	closeProgressDialog();
            }

            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
                if (paramObject instanceof Common) {
                	closeProgressDialog();
                    if (!"200".equals(((Common) paramObject).getAck())) {
                        CommUtil.showToastMessage(RefundDetailActivity.this, "客服介入失败");
                    } else {
                        // The broadcast lets receivers registered for this action refresh before
                        // this screen closes.
                        sendBroadcast(new Intent("MyLearnCarActivity"));
                        CommUtil.showToastMessage(RefundDetailActivity.this, "客服介入成功");
                        finish();
                    }
                } else {
                    // Non-Common results are shown raw via toString as the toast text.
                    CommUtil.showToastMessage(RefundDetailActivity.this, paramObject.toString());
                }
            }
        });
    }

    // 退款
    private void RefundProductBySeller(String orderId) {
        // Sends a coach-side refund for the given order; the toast reports success only for an ack
        // of "200".
        showProgressDialog("正在加载...");
        RequestVo requestVo = new RequestVo();
        // 0 chooses the service refund endpoint and 1 the product endpoint; any other value leaves
        // requestUrl unset by this method.
        if (serviceOrMail == 0) {
            requestVo.requestUrl = "refund/refundServiceBySeller";
        } else if (serviceOrMail == 1) {
            requestVo.requestUrl = "refund/refundProductBySeller";
        }
        requestVo.context = this;
        requestVo.jsonParser = new CommonParser();
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("userId", engine.getUserId(this));
        requestVo.requestDataMap.put("token", engine.getToken(this));
        requestVo.requestDataMap.put("orderId", String.valueOf(orderId));
        // Always sends agreement; this method has no refusal path.
        requestVo.requestDataMap.put("agree", "1");
        super.getDataFromServer(requestVo, new DataCallback<Object>() {
            @Override
            public void processView() {
                closeProgressDialog();
            }

            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
                if (paramObject instanceof Common) {
                    closeProgressDialog();
                    if (!"200".equals(((Common) paramObject).getAck())) {
                        CommUtil.showToastMessage(RefundDetailActivity.this, "退款失败");
                    } else {
                        CommUtil.showToastMessage(RefundDetailActivity.this, "退款成功");
                    }
                } else {
                    closeProgressDialog();
                    CommUtil.showToastMessage(RefundDetailActivity.this, paramObject.toString());
                }
            }
        });
    }


    @Override
    protected void processLogic() {
        engine = Engine.getInstance();
        mOrder = (Order) getIntent().getSerializableExtra("order");
        if (mOrder != null) {
            orderId = mOrder.getId();
        }
        // Lists and adapters are built before getRefundDetail runs, so its callback can append
        // images to them.
        picList = new ArrayList<Pic>();
        picList1 = new ArrayList<Pic>();
        adapter = new RefundDetailAdapter(this);
        adapterOne = new RefundDetailAdapterOne(this);
        buyerRequestList.setAdapter(adapter);
        sellerRepliesList.setAdapter(adapterOne);

        tvTitle.setText("退款详情");
        ivBack.setVisibility(View.VISIBLE);
        // Passes the refundStatus TextView field; the int local declared next shadows that name
        // for the rest of the method.
        setRefundStatus(refundStatus);

        // Status strings are parsed as ints, and a non-numeric value throws NumberFormatException.
        int refundStatus = Integer.parseInt(mOrder.getRefundStatus());
        TrainerInfo trainerInfo = mOrder.getTrainerInfo();
        ClassInfo classInfo = trainerInfo.getClassInfo();
        int serviceType = Integer.parseInt(classInfo.getServiceType());
        int status = Integer.parseInt(mOrder.getStatus());

        // The customer-service button only appears when the coach has refused (200). Example:
        // serviceType 300 with order status 600 shows it, while status 1000 hides it. Service
        // types 600 or 700 exclude 400, 500, 800 and 900 instead, and other service types never
        // show it.
        if (refundStatus == 200) {
            if (serviceType <= 500 && serviceType >= 0) {
                if (status != 400 && status != 500 && status != 1000
                        && status != 1100) {
                    CS_Involved.setVisibility(View.VISIBLE);
                }
            } else if (serviceType == 600 || serviceType == 700) {
                if (status != 400 && status != 500 && status != 800
                        && status != 900) {
                    CS_Involved.setVisibility(View.VISIBLE);
                }
            }
        }
        // The fetch runs last, after views, adapters and the button state are ready.
        getRefundDetail(orderId);
    }

    /**
     * Maps refund codes 100 to 800, in steps of 100, to their labels; any other code yields empty
     * text, and a non-numeric status throws in Integer.valueOf.
     */
    private void setRefundStatus(TextView tv_rf) {
        int status = Integer.valueOf(mOrder.getRefundStatus());
        String msg = "";
        switch (status) {
            case 100:
                msg = "退款申请中";
                break;
            case 200:
                msg = "教练拒绝退款";
                break;
            case 300:
                msg = "教练同意退款";
                break;
            case 400:
                msg = "7天未处理自动退款";
                break;
            case 500:
                msg = "客服介入中";
                break;
            case 600:
                msg = "退款申请通过";
                break;
            case 700:
                msg = "退款申请被驳回";
                break;
            case 800:
                msg = "退款成功";
                break;
            default:
                break;
        }
        tv_rf.setText(msg);
    }

    @Override
    protected void setListener() {
        // Only the back image and the customer-service button are wired to onClick here.
        ivBack.setOnClickListener(this);
        CS_Involved.setOnClickListener(this);
    }

    /**
     * Posts only userId to common/testRefundToThirdPayTool and toasts success for any Common
     * response, whatever its ack.
     */
    private void testRefundToThirdPayTool() {
        showProgressDialog("正在加载...");
        RequestVo requestVo = new RequestVo();
        requestVo.requestUrl = "common/testRefundToThirdPayTool";
        requestVo.context = this;
        requestVo.jsonParser = new CommonParser();
        requestVo.requestDataMap = new HashMap<String, String>();
        requestVo.requestDataMap.put("userId", engine.getUserId(this));
        super.getDataFromServer(requestVo, new DataCallback<Object>() {
            @Override
            public void processView() {
            }

            @Override
            public void processData(Object paramObject, boolean paramBoolean) {
                if (paramObject instanceof Common) {
                    closeProgressDialog();
                    CommUtil.showToastMessage(RefundDetailActivity.this, "退款成功");
                } else {
                    CommUtil.showToastMessage(RefundDetailActivity.this, paramObject.toString());
                }
            }
        });
    }

    /**
     * Adapter for the buyer image strip, backed by the outer picList; getItem and getItemId both
     * return the position itself.
     */
    class RefundDetailAdapter extends BaseAdapter {
        private Context mContext;
        private ImageLoader mImageLoader = null;

        public RefundDetailAdapter(Context context) {
            mContext = context;
            // ImageLoader is a process-wide singleton, so it must already be configured before
            // displayImage is called.
            mImageLoader = ImageLoader.getInstance();
        }

        @Override
        public int getCount() {
            return picList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Null or empty input adds nothing but still triggers a redraw.
         */
        public void addMoreData(List<Pic> beans) {
            if (beans != null && beans.size() != 0) {
                picList.addAll(beans);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // The convertView check reuses recycled rows, and the ViewHolder tag avoids
                // repeated id lookups.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.img_item, null);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            Pic pic = (Pic) picList.get(position);
            final ArrayList<String> list = new ArrayList<String>();
            mImageLoader.displayImage(pic.getOrientUrl(), holder.img);

            // The full URL list is rebuilt on every bind so the pager receives the whole strip,
            // not just the tapped image.
            for (int i = 0; i < picList.size(); i++) {
                String url = picList.get(i).getOrientUrl();
                list.add(url);
            }
            // The listener is reassigned on each bind so a recycled row opens the pager at its
            // current position.
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    // 图片的下标
                    intent.putExtra("position", position);
                    // 图片网址的集合
                    intent.putExtra("picList", list);
                    // Started from the outer activity; "position" makes the pager open on the
                    // tapped image within "picList".
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class ViewHolder {
            public ImageView img;
        }

    }

    /**
     * Same behaviour as RefundDetailAdapter but backed by picList1, the coach reply images.
     */
    class RefundDetailAdapterOne extends BaseAdapter {
        private Context mContext;
        private ImageLoader mImageLoader = null;

        public RefundDetailAdapterOne(Context context) {
            mContext = context;
            mImageLoader = ImageLoader.getInstance();
        }

        @Override
        public int getCount() {
            return picList1.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Null or empty input adds nothing but still triggers a redraw.
         */
        public void addMoreData(List<Pic> beans) {
            if (beans != null && beans.size() != 0) {
                picList1.addAll(beans);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.img_item, null);
                holder.img = (ImageView) convertView.findViewById(R.id.img);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reads picList1 so taps open the coach's images rather than the buyer's.
            Pic pic = (Pic) picList1.get(position);
            final ArrayList<String> list = new ArrayList<String>();
            mImageLoader.displayImage(pic.getOrientUrl(), holder.img);

            // The full URL list is rebuilt on every bind so the pager receives the whole coach
            // strip, not just the tapped image.
            for (int i = 0; i < picList1.size(); i++) {
                String url = picList1.get(i).getOrientUrl();
                list.add(url);
            }
            holder.img.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, ImagePagerActivity.class);
                    // 图片的下标
                    intent.putExtra("position", position);
                    // 图片网址的集合
                    intent.putExtra("picList", list);
                    startActivity(intent);
                }
            });

            return convertView;
        }

        class ViewHolder {
            public ImageView img;
        }
    }

    /**
     * Created during field initialization, so it binds to the looper of the thread constructing
     * the activity; messages reach an empty handleMessage and have no effect.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

        }
    };
}
