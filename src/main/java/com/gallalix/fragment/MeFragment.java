/*
 * Shows the signed-in user's profile as the header of a pull-to-refresh list and sends taps on its
 * rows to other screens. onAttach keeps the host activity. onViewCreated builds the header, reads
 * the stored user id and token from Engine, registers a broadcast receiver, and then either
 * fetches the profile or asks the user to log in. getUserInfo fills the labels and saves the theme
 * and head image URLs under the "user_info" preferences, which onResume reads back. A head-image
 * change runs as a chain: uploadImgNew uploads the file, modifyUserInfoHeadImg submits the
 * returned id, and getUserInfo reloads the profile.
 */
package com.gallalix.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.MyApplication;
import com.gallalix.R;
import com.gallalix.activity.ChangeThemeActivity;
import com.gallalix.activity.EditUnitIntroductionActivity;
import com.gallalix.activity.LearnCarTicketActivity;
import com.gallalix.activity.LearnCarWardActivity;
import com.gallalix.activity.LoginActivity;
import com.gallalix.activity.MainActivity;
import com.gallalix.activity.MeActivity;
import com.gallalix.activity.ModifyInfo;
import com.gallalix.activity.MyBBSActivity;
import com.gallalix.activity.MyLearnCarActivity;
import com.gallalix.activity.MyWalletActivity;
import com.gallalix.activity.SetActivity;
import com.gallalix.adapter.AppListAdapter;
import com.gallalix.constant.Constant;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.model.App;
import com.gallalix.model.PictureList;
import com.gallalix.parser.ExpressionParser;
import com.gallalix.parser.FileUploadParser;
import com.gallalix.parser.UserInfoParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.ImageCache;
import com.gallalix.utils.PictureCompress;
import com.gallalix.utils.PreferenceUtil;
import com.gallalix.utils.Utils;
import com.gallalix.view.XListView;
import com.gallalix.vo.FileUpload;
import com.gallalix.vo.Pic;
import com.gallalix.vo.RequestVo;
import com.gallalix.vo.UserInfo;
import com.lidroid.xutils.BitmapUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Acts as the click listener for every profile row and as the XListView refresh listener, so
 * onClick and onRefresh both come here.
 */
