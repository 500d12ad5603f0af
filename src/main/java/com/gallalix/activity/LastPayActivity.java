/*
 * Shows the student's payment screen for a trainer order. processLogic reads the serialized Order
 * from the launching intent, then uses the class's service type to choose the request path, status
 * code and amount shown. The student rates the trainer and picks one tag. Each rating change
 * updates starGive and redraws the tag row through showTagVauler, and a tag click stores its text
 * in otherComment. Confirming posts the score, free text and tag to url with uploadStatus; both
 * stay at their initial values until processLogic sets them. A close_activity broadcast or a
 * successful response finishes the screen.
 */
package com.gallalix.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.model.Order;
import com.gallalix.model.TrainerInfo;
import com.gallalix.parser.CommonParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.view.CircularImage;
import com.gallalix.vo.ClassInfo;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LastPayActivity extends BaseActivity {
	private ImageView back_img;
	private TextView tv_time;
	private TextView title_tv;
	private CircularImage user_img;
	private TextView tvNickName;
	private RatingBar ratingbar;
	
	private TextView tvNumStar;
	private TextView tvLastPay;
	private TextView tvIntro01;
	private TextView tvIntro02;
	private TextView tvIntro03;
	private RatingBar rBScore;
	
	private EditText etComment;
	private TextView tvShowNum;
	private TextView tvFirst;
	private TextView tvrefuse;
	private Button btn_sure;
	private TextView tv01;
	private TextView tv02;
	private TextView tv03;
	private TextView tv04;
	private TextView tv05;
	/**
	 * Score that will be submitted. It starts at 4, so the first tag row shows the positive tags.
	 * Every rating-bar change overwrites it.
	 */
	private float starGive = 4.0f;
	private CloseActivityBoradcast closeActivityBroadcast;
	/**
	 * Holds tv01 to tv05 in order. Index i here pairs with index i of strGoods or strBad, so the
	 * lists must keep the same order.
	 */
	private List<TextView> textViews = new ArrayList<TextView>();
	private Engine engine;
	private List<String> tvMsg = new ArrayList<String>();
	String comment;
	/**
	 * Text of the selected tag. It is null until a tag is clicked and is set to empty when a
	 * rating change crosses 3.
	 */
	String otherComment;
	
	private List<String> strGoods = new ArrayList<String>();
	private List<String> strBad = new ArrayList<String>();
	/**
	 * Relative request path; processLogic sets it from the service type.
	 */
	private String url = "";

	/**
	 * Starts from the initial starGive; 1 means the last rating was above 3 and 0
	 * means 3 or below.
	 */
	private int isLastOk = starGive > 3.0f ? 1 : 0;
	/**
	 * True when the latest rating change moved across 3. showTagVauler reads this field to decide
	 * whether to deselect the chosen tag.
	 */
	private Boolean doClear = false;
	private Order order;
	/**
	 * Status code sent on submit: "900" for hourly training and "1100" otherwise. It stays null
	 * until processLogic runs.
	 */
	private String uploadStatus;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_last_pay);
	}	
	@Override
	protected void findViewById() {
		back_img = (ImageView) this.findViewById(R.id.back_img);
		title_tv = (TextView) this.findViewById(R.id.title_tv);
		back_img.setVisibility(View.VISIBLE);
		title_tv.setVisibility(View.VISIBLE);
		
		user_img=(CircularImage) this.findViewById(R.id.user_img);
		tvNickName=(TextView)this.findViewById(R.id.tvNickName);
		ratingbar=(RatingBar)this.findViewById(R.id.ratingbar);
		
		tvNumStar=(TextView) this.findViewById(R.id.tvNumStar);
		tvLastPay=(TextView) this.findViewById(R.id.tvLastPay);
		tv_time = (TextView) this.findViewById(R.id.tv_time);
		tvIntro01=(TextView) this.findViewById(R.id.tvIntro01);
		tvIntro02=(TextView) this.findViewById(R.id.tvIntro02);
		tvIntro03=(TextView) this.findViewById(R.id.tvIntro03);
		tvIntro03=(TextView) this.findViewById(R.id.tvIntro03);
		rBScore=(RatingBar)this.findViewById(R.id.rBScore);
    	
		etComment=(EditText) this.findViewById(R.id.etComment);
		tvShowNum=(TextView)this.findViewById(R.id.tvShowNum);
		tvFirst=(TextView)this.findViewById(R.id.tvFirst);
		tvrefuse=(TextView)this.findViewById(R.id.tvrefuse);
		btn_sure=(Button)this.findViewById(R.id.btn_sure);
		
		 tv01=(TextView)this.findViewById(R.id.tv01);
		 tv02=(TextView)this.findViewById(R.id.tv02);
		 tv03=(TextView)this.findViewById(R.id.tv03);
		 tv04=(TextView)this.findViewById(R.id.tv04);
		 tv05=(TextView)this.findViewById(R.id.tv05);
		 
		 textViews.add(tv01);
		 textViews.add(tv02);
		 textViews.add(tv03);
		 textViews.add(tv04);
		 textViews.add(tv05);
		 
		 engine= Engine.getInstance();
		 
		 strGoods.add("态度很好");
		 strGoods.add("专业能力强");
		 strGoods.add("教学很有耐心");
		 strGoods.add("教学方法好");
		 strGoods.add("相当负责任");
		 
		 strBad.add("态度差");
		 strBad.add("不负责任");
		 strBad.add("教学没有耐心");
		 
		 // One shared listener serves all five tags and finds the clicked view by comparing ids.
		 final CommentOnclick commentOnclick = new CommentOnclick();
		 for (int i = 0; i < textViews.size(); i++) {
				TextView tvi = textViews.get(i);
				// Every tag starts hidden and grey; showTagVauler reveals them once processLogic
				// applies the initial score.
				tvi.setVisibility(View.GONE);
				tvi.setOnClickListener(commentOnclick);
				tvi.setTextColor(Color.parseColor("#B2B2B2"));
				tvi.setBackgroundResource(R.drawable.bg_c_);
			}
	}
	
	/**
	 * 根据分数和需求改变显示内容
	 * @param value
	 */
	private void showTagVauler(float value, Boolean clear){
		
		// Drops the chosen tag's highlight and text, so a tag from the other set is not submitted
		// after the score crosses 3. tviChecked keeps pointing at that view.
		if(doClear && tviChecked!=null){
			tviChecked.setTextColor(Color.parseColor("#B2B2B2"));
			tviChecked.setBackgroundResource(R.drawable.bg_c_);
			otherComment="";
		}
		
		// Above 3, all five views show the positive tags. At 3 or below, only the first three show
		// the negative tags and the last two are hidden. For example, 3.5 shows five tags and 3.0
		// shows three.
		if (value>3.0f) {
			for (int i = 0; i < textViews.size(); i++) {
				TextView tvi = textViews.get(i);
				tvi.setText(strGoods.get(i));
				tvi.setVisibility(View.VISIBLE);
			}
		}else {
			for (int i = 0; i < textViews.size(); i++) {
				TextView tvi = textViews.get(i);
				if (i>=3) {
					tvi.setVisibility(View.GONE);
				}else {
					tvi.setText(strBad.get(i));
					tvi.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	
	/**
	 * Single-choice selection: the clicked tag turns orange on bg_c_ok and every other tag returns
	 * to grey, so at most one tag is highlighted.
	 */
	class CommentOnclick implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			for (int i = 0; i < textViews.size(); i++) {
				tvi = textViews.get(i);
				if (tvi.getId()==v.getId()) {
					tvi.setTextColor(Color.parseColor("#F8B551"));
					tvi.setBackgroundResource(R.drawable.bg_c_ok);
					tviChecked = tvi;
					
					// Text is read from the view as displayed, so it follows whichever tag set is
					// currently shown.
					otherComment = tviChecked.getText().toString().trim();
				}else {
					tvi.setTextColor(Color.parseColor("#B2B2B2"));
					tvi.setBackgroundResource(R.drawable.bg_c_);
				}
			}
		}
	}
	/**
	 * tvi is scratch space for the click loop. tviChecked is the last clicked tag and stays set
	 * until another tag is clicked.
	 */
	TextView tvi;
	TextView tviChecked;
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;

		case R.id.btn_sure:
			modifyLicenseOrderbyStudent();

			break;

		// Passes the order with types 2 to the refusal screen. This screen stays open until it
		// finishes or receives close_activity.
		case R.id.tvrefuse:
			Intent intenttest = new Intent(LastPayActivity.this,RefusePayOrderActivity.class);
			intenttest.putExtra("order", order);
			intenttest.putExtra("types", 2);
			startActivity(intenttest);
			
			break;
		case R.id.iv_publish_task:
			Intent intent = new Intent(LastPayActivity.this,LearnDriverTaskActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 订单交易完成时调用此接口-学员最后支付
	 */
	public void modifyLicenseOrderbyStudent(){			
		
		// Read at submit time, so edits made after an earlier failed submit are included.
		comment = etComment.getText().toString().trim();

		
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = url;
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		
		// userId and token are added only when both exist; otherwise the request is sent without
		// either.
		String userId = engine.getUserId(LastPayActivity.this);
		String token = engine.getToken(LastPayActivity.this);
		if(userId!=null && token!=null){
			requestVo.requestDataMap.put("userId", userId);
			requestVo.requestDataMap.put("token", token);
		}
		
		requestVo.requestDataMap.put("status", uploadStatus);
		requestVo.requestDataMap.put("orderId", order.getId());
		// The float is sent as text, e.g. 4.0f becomes "4.0".
		requestVo.requestDataMap.put("starGive", starGive+"");
		
		// If a score, free text or tag is present, the score must be non-zero: text or a tag with
		// a zero score shows a toast and sends nothing. Nulls are then turned into empty strings.
		// With a zero score and no text or tag, the block is skipped and the request is still
		// sent.
		if(0!=starGive||(comment!=null&&!comment.isEmpty())||(otherComment!=null&&!otherComment.isEmpty())){
			if(starGive==0){
				CommUtil.showToastMessage(LastPayActivity.this,"请打分");
				return;
			}
			comment=(comment==null?"":comment);
			otherComment=(otherComment==null?"":otherComment);
		}
		requestVo.requestDataMap.put("comment", comment+"");
		requestVo.requestDataMap.put("otherComment", otherComment+"");
		requestVo.requestDataMap.put("LocateCity", engine.getLocationCity(this));
		
		showProgressDialog("正在提交中...");
		// A Common result broadcasts an intent with action "MyLearnCarActivity", shows a toast and
		// finishes. Any other result is shown as a toast of its text. Both paths and processView
		// close the progress dialog.
		getDataFromServer(requestVo, new DataCallback<Object>() {
				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					closeProgressDialog();
					if(paramObject instanceof Common){
						Intent recevier = new Intent("MyLearnCarActivity");
						sendBroadcast(recevier );
						CommUtil.showToastMessage(LastPayActivity.this,"支付成功");
						finish();
					}else {
						CommUtil.showToastMessage(context,paramObject.toString());
						
					}
					
				}
				@Override
				public void processView() {
					closeProgressDialog();
				}
			});
	}
	
	@Override
	protected void processLogic() {
		// Registered here and unregistered in onDestroy; a close_activity broadcast finishes this
		// screen.
		closeActivityBroadcast = new CloseActivityBoradcast();
		IntentFilter fileter = new IntentFilter(CLOSE_ACTIVITY);
		CommUtil.registerAppReceiver(this, closeActivityBroadcast, fileter);
		
		Intent intent = getIntent();
		
		// The screen expects an "order" extra carrying trainer info and class info; the code below
		// reads them directly.
		order = (Order) intent.getSerializableExtra("order");
		TrainerInfo trainInfo = null;
		if(order!=null){
			trainInfo = order.getTrainerInfo();
		}
		
		
		
		ClassInfo classInfo = trainInfo.getClassInfo();
		// The service type arrives as text and must parse as an integer; 600 and 700 select hourly
		// training.
		int serviceType = Integer.parseInt(classInfo.getServiceType());
		
		title_tv.setText("支付学费");

		
		//支付金额
		float firstPayWithoutBonus = order.getFirstPayWithoutBonus();
		order.getBonus().floatValue();
		order.getUserPayPrice().floatValue();
		order.getCouponPay().floatValue();
		int count = Integer.valueOf(order.getCount());
		
		// Hourly training: the amount is count times the first payment without bonus, e.g. count 3
		// and 100.0 show "¥300.00". The refuse link stays hidden.
		if (serviceType==600||serviceType==700) {
			//小时培训
			url = "order/modifyHourTrainOrderbyStudent";
			tvFirst.setText("学费");
			uploadStatus = "900";
			tvLastPay.setText("¥"+getFormatMoney((count*firstPayWithoutBonus)+""));
		}else {
			//培训证
			url = "order/modifyLicenseOrderbyStudent";
			tvFirst.setText("尾款");
			uploadStatus = "1100";
			tvrefuse.setVisibility(View.VISIBLE);
			String price = classInfo.getPrice();
			
			BigDecimal bdPrice = new BigDecimal(Float.parseFloat(price));
			BigDecimal bdfirstPayWithoutBonus = new BigDecimal(firstPayWithoutBonus);
			
			DecimalFormat fnum = null;
			if (fnum==null) {
				fnum = new DecimalFormat("###,###,##0.00");
			}
			
			// Remaining payment is the class price minus the first payment without bonus, e.g.
			// price "3000" and 1000.0 show "¥2,000.00".
			BigDecimal lastPayBg = bdPrice.subtract(bdfirstPayWithoutBonus);
			tvLastPay.setText("¥"+fnum.format(lastPayBg));
		}
		
		
		//time
		long autoPaySeconds = order.getAutoPaySeconds();
		// Splits the seconds into days, hours and minutes and drops the remainder. For example,
		// 90061 gives 1 day, 1 hour and 1 minute.
		int day = (int) (autoPaySeconds / (24 * 60 * 60 ));
		int hour = (int) ((autoPaySeconds - day * 24 * 60 * 60) / 3600);
		int min = (int) ((autoPaySeconds - day * 24 * 60 * 60 - hour * 60 * 60) / 60);
		tv_time.setText("重要提示，请及时进行确认付款或拒绝付款操作，如果没有操作，"+day+"天"+hour+"小时"+min+"分钟后系统会视同您已同意支付");
		
		TrainerInfo info = order.getTrainerInfo();
		ImageLoader imageLoader = ImageLoader.getInstance();
		tvNickName.setText(trainInfo.getNickName());
		imageLoader.displayImage(info.getHeadImg(), user_img);
		ratingbar.setRating(trainInfo.getStar());
		
    	// The rating listener is attached later, so setting the bar here does not fire
    	// onRatingChanged. doClear is still false, so nothing is deselected.
    	rBScore.setRating(starGive);
    	showTagVauler(starGive,true);
    	
		//平均分
		DecimalFormat df = new DecimalFormat("#.0");
        Float star = trainInfo.getStar();
        // A zero average shows "0", because the "#.0" pattern would render it as ".0".
        if(star.floatValue()==0.0f){
			tvNumStar.setText("0");
		}else{
			try {
				// Formatted with the "#.0" pattern, so at most one decimal is shown: 4.5 shows
				// as "4.5".
				tvNumStar.setText(df.format(df.parse(star+"")));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		
		rBScore.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener(){
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {

				// Every change updates the score to submit, whether it comes from the user or not.
				starGive = rating;							
				int currentisOk;
				
				if(rating>3){
					currentisOk = 1;
				}else{
					currentisOk = 0;
				}

				// doClear is set only when the rating crosses 3 in either direction, which drops a
				// tag chosen from the other set. The first change is compared with the initial score.
				if(isLastOk!=-1){
					if(isLastOk!=currentisOk){
						doClear = true;
					}else{
						doClear = false;
					}
				}
				
				// Records which side of 3 this rating is on, for comparison with the next change.
				if(rating>3){
					isLastOk = 1;
				}else{
					isLastOk = 0;
				}
				
				showTagVauler(rating,doClear);
			}
    		
    	});
		
		//监听输入
		etComment.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Shows the current length against 120, e.g. 35 characters shows "35/120".
				if(s == null) {
				    tvShowNum.setText("0/120");
				} else {
				    int len = s.length();
				    tvShowNum.setText(len + "/120");
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}
	
	
	/**
	 * Formatter and last result for getFormatMoney; the formatter is created on first use and
	 * reused.
	 */
	DecimalFormat df;
	String str;
	/**
	 * Parses the text as a double and formats it with grouping and two decimals, e.g. "1234.5"
	 * gives "1,234.50". Text that does not parse throws NumberFormatException.
	 */
	private String getFormatMoney(String money){
		if (df==null) {
			df = new DecimalFormat("###,###,##0.00");
		}
		Double data = Double.parseDouble(money);
		 str = df.format(data);
		 
		 return str;
	}

	
	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		tvrefuse.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
	}

	/**
	 * Broadcast action that closes this screen through CloseActivityBoradcast.
	 */
	public static final String CLOSE_ACTIVITY = "close_activity";

	private class CloseActivityBoradcast extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Skips unregistering when processLogic never created the receiver.
		if (closeActivityBroadcast != null)
			unregisterReceiver(closeActivityBroadcast);
	}
}
