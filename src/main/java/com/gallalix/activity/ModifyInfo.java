/*
 * Lets the signed-in user edit their profile and replace their head image, then sends the changes
 * to the server. loadViewLayout reads the user, token and passed-in UserInfo. findViewById wires
 * the views and prefills them. processLogic chooses where the photo files go. Clicks open date
 * pickers, the status popup, the school picker or the photo chain, which runs camera or gallery,
 * then crop, then upload in onActivityResult. The picked dates and the upload's fileUploadId sit
 * in fields until the save button makes modifyUserInfo turn them into one partial-update request.
 */
package com.gallalix.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.fragment.MeFragment;
import com.gallalix.parser.FileUploadParser;
import com.gallalix.parser.ModifyUserInfoParse;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.PictureCompress;
import com.gallalix.utils.Utils;
import com.gallalix.view.CircularImage;
import com.gallalix.vo.FileUpload;
import com.gallalix.vo.RequestVo;
import com.gallalix.vo.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @className ModifyInfo
 * @description 编辑资料
 */
public class ModifyInfo extends BaseActivity implements GlobalConstant,
        OnClickListener {

	private ImageView ivBack;
	private TextView tvTitle, tvTitleRight, tvEmotion, cancle;
	private LinearLayout ll_modify_userinfo, ll_modify_groupinfo;
	/**
	 * Birthday in epoch seconds, 0 meaning unset; filled from userInfo or the date picker and sent
	 * on save only when nonzero.
	 */
	private long birthday;//生日
	private ImageView birthday_icon;
	// 用户头像
	private RelativeLayout rl_headImg;
	private Dialog dialog;
	private Engine engine;
	private String token;
	private CircularImage iv_headImg;
	private ImageView right_img;
	private TextView tvBirthday;
	private TextView tvEntranceTime;
	private TextView tvGraduationTime;
	private TextView tvEntranceTimeView;
	private EditText etClassName;
	private EditText etHometown;
	private EditText etClassSchool;
	private EditText etCompany;
	private EditText etCareer;
	private EditText etName;
	private EditText etadmins;
	private EditText etGroupDes;
	private EditText etIndividuality;
	private EditText et_moble_no;
	private ImageView girl_icon;
	private ImageView man_icon;
	private TextView girl_text;
	private TextView man_text;
	/**
	 * Entrance date in epoch seconds, 0 meaning unset; set the same way as birthday and sent only
	 * when nonzero.
	 */
	private long entranceTime;//入学时间
	/**
	 * Read from Engine; 0 selects the personal-profile branches in findViewById and onClick, any
	 * other value the group branches.
	 */
	private int userType;
	private UserInfo userInfo;
	private TextView tvSchoolName;
	private String schoolName;
	private String userId;
	private Button saveBtn;
	/**
	 * Graduation date from the picker, held as a decimal string of epoch seconds and null until a
	 * date is picked; it only presets the picker, because save parses the label text again.
	 */
	private String graduateTime;
	private LinearLayout ll_graduate_show;
	/**
	 * Trimmed name captured by modifyUserInfo so the response callback can store it in Engine.
	 */
	String nickName;
	
	/**
	 * Request codes that onActivityResult routes on; the school picker uses the literal 40
	 * instead.
	 */
	private static final int UPLOAD_CAMERA_PICTURE = 1;
	private static final int CAMERA_SMALL_PICTURE = 2;
	private static final int CHOOSE_BIG_PICTURE = 3;
	private static final int MODIFY_INFO = 4;
	private static final int UPLOAD_CHOOSE_PICTURE = 5;
	
	//获取SDCard路径
	private static String IMAGE_FILE_LOCATION = null;  
	/**
	 * Camera output path, set in processLogic; the camera writes here and the crop for request
	 * code 1 reads from it.
	 */
	private static String TAKEPHOTOIMAGE_FILE_LOCATION = null;  
	/**
	 * File URI of headImage.jpg; both the camera and gallery crops write to it, and it is the
	 * image that gets uploaded.
	 */
	private Uri imageUri = null;
	private Uri imageUriTakePhoto = null;
	/**
	 * Holds the picker's content URI first, then the file URI of its compressed copy, which is
	 * what the crop reads.
	 */
	private Uri chooseUri;
	private String tempFilePath;   //选择压缩的照片路径
	private Boolean fagUpLoad = true;
	/**
	 * Id returned by the head-image upload. modifyUserInfo sends it as headImgId, so a new head
	 * image is tied to the profile only when the form is saved.
	 */
	private String fileUploadId = null;
	private String sex = "-1";
	private RelativeLayout gradutation_rl;
	
	/**
	 * @MethodName getSDCardPath
	 * @Description 获取SDCard的路径。
	 * @return
	 */
	public static String getSDCardPath() {
		// Reads the mount table and looks for a line containing both sdcard and .android_secure.
		// Its second space-separated field is the mount point of that folder, and removing the
		// folder name leaves the card root. For a second field of /mnt/sdcard/.android_secure the
		// result is /mnt/sdcard. Matching lines with fewer than five fields are passed over.
		String cmd = "cat /proc/mounts";
		Runtime run = Runtime.getRuntime();
		try {
			Process p = run.exec(cmd);
			BufferedInputStream in = new BufferedInputStream(
					p.getInputStream());
			BufferedReader inBr = new BufferedReader(
					new InputStreamReader(in));
			String lineStr;
			while ((lineStr = inBr.readLine()) != null) {
				if (lineStr.contains("sdcard")
						&& lineStr.contains(".android_secure")) {
					String[] strArray = lineStr.split(" ");
					if (strArray != null && strArray.length >= 5) {
						String mountPath = strArray[1].replace("/.android_secure", "");
						inBr.close();
						p.destroy();
						return mountPath;
					}
				}
				if (p.waitFor() != 0) {
					p.exitValue();
				}
			}
			inBr.close();
			in.close();
		} catch (Exception e) {
			// Any failure while running or reading the command falls back to the platform's
			// external storage directory.
			return Environment.getExternalStorageDirectory().getPath();
		}
		// Reached when no line matched; the result is the same fallback as on failure.
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	@Override
	protected void loadViewLayout() {
		// Sets userInfo, userType, token, userId and calendar. findViewById reads userInfo and
		// userType, so this has to run before it.
		setContentView(R.layout.activity_modify_userinfo);
		engine = Engine.getInstance();
		userId = engine.getUserId(this);
		token = engine.getToken(this);
		calendar = Calendar.getInstance();
		Intent intent = getIntent();
		// The extra may be absent. In that case findViewById leaves every field blank, and
		// modifyUserInfo treats every value as a change.
		userInfo = (UserInfo) intent.getSerializableExtra("userInfo");
		userType = engine.getUserType(this);

	}

	@Override
	protected void findViewById() {
		tvTitleRight = (TextView) findViewById(R.id.tvTitleRight);
		tvTitleRight.setText("完成");
		tvTitleRight.setTextColor(getResources().getColor(R.color.black));
		// The title-bar text stays hidden; saving goes through saveBtn.
		tvTitleRight.setVisibility(View.GONE);
		cancle = (TextView) findViewById(R.id.cancle);
		cancle.setText("取消");
		cancle.setTextColor(getResources().getColor(R.color.black));
		cancle.setVisibility(View.VISIBLE);
		// 用户头像
		rl_headImg = (RelativeLayout) findViewById(R.id.rl_headImg);
		ll_graduate_show = (LinearLayout) findViewById(R.id.graduation_school_show);
		gradutation_rl = (RelativeLayout) findViewById(R.id.gradutation_rl);
		iv_headImg = (CircularImage) findViewById(R.id.iv_headImg);
		tvBirthday = (TextView)findViewById(R.id.tvBirthday);
		tvEntranceTime = (TextView)findViewById(R.id.tvEntranceTime);
		tvGraduationTime = (TextView)findViewById(R.id.tvGraduationTime);
		tvEntranceTimeView = (TextView)findViewById(R.id.tvEntranceTimeView);
		etClassName = (EditText)findViewById(R.id.etClassName);
		etHometown = (EditText)findViewById(R.id.etHometown);
		etClassSchool = (EditText)findViewById(R.id.etClassSchool);
		etCompany = (EditText)findViewById(R.id.etCompany);
		etCareer = (EditText)findViewById(R.id.etCareer);
		tvSchoolName = (TextView)findViewById(R.id.etSchoolName);
		etName = (EditText)findViewById(R.id.etName);
		etIndividuality = (EditText)findViewById(R.id.etIndividuality);
		etadmins = (EditText)findViewById(R.id.etadmins);
		etGroupDes = (EditText)findViewById(R.id.etGroupDes);
		birthday_icon = (ImageView) findViewById(R.id.birthday_icon);
		girl_icon = (ImageView)findViewById(R.id.girl_icon);
		man_icon = (ImageView)findViewById(R.id.man_icon);	
		tvTitle = (TextView) findViewById(R.id.title_tv);
		tvTitle.setVisibility(View.VISIBLE);
		tvEmotion = (TextView) findViewById(R.id.tvEmotion);
		cancle = (TextView)findViewById(R.id.cancle);
		man_text = (TextView) findViewById(R.id.man_text);
		girl_text = (TextView) findViewById(R.id.girl_text);
		saveBtn = (Button)findViewById(R.id.saveBtn);
		et_moble_no = (EditText)findViewById(R.id.et_moble_no);
		
		tvBirthday.setOnClickListener(this);
		tvEntranceTime.setOnClickListener(this);
		tvGraduationTime.setOnClickListener(this);
		tvTitleRight.setOnClickListener(this);
		girl_icon.setOnClickListener(this);
		man_icon.setOnClickListener(this);
		tvEmotion.setOnClickListener(this);
		cancle.setOnClickListener(this);
		saveBtn.setOnClickListener(this);
		rl_headImg.setOnClickListener(this);
		tvSchoolName.setOnClickListener(this);
		// The tags record the chosen sex: 1 on man_text or 0 on girl_text, with an empty string on
		// the other view. Both hold -1 while nothing is chosen. Save reads them.
		man_text.setTag(-1);
		girl_text.setTag(-1);
		
		// Values the server already has (school name, hometown, class name, sex, entrance time,
		// birthday) are shown but disabled or made non-clickable, so only empty ones can be filled
		// in here.
		if(userInfo != null){
			if(userType == 0){
				//个人修改资料
				tvTitle.setText("编辑资料");
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setTextColor(getResources().getColor(
						R.color.me));
				etClassName.setText(userInfo.getClassName());
				etHometown.setText(userInfo.getHomeTown());
				etClassSchool.setText(userInfo.getSchoolEntredList());
				etCompany.setText(userInfo.getDes());
				if(userInfo.getNickName() != null && !userInfo.getNickName().equals("")){
					etName.setText(userInfo.getNickName());
				}
				if(userInfo.getSchoolName() != null && !userInfo.getSchoolName().equals("")){
					tvSchoolName.setText(userInfo.getSchoolName());
					tvSchoolName.setEnabled(false);
				}
				String distritID = userInfo.getHomeTown();
				if(distritID != null  && !distritID.equals("")){
					etHometown.setEnabled(false);
				}else{
					etHometown.setEnabled(true);
				}
				String className = userInfo.getClassName();
				if(className != null && !className.equals("")){
					etClassName.setEnabled(false);
				}else{
					etClassName.setEnabled(true);
				}
				// 0 is shown with the girl drawable and 1 with the man drawable. Either value
				// disables both icons; any other value leaves both selectable with -1 tags.
				int sexd = userInfo.getSex();
				if(sexd == 0){
					girl_icon.setEnabled(false);
					man_icon.setEnabled(false);
					girl_text.setTag(0);
					man_text.setTag("");
					girl_icon.setBackgroundResource(R.drawable.edit_girl_c);
					man_icon.setBackgroundResource(R.drawable.edit_man);
					girl_text.setTextColor(getResources().getColor(R.color.girl_sex));
					man_text.setTextColor(getResources().getColor(R.color.text_hint_color));
				}else if(sexd == 1){
					girl_text.setTag("");
					man_text.setTag(1);
					girl_icon.setEnabled(false);
					man_icon.setEnabled(false);
					man_icon.setBackgroundResource(R.drawable.edit_man_c);
					girl_icon.setBackgroundResource(R.drawable.edit_girl);
					man_text.setTextColor(getResources().getColor(R.color.man_sex));
					girl_text.setTextColor(getResources().getColor(R.color.text_hint_color));
				}else{
					girl_icon.setEnabled(true);
					man_icon.setEnabled(true);
					man_icon.setBackgroundResource(R.drawable.edit_man);
					girl_icon.setBackgroundResource(R.drawable.edit_girl);
					girl_text.setTextColor(getResources().getColor(R.color.text_hint_color));
					man_text.setTextColor(getResources().getColor(R.color.text_hint_color));
					man_text.setTag(-1);
					girl_text.setTag(-1);
				}
				//个人签名
				etIndividuality.setText(Utils.toURLDecoded(userInfo.getIndividuality()));
				tvEmotion.setText(userInfo.getMaritalStatus());
				//如果有入学时间就显示
		        entranceTime = userInfo.getEntranceTime();
		        // Server times are epoch seconds, so they are multiplied by 1000 for Date. A value
		        // of 0 leaves the label empty and clickable.
		        if(entranceTime != 0L){
		        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
					String date = sdf.format(new Date(entranceTime*1000L));
					tvEntranceTime.setText(date);
					tvEntranceTime.setClickable(false);
		        }
		        // 显示生日
		        birthday = userInfo.getBirthday();
		        // A known birthday disables the label and hides its picker icon. Without one, the
		        // label stays enabled and the icon is shown.
		        if(birthday != 0L){
		        	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");
					String date = sdf.format(new Date(birthday*1000L));
					tvBirthday.setText(date);
					tvBirthday.setEnabled(false);
					birthday_icon.setVisibility(View.GONE);
		        }else{
		        	tvBirthday.setEnabled(true);
		        	birthday_icon.setVisibility(View.VISIBLE);
		        }
		        
			}else{
				//班级修改资料
				tvTitle.setText(userInfo.getGroupName());
				tvTitle.setVisibility(View.VISIBLE);
				etadmins.setText(userInfo.getAdmins());
				etGroupDes.setText(userInfo.getDes());
			}
			// The phone number is shown for both user types and compared against this value on
			// save.
			et_moble_no.setText(userInfo.getPhoneNum());
		}	
	}
	

	@Override
	protected void processLogic() {
		String headImg = engine.getHeadImg(this);
		// Shows the head image Engine has cached; a successful save later replaces it with the one
		// in the server response.
		ImageLoader.getInstance().displayImage(headImg, iv_headImg);
		
		// Both paths sit in the card root found by getSDCardPath. They are static, so every
		// instance shares the values set last. The camera and crop intents read imageUri and
		// imageUriTakePhoto, so the photo chain depends on these being set here first.
		String sdCardPath = getSDCardPath();
		
		IMAGE_FILE_LOCATION = sdCardPath+"/headImage.jpg";//用于保存裁剪后图片的位置
	    File headImg1 = new File(IMAGE_FILE_LOCATION);
	    imageUri = Uri.fromFile(headImg1);//生成file文件
	    
	    TAKEPHOTOIMAGE_FILE_LOCATION = sdCardPath+"/takephotoImage.jpg";//用于保存调用摄像头后所保存图片的位置
	    File headImg2 = new File(TAKEPHOTOIMAGE_FILE_LOCATION);
	    imageUriTakePhoto = Uri.fromFile(headImg2);//生成file文件
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Personal save: reads each field, URL-encodes the signature, resolves sex from the tags
		// and turns the graduation label into epoch seconds, then modifyUserInfo builds the
		// request.
		case R.id.saveBtn:
			if(userType == 0){
				//个人的编辑
				String individuality = null;
				individuality = etIndividuality.getText().toString();
				individuality = Utils.toURLEncoded(individuality);
				String maritalStatus = null;
				maritalStatus  = tvEmotion.getText().toString();
				String hometown = null;
				 hometown = etHometown.getText().toString();
				String className = null;
				className = etClassName.getText().toString();
				String schoolNameLater = null;
				schoolNameLater = etClassSchool.getText().toString();
				String company = null;
				company = etCompany.getText().toString();
				String career = null;
				career = etCareer.getText().toString();
				String edSex = null;
				// The girl tag is read last and wins when it is non-empty. If man was chosen, man
				// is 1 and girl is empty, giving 1. Choosing girl gives 0. If nothing was chosen,
				// both tags are -1, so edSex is -1.
				String edSexMan = man_text.getTag().toString();
				if(edSexMan != null && !edSexMan.equals("")){
					edSex = edSexMan;
				}
				String edSexGirl = girl_text.getTag().toString();
				if(edSexGirl != null && !edSexGirl.equals("")){
					edSex = edSexGirl;
				}
				// The label is parsed again instead of reading the graduateTime field. A picked
				// 2010年9月1日 parses to local midnight of that day and is divided by 1000 to give
				// seconds. An empty label gives 0, which modifyUserInfo leaves out.
				SimpleDateFormat newSdf = new SimpleDateFormat("yyyy年MM月dd日");
				String edGraduat_time = tvGraduationTime.getText().toString();
				try{
					Date date = null;
					if(!"".equals(edGraduat_time.toString().trim())){
						date = newSdf.parse(edGraduat_time.toString());
					}
					
					long graduate_time = date == null?0L:date.getTime()/1000L;
					
					modifyUserInfo(className, hometown, graduate_time, maritalStatus,
							 individuality, schoolNameLater, company, career,edSex);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				//班级的编辑
				etadmins.getText().toString().trim();
				etGroupDes.getText().toString().trim();
			}
			break;
		// Offers camera or gallery. Each button starts its intent and then closes the dialog; the
		// rest of the chain continues in onActivityResult.
		case R.id.rl_headImg:  // 点击人物头像
			// 显示修改头像
			View ppLayout = LayoutInflater.from(this).inflate(
					R.layout.layout_dialog_upload_headimg, null);
			dialogUpLoadHead = new Dialog(this, R.style.Custom_Progress);
			dialogUpLoadHead.setContentView(ppLayout);
			dialogUpLoadHead.setCanceledOnTouchOutside(true);
			dialogUpLoadHead.show();

			Button btn_take_photo = (Button) ppLayout
					.findViewById(R.id.btn_take_photo);
			btn_take_photo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					takePhotos();
					if (dialogUpLoadHead != null) {
						dialogUpLoadHead.dismiss();
					}

				}
			});

			Button btn_from_photo = (Button) ppLayout
					.findViewById(R.id.btn_from_photo);
			btn_from_photo.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					localUpload();

					if (dialogUpLoadHead != null) {
						dialogUpLoadHead.dismiss();
					}
				}
			});
			break;
		case R.id.tvBirthday:
			//选择出生日期
			shoWDatePickerDialog(this.tvBirthday);
			break;
		case R.id.man_icon:
			man_text.setTag(1);
			girl_text.setTag("");
			girl_icon.setBackgroundResource(R.drawable.edit_girl);
			man_icon.setBackgroundResource(R.drawable.edit_man_c);
			man_text.setTextColor(getResources().getColor(R.color.man_sex));
			girl_text.setTextColor(getResources().getColor(R.color.text_hint_color));
			break;
		case R.id.girl_icon:
			girl_text.setTag(0);
			man_text.setTag("");
			girl_icon.setBackgroundResource(R.drawable.edit_girl_c);
			man_icon.setBackgroundResource(R.drawable.edit_man);
			man_text.setTextColor(getResources().getColor(R.color.text_hint_color));
			girl_text.setTextColor(getResources().getColor(R.color.girl_sex));
			break;
		case R.id.etSchoolName:
			Intent schoolIntent = new Intent(this,ChoiceSchoolActivity.class);
			// The picker answers with request code 40 and a schoolName extra.
			startActivityForResult(schoolIntent, 40);
			break;
		case R.id.tvEntranceTime: //选入学时间
			// 选择日期.
			shoWDatePickerDialog(this.tvEntranceTime);
			break;
		case R.id.tvGraduationTime: //选择毕业时间
			// 选择日期.
			shoWDatePickerDialog(this.tvGraduationTime);
			break;
		case R.id.tvEmotion:
			View ppEmotionView = LayoutInflater.from(this).inflate(
					R.layout.layout_ppwindow_emtion, null);
			// The background drawable, together with focusable and outside-touchable, lets a touch
			// outside close the popup. Its three options are routed back into this onClick by
			// their ids.
			ppEmotion = new PopupWindow(ppEmotionView);
			ppEmotion.setWidth(Utils.dip2px(this, 140));
			ppEmotion.setHeight(Utils.dip2px(this, 130));
			ppEmotion.setBackgroundDrawable(new BitmapDrawable());
			ppEmotion.setFocusable(true);
			ppEmotion.setOutsideTouchable(true);
			ppEmotion.showAsDropDown(tvEmotion);
			TextView tvSingle = (TextView) ppEmotionView
					.findViewById(R.id.tvSingle);
			TextView tvInlove = (TextView) ppEmotionView
					.findViewById(R.id.tvInlove);
			TextView tvMarried = (TextView) ppEmotionView
					.findViewById(R.id.tvMarried);
			tvSingle.setOnClickListener(this);
			tvInlove.setOnClickListener(this);
			tvMarried.setOnClickListener(this);
			break;
		// Asks for confirmation first instead of leaving at once.
		case R.id.cancle:
			// 取消编辑
			cancleDialog();
			break;
		// Each status option closes the popup and puts its string into tvEmotion, which save sends
		// as maritalStatus.
		case R.id.tvSingle:
			if (ppEmotion != null) {
				ppEmotion.dismiss();
			}
			tvEmotion.setText(getResources().getString((R.string.single)));
			break;
		case R.id.tvInlove:
			if (ppEmotion != null) {
				ppEmotion.dismiss();
			}
			tvEmotion.setText(getResources().getString((R.string.inlove)));
			break;
		case R.id.tvMarried:
			if (ppEmotion != null) {
				ppEmotion.dismiss();
			}
			tvEmotion.setText(getResources().getString((R.string.married)));
			break;
		default:
			break;
		}
	}

	


	/** 点击调用摄像头拍摄,方法 */
	private void takePhotos() {
		// The camera writes the full image to imageUriTakePhoto, and the result comes back as
		// CAMERA_SMALL_PICTURE.
		Intent intent = new Intent(
				android.provider.MediaStore.ACTION_IMAGE_CAPTURE);// 调用照相机
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUriTakePhoto);
		startActivityForResult(intent, CAMERA_SMALL_PICTURE);
	}

	/**
	 * localUpload (点击调用本地图片上传,方法)
	 * 
	 * void
	 */

	private void localUpload() {
		// The result comes back as CHOOSE_BIG_PICTURE, with the picked image's content URI in
		// getData.
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);// 调用系统图库
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CHOOSE_BIG_PICTURE);
	}
	@Override
	protected void setListener() {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Two chains meet here: camera 2, then crop 1, then upload; and gallery 3, then compress
		// and crop 5, then upload. -1 is Activity.RESULT_OK. Both crops write to imageUri, and
		// that file is what gets uploaded.
		switch (requestCode) {
		case UPLOAD_CAMERA_PICTURE:// 拍摄裁剪后上传 1
			if (resultCode == -1) {
				CommUtil.showToastMessage(this, "开始上传头像");
				uploadImgNew(imageUri ,UPLOAD_CAMERA_PICTURE);
			} else {
				CommUtil.showToastMessage(this, "裁剪失败");
			}
			break;
		case CAMERA_SMALL_PICTURE:// 调用摄像头 2
			if (resultCode == -1) {
				fagUpLoad = true;
				// Request code 1 makes cropImageUri read the camera file as its source.
				cropImageUri(imageUri, UPLOAD_CAMERA_PICTURE);
			}
			break;
		case CHOOSE_BIG_PICTURE:// 选择照片3
			// Only data is checked here. The content URI is resolved to a file path and
			// compressed, and chooseUri is replaced by the compressed file so the crop works on
			// that copy.
			if (data != null) {
				chooseUri = data.getData();
				tempFilePath = PictureCompress.StartCompress(
						getAbsoluteImagePath(chooseUri), this);// 压缩后的高清图片路径
				int degree = Utils.readPictureDegree(tempFilePath);
				Bitmap cbitmap = BitmapFactory.decodeFile(tempFilePath);
				Utils.rotaingImageView(degree, cbitmap);
				File file = new File(tempFilePath);
				chooseUri = Uri.fromFile(file);

				fagUpLoad = true;
				cropImageUri(imageUri, UPLOAD_CHOOSE_PICTURE);
			}
			break;
		case UPLOAD_CHOOSE_PICTURE:// 裁剪后上传5
			if (resultCode == -1) {
				uploadImgNew(imageUri ,UPLOAD_CHOOSE_PICTURE);
			}
			break;
		// School picker result: the chosen name is shown and kept in schoolName for save.
		case 40:
			if(data !=null){
				schoolName = data.getStringExtra("schoolName");
				tvSchoolName.setText(schoolName);
			}
			break;
		default:
			break;
		}

	}

	private String getAbsoluteImagePath(Uri uri) {
		// Finds the file path behind a MediaStore content URI through its DATA column, taking the
		// first row.
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, proj, null,
				null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		String path = cursor.getString(column_index);
		cursor.close();
		return path;
	}

	/**
	 * cropImageUri (裁剪图片,方法)
	 * 
	 * @param uri
	 *            用于保存裁剪后图片的uri
	 * @param requestCode
	 *            void
	 */
	private void cropImageUri(Uri uri, int requestCode) {
		// Asks the system crop activity for a square 700 by 700 JPEG, written to uri instead of
		// returned in the intent. The request code picks the source: 1 means the camera file, any
		// other value the compressed gallery copy in chooseUri. The same code comes back to
		// onActivityResult.
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);// 输出是X方向的比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 700);// 输出X方向的像素
		intent.putExtra("outputY", 700);
		intent.putExtra("scale", true);// 设置是否保持比例
		intent.putExtra("scaleUpIfNeeded", true);

		if (requestCode == 1) {
			intent.setDataAndType(imageUriTakePhoto, "image/*");// 设置要裁剪的图片
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// uri为用于保存裁剪后图片的uri
		} else {
			intent.setDataAndType(chooseUri, "image/*");// 设置要裁剪的图片
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// uri为用于保存裁剪后图片的uri
		}
		intent.putExtra("return-data", false);// 设置是否返回数据

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, requestCode);

	}

	/**
	 * 
	 * uploadImgNew(上传图片到服务器,方法)
	 * 
	 * @param uri
	 *            void
	 */
	public void uploadImgNew(Uri uri,int requestCode) {
		// Shows the cropped image as a preview at once, then uploads a compressed copy. Its path
		// comes from uri.getPath(), so uri has to be a file URI.
		if (uri != null) {
			ContentResolver conResolver = this.getContentResolver();
			Bitmap bmp = null;
			try {
				InputStream headIn = conResolver.openInputStream(uri);
				bmp = BitmapFactory.decodeStream(headIn);
				headIn.close();
				iv_headImg.setImageBitmap(bmp);
			} catch (IOException e) {
				e.printStackTrace();
			}
			String tempFilePath = PictureCompress.StartCompress(uri.getPath(),
					this);
			final File file = new File(tempFilePath);
			RequestVo vo = new RequestVo();
			// The upload carries the file plus token and userId in the request map.
			vo.requestUrl = "user/uploadHeadImgFile";
			vo.context = context;
			vo.jsonParser = new FileUploadParser();
			vo.file = file;
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("token", token);
			vo.requestDataMap.put("userId", userId);

			super.getDataFromServer(vo, new DataCallback<Object>() {

				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					// A FileUpload result stores its id for the next save; any other result is
					// shown as a toast through toString.
					if (paramObject instanceof FileUpload) {
						FileUpload fileUpload = (FileUpload) paramObject;
						fileUploadId = fileUpload.getFileUploadId();
					} else {
						// 提示错误
						CommUtil.showToastMessage(context,
								paramObject.toString());
					}
				}

				@Override
				public void processView() {

				}
			});

		}

	}

	/**
	 * modifyUserInfo(将个人信息提交到服务器,方法)
	 * 
	 * void
	 */

	private void modifyUserInfo(String className, String hometown,
			long graduateTime, String maritalStatus, String individuality,String schoolNameLater,
			String company,String career,String edSex) {
		// Builds a partial update. Most fields go in only when non-empty, and nickname, phone,
		// school and signature only when they also differ from userInfo.
		showProgressDialog("正在提交....");
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/modifyUserInfo";
		vo.context = this;
		vo.jsonParser = new ModifyUserInfoParse();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("token", token);
		// Present only after a head-image upload has returned an id.
		if(fileUploadId !=null && !"".equals(fileUploadId)){
			vo.requestDataMap.put("headImgId", fileUploadId);
		}
		nickName = etName.getText().toString().trim();
		if(nickName != null && ! nickName.equals("")){
			String beforeNickname = userInfo == null ? null : userInfo.getNickName();
			if (!nickName.equals(beforeNickname)) {
				vo.requestDataMap.put("nickName", nickName);
			}
		}
		if(birthday != 0L){
			vo.requestDataMap.put("birthday", birthday+"");
		}
		if(edSex!= null && !"".equals(edSex)){
			vo.requestDataMap.put("sex", edSex);
		}
		String beforePhoneNum = userInfo == null ? null : userInfo.getPhoneNum();
		String phoneNum = et_moble_no.getText().toString().trim();
		// A phone number is sent only at exactly 11 characters; any other length is left out.
		if(phoneNum != null && phoneNum.length() == 11){
			 if(!phoneNum.equals(beforePhoneNum)) {
				vo.requestDataMap.put("phoneNum", phoneNum);
			}
		}
		if(entranceTime != 0L){
			vo.requestDataMap.put("entranceTime", entranceTime+"");
		}
		// schoolName is set only by the school picker, so a school that was never picked is not
		// sent.
		if(schoolName != null  && (userInfo == null || !schoolName.equals(userInfo.getSchoolName()))){
			vo.requestDataMap.put("schoolName", schoolName+"");
		}
		// individuality arrives URL-encoded and is compared, as it is, with the stored value.
		if(individuality != null && !individuality.equals("")){
			String beforeIndividuality = userInfo == null ? null : userInfo.getIndividuality();
			if(!individuality.equals(beforeIndividuality)){
				vo.requestDataMap.put("individuality", individuality);
			}
		}
		// 其余资料填了就提交
		String[] names = {"className", "homeTown", "maritalStatus", "schoolEntredList", "des", "career"};
		// names and values pair up by index. For example, index 4 sends the company text under
		// des, the same field etCompany was filled from.
		String[] values = {className, hometown, maritalStatus, schoolNameLater, company, career};
		for (int i = 0; i < names.length; i++) {
			if (values[i] != null && !values[i].equals("")) {
				vo.requestDataMap.put(names[i], values[i]);
			}
		}
		// Here graduateTime is the long parameter parsed from the label; it hides the String field
		// of the same name.
		if (graduateTime != 0L) {
			vo.requestDataMap.put("graduateTime", graduateTime + "");
		}
		// The body is a JSON string. A msg key is shown as an error. Otherwise the me page is told
		// to refresh by broadcast, and a returned headImg is displayed and stored in Engine
		// together with the nickname. Then a toast is shown and the activity closes.
		super.getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();
				if (paramObject != null) {
					String content = (String) paramObject;
					try {
						JSONObject jso = new JSONObject(content);
						if(jso.has("msg")){
							CommUtil.showToastMessage(ModifyInfo.this, jso.getString("msg"));
						}else{
							sendBroadcast(new Intent(MeFragment.actionRefresh));
							if(jso.has("headImg")){
								String headImg = jso.getString("headImg");
								ImageLoader.getInstance().displayImage(headImg, iv_headImg);
								engine.setNickname(context, nickName);
								engine.setHeadImg(context, headImg);
							}					
							CommUtil.showToastMessage(ModifyInfo.this, "编辑成功");
							finish();
						}
					} catch (JSONException e) {
						// Invalid JSON is only printed, and the screen stays open.
						e.printStackTrace();
					}
					
				}
			}

			@Override
			public void processView() {
				// Closes the progress dialog that modifyUserInfo opened.
				closeProgressDialog();
			}
		});		
		
	}

	/**
	 * Set once in loadViewLayout, so a picker with no stored value opens at the date the screen
	 * was opened.
	 */
	Calendar calendar;
	private PopupWindow ppEmotion;
	private Dialog dialogUpLoadHead;

	/**
	 * @MethodName shoWDatePickerDialog
	 * @Description 选择日期
	 */
	private void shoWDatePickerDialog(TextView textView){
		// Opens a picker preset to the field's stored date, or to calendar's date when unset. The
		// stored seconds are formatted as yyyy-MM-dd and cut by position: 1990-03-15 gives year
		// 1990, month 2 and day 15. The month is lowered by one because the picker counts months
		// from 0.
		if(textView.getId() == R.id.tvBirthday){
			// 选择日期
			Dialog dialog = null;
			if(birthday!= 0L){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String date = sdf.format(new Date(birthday*1000L));
				int year = Integer.parseInt(date.subSequence(0, 4).toString());
				int month = Integer.parseInt(date.subSequence(5, 7).toString()) - 1;
				int day = Integer.parseInt(date.subSequence(8, 10).toString());
				dialog = new DatePickerDialog(this,
						new MyDatasetListener(textView), year,
						month, day);
			}else{
				System.currentTimeMillis();
				dialog = new DatePickerDialog(this,
						new MyDatasetListener(textView), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			}
			
			dialog.show();
		}else if(textView.getId() == R.id.tvEntranceTime){
			Dialog dialog = null;
			if(entranceTime != 0L){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String date = sdf.format(new Date(entranceTime*1000L));
				int year = Integer.parseInt(date.subSequence(0, 4).toString());
				int month = Integer.parseInt(date.subSequence(5, 7).toString()) - 1;
				int day = Integer.parseInt(date.subSequence(8, 10).toString());
				dialog = new DatePickerDialog(this,
						new MyDatasetListener(textView), year,
						month, day);
			}else{
				dialog = new DatePickerDialog(this,
						new MyDatasetListener(textView), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			}
			
			
			dialog.show();
		}else if(textView.getId() == R.id.tvGraduationTime){
			Dialog dialog = null;
			// Uses the String field, which only an earlier pick sets.
			if(graduateTime != null && !"0".equals(graduateTime)){
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				String date = sdf.format(new Date(Long.parseLong(graduateTime)*1000L));
				int year = Integer.parseInt(date.subSequence(0, 4).toString());
				int month = Integer.parseInt(date.subSequence(5, 7).toString()) - 1;
				int day = Integer.parseInt(date.subSequence(8, 10).toString());
				dialog = new DatePickerDialog(this,
						new MyDatasetListener(textView), year,
						month, day);
			}else{
				dialog = new DatePickerDialog(this,
						new MyDatasetListener(textView), calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
						calendar.get(Calendar.DAY_OF_MONTH));
			}
			dialog.show();
		}
	}

	/**
	 * Bound to one label. onDateSet writes the pick into that label and into the matching field;
	 * save reads the birthday and entrance seconds from these fields.
	 */
	class MyDatasetListener implements DatePickerDialog.OnDateSetListener {
		TextView textView;
		
		long dataLong;
		public MyDatasetListener(TextView tvView) {
			this.textView = tvView;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYea, int dayOfMonth) {
			// The picker's month is 0-based, hence the +1. The date is parsed as local midnight
			// and rejected with a toast if it is later than now, and a rejected pick changes
			// nothing. Picking 2000, 0, 5 gives 2000-1-5 and the label 2000年1月5日.
			String date = year+"-"+(monthOfYea + 1)+"-"+dayOfMonth;
			try {
				long setday = new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
				long nowday = new Date().getTime();
				if(setday > nowday){
					Toast.makeText(context, "请设置正确的日期", Toast.LENGTH_SHORT).show();
				}else{
					textView.setText(year + "年" + (monthOfYea + 1) + "月"
							+ dayOfMonth + "日");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					if(textView.getId() == R.id.tvBirthday){
						birthday = sdf.parse(date).getTime()/1000L;
					}else if(textView.getId() == R.id.tvEntranceTime){
						entranceTime = sdf.parse(date).getTime()/1000L;
					}else if(textView.getId() == R.id.tvGraduationTime){
						// Stored as a decimal string of seconds, which shoWDatePickerDialog parses
						// back with Long.parseLong.
						graduateTime = sdf.parse(date).getTime()/1000L+"";
					}
				}
				
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	// 取消编辑提示框
	private void cancleDialog() {
		// Confirmation dialog: btn_cancel closes the activity and drops unsaved edits, while
		// btn_login only closes the dialog so editing can continue.
		View ppLayout = LayoutInflater.from(this).inflate(
				R.layout.layout_userinfo_edit_dialog, null);
		dialog = new Dialog(this, R.style.Custom_Progress);
		dialog.setContentView(ppLayout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Button cancleBtn = (Button) ppLayout.findViewById(R.id.btn_cancel);
		cancleBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					finish();
				}

			}
		});

		Button loginBtn = (Button) ppLayout.findViewById(R.id.btn_login);
		loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		});
	}
}
