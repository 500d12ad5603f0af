/*
 * Searches schools by keyword as the user types and returns the tapped school name with result
 * code 10 and a "schoolName" extra. Each change to non-blank text sends a common/searchSchool
 * request, and its response replaces `all`, which SerachSchoolAdapter reads on every call; blank
 * text clears the list. All setup runs in loadViewLayout through initView, while the other
 * lifecycle hooks are empty. A saved school name prefills the search box, which starts a search as
 * soon as the screen opens.
 */
package com.gallalix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.parser.SchoolParse;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.PreferenceUtil;
import com.gallalix.vo.RequestVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChoiceSchoolActivity extends BaseActivity implements View.OnClickListener,GlobalConstant{

	ViewHold vHold;
	/**
	 * Replaced wholesale by each search result; the adapter reads this field on every call, so it
	 * sees the new list.
	 */
	private List<String> all = new ArrayList<String>();;
	private ListView listView;
	private ImageView ivBack;
	private EditText etSearchSchool;
	private SerachSchoolAdapter adapter;
	private String userSchoolName;
	Engine engine;
	
	private void searchSchool(final String keyword) {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "common/searchSchool";
		vo.context = this;
		vo.jsonParser = new SchoolParse();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("keyword",keyword);

		getDataFromServer(vo, new DataCallback<Object>() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				// Responses arrive asynchronously, so one for an older keyword is dropped once the
				// box text has changed, e.g. a reply for "ab" after the user typed "abc"; the
				// dialog is closed in either case.
				if (!keyword.equals(etSearchSchool.getText().toString())) {
					return;
				}
				if (paramObject instanceof List ) {//返回集合
					all = (List<String>) paramObject;
					adapter.notifyDataSetChanged();
				}else{//返回错误信息
					CommUtil.showToastMessage(context, paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
				progressDialog=null;
			}
		});
	}
	
	//绑定监听器
	private void initView() {
		listView = (ListView) findViewById(R.id.lv_school);
		etSearchSchool = (EditText) findViewById(R.id.etSearchSchool);
		userSchoolName = PreferenceUtil.getPrefString(this, "user_info", 0, "user_school_name", "");
		// The adapter is created before setText below, because setText fires onTextChanged at once
		// and the resulting search calls adapter.notifyDataSetChanged.
		adapter = new SerachSchoolAdapter();
		listView.setAdapter(adapter);
		etSearchSchool.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String keyword = s.toString();
				// Whitespace-only text clears the list instead of searching; every other change
				// sends its own request.
				if (keyword!=null && keyword.trim().length()>0) {
					searchSchool(keyword);
				}else{
					all.clear();
					adapter.notifyDataSetChanged();
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		if (userSchoolName!=null && !userSchoolName.equals("")) {//没有学校名时为空
			etSearchSchool.setText(userSchoolName);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int len = all.size();
				// The position must fall inside the list: with 3 schools, position 3 or higher is
				// ignored.
				if(all!=null&&(len-1)>=position){//得到选择学校列表中的学校名称
					Intent intent=new Intent();
					intent.putExtra("schoolName", all.get(position));
					setResult(10, intent);
					finish();	
				}
			}
		});
		ivBack = (ImageView)findViewById(R.id.back_img);
		ivBack.setVisibility(View.VISIBLE);
		ivBack.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.tvLicense://证件上传说明
			startActivity(new Intent(this, RegLicenseActivity.class));
			break;
		case R.id.back_img:
			finish();
			break;
		}
		
	}

	@Override
	protected void loadViewLayout() {
		this.setContentView(R.layout.choice_school);
		engine = Engine.getInstance();
		initView();
	}

	@Override
	protected void findViewById() {		
	}

	@Override
	protected void processLogic() {
	}

	@Override
	protected void setListener() {			
	}

	//适配器
	class SerachSchoolAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return all.size();
		}

		@Override
		public Object getItem(int position) {
			return all.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View paramView, ViewGroup paramViewGroup) {
			// The ViewHold kept in the tag spares findViewById on recycled rows; vHold is a shared
			// field overwritten on each call.
			if (paramView == null) {
				paramView = LayoutInflater.from(ChoiceSchoolActivity.this).inflate(R.layout.layout_school_item, null);
				vHold = new ViewHold();
				vHold.tvSchool = (TextView) paramView.findViewById(R.id.tvSchool);
				paramView.setTag(vHold);
			}else{
				vHold = (ViewHold) paramView.getTag();
			}
			vHold.tvSchool.setText(all.get(position));
			return paramView;
		}
	}
	class ViewHold{
		TextView tvSchool;
	}
}
