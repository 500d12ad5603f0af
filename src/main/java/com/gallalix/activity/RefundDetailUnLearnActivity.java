/*
 * Shows one order's refund details and lets the user act on the refund. The base activity's hooks
 * inflate the layout, bind the views and register clicks, and processLogic reads the serialized
 * Order extra, stores its orderId, decides whether the customer-service button appears and
 * requests the refund detail. The server's reply fills the timeline views in one of three ways,
 * chosen by whether the trainer refused and whether a deal result exists. Clicks go through
 * onClick to requests that ask customer service to step in or agree to the refund, each sending
 * the stored orderId. Two picture adapters back horizontal lists whose cells open a full-screen
 * pager.
 */
package com.gallalix.activity;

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

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class RefundDetailUnLearnActivity extends BaseActivity {
	private ImageView ivBack;
	private TextView tvTitle;
	private Button refundBtn;
	private Button CS_Involved;
	private LinearLayout linear;// 退款流程中信息
	private TextView applyTime;//申请时间
	private TextView dealTime;//客服处理时间
	private TextView refundType;//退款类型 全部退款或者部分退款
	private TextView refundPrice;//退款金额
	private TextView refundReason;//退款原因
	private TextView refundComment;//退款说明
	private TextView sellerResult;//卖家处理结果
	private TextView comeInWallet;//款项是否入钱包
	private TextView sellerComment;//卖家备注
	private TextView tvView;
	private TextView tvView1;
	private TextView waitSeller;//退款状态
	private TextView tips3;
	private Engine engine;
	private Order mOrder;
	private TextView tips2;
	private TextView tips1;
	private int orderStatus;//退款的状态
	private Button argeeBtn;//确认退款按钮
	/**
	 * Set from the Order extra in processLogic, stays null if that extra is absent, and is sent
	 * with the detail, intervention and agree requests.
	 */
	private String orderId;
	private RefundDetailAdapter adapter;
	private RefundDetailAdapterOne adapterOne;
	private HorizontalListView buyerRequestList;//用于显示买家说明
	private HorizontalListView sellerRepliesList;//用于显示卖家拒绝退款说明
	private RelativeLayout rl_button;
	private RelativeLayout rlayout2;//卖家接收退款info
	
	/**
	 * Same list instances the two adapters hold, so anything addMoreData appends shows up here
	 * too; pics feeds RefundDetailAdapter and pics1 feeds RefundDetailAdapterOne.
	 */
	private ArrayList<Pic> pics;
	private View viewLine1;
	private TextView refundStatus;//退款状态
	private ArrayList<Pic> pics1;
	private TextView resultTime;//退款结果说明 结果
	private int fragmentIndex;
	/**
	 * Picks the agree endpoint in RefundProductBySeller: 0 picks the service URL and 1 the product
	 * URL. As an int field it starts at 0, so the service URL is used unless something assigns it.
	 */
	private int serviceOrMail;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}
	};

	@Override
	protected void loadViewLayout() {
		// Must run before findViewById, since every lookup below resolves against this layout.
		setContentView(R.layout.activity_refund_detail_unlearn);
	}

	@Override
	protected void findViewById() {
		// Each field here stays null until this method runs, and processLogic and setListener
		// dereference them.
		ivBack = (ImageView)findViewById(R.id.back_img);
		tvTitle = (TextView)findViewById(R.id.title_tv);
		refundBtn = (Button)findViewById(R.id.refundBtn);
		argeeBtn = (Button)findViewById(R.id.argeeBtn);
		linear = (LinearLayout)findViewById(R.id.linear);
		applyTime = (TextView)findViewById(R.id.applyTime);
		dealTime = (TextView)findViewById(R.id.dealTime);
		resultTime = (TextView)findViewById(R.id.resultTime);
		refundType = (TextView)findViewById(R.id.refundType);
		refundPrice = (TextView)findViewById(R.id.refundPrice);
		refundReason = (TextView)findViewById(R.id.refundReason);
		refundComment = (TextView)findViewById(R.id.refundComment);
		sellerResult = (TextView)findViewById(R.id.sellerResult);
		comeInWallet = (TextView)findViewById(R.id.comeInWallet);
		sellerComment = (TextView)findViewById(R.id.sellerComment);
		tvView = (TextView)findViewById(R.id.tvView);
		tvView1 = (TextView)findViewById(R.id.tvView1);
		waitSeller = (TextView)findViewById(R.id.waitSeller);
		tips3 = (TextView)findViewById(R.id.tips3);
		tips2 = (TextView)findViewById(R.id.tips2);
		tips1 = (TextView)findViewById(R.id.tips1);
		buyerRequestList = (HorizontalListView)findViewById(R.id.buyerRequestList);
		sellerRepliesList = (HorizontalListView)findViewById(R.id.sellerRepliesList);
		CS_Involved = (Button)findViewById(R.id.CS_Involved);
		viewLine1 = (View)findViewById(R.id.viewLine1);
		rlayout2 = (RelativeLayout)findViewById(R.id.rlayout2);
		
	}

	@Override
	public void onClick(View v) {
		// One listener serves every button registered in setListener; refundBtn is registered but
		// has no case, so its clicks reach default and do nothing.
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
		// The base class is called first, and the status extra is read only when a result Intent
		// came back.
		super.onActivityResult(requestCode, resultCode, data);
		if(data!=null){
			String status = data.getStringExtra("status");
		}
	}
	
	/**
	 * Posts the orderId with the session userId, token and city, and lets RefundInfoParser turn
	 * the reply into a RefundInfo. Only that type fills the screen; any other reply object just
	 * closes the progress dialog.
	 */
	private void getRefundDetail(String orderId) {//获取详细数据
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

			@Override
			public void processData(Object object, boolean isSucess) {
				closeProgressDialog();
				if (object instanceof RefundInfo) {
					RefundInfo refundInfo = (RefundInfo) object;
					// Integer.parseInt throws NumberFormatException if the server sends a null or
					// non-numeric status or service type, so both fields must be plain integers.
					final int status = Integer.parseInt(refundInfo.getStatus());
					final int serInt = Integer.parseInt(refundInfo.getServiceType());
					RefundInfo.BuyerRequest requestInfo = refundInfo.getBuyerRequest();
					String buyerTime = requestInfo.getModifyTime();
					// Server times are Unix seconds, multiplied by 1000 because Date takes
					// milliseconds: "1500000000" becomes 1500000000000 ms.
					applyTime.setText(DateUtil.getMindFormatDate(new Date(Long.parseLong(buyerTime) * 1000)));
					Boolean hasDeal = false;
					Boolean isRefuse = false;
					RefundInfo.DealResult dealResult = refundInfo.getDealResult();
					String comeInWalletString = null;
					// hasDeal is true only when a deal result exists and carries a non-null
					// comment; a deal result with a null comment counts as no deal.
					if(dealResult != null){
						comeInWalletString = dealResult.getDealComment();
					}
					if(comeInWalletString != null){
						hasDeal = true;
					}else{
						hasDeal = false;
					}
					
					RefundInfo.SellerReplies SellerReplie = refundInfo.getSellerReplies();
					// isRefuse needs both a seller reply and a refusal reason, so a seller reply
					// without a reason is treated as not refused.
					if(SellerReplie != null && SellerReplie.getRefuseRefundReason() != null){
						isRefuse = true;
					}else{
						isRefuse = false;
					}
					
					// When neither flag is set, none of the three branches runs and the timeline
					// keeps its layout defaults, with only the buyer request filled below.
					if(isRefuse && hasDeal){//卖家拒绝了，客服介入了
						// Only this case reveals the second timeline row and its divider, because
						// the deal comment goes into comeInWallet inside rlayout2.
						viewLine1.setVisibility(View.VISIBLE);
						rlayout2.setVisibility(View.VISIBLE);
						tvView.setBackgroundResource(R.drawable.refund_notice_icon);
						tvView1.setBackgroundResource(R.drawable.refund_notice_icon);
						waitSeller.setText("教练拒绝退款");
						sellerResult.setText("拒绝退款原因："+refundInfo.getSellerReplies().getRefuseRefundReason());
						sellerComment.setText("拒绝退款说明："+refundInfo.getSellerReplies().getSellerComment());
						sellerResult.setVisibility(View.VISIBLE);
						sellerComment.setVisibility(View.VISIBLE);
						// The deal time is replaced only when the seller reply has a timestamp;
						// otherwise dealTime keeps whatever the layout shows.
						if(SellerReplie.getModifyTime() != null){
							String str = DateUtil.getMindFormatDate(new Date(Long.parseLong(SellerReplie.getModifyTime()) * 1000));
							dealTime.setText(str);
						}
						
						comeInWallet.setText(comeInWalletString);
					}else if(isRefuse && !hasDeal){//卖家拒绝了，客服未介入
						waitSeller.setText("教练拒绝退款");
						sellerResult.setText("拒绝退款原因："+refundInfo.getSellerReplies().getRefuseRefundReason());
						sellerComment.setText("拒绝退款说明："+refundInfo.getSellerReplies().getSellerComment());
						sellerResult.setVisibility(View.VISIBLE);
						sellerComment.setVisibility(View.VISIBLE);
						tvView1.setBackgroundResource(R.drawable.refund_notice_icon);
						if(SellerReplie.getModifyTime() != null){
							String str = DateUtil.getMindFormatDate(new Date(Long.parseLong(SellerReplie.getModifyTime()) * 1000));
							dealTime.setText(str);
						}
					}else if(!isRefuse && hasDeal){//卖家同意了,客服介入了
						// With no refusal, the second step becomes the result itself: the marker
						// is numbered "2" and sellerResult shows the deal comment, not a refusal
						// reason.
						tvView1.setBackgroundResource(R.drawable.refund_notice_icon);
						tvView1.setText("2");
						waitSeller.setText("退款结果");
						// This timestamp comes from the deal result, not the seller reply as in
						// the refusal branches.
						if(dealResult.getModifyTime() != null){
							String str = DateUtil.getMindFormatDate(new Date(Long.parseLong(dealResult.getModifyTime()) * 1000));
							dealTime.setText(str);
						}
						sellerResult.setText(comeInWalletString);
					}
					if (requestInfo != null) {
						String moneyRe = requestInfo.getMoneyRefund();
						String moneyPaid = requestInfo.getMoneyPayed();
						// The two amounts are compared by numeric value, so "100" and "100.00"
						// count as a full refund.
						if(moneyRe.equals(moneyPaid) || (moneyPaid != null && new BigDecimal(moneyRe).compareTo(new BigDecimal(moneyPaid)) == 0)){
							refundType.setText("退款类型：全部退款");
						}else{
							refundType.setText("退款类型：退款部分款项");
						}
						
						// Groups thousands and forces two decimals: 1234.5 is shown as "1,234.50"
						// and 0.5 as "0.50".
						DecimalFormat df = new DecimalFormat("###,###,##0.00");
						Double refundPrices = Double.parseDouble(refundInfo.getBuyerRequest().getMoneyRefund());
						refundPrice.setText("退款金额："+ df.format(refundPrices) + "元");
						refundReason.setText("退款理由："+requestInfo.getRefundReason());
						refundComment.setText("退款说明："+requestInfo.getBuyerComment());
						String str = null;
						// Rewrites applyTime with the same request timestamp set near the top of
						// processData, but only when it is non-null.
						if(requestInfo.getModifyTime() != null){
							str = DateUtil.getMindFormatDate(new Date(Long.parseLong(requestInfo.getModifyTime()) * 1000));
							applyTime.setText(str);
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
	 * Asks the server to bring in customer service for this order, with the same session
	 * parameters as the detail request. The second progress text replaces the first before the
	 * request is sent.
	 */
	private void inviteJugeRefund(String orderId){
		showProgressDialog("正在加载...");
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "refund/inviteJugeRefund";
		requestVo.context = this;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("userId", engine.getUserId(this));
		requestVo.requestDataMap.put("token", engine.getToken(this));
		requestVo.requestDataMap.put("orderId",orderId);
		requestVo.requestDataMap.put("LocateCity", engine.getLocationCity(this));
		showProgressDialog("正在提交...");
		super.getDataFromServer(requestVo,new DataCallback<Object>() {

			@Override
			public void processData(Object object, boolean isSucess) {
				if(object instanceof Common){
					closeProgressDialog();
					// Any ack other than "200" shows the failure toast and returns before finish,
					// so the user stays on this screen and can retry.
					if(!"200".equals(((Common)object).getAck())){
						CommUtil.showToastMessage(RefundDetailUnLearnActivity.this,"客服介入失败");
						return;
					}else{
						// A broadcast with action "MyLearnCarActivity" is sent before the screen
						// closes, so receivers registered for that action can refresh.
						Intent ii = new Intent("MyLearnCarActivity");
						sendBroadcast(ii);
						CommUtil.showToastMessage(RefundDetailUnLearnActivity.this,"客服介入成功");
					}
					finish();
				}else{
					// Non-Common replies are shown raw through toString, and the dialog is left to
					// processView to close.
					CommUtil.showToastMessage(RefundDetailUnLearnActivity.this,object.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				
			}
		} );
	}
	
	/**
	 * Agrees to the refund, with "agree" fixed at "1". If serviceOrMail is neither 0 nor 1,
	 * requestUrl is never set.
	 */
	private void RefundProductBySeller(String orderId){//同意接口
		showProgressDialog("正在加载...");
		RequestVo requestVo = new RequestVo();
		if(serviceOrMail == 0){
			 requestVo.requestUrl = "refund/refundServiceBySeller";
		}else if(serviceOrMail == 1){
			requestVo.requestUrl = "refund/refundProductBySeller";
		}
		
		requestVo.context = this;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("userId", engine.getUserId(this));
		requestVo.requestDataMap.put("token", engine.getToken(this));
		requestVo.requestDataMap.put("orderId", String.valueOf(orderId));
		requestVo.requestDataMap.put("agree", "1");
		super.getDataFromServer(requestVo,new DataCallback<Object>() {

			@Override
			public void processData(Object object, boolean isSucess) {
				// Unlike the intervention call, success here only shows a toast; the activity
				// stays open and no broadcast is sent.
				if(object instanceof Common){
					closeProgressDialog();
					if(!"200".equals(((Common)object).getAck())){
						CommUtil.showToastMessage(RefundDetailUnLearnActivity.this,"退款失败");
						return;
					}else{
						CommUtil.showToastMessage(RefundDetailUnLearnActivity.this,"退款成功");
					}
				}else{
					CommUtil.showToastMessage(RefundDetailUnLearnActivity.this,object.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		} );
	}

	@Override
	protected void processLogic() {
		// Engine must be fetched before getRefundDetail, whose request reads the user id, token
		// and city from it.
		engine = Engine.getInstance();
			mOrder = (Order) getIntent().getSerializableExtra("order");
		
		if (mOrder != null) {
			orderId = mOrder.getId();
		}
		pics = new ArrayList<Pic>();
		pics1 = new ArrayList<Pic>();
		adapter = new RefundDetailAdapter(this, pics);
		adapterOne = new RefundDetailAdapterOne(this, pics1);
		tvTitle.setText("退款详情");
		ivBack.setVisibility(View.VISIBLE);
		// Refund status, service type and order status all come from the Order extra as strings
		// and are parsed here, so each must be numeric.
		int refundStatus = Integer.parseInt(mOrder.getRefundStatus());
		TrainerInfo info = mOrder.getTrainerInfo();
		ClassInfo mclass = info.getClassInfo();
		int serviceType = Integer.parseInt(mclass.getServiceType());
		int status = Integer.parseInt(mOrder.getStatus());
		
		// 客服介入按钮是否显示取决于退款状态、服务类型和订单状态
		if (refundStatus == 200) {
			// Worked rule: with refund status 200, service types 0 to 500 show the button unless
			// the order status is 400, 500, 1000 or 1100. Types 600 and 700 exclude 400, 500, 800
			// and 900 instead. Any other type never shows it. So type 300 with status 1000 stays
			// hidden, but type 600 with status 1000 shows it.
			if(serviceType<=500 && serviceType >= 0){
				if((status != 400) && (status != 500) && (status != 1000) && (status != 1100)){
					CS_Involved.setVisibility(View.VISIBLE);
				}
			 }else if(serviceType == 600 || serviceType == 700){
				 if((status != 400) && (status != 500) && (status != 800) && (status != 900)){
					CS_Involved.setVisibility(View.VISIBLE);
				 }
			 }
		}
		
		// The detail request is sent last, after the button state is settled and the adapters
		// exist.
		getRefundDetail(orderId);
		
		

	}

	@Override
	protected void setListener() {
		// The activity itself is the listener, so every click lands in onClick and is told apart
		// by view id.
		ivBack.setOnClickListener(this);
		refundBtn.setOnClickListener(this);
		argeeBtn.setOnClickListener(this);
		CS_Involved.setOnClickListener(this);

	}

	// 展示数据
	class RefundDetailAdapter extends BaseAdapter {

		private ImageLoader mImageLoader = null;
		private ArrayList<Pic> picList = null;
		private Context mContext;

		public RefundDetailAdapter(Context context, ArrayList<Pic> picList) {
			this.mContext = context;
			this.picList = picList;
			mImageLoader = ImageLoader.getInstance();
		}

		@Override
		public int getCount() {
			return picList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position, not the Pic, so callers of getItem get an index back.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void addMoreData(List<Pic> infos) {
			// Null or empty input adds nothing, but notifyDataSetChanged still runs.
			if (infos != null && infos.size() != 0) {
				picList.addAll(infos);
			}
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// Cells are inflated once and reused through the tag-held ViewHolder, so recycled rows
			// skip inflation and the view lookup.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.img_item, null);
				viewHolder.img = (ImageView) convertView.findViewById(R.id.img);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			Pic bean = picList.get(position);
			final ArrayList<String> list = new ArrayList<String>();
			mImageLoader.displayImage(bean.getOrientUrl(), viewHolder.img);
			// 图片数据转成list
			for (int i = 0; i < picList.size(); i++) {
				String url = ((Pic) picList.get(i)).getOrientUrl();
				list.add(url);
			}

			viewHolder.img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 启动多张图片查看
					Intent intent = new Intent(mContext, ImagePagerActivity.class);
					intent.putExtra("position", position);
					intent.putExtra("picList", list);
					startActivity(intent);
				}
			});
			return convertView;
		}

		class ViewHolder {
			ImageView img;
		}
	}
	
	// 展示数据
		class RefundDetailAdapterOne extends BaseAdapter {

			private ImageLoader mImageLoader = null;
			private ArrayList<Pic> picList = null;
			private Context mContext;

			public RefundDetailAdapterOne(Context context, ArrayList<Pic> picList) {
				this.mContext = context;
				this.picList = picList;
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
			 * As in the first adapter, empty or null input still triggers a refresh.
			 */
			public void addMoreData(List<Pic> infos) {
				if (infos != null && infos.size() != 0) {
					picList.addAll(infos);
				}
				notifyDataSetChanged();
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder = null;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.img_item, null);
					viewHolder.img = (ImageView) convertView.findViewById(R.id.img);

					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				Pic bean = picList.get(position);
				final ArrayList<String> list = new ArrayList<String>();
				mImageLoader.displayImage(bean.getOrientUrl(), viewHolder.img);
				// 图片数据转成list
				for (int i = 0; i < picList.size(); i++) {
					String url = ((Pic) picList.get(i)).getOrientUrl();
					list.add(url);
				}

				viewHolder.img.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// 启动多张图片查看
						Intent intent = new Intent(mContext, ImagePagerActivity.class);
						intent.putExtra("position", position);
						intent.putExtra("picList", list);
						startActivity(intent);
					}
				});
				return convertView;
			}

			class ViewHolder {
				ImageView img;
			}
		}
		/**
		 * Posts only the userId to a common endpoint. Any Common reply produces the success toast
		 * whatever its ack, and any other reply is shown through toString.
		 */
		private void testRefundToThirdPayTool(){
			showProgressDialog("正在加载...");
			RequestVo requestVo = new RequestVo();
			requestVo.requestUrl = "common/testRefundToThirdPayTool";
			requestVo.context = this;
			requestVo.jsonParser = new CommonParser();
			requestVo.requestDataMap = new HashMap<String, String>();
			requestVo.requestDataMap.put("userId", engine.getUserId(this));
			super.getDataFromServer(requestVo,new DataCallback<Object>() {

				@Override
				public void processData(Object object, boolean isSucess) {
					if(object instanceof Common){
						closeProgressDialog();
						CommUtil.showToastMessage(RefundDetailUnLearnActivity.this,"退款成功");
					}else{
						CommUtil.showToastMessage(RefundDetailUnLearnActivity.this,object.toString());
					}
				}

				@Override
				public void processView() {
					
				}
			} );
		}
}
