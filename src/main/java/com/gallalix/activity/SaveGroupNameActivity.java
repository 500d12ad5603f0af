/*
 * Lets the user rename the group passed in through the "MyGroupsObj" intent extra. The current
 * title prefills the text field. The submit button sends the new name to "user/modifyGroupName"
 * only when the group actor value is "3". A "200" ack returns the new name to the caller with
 * result code 11 and closes the screen.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.model.MyGroupsObj;
import com.gallalix.parser.CommonParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.vo.Common;
import com.gallalix.vo.RequestVo;

import java.util.HashMap;

public class SaveGroupNameActivity extends BaseActivity{

	ImageView back_img;
	TextView title_tv;
	Button submitBtn;
	private Engine engine;
	private String token;
	private String userId;
	EditText edit_name;
	
	MyGroupsObj groupsObj;
	String groupActor;
	String groupId;
	String group_name;
	
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_savegroupname);
		// When this extra is absent, the group id, actor and title stay null, so a later submit
		// puts a null groupId into the request.
		groupsObj = (MyGroupsObj) getIntent().getSerializableExtra("MyGroupsObj");
		if(groupsObj != null){
			groupActor = groupsObj.getGroupActor();
			group_name = groupsObj.getGroupTitle();
			groupId = groupsObj.getGroupId();
		}
		
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView)findViewById(R.id.back_img);
		title_tv = (TextView)findViewById(R.id.title_tv);
		submitBtn = (Button)findViewById(R.id.submitBtn);
		
		edit_name=(EditText)findViewById(R.id.edit_name);
		// Prefills the field with the title read in loadViewLayout, so the user edits the existing
		// name.
		edit_name.setText(group_name);
	}
	
	public void modifyGroupName(){
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/modifyGroupName";
		vo.context = context;
		vo.jsonParser = new CommonParser();
		vo.requestDataMap = new HashMap<String, String>();
		// userId and token are added only when both are present; newName and groupId are added in
		// every case.
		if(engine.getUserId(context) != null && engine.getToken(context) != null){
			vo.requestDataMap.put("userId", engine.getUserId(context));
			vo.requestDataMap.put("token", engine.getToken(context));
		}
		vo.requestDataMap.put("newName", edit_name.getText().toString());
		vo.requestDataMap.put("groupId", groupId);
		getDataFromServer(vo,new DataCallback<Object>() {
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if(paramObject instanceof String){
					CommUtil.showToastMessage(context, paramObject.toString());
				}else{
					// Only ack "200" counts as success; any other ack leaves the screen open
					// without a message.
					if("200".equals(((Common) paramObject).getAck())){
						CommUtil.showToastMessage(context, "保存成功");
						/**
						 * 改变标题
						 */
						Intent intent = new Intent();
						intent.putExtra("newName", edit_name.getText().toString());
						// Result code 11 and the "newName" extra hand the saved name back to the
						// screen that started this one for a result.
						setResult(11,intent);
						SaveGroupNameActivity.this.finish();
					}
				}
			}
			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.submitBtn:
			// Renaming is allowed only for actor "3". Any other value shows the no-permission
			// toast and sends no request.
			if("3".equals(groupActor)){
				modifyGroupName();
			}else{
				CommUtil.showToastMessage(context, "没有权限");
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void processLogic() {
		engine = Engine.getInstance();
		userId = engine.getUserId(this);
		token = engine.getToken(this);
	}

	@Override
	protected void setListener() {
		back_img.setOnClickListener(this);
		submitBtn.setOnClickListener(this);
	}

}
