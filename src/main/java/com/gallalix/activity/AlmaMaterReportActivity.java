/*
 * Shows a report to the alma mater: the topicContent text, with spaces and line breaks turned into
 * HTML and expressions converted by ExpressionParser, plus a row of thumbnails from the imgList
 * extra. The edit button, hidden when userType is "2", opens PublicAlumniActivity with request
 * code 10, and a reply with result code 10 replaces the text with its "school" extra and redraws
 * it. Tapping the thumbnail row opens ImagePagerActivity on the full-size URLs, and leaving by the
 * back arrow or the back key sets result 100.
 */
package com.gallalix.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallalix.MyApplication;
import com.gallalix.R;
import com.gallalix.model.Circle;
import com.gallalix.model.PictureList;
import com.gallalix.parser.ExpressionParser;
import com.gallalix.photoview.image.ImagePagerActivity;
import com.gallalix.utils.Utils;
import com.gallalix.vo.Pic;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AlmaMaterReportActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView back_img;
	private TextView title_tv;
	private ImageView right_img;
	private LinearLayout home_image_list;
	private TextView reportSchoolDes;
	private String content;
	private ArrayList<Pic> imgList;
	private ExpressionParser expressionParser;
	private String userType;

	private ImageLoader imageLoader;
	private LinearLayout ll_piclist;
	private ArrayList<Circle> circleList;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_mater_report);
		// The loader is fetched before the isInited check so it can be initialised here if that
		// has not happened yet.
		imageLoader = ImageLoader.getInstance();
		content = getIntent().getStringExtra("topicContent");
		userType = getIntent().getStringExtra("userType");
		imgList =(ArrayList<Pic>) getIntent().getSerializableExtra("imgList");
		circleList =(ArrayList<Circle>) getIntent().getSerializableExtra("circleList");
		Log.d("Result", "circleList:" + circleList);
		expressionParser = new ExpressionParser(this);
		// 检测是否有ImageLoader的实例，没有就进行初始化
		if (!imageLoader.isInited()) {
			MyApplication.initImageLoader(AlmaMaterReportActivity.this);
		}
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		back_img.setOnClickListener(this);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("向母校汇报");
		right_img = (ImageView) findViewById(R.id.right_img);
		right_img.setImageResource(R.drawable.btn_edit_drawable);
		right_img.setOnClickListener(this);
		// initDate must run before ImageList and the circleList check, because it looks up
		// home_image_list and ll_piclist.
		initDate();
		ImageList();
		// Only userType "2" hides the edit button; a null or any other value shows it.
		if(userType!=null&&userType.equals("2")){
			right_img.setVisibility(View.GONE);
		}else{
			right_img.setVisibility(View.VISIBLE);
		}
		// The picture strip is hidden when circleList is empty, since an empty list prints as
		// "[]".
		if(circleList.toString().equals("[]")){
			ll_piclist.setVisibility(View.GONE);
		}else {
			ll_piclist.setVisibility(View.VISIBLE);

		}
	}
	
	private void initDate(){
		ll_piclist = (LinearLayout) findViewById(R.id.ll_piclist);
		ll_piclist.setOnClickListener(this);
		home_image_list = (LinearLayout) findViewById(R.id.home_image_list);
		home_image_list.setOnClickListener(this);
		reportSchoolDes = (TextView) findViewById(R.id.reportSchoolDes);
		// A null content is treated as empty text before conversion.
		String oContent = expressionParser
				.msgConvert(replaceSpaceToCode(content == null ? "" : content));
		reportSchoolDes.setText(Html.fromHtml(oContent, imageGetter_resource, null));

	}
	
	private void ImageList(){
		//显示图片列表
		if(imgList!=null){
			// Old thumbnails are removed first so repeated calls don't duplicate them.
			home_image_list.removeAllViews();
			for (int i = 0; i < imgList.size(); i++) {
				ImageView imageView = new ImageView(this);
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						Utils.dip2px(this, 100),Utils.dip2px(this, 100));
				// Each 100dp square thumbnail except the last gets a 3dp right margin; e.g. three
				// images give margins to the first two only.
				if(i!=imgList.size()-1){
					params.setMargins(0, 0, Utils.dip2px(this, 3.0f), 0);
				}
				imageView.setLayoutParams(params);
				imageLoader.displayImage(imgList.get(i).getThumbUrl(),imageView);
				home_image_list.addView(imageView);
			}
		}
	}
	/**
	 * 将内容中换行和空格处理为显示形式
	 * <br/>&nbsp; 注意区分\r \n
	 */
	public String replaceSpaceToCode(String str) {
		if (str != null) {
			// For example, "a b\nc" becomes "a&nbsp;b<br/>c".
			str = str.replace(" ", "&nbsp;");
			str = str.replace("\n", "<br/>");
		}
		return str;
	}
	
	
	private void getShowAlbumBigPic() {
		PictureList pictureList = new PictureList();
		pictureList.setAll(imgList);
		
		// The pager gets the full-size URLs in imgList order and opens at the first one; with no
		// imgList it gets an empty list.
		ArrayList<String> urls = new ArrayList<String>();
		if (imgList != null) {
			for (int i = 0; i < imgList.size(); i++) {
				String url = imgList.get(i).getOrientUrl();
				urls.add(url);
			}
		}

		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("position", 0);
		intent.putExtra("picList", urls);
		startActivity(intent);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.back_img:
			// Result code 100 is set on this exit as on the back key.
			setResult(100);
			finish();
			break;
		case R.id.right_img:
			Intent intent = new Intent(this,PublicAlumniActivity.class);
			intent.putExtra("type", "1");
			intent.putExtra("content", content);
			startActivityForResult(intent, 10);
			break;
		case R.id.home_image_list:
			getShowAlbumBigPic();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		setResult(100);
		finish();
		super.onBackPressed();
	}

	@Override
	protected void processLogic() {
		
	}

	@Override
	protected void setListener() {
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Only a reply to request 10 with result code 10 is applied; the new text also replaces
		// content so the next edit starts from it.
		if(requestCode==10&&resultCode==10){
				String dataStr = data.getStringExtra("school");
				content = dataStr;
				String school = expressionParser
						.msgConvert(replaceSpaceToCode(dataStr));
				reportSchoolDes.setText(Html.fromHtml(school, imageGetter_resource, null));
		}
	}
	
	/**
	 * Parses each img source as a drawable resource id and bounds the drawable to 15dp square.
	 */
	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter()
	{
		public Drawable getDrawable(String source)
		{
			int id = Integer.parseInt(source);
			Drawable drawable = AlmaMaterReportActivity.this.getResources().getDrawable(id);
			drawable.setBounds(0, 0, Utils.dip2px(AlmaMaterReportActivity.this, 15), Utils.dip2px(AlmaMaterReportActivity.this, 15));
			return drawable;
		}
	};
	
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// 检测是否有ImageLoader的实例，没有就进行初始化
		if (!imageLoader.isInited()) {
			MyApplication.initImageLoader(AlmaMaterReportActivity.this);
		}
	}
}
