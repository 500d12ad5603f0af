/*
 * Lets a student ask for a refund on the order passed in the intent: full or partial amount, a
 * reason, optional detail text and up to three photos. On start it asks the server for the maximum
 * refundable amount, which becomes the full-refund amount. On submit with no photos it posts
 * straight to one of two refund endpoints, chosen by isTimeType. With photos, a background thread
 * compresses every selected file, then posts one message 200 per photo to the handler, which
 * uploads them on the main thread. Each successful upload adds its image id to proFileList, and
 * once that list is as long as pHashMap, message 100 sends the refund request carrying those ids.
 */
package com.gallalix.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.imglist.ImgFileListActivity;
import com.gallalix.model.Order;
import com.gallalix.model.TrainerInfo;
import com.gallalix.parser.CommonParser;
import com.gallalix.parser.DataParse;
import com.gallalix.parser.FileUploadParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.DialogUtils;
import com.gallalix.utils.PictureCompress;
import com.gallalix.utils.Utils;
import com.gallalix.view.DelFriendsDialog;
import com.gallalix.vo.ClassInfo;
import com.gallalix.vo.Common;
import com.gallalix.vo.FileUpload;
import com.gallalix.vo.Profile;
import com.gallalix.vo.RequestVo;

import java.io.File;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请退款
 */
public class ApplyRefundServiceActivity extends BaseActivity {

