/*
 * Lets the user edit a company description and save it to the server. The current text arrives as
 * the "companyDes" Intent extra and is copied into the EditText. Tapping the save image sends the
 * edited text, userId and token to user/modifyUserInfo. On a FileUpload reply the activity stores
 * the returned head image, returns the new text with result code 100 and closes. Any other reply
 * is shown as a toast, and the screen stays open.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.parser.FileUploadParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.vo.FileUpload;
import com.gallalix.vo.RequestVo;

import java.util.HashMap;

public class EditUnitIntroductionActivity extends BaseActivity implements View.OnClickListener {
	private ImageView back_img;
	private TextView title_tv;
	private TextView tvTitleRight;
	private TextView tvCompanyDes;
	
	private EditText edCompanyDes;
	private String companyDes;
	private ImageView right_img;
	private String userId;
	private String token;
	private Engine engine;
	
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.right_img:
			String edCompany = edCompanyDes.getText().toString();
			// Empty text sends no request and shows no message.
			if(!edCompany.equals("")){
				updateCompanyDes(userId,token,edCompany);
			}
			
			break;
		default:
			break;
		}

	}

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_edit_unit_introduction);
		engine = Engine.getInstance();
		userId = engine.getUserId(this);
		token = engine.getToken(this);
		
		companyDes = getIntent().getStringExtra("companyDes");
		Log.d("Result","companyDes:"+companyDes);
		
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);

		title_tv = (TextView) findViewById(R.id.title_tv);
		tvCompanyDes = (TextView) findViewById(R.id.companyDes);
		
		
		title_tv.setText("编辑详情");

		right_img = (ImageView) findViewById(R.id.right_img);
		edCompanyDes = (EditText) findViewById(R.id.edCompanyDes);
		right_img.setImageResource(R.drawable.btn_save_drawable);
		right_img.setVisibility(View.VISIBLE);
		right_img.setOnClickListener(this);
		
		engine = Engine.getInstance();
		token = engine.getToken(this);
		userId = engine.getUserId(this);
		
		// A non-empty description fills the editor; otherwise the field keeps its layout default.
		if(!companyDes.equals("")){
			edCompanyDes.setText(companyDes);
		}
		

	}

	@Override
	protected void processLogic() {

	}

	@Override
	protected void setListener() {

	}
	/**
	 * The parameters shadow the fields of the same names, so the callback's companyDes is the
	 * edited text passed in, not the original extra.
	 */
	private void updateCompanyDes(String userId,String token,String companyDes){
		// The dialog is closed both in processData and in processView.
		showProgressDialog("正在提交....");
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/modifyUserInfo";
		vo.context = this;
		vo.jsonParser = new FileUploadParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("token", token); 
		vo.requestDataMap.put("companyDes", companyDes); 
		
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object object, boolean paramBoolean) {
				closeProgressDialog();
				if (object instanceof FileUpload) {
					FileUpload fileLoad = (FileUpload) object;
					CommUtil.showToastMessage(EditUnitIntroductionActivity.this, "保存成功");
					String headImg = fileLoad.getHeadImg();
					// The head image from the reply is written to Engine, so the locally stored
					// value matches the server's.
					engine.setHeadImg(EditUnitIntroductionActivity.this, headImg);
					Intent intent = new Intent(EditUnitIntroductionActivity.this,MeActivity.class);
					intent.putExtra("des", companyDes);
					// The caller receives result code 100 with the new text under "des"; the
					// Intent's MeActivity component only carries result data and starts nothing.
					EditUnitIntroductionActivity.this.setResult(100, intent);
					EditUnitIntroductionActivity.this.finish();
				} else {
					CommUtil.showToastMessage(EditUnitIntroductionActivity.this, object.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

}