public class MeFragment extends BaseFragment implements OnClickListener,
        GlobalConstant, XListView.IXListViewListener{

    public static final  String TAG = MeFragment.class.getSimpleName();
	/**
	 * Broadcast action that MeBroadCastReceive answers by fetching the profile again; it is one of
	 * the actions registered in onViewCreated.
	 */
	public static String actionRefresh="refresh";
	private TextView tvSetNewVersion;
	private TextView tvSchoolName;
	private TextView tvClassName;
	private TextView tvAge;
	private TextView tvUserId;
	private TextView tvUserName;
	private ImageView sexView;
	private RelativeLayout rl_wallet;
	private RelativeLayout rl_set;
	private RelativeLayout rl_learn_car;
	private RelativeLayout rl_my_bbs;
	private RelativeLayout rl_carticket;
	private RelativeLayout rl_carward;
	/**
	 * Static, so the last profile fetched is shared by every instance of this class; it stays null
	 * until getUserInfo succeeds, and onClick checks for that before opening the editors.
	 */
	public static UserInfo userInfo;
	private ImageView ivHead;
	private TextView signature;
	public String userId;
	public Uri chooseUri;
	private float remainIncome;
	/**
	 * Output target handed to the camera in takePhotos through EXTRA_OUTPUT, so the photo is
	 * written here and not only returned as a thumbnail.
	 */
	public Uri imageUri = Uri.parse("file:///sdcard/campusgang/Cache/headImage");
	private static final String IMAGE_FILE_LOCATION = "file:///sdcard/campusgang/Cache/headImage";// 定义图片对象的URI
	/** 选择图片上传  */
	public static final int UPLOAD_CHOOSE_PICTURE = 5;
	/** 拍照上传 */
	private static final int UPLOAD_CAMERA_PICTURE = 1;
	/**
	 * Request code for the camera capture started by takePhotos.
	 */
	private static final int CAMERA_SMALL_PICTURE = 2;
	/**
	 * Request code for the gallery pick started by localUpload.
	 */
	private static final int CHOOSE_BIG_PICTURE = 3;
	
	private static final int MODIFY_INFO = 4;// 编辑修改
	Engine engine;
	private TextView titleText;
	private ImageView backImg;
	private ImageView rightImg;
	private TextView tvTitleRight;
	private String headImgUrl;
    /**
     * uploadImgNew reads this path for every request except UPLOAD_CAMERA_PICTURE, so it must be
     * set first; new File(null) throws NullPointerException.
     */
    public String tempFilePath;// 修改头像传输压缩后的文件路径
	private int userType;
	private ExpressionParser expressionParser;
	private static final int NEW_FRIENDS = 10;// 新好友
	private String token;
	private Button btnWithdrawals;
	private Dialog dialogUpLoadHead;
	private ImageView ivLearnCarMsg;
	private Dialog dialog;
	String NAME=userId+"Theme";
	 private XListView xListView;
	 /**
	  * Adapter data for the list; it starts empty, so the visible content is the header view.
	  */
	 private ArrayList<App> list = new ArrayList<App>();
	private MeBroadCastReceive receiver;
	/**
	 * Created with the fragment, so the delayed refresh in onRefresh runs on the thread that built
	 * the fragment.
	 */
	private Handler mHandler = new Handler();
	private List<Pic> images = new ArrayList<Pic>();
	private PictureList piclist = new PictureList();
	/**
	 * A single Pic is reused across fetches; images and piclist are reset to hold just this one
	 * entry each time.
	 */
	Pic pic;
	public Boolean flagUpLoad = true;
	/**
	 * Chooses the host activity type that initViews casts to, so it must be set before the view is
	 * created.
	 */
	private boolean isalonefragment=false;
	/** 上传照片id */
	private String fileUploadId = null;
	private Activity mActivity;
	private View headView;
	private ImageView iv_theme_bg;
	Dialog dialogRegist;
	private ImageLoader imageLoader;

	// 以资源id字符串加载15dp大小的图片
	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// The source must be a decimal resource id; Integer.parseInt throws
			// NumberFormatException for anything else.
			int rId = Integer.parseInt(source);
			Drawable drawable = getResources().getDrawable(rId);
			// Explicit bounds make the icon 15dp square after dip2px converts it to pixels for the
			// current density.
			drawable.setBounds(0, 0, Utils.dip2px(context, 15.0f), Utils.dip2px(context, 15.0f));
			return drawable;
		}
	};

	@Override
	public void onAttach(Activity paramActivity) {
		super.onAttach(paramActivity);
		// Kept for initViews, which casts it to the host activity, and for the login dialogs;
		// onAttach runs before onViewCreated, so the field is set when they use it.
		mActivity = paramActivity;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		View v = inflater.inflate(
				R.layout.activity_me_listview, container,
				false);
		
		return v;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	/**
	 * Must be called before onViewCreated, because initViews reads the flag to pick the host
	 * activity class.
	 */
	public void setAlonefragment(boolean isisalone){
		this.isalonefragment=isisalone;
	}
	/**
	 * @param uri
	 * @return bitmap 根据路径返回图片
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		// Returns null when the Uri cannot be opened. RGB_565 stores 2 bytes per pixel instead of
		// 4, and the purgeable options let older platform versions reclaim the pixel memory.
		Bitmap bitmap = null;
		try {
			InputStream is = context.getContentResolver().openInputStream(
					uri);
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			bitmap = BitmapFactory.decodeStream(is, null, opt);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		xListView = (XListView) view.findViewById(R.id.lv_me);
		
		// The profile layout is inflated with no parent and becomes the list header, so it scrolls
		// with the list and moves with the pull-to-refresh gesture.
		headView=LayoutInflater.from(context).inflate(R.layout.activity_me, null);
		initViews(headView);

		xListView.addHeaderView(headView);
		// Load-more is turned off, so only onRefresh is ever triggered by the list.
		xListView.setPullLoadEnable(false);
		xListView.setXListViewListener(this, 13);
		xListView.setAdapter(new AppListAdapter(context,list));
		
		engine = Engine.getInstance();
		imageLoader = ImageLoader.getInstance();
		// Credentials come from local storage; the stored user id is shown at once, before the
		// server replies.
		userId = engine.getUserId(context);
		token = engine.getToken(context);
		headImgUrl=engine.getHeadImg(context);
		userType = engine.getUserType(context);
		tvUserId.setText(engine.getUserId(context));
		
		// The fragment instance can outlive its view, so a receiver from an earlier onViewCreated
		// is unregistered to avoid registering twice.
		if (receiver != null) {
			context.unregisterReceiver(receiver);
		}
		receiver = new MeBroadCastReceive();

		IntentFilter filter=new IntentFilter();
		filter.addAction(actionRefresh);
		filter.addAction(Constant.NEW_UNREADTASK);
		filter.addAction(Constant.NEW_UNREADTASK_CLEAR);
		filter.addAction(Constant.LAST_VERSION);
		filter.addAction(Constant.NEW_UNREADSTUDENTORDER);
		filter.addAction(Constant.NEW_UNREADSTUDENTORDER_CLEAR);
		
		// onDestroy undoes this registration with context.unregisterReceiver.
		CommUtil.registerAppReceiver(context, receiver, filter);

		// Both id and token are needed for the profile request; without them the user is asked to
		// log in instead.
		if(userId != null && token != null){
			getUserInfo();
		}else{
			showLoginDialog(mActivity);
		}
		

		// ImageLoader must be initialised before displayImage is called here and in onResume.
		if(!imageLoader.isInited()) {
			MyApplication.initImageLoader(context);
		}
		
		// The cached head image URL is shown while the profile request is still running; a blank
		// or null URL is skipped.
		if (headImgUrl != null && !headImgUrl.trim().equals("")) {
			imageLoader.displayImage(headImgUrl, ivHead);
		}
		expressionParser = new ExpressionParser(context);
	}
	
	/**
	 * Looks up every header widget and wires the rows to onClick. The theme background opens the
	 * theme dialog. The edit button belongs to the host activity, so mActivity must really be
	 * MainActivity or MeActivity as isalonefragment says, or the cast throws ClassCastException.
	 */
	private void initViews(View view) {
		
		tvSetNewVersion = (TextView) view.findViewById(R.id.tvSetNewVersion);

		iv_theme_bg = (ImageView) view.findViewById(R.id.iv_theme_bg);
		iv_theme_bg.setOnClickListener(new OnLongclick());
		
		tvSchoolName = (TextView) view.findViewById(R.id.tvSchoolName);

		tvClassName = (TextView) view.findViewById(R.id.tvClassName);
		tvAge = (TextView) view.findViewById(R.id.tvAge);
		tvUserId = (TextView) view.findViewById(R.id.tvUserId);
		tvUserName = (TextView) view.findViewById(R.id.tvUserName);
		sexView = (ImageView) view.findViewById(R.id.sexView);
		ivHead = (ImageView) view.findViewById(R.id.ivHead);
		ivLearnCarMsg = (ImageView) view.findViewById(R.id.ivLearnCarMsg);
		signature = (TextView) view.findViewById(R.id.tvCareer);
		
		rl_wallet = (RelativeLayout) view.findViewById(R.id.rl_wallet);
		rl_set = (RelativeLayout) view.findViewById(R.id.rl_set);
		rl_set.setOnClickListener(this);
		rl_wallet.setOnClickListener(this);
		
		
		rl_learn_car = (RelativeLayout) view.findViewById(R.id.rl_learn_car);
		rl_learn_car.setOnClickListener(this);
		rl_my_bbs = (RelativeLayout) view.findViewById(R.id.rl_my_bbs);
		rl_my_bbs.setOnClickListener(this);
		rl_carticket = (RelativeLayout) view.findViewById(R.id.rl_carticket);
		rl_carticket.setOnClickListener(this);
		rl_carward = (RelativeLayout) view.findViewById(R.id.rl_carward);
		rl_carward.setOnClickListener(this);
		view.findViewById(R.id.rl_company).setOnClickListener(this);
		
		BitmapUtils bitmapUtils = new BitmapUtils(mActivity);
		// The asset picture is a placeholder; getUserInfo and onResume later replace it with the
		// theme URL through ImageLoader.
		bitmapUtils.display(iv_theme_bg, "assets/bg_hint.png");
		if(isalonefragment){
			((MainActivity)mActivity).tvedit_myinfo.setOnClickListener(this);
		}else{
			((MeActivity)mActivity).tvedit_myinfo.setOnClickListener(this);
		}
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				getUserInfo();
                xListView.setRefreshTime("刚刚更新");
                xListView.stopRefresh();
			}
		}, 1000);
		
	}

	@Override
	public void onLoadMore() {
		
		
	}
	

	/**
	 * Sends the user's own id as both userId and targetUserId, so the server returns this user's
	 * profile. A reply that is not a UserInfo is shown as a toast of its text. When credentials
	 * are missing, the login dialog is shown instead.
	 */
	public void getUserInfo(){
		
		if (userId != null && token != null) {
			RequestVo vo = new RequestVo();
			vo.requestUrl = "common/getUserInfo";
			vo.context = context;
			vo.jsonParser = new UserInfoParser();
			vo.requestDataMap = new HashMap<String, String>();
			vo.requestDataMap.put("userId", userId);
			vo.requestDataMap.put("targetUserId", userId);
			vo.requestDataMap.put("token", token);
			super.getDataFromServer(vo, new DataCallback<Object>() {
				@Override
				public void processData(Object result, boolean flag) {
				    closeProgressDialog();
				    // The reply can arrive after the fragment has detached; a null context skips
				    // all view and preference updates.
				    if (context != null) {
					if (result instanceof UserInfo) {
						userInfo = (UserInfo) result;
						String backGroudImg=userInfo.getBackGroupImg();
						// The theme URL is shown now and saved as user_theme, but only when
						// non-null, so onResume can show it before the next fetch.
						ImageLoader.getInstance().displayImage(backGroudImg, iv_theme_bg);
						
						images.clear();
				    	if (pic == null) {
				    		pic = new Pic();
			         	}
				    	// The orient and thumb URLs of the head image go into the reused Pic,
				    	// leaving piclist with exactly one picture.
				    	pic.setOrientUrl(userInfo.getOrientHeadImg());
				    	pic.setThumbUrl(userInfo.getHeadImg());
				    	
				    	images.add(pic);
				    	piclist.setAll(images);
				    	
				    	if (backGroudImg!=null) {
				    		PreferenceUtil.setPrefString(context, "user_info", 0, "user_theme",backGroudImg);
						}
						
						// School, signature, sex, class and age are filled only for userType 0;
						// every type gets the head image update below.
						if (userType == 0) {

							String schoolName = userInfo.getSchoolName();
							// Names longer than 7 characters are split across two lines; a
							// 10-character name becomes its first 7 characters, a newline, then
							// the last 3.
							if (schoolName.length() > 7) {
								String prevCache = schoolName.substring(0, 7);
								String cache = schoolName.substring(7, schoolName.length());
								tvSchoolName.setText(
										prevCache + "\n" + cache);
							}else{
								tvSchoolName.setText(userInfo.getSchoolName());
							}

							// Only a non-empty signature replaces the label text, after
							// URL-decoding it.
							if (!userInfo.getIndividuality().equals("")) {
							    signature.setText(Utils.toURLDecoded(userInfo.getIndividuality()));
							}


							// Sex 0 shows the girl icon and any value other than 0 or -1 shows the
							// man icon; -1 changes no icon and only makes the view visible.
							if (userInfo.getSex() == 0) {
							    sexView.setImageResource(R.drawable.girl);
							} else if(userInfo.getSex()==-1){
								sexView.setVisibility(View.VISIBLE);
							}else {
							    sexView.setImageResource(R.drawable.man);
							}

							// The school time, when non-empty, takes precedence over the class
							// name.
							if (!userInfo.getSchoolTime().equals("")) {
								tvClassName.setText(userInfo.getSchoolTime() + "");
							} else {
								tvClassName.setText(userInfo.getClassName());
							}
							
							tvUserId.setText(userInfo.getUserId());
							tvUserName.setText(userInfo.getNickName());

							userInfo.getSchoolEntredList();
							// A missing age or "0" hides the label but keeps its space
							// (INVISIBLE); otherwise the age is shown with a suffix appended.
							if(userInfo.getAge() == null || userInfo.getAge().equals("0")){
                                tvAge.setVisibility(View.INVISIBLE);
							}else {
                                tvAge.setText(userInfo.getAge() + "岁");
                                tvAge.setVisibility(View.VISIBLE);
							}
							if (userInfo.getEntranceTime() != 0) {
								SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");
								String entranceTime = sdf.format(new Date(userInfo.getEntranceTime() * 1000));
								}
							if (userInfo.getGraduateTime() != null && !userInfo.getGraduateTime().equals("0")) {
								userInfo.getCircleList();
							}
						} 
						// The head image URL is also saved as user_headimg, which onResume and
						// onViewCreated read on later screens.
						imageLoader.displayImage(userInfo.getHeadImg(), ivHead);
						PreferenceUtil.setPrefString(
								context, "user_info",
								0, "user_headimg", userInfo.getHeadImg());
					} else {
					    CommUtil.showToastMessage(context, result.toString());
					}
				    }
				}

				@Override
				public void processView() {
				    closeProgressDialog();
				}
			});
		}else{
			showLoginDialog(mActivity);
		}
	}
	/**
	 * Turns each space into &nbsp; and each newline into <br/>, so "a b\nc" becomes
	 * "a&nbsp;b<br/>c". Null is returned unchanged.
	 */
	public String replaceSpaceToCode(String str) {
		if (str != null) {
			str=str.replace(" ", "&nbsp;").replace("\n", "<br/>");
		}
		return str;
	}

	@Override
	public void onClick(View v) {
		// Every row requires both a stored user id and a token; otherwise the login dialog is
		// shown and no screen opens.
		if (userId!=null&&token!=null) {
			switch (v.getId()) {
	        case R.id.rl_carward:
	            Intent wardIntent = new Intent(context, LearnCarWardActivity.class);
	            startActivity(wardIntent);
	            break;
	        case R.id.rl_company:
	            // When the profile has not loaded yet, the tap starts a fetch instead of opening
	            // the editor, and the user must tap again.
	            if (userInfo == null) {
	                getUserInfo();
	                break;
	            }
	            Intent intentCom = new Intent(context, EditUnitIntroductionActivity.class);
	            intentCom.putExtra("companyDes", userInfo.getCompanyDes());
	            intentCom.putExtra("userType", "1");
	            // The company editor and the profile editor both use request code 100.
	            startActivityForResult(intentCom, 100);
	            break;
			case R.id.rl_learn_car:
				startActivity(new Intent(context, MyLearnCarActivity.class));
				break;
			case R.id.rl_wallet:
			    Intent intent = new Intent(context, MyWalletActivity.class);
			    startActivity(intent);
			    break;
			case R.id.rl_carticket:
                Intent ticketIntent = new Intent(context, LearnCarTicketActivity.class);
                startActivity(ticketIntent);
                break;
			case R.id.rl_my_bbs:
                Intent inten = new Intent(context, MyBBSActivity.class);
                startActivity(inten);
                break;
		case R.id.rl_set:
			Intent intentFav = new Intent(context, SetActivity.class);
			startActivity(intentFav);
			break;
	    case R.id.ll_company:
	    	Intent intentUnit = new Intent(context, EditUnitIntroductionActivity.class);
		    intentUnit.putExtra("companyDes", userInfo.getCompanyDes());
		    intentUnit.putExtra("userType", "1");
		    startActivityForResult(intentUnit, 100);
		    break;
		case R.id.tvedit_myinfo:
		    if (userInfo != null) {
		        // Any open login dialog is closed before the editor opens; the UserInfo is passed
		        // whole as an extra.
		        closeLoginDialog();
		        Intent intentEdite = new Intent(context, ModifyInfo.class);
			    intentEdite.putExtra("userInfo", userInfo);
			    startActivityForResult(intentEdite, 100);
		    } else {
				// 先查看本地用户信息是否存在
				if (engine.getUserId(context) == null && engine.getToken(context) == null) {
					showLoginDialog();
				}
				getUserInfo();
		    }
		    break;
	}
		}else{
			showLoginDialog(mActivity);
		}
	}

	private void showLoginDialog() {
	    // A new dialog is built only when none is showing, so repeated calls do not stack dialogs.
	    if (dialog == null || !dialog.isShowing()) {
	        View ppLayout = LayoutInflater.from(context).inflate(
	                R.layout.layout_login_register_dialog, null);
	        dialog = new Dialog(context, R.style.Custom_Progress);
			dialog.setContentView(ppLayout);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			Button cancleBtn = (Button) ppLayout.findViewById(R.id.btn_cancel);
			cancleBtn.setOnClickListener(new OnClickListener() {

			            @Override
			            public void onClick(View v) {
			                if (dialog != null) {
			                    dialog.dismiss();
			                }
			            }
			        });
			Button loginBtn = (Button) ppLayout.findViewById(R.id.btn_login);
            loginBtn.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                // Opens the login screen with request code 1, then closes this
                                // dialog.
                                startActivityForResult(new Intent(context, LoginActivity.class), 1);
                                closeLoginDialog();
                            }
                        }
                    });
		}
	}
	
	private void takePhotos(){
		// The camera writes the full-size photo to imageUri, since EXTRA_OUTPUT is set.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);  
		intent.putExtra(MediaStore.EXTRA_OUTPUT,  
			imageUri);  
		startActivityForResult(intent, CAMERA_SMALL_PICTURE);

	}
	private void localUpload(){
		// Opens the gallery's image picker over external media images.
		Intent intent =new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, CHOOSE_BIG_PICTURE);
	}
	
    public void cropImageUri(Uri uri, int request, String phoneType) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        // A null phoneType crops at 1:1 and "X600" crops at 10:8; any other value sets no aspect
        // ratio, so the crop is unconstrained. Output is 160x160 JPEG, written back to the same
        // uri and also returned as data.
        if (phoneType == null) {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        } else if (phoneType.equals("X600")) {
            intent.putExtra("aspectX", 10);
            intent.putExtra("aspectY", 8);
        }
        intent.putExtra("outputX", 160);
        intent.putExtra("outputY", 160);
        intent.putExtra("scale", true);
        intent.putExtra("scaleUpIfNeeded", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, request);
	}
    // 根据Uri显示并上传头像
    public void uploadImgNew(Uri uri, int request) {
        // A null uri does nothing. Otherwise the image is decoded and shown as a preview, with the
        // stream closed in finally even if decoding fails.
        if (uri != null) {
            ContentResolver contentResolver = context.getContentResolver();
            InputStream is = null;
            try {
                is = contentResolver.openInputStream(uri);
                Bitmap bmp = BitmapFactory.decodeStream(is);
                ivHead.setImageBitmap(bmp);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            String filePath;
            // Camera uploads compress the cached headImage file through PictureCompress; every
            // other request uses tempFilePath as it is.
            if (UPLOAD_CAMERA_PICTURE == request) {
		        filePath = PictureCompress.StartCompress(ImageCache.getCachePath(mActivity) + "/headImage", context);
			} else {
				filePath = tempFilePath;
			}
          File file = new File(filePath);
          RequestVo vo = new RequestVo();
          vo.requestUrl = "user/uploadHeadImgFile";
          vo.context = context;
          vo.jsonParser = new FileUploadParser();
          vo.file = file;
          vo.requestDataMap = new HashMap<String, String>();
          vo.requestDataMap.put("token", token);
          vo.requestDataMap.put("userId", userId);
          super.getDataFromServer(vo, new DataCallback<Object>() {
              @Override
              public void processData(Object result, boolean flag) {
                  if (result instanceof FileUpload) {
                      FileUpload file = (FileUpload) result;
                      // The returned upload id is stored for modifyUserInfoHeadImg, which this
                      // callback calls next to attach the file to the profile.
                      fileUploadId = file.getFileUploadId();
                      CommUtil.showToastMessage(context, "头像换取成功");
                      modifyUserInfoHeadImg();
                  } else {
                      CommUtil.showToastMessage(context, result.toString());
                  }
              }

              @Override
              public void processView() {
              }
          });
        }
    }
    
    /**
     * Attaches the uploaded file to the profile. headImgId is sent only when an id is present. On
     * success the new URL is saved in Engine and getUserInfo runs again, so the labels and the
     * user_headimg preference are updated.
     */
    private void modifyUserInfoHeadImg() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/modifyUserInfo";
		vo.context = context;
		vo.jsonParser = new FileUploadParser();
		vo.requestDataMap = new HashMap<String, String>();
		vo.requestDataMap.put("userId", userId);
		vo.requestDataMap.put("token", token);
		if (fileUploadId != null && !fileUploadId.equals("")) {
			vo.requestDataMap.put("headImgId", fileUploadId);
		}
		super.getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object result, boolean flag) {
			    closeProgressDialog();
				if (result instanceof FileUpload) {
					FileUpload fileLoad = (FileUpload) result;
					String headImg = fileLoad.getHeadImg();
					engine.setHeadImg(context, headImg);
					getUserInfo();
				} else {
				    CommUtil.showToastMessage(context, "编辑失败");
				}
			}
			@Override
			public void processView() {
			}
		});
    }
	/**
	 * Resolves a content Uri to a file path by reading the DATA column of the first row of the
	 * query.
	 */
	public String getAbsoluteImagePath(Uri uri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        String path = cursor.getString(column_index);
        cursor.close();
        return path;
	}
	@Override
	public void onResume() {
		super.onResume();
		if(!imageLoader.isInited()) {
			MyApplication.initImageLoader(context);
		}
		String themeImg = PreferenceUtil.getPrefString(context, "user_info", 0, "user_theme",
		        null);
		if (themeImg != null) {
		    imageLoader.displayImage(themeImg, iv_theme_bg);
        }
		String headImgUrl = PreferenceUtil.getPrefString(context, "user_info", 0, "user_headimg",
		        null);
		if (headImgUrl != null) {
		    imageLoader.displayImage(headImgUrl, ivHead);
        }
		int unreadStudentOrderOld = PreferenceUtil.getPrefInt(context, "user_info", 0, "unreadStudentOrderOld", 0);
		if (unreadStudentOrderOld == 0) {
            ivLearnCarMsg.setVisibility(View.INVISIBLE);
		} else {
            ivLearnCarMsg.setVisibility(View.VISIBLE);
		}
		
		int lastVersion=PreferenceUtil.getPrefInt(mActivity,
				"user_info", 0, Constant.LAST_VERSION, 0);
		int currentVersion=CommUtil.getVersionCode(mActivity, "com.gallalix");
		if(lastVersion>currentVersion){
			tvSetNewVersion.setVisibility(View.VISIBLE);
		}
	}
	

    class MeBroadCastReceive extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
			// refresh fetches the profile again; a new student order shows the dot and turns on
			// the indicator of tab 3; LAST_VERSION shows the new-version label.
			String action = intent.getAction();
			if (action != null) {
				if (action.equals(actionRefresh)) {
					getUserInfo();
				} else if (action.equals(Constant.NEW_UNREADSTUDENTORDER)) {
					ivLearnCarMsg.setVisibility(View.VISIBLE);
					MainActivity.getInstance().mTabWidget.setIndicateDisplay(
							mActivity, 3, true);
				} else if (action.equals(Constant.NEW_UNREADSTUDENTORDER_CLEAR)) {
					ivLearnCarMsg.setVisibility(View.INVISIBLE);
					
					// When orders are cleared, the tab 3 indicator is turned off only if no newer
					// version is recorded; a stored 12 against an installed 11 keeps it on,
					// because the same indicator also flags the update.
					int lastVersion = PreferenceUtil.getPrefInt(mActivity, "user_info", 0, Constant.LAST_VERSION, 0);
					int currentVersion = CommUtil.getVersionCode(mActivity, "com.gallalix");
					if (lastVersion <= currentVersion) {
						MainActivity.getInstance().mTabWidget.setIndicateDisplay(
								mActivity, 3, false);
					}
				} else if (action.equals(Constant.LAST_VERSION)){
					tvSetNewVersion.setVisibility(View.VISIBLE);
				}
			}
      }
    }
	class OnLongclick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Opens the theme dialog only for a logged-in user. Its button starts
			// ChangeThemeActivity with request code 11 and dismisses the dialog.
			if (userId != null && token != null) {
				View ppLayout = LayoutInflater.from(context).inflate(R.layout.layout_me_theme, null);
				dialogRegist = new Dialog(context, R.style.Custom_Progress);
				dialogRegist.setContentView(ppLayout);
				dialogRegist.setCanceledOnTouchOutside(true);
				dialogRegist.show();
				Button btn_change_theme = (Button) ppLayout.findViewById(R.id.btn_change_theme);
				btn_change_theme.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View view) {
						Intent intent = new Intent(context, ChangeThemeActivity.class);
						startActivityForResult(intent, 11);
						dialogRegist.dismiss();
					}
				});
			} else {
				showLoginDialog(mActivity);
			}
		}
	}
	
	/**
	 * Only changes the background shown now; it does not write user_theme, so onResume shows the
	 * stored URL until getUserInfo saves a new one.
	 */
	public void updateTheme(String url) {
		ImageLoader.getInstance().displayImage(url, iv_theme_bg);
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onViewCreated.
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

	@Override
	public String getFragmentName() {
		return null;
	}
}