	/**
	 * Row of picture thumbnails; its child count is the photo count used for the three-photo limit
	 * and for hiding the add button.
	 */
	private LinearLayout llImage=null;
	private String[] filePath=null;
	/**
	 * Request code for the camera intent, matched in onActivityResult.
	 */
	private static final int CAMERA = 100;
	private TextView  title_tv;//标题
	private ImageView back_img;
	private ImageView addPic;
	private LinearLayout ll_quane_refund,ll_money;//全额退款，部分退款
	private RelativeLayout rl_apart_refund;
	private ImageView iv_all,iv_part,iv_1,iv_2,iv_3,iv_4;//全额，部分的选中未选
	private TextView tvMoney,tv_reason1,tv_reason2;//全额或最大的可退款金额  退款理由 
	private LinearLayout ll_1,ll_2,ll_3,ll_4;//退款理由
	private EditText ed_money;//部分退款金额
	private EditText et_detailed;//详细说明
	/**
	 * Key of the next added picture, stored as a string key in both maps and as the Integer tag of
	 * its thumbnail. It only increases and is never reused, so keys stay unique after deletions:
	 * add pictures 0 and 1, delete 0, and the next one still gets 2.
	 */
	private int itemId=0;
	private PopupWindow popWindow;
	int imgcount=0;
	/**
	 * File URI the camera writes into; it is kept in the saved instance state so the result can
	 * still be found if the activity is recreated meanwhile.
	 */
	Uri photoUri;
	/**
	 * Filled only by successful upload callbacks and cleared at the start of each photo submit, so
	 * ids from an earlier attempt are not counted.
	 */
	ArrayList<Profile> proFileList = new ArrayList<Profile>();//上传完成之后，成功的Id列表
	/**
	 * Keyed by itemId as a string; a LinkedHashMap keeps the order in which pictures were added,
	 * so both passes of the compress thread walk it in the same order.
	 */
	Map<String, Profile> pHashMap = new LinkedHashMap<String, Profile>();//上传照片的路径和其他内容
	/**
	 * Same keys as pHashMap, mapping to each thumbnail view so a picture's view can be found from
	 * its profile id.
	 */
	Map<String, RelativeLayout> lHashMap = new HashMap<String, RelativeLayout>();//目前照片显示列表
	private Engine engine;
	private Order order;
	private int serviceType ;
	private Button  btnSubmit;
	/**
	 * Set when submit is pressed and read again by the handler when message 100 arrives, after
	 * uploads finish.
	 */
	private BigDecimal applyRefundMoney;
	/**
	 * Stays null until a reason row is tapped, and is sent as refundReason either way.
	 */
	String reson ;
	private int fragmentIndex ;
	/**
	 * Holds the maximum refundable amount from getMaxRefundMoney; while it is still null a
	 * full-refund submit is refused with a toast.
	 */
	private String refunMoney;
	/**
	 * True after the partial-refund row is tapped, false after the full-refund row; decides where
	 * submit reads the amount from.
	 */
	private Boolean isPartMoney=false;
	private int maxPicNum=3;//上传的最大照片数量
	/**
	 * Set in processLogic from the order's service type; picks refundHourTrainByStudent over
	 * refundLicenseByStudent.
	 */
	private Boolean isTimeType=false;//是否是时段  true: 时段
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.layout_apply_refund_service_activity);
	}

	@Override
	protected void findViewById() {
		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);
		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setVisibility(View.VISIBLE);
		title_tv.setText("申请退款");
		
		ll_quane_refund = (LinearLayout) findViewById(R.id.ll_quane_refund);
		rl_apart_refund = (RelativeLayout) findViewById(R.id.rl_apart_refund);
		iv_all = (ImageView) findViewById(R.id.iv_all);
		iv_part = (ImageView) findViewById(R.id.iv_part);
		tvMoney = (TextView) findViewById(R.id.tvMoney);
		
		ed_money = (EditText) findViewById(R.id.ed_money);
		et_detailed = (EditText) findViewById(R.id.et_detailed);
		
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		ll_3 = (LinearLayout) findViewById(R.id.ll_3);
		ll_4 = (LinearLayout) findViewById(R.id.ll_4);
		
		tv_reason1 = (TextView) findViewById(R.id.tv_reason1);
		tv_reason2 = (TextView) findViewById(R.id.tv_reason2);
		
		iv_1 = (ImageView) findViewById(R.id.iv_1);
		iv_2 = (ImageView) findViewById(R.id.iv_2);
		iv_3 = (ImageView) findViewById(R.id.iv_3);
		iv_4 = (ImageView) findViewById(R.id.iv_4);
		
		addPic = (ImageView) findViewById(R.id.iv_add_pic);
		llImage=(LinearLayout) findViewById(R.id.llImage);
		btnSubmit=(Button) findViewById(R.id.btnSubmit);
		ll_money = (LinearLayout) findViewById(R.id.ll_money);
	}

	/**
	 * One handler for every view registered in setListener, dispatched by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.btnSubmit:
				// Partial refund parses the typed text with BigDecimal, so "12.5" becomes 12.5.
				// Empty or unparseable text such as "abc" shows a toast, and the break leaves the
				// switch without submitting.
				if (isPartMoney) {
					String apart = ed_money.getText().toString().trim();
					if (apart != null && !apart.isEmpty()) {
						try {
							applyRefundMoney = new  BigDecimal(apart);
						} catch (NumberFormatException e) {
							CommUtil.showToastMessage(ApplyRefundServiceActivity.this, "请填写部分金额");
							break;
						}
					}else {
						CommUtil.showToastMessage(ApplyRefundServiceActivity.this, "请填写部分金额");
						break;
					}
				}else {
					// Full refund reuses the amount the server returned as the maximum.
					if (refunMoney!=null) {
						applyRefundMoney = new  BigDecimal(refunMoney);
					}else {
						CommUtil.showToastMessage(ApplyRefundServiceActivity.this, "获取全额退款金额失败");
						break;
					}
				}
				
				// With photos, the refund request is not sent here: doCompressThread compresses
				// them, the handler uploads each one, and message 100 sends the refund once every
				// upload has succeeded.
				if (pHashMap!=null&&pHashMap.size()>0) {
					proFileList.clear();
					doCompressThread(null);
				}else {
					// Without photos the refund request goes out at once and carries no
					// profileList parameter.
					if (isTimeType) {//时段
						refundHourTrainByStudent(String.valueOf(applyRefundMoney));
					}else {
						refundLicenseByStudent(String.valueOf(applyRefundMoney));
					}
				}
			break;
			case R.id.iv_add_pic:
				// Uses the number of thumbnails already shown rather than pHashMap, so deleted
				// pictures free their slot.
				if (llImage.getChildCount() >= 3) {
					Toast.makeText(context, "只能选择3张图片", 0).show();
				}else {
					showPopupWindow(ApplyRefundServiceActivity.this);
				}
				break;
			// The two amount rows act as a radio pair: each sets the flag, swaps the check images
			// and shows or hides the amount input.
			case R.id.ll_quane_refund://全额退款
				iv_all.setImageResource(R.drawable.check_bg_c);
				iv_part.setImageResource(R.drawable.check_bg);
				isPartMoney=false;
				ll_money.setVisibility(View.GONE);
				break;
			case R.id.rl_apart_refund://部分退款
				isPartMoney=true;
				ll_money.setVisibility(View.VISIBLE);
				iv_all.setImageResource(R.drawable.check_bg);
				iv_part.setImageResource(R.drawable.check_bg_c);
				break;	
			// The four reason rows also act as a radio group; rows 1 and 2 send whatever text
			// their labels show, which processLogic may have replaced, while rows 3 and 4 send
			// fixed strings.
			case R.id.ll_1:
				reson = tv_reason1.getText().toString();
				iv_1.setImageResource(R.drawable.check_bg_c);
				iv_2.setImageResource(R.drawable.check_bg);
				iv_3.setImageResource(R.drawable.check_bg);
				iv_4.setImageResource(R.drawable.check_bg);
				break;	
			case R.id.ll_2:
				reson = tv_reason2.getText().toString();
				iv_1.setImageResource(R.drawable.check_bg);
				iv_2.setImageResource(R.drawable.check_bg_c);
				iv_3.setImageResource(R.drawable.check_bg);
				iv_4.setImageResource(R.drawable.check_bg);
				break;	
			case R.id.ll_3:
				reson = "双方已协商好退款";
				iv_1.setImageResource(R.drawable.check_bg);
				iv_2.setImageResource(R.drawable.check_bg);
				iv_3.setImageResource(R.drawable.check_bg_c);
				iv_4.setImageResource(R.drawable.check_bg);
				break;	
			case R.id.ll_4:
				reson = "其它";
				iv_1.setImageResource(R.drawable.check_bg);
				iv_2.setImageResource(R.drawable.check_bg);
				iv_3.setImageResource(R.drawable.check_bg);
				iv_4.setImageResource(R.drawable.check_bg_c);
				break;	
		}
	}
	/**
	 * Created during construction on the main thread, so handleMessage runs there and can touch
	 * views and start requests. Message 100 sends the refund, 200 uploads one compressed photo and
	 * 300 reports a storage problem.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				String content = msg.getData().getString("content");
				if (isTimeType) {
					refundHourTrainByStudent(String.valueOf(applyRefundMoney));
				}else {
					refundLicenseByStudent(String.valueOf(applyRefundMoney));
				}
				
				break;
			case 200:
				// The bundle carries the compressed file path and the profile whose upload this
				// is, as posted by the second pass of doCompressThread.
				Bundle bundle=msg.getData();
				String content0=bundle.getString("content");
				String filePath=bundle.getString("filePath");
				Profile profile=(Profile) bundle.getSerializable("profile");
				try {
					// An exception while compressing or building the upload request is caught here
					// and shown as the storage toast, so that photo is never added to proFileList.
					uploadImg(content0, filePath, profile);
				} catch (Exception e) {
					Toast.makeText(ApplyRefundServiceActivity.this, "请检查存储是否正常", 0).show();
				}
				break;
			case 300:
				Toast.makeText(ApplyRefundServiceActivity.this, "请检查存储是否正常", 0).show();
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void processLogic() {
		// Runs after the views are bound; getMaxRefundMoney starts an asynchronous request, so
		// refunMoney stays null until its callback runs.
		engine = Engine.getInstance();
		order = (Order) getIntent().getSerializableExtra("order");
		if (order!=null) {
			getMaxRefundMoney();
			TrainerInfo trainerInfo = order.getTrainerInfo();
			ClassInfo classInfo = trainerInfo.getClassInfo();
			// Integer.valueOf throws NumberFormatException when the service type is not a number.
			serviceType = Integer.valueOf(classInfo.getServiceType());
			int status = Integer.parseInt(order.getStatus());
			
			BigDecimal userPayPrice = new BigDecimal(String.valueOf(order.getUserPayPrice()));//全额的价钱
			BigDecimal firstPay = new BigDecimal(String.valueOf(order.getFirstPay()));//定金
			
			// Service types 600 and 700 switch submit to the hour-train endpoint; every other type
			// relabels the first two reasons instead.
			if (serviceType==600||serviceType==700) {//时段类
				isTimeType=true;
			}else {
				tv_reason1.setText("个人原因");
				tv_reason2.setText("对服务质量不满意");
			}
		}
		
	}

	@Override
	protected void setListener() {
		// Every view routes to onClick, which tells them apart by id.
		back_img.setOnClickListener(this);
		ll_quane_refund.setOnClickListener(this);
		rl_apart_refund.setOnClickListener(this);
		ll_1.setOnClickListener(this);
		ll_2.setOnClickListener(this);
		ll_3.setOnClickListener(this);
		ll_4.setOnClickListener(this);
		addPic.setOnClickListener(this);
		
		btnSubmit.setOnClickListener(this);
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Only a camera capture sets photoUri, so nothing is saved when no photo has been taken.
		if (photoUri != null) {
			outState.putParcelable("photoUri", photoUri);
		}
	}
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Only fills photoUri when it is not set, so a value already set in this instance wins.
		if (photoUri == null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
	}
	private void takePhotos()
	{
		// The camera writes into an upload cache folder on external storage, which mkdirs creates,
		// with parents, on first use.
		File dir=new File(Environment.getExternalStorageDirectory()+"/ruandian/Cache/upload");
		if(!dir.exists())
		{
			dir.mkdirs();
		}
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The file name is the capture time to the second, so two shots in the same second get the
		// same name.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd_HHmmss");
		String filename=sdf.format(new Date());
		File filePic=new File(dir,filename);
		// Kept in a field because with EXTRA_OUTPUT the camera writes to this URI, and
		// onActivityResult reads the path back from here.
		photoUri=Uri.fromFile(filePic);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("orientation", 0);
        startActivityForResult(intent,CAMERA);
	}
	 /**
	  *  显示照片设置主菜单
	  * @param context
	  */
	private void showPopupWindow(Context context)
	{
		LayoutInflater inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View  vPopWindow=inflater.inflate(R.layout.layout_ppwindows_modifyheadimg, null, false);

		// The last argument makes the popup focusable, so it receives the back key handled below.
		popWindow=new PopupWindow(vPopWindow,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		Button  btnTakePhone=(Button) vPopWindow.findViewById(R.id.btnTakePhone);

		btnTakePhone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popWindow != null){
					popWindow.dismiss();
				}
				takePhotos();
			}
		});

		Button  btnSelectPhoto=(Button) vPopWindow.findViewById(R.id.btnSelectPhoto);
		btnSelectPhoto.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(popWindow != null)
				{
					popWindow.dismiss();
				}
				Intent intent = new Intent();
				intent.setClass(ApplyRefundServiceActivity.this, ImgFileListActivity.class);

				// Tells the picker how many pictures are already shown and the maximum allowed.
				int count = llImage.getChildCount();//当前显示数量
				intent.putExtra("imgCount", count);
				intent.putExtra("picNo", maxPicNum);
				startActivityForResult(intent,2000);
			}
		});	   
		Button  btnCancle=(Button) vPopWindow.findViewById(R.id.btnCancle);
		btnCancle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popWindow.dismiss();
			}
		});


		popWindow.setAnimationStyle(R.style.PopupAnimation);
		ColorDrawable dw = new ColorDrawable(0x90000000);
		popWindow.setBackgroundDrawable(dw);
		popWindow.showAtLocation(btnSubmit, Gravity.BOTTOM, 0, 0);

		vPopWindow.setFocusable(true);
		vPopWindow.setFocusableInTouchMode(true);
		// Back closes the popup and clears the field; the two picture buttons check popWindow for
		// null before dismissing.
		vPopWindow.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if( keyCode == KeyEvent.KEYCODE_BACK){
					popWindow.dismiss();
					popWindow = null;
					return true;
				}
				return false;
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// Any result except cancel is handled; a cancelled camera or picker leaves the maps and
		// thumbnails unchanged.
		if (resultCode!=RESULT_CANCELED) {
			if (requestCode == CAMERA) {
				final Profile profile = new Profile();
				// Reads the path from photoUri because the camera was told to write there; after
				// recreation the value comes from onRestoreInstanceState.
				String path=photoUri.getPath();
				profile.setPath(path);
				final RelativeLayout ll = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_img_item, null);
				llImage.addView(ll);

				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				params.setMargins(CommUtil.dip2px(context, 5), 0, 0, 0);
				ll.setLayoutParams(params);

				// The same itemId string keys both maps and is also set as the view tag below,
				// which lets the click and delete handlers find the profile.
				profile.setId(String.valueOf(itemId));
				lHashMap.put(String.valueOf(itemId), ll);
				pHashMap.put(String.valueOf(itemId), profile);
				imgcount++;
				ImageView ivImg = (ImageView) lHashMap.get(profile.getId()).findViewById(R.id.ivImg);
				// Builds a 70 by 70 thumbnail from the captured file for the row.
				Bitmap newBitmap =CommUtil.getImageThumbnail(path, 70, 70);
				ivImg.setImageBitmap(newBitmap);

				ll.setTag(itemId);
				ll.setOnLongClickListener(new OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						// Long press opens the delete confirmation for this thumbnail.
						showDelDialog(llImage,ll);
						return false;
					}
				});
				ll.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(context, SingleBigPicActivity.class);
						int id=(Integer) v.getTag();
						String tempId=String.valueOf(id);
						intent.putExtra("imagePath", pHashMap.get(tempId).getPath());
						startActivity(intent);
					}
				});

				itemId++;

				// Hides the add button once the row holds maxPicNum pictures.
				if(llImage.getChildCount()>=maxPicNum){
					addPic.setVisibility(View.GONE);
				}else{
					addPic.setVisibility(View.VISIBLE);
				}
			}
			else if(requestCode == 2000)//从照片库选图
			{
				// Picker result: each returned path gets its own profile and thumbnail, inserted
				// at index 0 so the newest appear first.
				Bundle bundle = data.getExtras();
				if(bundle == null)return;
				ArrayList<String> listfile = bundle.getStringArrayList("files");
				for (int i = 0; i < listfile.size(); i++) {
					Profile profile = new Profile();
					profile.setPath(listfile.get(i));
					final RelativeLayout ll = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_img_item, null);
					llImage.addView(ll,0);

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.setMargins(CommUtil.dip2px(context, 5), 0, 0, 0);
					ll.setLayoutParams(params);

					profile.setId(String.valueOf(itemId));
					lHashMap.put(String.valueOf(itemId), ll);
					pHashMap.put(String.valueOf(itemId), profile);
					imgcount++;

					File f = new File(listfile.get(i));

					// Reads the file's rotation angle, decodes it at one eighth size (a 4000 by
					// 3000 picture becomes 500 by 375) and rotates it; the second setImageBitmap
					// below replaces the thumbnail, so the rotated bitmap is what shows.
					int degree=Utils.readPictureDegree(f.getAbsolutePath());
					Log.e("degree",degree+"");
					
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inSampleSize = 8;
					Bitmap cbitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), opts);
					Bitmap newbitmap=Utils.rotaingImageView(degree, cbitmap);//旋转照片
					
					ImageView ivImg = (ImageView) lHashMap.get(profile.getId()).findViewById(R.id.ivImg);
					Bitmap newBitmap =CommUtil.getImageThumbnail(listfile.get(i), 70, 70);
					ivImg.setImageBitmap(newBitmap);
					ivImg.setImageBitmap(newbitmap);
					
					ll.setTag(itemId);
					ll.setOnLongClickListener(new OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							showDelDialog(llImage,v);
							return false;
						}
					});
					ll.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent=new Intent(context, SingleBigPicActivity.class);
							int id=(Integer) v.getTag();
							String tempId=String.valueOf(id);
							intent.putExtra("imagePath", pHashMap.get(tempId).getPath());
							startActivity(intent);
							// Unlike the camera branch, opening the large view here also sets a
							// shrink-and-fade transition.
							overridePendingTransition(R.anim.shrink_fade_in,R.anim.shrink_fade_out);
						}
					});

					itemId++;
				}
				if(llImage.getChildCount()>=maxPicNum){
					addPic.setVisibility(View.GONE);
				}else{
					addPic.setVisibility(View.VISIBLE);
				}
			}
			super.onActivityResult(requestCode, resultCode, data);  
		}
	}

	/**
	 * On confirm removes the thumbnail and drops its entries from both maps. The tag is the
	 * Integer itemId, so String.valueOf gives the same key used when adding: tag 2 gives "2".
	 */
	private void showDelDialog(final LinearLayout linear,final View view){
		DelFriendsDialog.Builder customBuilder = new DelFriendsDialog.Builder(this);
		customBuilder.setTitle("确定删除该图片")
				.setMessage("Custom body")
				.setLinearLayout(R.layout.new_layout_del_dialog)
				.setNegativeButton("", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.setPositiveButton("", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						linear.removeView(view);
						// Re-checks the limit after removal, so the add button reappears when the
						// count drops below maxPicNum.
						if (linear.getChildCount() >= maxPicNum) {
							addPic.setVisibility(View.GONE);
						}else{
							addPic.setVisibility(View.VISIBLE);
						}
						String tempId = String.valueOf(view.getTag());
						lHashMap.remove(tempId);
						pHashMap.remove(tempId);
						dialog.dismiss();
					}
				});

		Dialog dialog=customBuilder.create();
		dialog.show();
	}
	/**
	 * desc：非时段类服务的退款申请
	 * 
	 * @param refundMoney 申请退款金额
	 */
	private void refundLicenseByStudent(String refundMoney) {
		// Sends the refund request for services that are not time-slot type, using the reason,
		// trimmed detail text and city from Engine.
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "refund/refundLicenseByStudent";
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("token", engine.getToken(this));
		requestVo.requestDataMap.put("userId", engine.getUserId(this));
		requestVo.requestDataMap.put("orderId", order.getId());
		requestVo.requestDataMap.put("applyRefundMoney", String.valueOf(refundMoney));
		requestVo.requestDataMap.put("refundReason", reson);
		String  buyerComment=et_detailed.getText().toString().trim();
		requestVo.requestDataMap.put("buyerComment", buyerComment);
		requestVo.requestDataMap.put("LocateCity", engine.getLocationCity(this));
		// Builds the image-id JSON by string concatenation; ids "a" and "b" give
		// {"imgList":[{"imgId":"a"},{"imgId":"b"}]}. It is only sent when proFileList has entries.
		String singleImgJson="";
		if (proFileList!=null&&proFileList.size()>0) {
			String array="";
			if(proFileList.size()>0){
				for (int i = 0; i < proFileList.size(); i++) {
					if (proFileList.get(i).getImgId()!=null) {
						array+="{\"imgId\":"+"\""+proFileList.get(i).getImgId()+"\"}";
						if(i!=proFileList.size()-1){
							array+=",";
						}
					}
				}
				singleImgJson="{\"imgList\":["+array+"]}";
			}
			requestVo.requestDataMap.put("profileList", singleImgJson);
		}
		// With no network no request is made and no progress dialog appears.
		if (validateInternet()) {
			showProgressDialog("正在提交...");
			super.getDataFromServer(requestVo, new DataCallback<Object>() {

				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					closeProgressDialog();
					// A Common result means success: the broadcast lets the order list refresh,
					// and the activity finishes when the success dialog is dismissed; any other
					// result is shown as a toast.
					if(paramObject instanceof Common) {
						//提交成功，通知列表刷新
						Intent intent = new Intent("MyLearnCarActivity");
						sendBroadcast(intent);
						new DialogUtils().doDialogToast(ApplyRefundServiceActivity.this,
								"退款申请提交成功",new DialogUtils.DialogDismissCallback() {
									
									@Override
									public void doDismiss() {
										finish();
									}
								});
					}
					else{
						CommUtil.showToastMessage(context,paramObject.toString());
					}
				}

				@Override
				public void processView() {
					closeProgressDialog();
				}
			});
		}
	}
	/**
	 * desc：按时段退款
	 * 
	 * @param refundMoney 申请退款金额
	 */
	private void refundHourTrainByStudent(String refundMoney) {
		// Same parameters and image-id JSON as refundLicenseByStudent; only the endpoint differs.
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "refund/refundHourTrainByStudent";//按时段的
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("token", engine.getToken(this));
		requestVo.requestDataMap.put("userId", engine.getUserId(this));
		requestVo.requestDataMap.put("orderId", order.getId());
		requestVo.requestDataMap.put("applyRefundMoney", String.valueOf(refundMoney));
		requestVo.requestDataMap.put("refundReason", reson);
		String  buyerComment=et_detailed.getText().toString().trim();
		requestVo.requestDataMap.put("buyerComment", buyerComment);
		requestVo.requestDataMap.put("LocateCity", engine.getLocationCity(this));
		String singleImgJson="";
		if (proFileList!=null&&proFileList.size()>0) {
			String array="";
			if(proFileList.size()>0){
				for (int i = 0; i < proFileList.size(); i++) {
					if (proFileList.get(i).getImgId()!=null) {
						array+="{\"imgId\":"+"\""+proFileList.get(i).getImgId()+"\"}";
						if(i!=proFileList.size()-1){
							array+=",";
						}
					}
				}
				singleImgJson="{\"imgList\":["+array+"]}";
			}
			requestVo.requestDataMap.put("profileList", singleImgJson);
		}
		if (validateInternet()) {
			showProgressDialog("正在提交...");
			super.getDataFromServer(requestVo, new DataCallback<Object>() {

				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					closeProgressDialog();
					if(paramObject instanceof Common) {
						//提交成功，通知列表刷新
						Intent intent = new Intent("MyLearnCarActivity");
						sendBroadcast(intent);
						new DialogUtils().doDialogToast(ApplyRefundServiceActivity.this,
								"退款申请提交成功",new DialogUtils.DialogDismissCallback() {
									
									@Override
									public void doDismiss() {
										finish();
									}
								});
					}
					else{
						CommUtil.showToastMessage(context,paramObject.toString());
					}
				}

				@Override
				public void processView() {
					closeProgressDialog();
				}
			});
		}
	}
	/**
	 * Uploads one photo with token and userId. On success it stores the server's file id on the
	 * profile and adds it to proFileList. When that list reaches the size of pHashMap it posts
	 * message 100, which sends the refund with all ids.
	 */
	private void uploadImg(final String content,final String orientfilePath,final Profile profile) 
	{
		FileUploadParser parser=new FileUploadParser();
		RequestVo vo=new RequestVo();
		vo.requestUrl="user/uploadImgFile";
		vo.context=context;


		//压缩图片
		String filePath =PictureCompress.StartCompress(orientfilePath, this) ;
		vo.file=new File(filePath);
		vo.jsonParser=parser;

		Engine engine=Engine.getInstance();

		vo.requestDataMap=new HashMap<String, String>();
		vo.requestDataMap.put("token",engine.getToken(context));
		vo.requestDataMap.put("userId",engine.getUserId( context));
		showProgressDialog("正在上传图片...");
		getDataFromServer(vo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject,
					boolean paramBoolean) {
				if(paramObject instanceof FileUpload){
					FileUpload headImg=(FileUpload)paramObject;
					profile.setImgId(headImg.getFileUploadId());
					proFileList.add(profile);
				}else
					CommUtil.showToastMessage(context,paramObject.toString());

				// With three photos, message 100 is posted only after the third successful upload,
				// when both counts are 3.
				int count1=pHashMap.size();
				int count2=proFileList.size();
				if (count1==count2) 
				{
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("content", content);
					msg.setData(bundle);
					msg.what = 100;
					handler.sendMessage(msg);
				}
				// Passes the file produced by the compress thread to PictureCompress.deleteFile
				// after each callback, whether the upload succeeded or not.
				PictureCompress.deleteFile(new File(orientfilePath));
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
	/**
	 * desc：压缩图片线程
	 */
	private void doCompressThread(final String content) {
		// The thread walks a copy, so a picture deleted from pHashMap meanwhile does not change
		// what it iterates; the Profile objects themselves are shared.
		final Map<String, Profile> snapshot = new LinkedHashMap<String, Profile>(pHashMap);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// First pass compresses each picture into filePath in map order; a null path or a
				// failed compression posts message 300 and ends the thread before any upload
				// starts.
				int k = 0;
				String[] filePath=new String[snapshot.size()];
				if(snapshot.size() > 0){
					Iterator iter = snapshot.entrySet().iterator();
					while (iter.hasNext()) {              
						Map.Entry entry = (Map.Entry) iter.next();
						Profile p = (Profile) entry.getValue();
						if (p.getPath() != null) 
						{
							filePath[k]=PictureCompress.StartCompress(p.getPath(),ApplyRefundServiceActivity.this);
							if (filePath[k]==null) {
								handler.sendEmptyMessage(300);
								closeProgressDialog();
								return;
							}
							k++;
						} else {
							handler.sendEmptyMessage(300);
							return;
						}
					}
				}

				// The second pass walks the same copy in the same order, so index i here matches k
				// from the first pass and filePath[i] belongs to this profile.
				int i = 0;
				if (snapshot.size() > 0) {              
					Iterator iter = snapshot.entrySet().iterator();
					while (iter.hasNext()) {              
						Map.Entry entry = (Map.Entry) iter.next();              
						Profile p = (Profile) entry.getValue();
						// Records each profile's position in the submitted order before it is sent
						// to the handler.
						p.setIndex(i);
						if (p.getPath() != null) {						
							Message msg = new Message();
							Bundle bundle = new Bundle();
							bundle.putString("filePath",filePath[i]);
							bundle.putSerializable("profile", p);
							msg.setData(bundle);
							msg.what = 200;
							handler.sendMessage(msg);
						}
						i++;
					}
				}else {
					// An empty copy skips uploading and goes straight to the refund message.
					Message msg = new Message();
					Bundle bundle = new Bundle();
					msg.setData(bundle);
					msg.what = 100;
					handler.sendMessage(msg);
				}
			}
		});
		thread.start();
	}
	/**
	 * 获取全额或最大可退款的金额
	 */
	private void getMaxRefundMoney() {
		// Asks the server for the maximum refundable amount of this order. A response without
		// "msg", such as {"maxRefundMoney":"200.00"}, shows 200.00 and stores it as refunMoney, so
		// a full refund later submits BigDecimal("200.00"); a response with "msg" shows that
		// message instead.
		RequestVo requestVo=new RequestVo();
		requestVo.requestUrl="refund/getMaxRefundMoney";
		requestVo.context=context;
		requestVo.jsonParser=new DataParse();
		requestVo.requestDataMap=new HashMap<String, String>();
		requestVo.requestDataMap.put("token", engine.getToken(this));
		requestVo.requestDataMap.put("userId", engine.getUserId(this));
		requestVo.requestDataMap.put("orderId", order.getId());
		requestVo.requestDataMap.put("LocateCity", engine.getLocationCity(this));
		if (validateInternet()) {
			super.getDataFromServer(requestVo, new DataCallback<Object>() {

				@Override
				public void processData(Object paramObject, boolean paramBoolean) {
					closeProgressDialog();
					// The DataParse result is cast to a raw string and parsed as JSON here; a JSON
					// error is only printed, leaving refunMoney null.
					String content=(String) paramObject;
					if(content!=null){
						JSONObject json;
						try {
							json = new JSONObject(content);
							if (!json.has("msg")) {
								String maxRefundMoney = json.getString("maxRefundMoney");
								
								tvMoney.setText(maxRefundMoney);
								refunMoney=maxRefundMoney;
							}else {
								String msg = json.getString("msg");
								CommUtil.showToastMessage(context, msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void processView() {
					closeProgressDialog();
				}
			});
		}
	}



}
