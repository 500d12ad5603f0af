/*
 * Collects a withdrawal request (payee name, bank card number, chosen bank, amount) and submits it
 * to "money/applyWithDrawBank". The BaseActivity hooks split the work: loadViewLayout inflates the
 * layout and reads the user id and token, findViewById binds the views, processLogic reads the
 * optional "remainIncome" cap and limits decimals, and setListener wires the bank picker and
 * history link. The bank name comes back from ChoiceBankActivity through onActivityResult. On
 * success it opens a detail screen built from the entered values and closes itself.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.model.WithdrawRecord;
import com.gallalix.parser.CommonParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;

import java.text.DecimalFormat;
import java.util.HashMap;

public class GetCrashApplyActivity extends BaseActivity implements GlobalConstant,View.OnClickListener {
	
	private ImageView back_img;
	private TextView title_tv;
	
	private EditText etRealName,etMoney,etBankAcount;
	private TextView tvBankName,tv_notice,tvTitleRight;
	private RadioGroup rgMethod;
	private RadioButton rvAlipay,rbBank;
	private LinearLayout ll_choice_bank;
	/**
	 * Scratch strings used only by the amount TextWatcher while it trims extra decimals.
	 */
	private String textMoney,text;
	private Engine engine;
	private Button btnSubmit;
	private TextView tv_to_choice;
	private String userId,token;
	/**
	 * Withdrawable balance passed in as the "remainIncome" extra; when null, the amount has no
	 * upper cap and no hint is shown.
	 */
	private String remainIncome;
	int len ;
	private int flag=0;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_get_crash_apply);
		engine =Engine.getInstance();
		userId =engine.getUserId(this);
		token =engine.getToken(this);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);
		
		title_tv = (TextView)findViewById(R.id.title_tv);
		title_tv.setText(getResources().getString(R.string.apply_get_crash));
		etRealName =(EditText)findViewById(R.id.etRealName);
		etMoney =(EditText)findViewById(R.id.etMoney);
		tvBankName =(TextView)findViewById(R.id.tvBankName);
		etBankAcount =(EditText)findViewById(R.id.etBankAcount);
		ll_choice_bank =(LinearLayout)findViewById(R.id.ll_choice_bank);
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		tv_to_choice = (TextView)findViewById(R.id.tv_to_choice);
		tv_notice =(TextView)findViewById(R.id.tv_notice);
		tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
		String ss = "提现预计72小时内到账，如有疑问请联系客服";
		tv_notice.setText(ss+"400-000-0000");
		btnSubmit.setOnClickListener(this);
		tvTitleRight.setText("提现记录");
		tvTitleRight.setTextSize(16);
		tvTitleRight.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
			case R.id.btnSubmit:
				String realName = etRealName.getText().toString().trim();
				String money = etMoney.getText().toString().trim();
				 // Checks run in a fixed order: name, card present, card length, bank chosen,
				 // amount present, minimum, cap. The first failure shows its toast and nothing is
				 // sent.
				 if(realName.equals("")){
					  CommUtil.showToastMessage(GetCrashApplyActivity.this, "请输入收款人姓名");
				 }else {
					 String bankAcount = etBankAcount.getText().toString().trim();
					 if(bankAcount.equals("")){
						 CommUtil.showToastMessage(GetCrashApplyActivity.this, "请输入银行卡号");
					 }else if(bankAcount.length()>12 && bankAcount.length()<20){
						 String bankName = tvBankName.getText().toString().trim();

						 if(bankName.equals("")){
							 CommUtil.showToastMessage(GetCrashApplyActivity.this, "请选择银行");
						 }else if(money.equals("") || money.equals(".")){
							 CommUtil.showToastMessage(GetCrashApplyActivity.this, "请输入取现金额");
						 }else if(Float.parseFloat(money)<100){
						     CommUtil.showToastMessage(GetCrashApplyActivity.this, "提现金额不能小于100元");
						 }else

						 {
							 // The cap applies only when remainIncome exists and is above zero.
							 // For example, remainIncome "250.5" with money "300" shows "at most
							 // 250.50", but money "200" is submitted.
							 float come = remainIncome!=null ? Float.parseFloat(remainIncome) : 0;
							 if(come>0 && Float.parseFloat(money)>come && remainIncome!=null) {
								 DecimalFormat fnum = null;
								 if (fnum == null) {
									 // Groups thousands and forces two decimals, so 1234.5 is
									 // shown as "1,234.50".
									 fnum = new DecimalFormat("###,###,##0.00");
								 }
								 CommUtil.showToastMessage(GetCrashApplyActivity.this, "本次最多提现" + fnum.format(Double.parseDouble(remainIncome + "")) + "元");
							 }else{
                                 applyWithDrawBank(realName,money,bankName,bankAcount);
							 }
						 }

					 }else {
						 CommUtil.showToastMessage(GetCrashApplyActivity.this, "银行卡号输入错误");
					 }
				 }
				break;
			case R.id.ll_choice_bank:
				Intent intent = new Intent(this,ChoiceBankActivity.class);
				// Request code 100; onActivityResult checks neither this code nor the result code.
				startActivityForResult(intent,100);
				break;
			case R.id.tvTitleRight:
				Intent intentHistory = new Intent(this,WithdrawRecordActivity.class);
				startActivity(intentHistory);
				break;

		default:
			break;
		}
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Any returned intent carrying "selected_bank" fills the bank field and hides the "choose"
		// prompt. A cancelled picker returns no intent, so the field stays unchanged.
		if (intent !=null){
			String bank = intent.getStringExtra("selected_bank");
			if (bank !=null){
				tvBankName.setText(bank);
				tv_to_choice.setVisibility(View.INVISIBLE);
			}
		}

	}
	/**
	 * The payee name is sent under the "account" key, and the card number under "bankcard".
	 */
	private void applyWithDrawBank(String realName,final String money,final String bankName,final String bankAcount) {

		showProgressDialog("正在提交....");
		RequestVo	vo =new RequestVo();
		vo.requestUrl="money/applyWithDrawBank";
		vo.context=this;
		vo.jsonParser =new CommonParser();
		vo.requestDataMap =new HashMap<String,String>();
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("token", token);
		vo.requestDataMap.put("account", realName);
		vo.requestDataMap.put("money", money.toString());
		vo.requestDataMap.put("bankName", bankName);
		vo.requestDataMap.put("bankcard", bankAcount);
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				// Only a Common result counts as success; anything else is shown as a toast
				// through its toString text.
				if(paramObject instanceof Common){
					Intent intent = new Intent(GetCrashApplyActivity.this,WithDrawHistoryItemDetail.class);
					// The record on the detail screen is built from the locally entered values,
					// not from the server reply.
					WithdrawRecord withdrawRecord = new WithdrawRecord();
					withdrawRecord.setBankAccount(bankAcount);
					withdrawRecord.setBankName(bankName);
					withdrawRecord.setMoney(money);
					intent.putExtra("withdrawRecord",withdrawRecord);
					startActivity(intent);
					CommUtil.showToastMessage(GetCrashApplyActivity.this, "提现已提交");
					finish();
				}else {
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				// processView also dismisses the progress dialog, so the dialog closes on either
				// callback path.
				closeProgressDialog();
			}});
	}

	@Override
	protected void processLogic() {
		remainIncome = getIntent().getStringExtra("remainIncome");
		if(remainIncome!=null) {
			DecimalFormat fnum = null;
			if (fnum == null) {
				fnum = new DecimalFormat("###,###,##0.00");
			}
			// The hint shows the cap in the same two-decimal, grouped format used by the
			// over-limit toast.
			etMoney.setHint("本次最多提现" + fnum.format(Double.parseDouble(remainIncome + "")));
		}
		etMoney.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// keep at most two digits after the decimal point
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s!=null){
					textMoney =s.toString();
					if(textMoney.contains("."))  {
						int dexPoint = textMoney.indexOf(".");
						int len = textMoney.length();
						// For "12.345", dexPoint is 2 and len is 6, which is more than 5, so the
						// text becomes "12.34". Calling setText fires this watcher again, but the
						// new length fits, so it stops. The cursor is then moved to the end.
						if(len>dexPoint+3) {
							text = textMoney.substring(0, dexPoint + 3);
							etMoney.setText(text);
							Editable etext = etMoney.getText();
							Selection.setSelection(etext, etext.length());
						}
					}
				}
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	@Override
	protected void setListener() {
		ll_choice_bank.setOnClickListener(this);
		tvTitleRight.setOnClickListener(this);
	}

}
