/*
 * Sends a friend request to the user whose id arrives in the "friendUserId" extra. The send button
 * trims the typed message and substitutes a default greeting when it is empty. It then posts the
 * request to "user/sayHello" and closes the screen once the server answers with a parsed Common
 * object.
 */
package com.gallalix.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.parser.CommonParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.StringUtil;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;

import java.util.HashMap;

public class SayHelloActivity extends BaseActivity{

	private ImageView back_img;
	private TextView title_tv;
	Engine engine;
	String friendUserId;
	private Button btnSend;
	private EditText etReqContent;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_say_hello);
	}
	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		title_tv = (TextView) findViewById(R.id.title_tv);
		etReqContent = (EditText)findViewById(R.id.etReqContent);
		btnSend = (Button)findViewById(R.id.btnSend);

	}
	
	@Override
	public void onClick(View v) {
		// Hides the soft keyboard before handling any click, including the back button.
		CommUtil.hideSoftKeybord(this);
		switch(v.getId()){
		case R.id.back_img:
			finish();
			break;
		case R.id.btnSend:
			// Because of trimming, a message of only spaces counts as empty and gets the default
			// text.
			String content = etReqContent.getText().toString().trim();
			sayHello(content);
			
			break;
		}
	}
	
	public void sayHello(String content){
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/sayHello";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", engine.getUserId(context));
		vo.requestDataMap.put("token", engine.getToken(context));
		vo.requestDataMap.put("friendUserId", friendUserId);
		// Empty input is replaced by the default "交个朋友吧。" greeting, so the request still carries
		// content.
		if(StringUtil.isEmpty(content)){
			vo.requestDataMap.put("content", "交个朋友吧。");
		}else{
			vo.requestDataMap.put("content", content);
		}
		
		showProgressDialog(getString(R.string.LoadContent));
		getDataFromServer(vo, new DataCallback<Object>() {
			
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				// A Common result means the request went through. Anything else, such as an error
				// string, is shown with toString and the screen stays open.
				if(paramObject instanceof Common){
					CommUtil.showToastMessage(context, "已发送申请");
					finish();
				}else{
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
	protected void processLogic() {
		back_img.setVisibility(View.VISIBLE);
		title_tv.setText("添加校友");
		engine = Engine.getInstance();
		
		// friendUserId is read here, so it is null when the extra is missing, and sayHello puts
		// that null into the request.
		friendUserId = getIntent().getStringExtra("friendUserId");

	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		btnSend.setOnClickListener(this);
	}

}
