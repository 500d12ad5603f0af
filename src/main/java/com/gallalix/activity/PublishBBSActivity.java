/*
 * Lets the user write a forum post with a title, body text and up to nine pictures, uploading the
 * pictures one by one before the text is posted. Pictures live in photoList and are shown by
 * GridAdapter. While isAdd is true an add placeholder stays at the end, and camera or gallery
 * results are inserted at the front. Publishing compresses the pictures on a background thread,
 * which then posts to the main-thread handler: one upload message (200) per picture, or a direct
 * text submission (100) when there are none. Each upload callback records the returned image id in
 * proFileList, and once its size matches the picture count the handler submits the post with those
 * ids.
 */
package com.gallalix.activity;

import android.content.Context;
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.imglist.ImgFileListActivity;
import com.gallalix.parser.CommonParser;
import com.gallalix.parser.HeadImgParser;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.DialogUtils;
import com.gallalix.utils.PictureCompress;
import com.gallalix.view.NoScrollGridView;
import com.gallalix.vo.BBSPicData;
import com.gallalix.vo.Common;
import com.gallalix.vo.HeadImg;
import com.gallalix.vo.Profile;
import com.gallalix.vo.RequestVo;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class PublishBBSActivity extends BaseActivity implements GlobalConstant {

	/**
	 * Request code for the camera intent; onActivityResult tells it apart from the gallery
	 * picker's 2000. The handler's message code 100 is a separate value space.
	 */
	private static final int CAMERA = 100;
	private ImageView back_img;
	private TextView title_tv;
	private EditText et_content, et_title;
	private TextView tv_cnum, tv_tnum, tv_pnum;
	private Button btn_submit;
	private GridAdapter adapter;
	private NoScrollGridView gv_post;
	Engine engine;
	/**
	 * File the camera app writes to; takePhotos sets it before starting the intent and
	 * onActivityResult reads its path, which is why it is also kept in the saved instance state.
	 */
	Uri photoUri;
	/**
	 * 弹出的图片上传的popwindow
	 */
	PopupWindow popWindow;
	/**
	 * Profiles whose upload succeeded, each carrying its server image id; filled by uploadImg
	 * callbacks in the order the responses arrive.
	 */
	ArrayList<Profile> proFileList = new ArrayList<Profile>();

	/**
	 * Source of per-picture ids, advanced after each added picture, so the delete dialog can find
	 * a picture by id even after positions shift.
	 */
	private int itemId = 0;
	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_publish_bbs);
	}

	/** 压缩成功的路径集合 */
	private String[] filePath = null;

	@Override
	protected void findViewById() {
		engine = Engine.getInstance();

		back_img = (ImageView) findViewById(R.id.back_img);
		back_img.setVisibility(View.VISIBLE);

		title_tv = (TextView) findViewById(R.id.title_tv);
		title_tv.setText("发帖");

		et_content = (EditText) findViewById(R.id.et_content);
		et_title = (EditText) findViewById(R.id.et_title);
		tv_cnum = (TextView) findViewById(R.id.tv_cnum);
		tv_tnum = (TextView) findViewById(R.id.tv_tnum);
		tv_pnum = (TextView) findViewById(R.id.tv_pnum);
		btn_submit = (Button) findViewById(R.id.btn_submit);

		gv_post = (NoScrollGridView) findViewById(R.id.gv_post);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.back_img:
			finish();
			break;
		case R.id.btn_submit:
			// Needs a connection and a non-empty trimmed title; the body text may be empty.
			if(validateInternet()){
				String title = et_title.getText().toString().trim();
				if(title.equals("") || title == null){
					CommUtil.showToastMessage(PublishBBSActivity.this, "必须要有标题");
					return;
				}
				doPublish();
			}
			break;
		}
	}

	/**
	 * 发帖 先传图片 再传文字
	 */
	private void doPublish() {
		closeInput(et_title);
		closeInput(et_content);

		final String content = et_content.getText().toString().trim();
		// Cleared so the completion check in uploadImg counts only this attempt's uploads.
		proFileList.clear();
		showProgressDialog(getString(R.string.is_publishing));

		doCompressThread(content);
	}
	
	/**
	 * 作用：多线程压缩功能
	 * @param content 发帖的文字内容
	 */
	private void doCompressThread(final String content){
		// Compression does file work off the UI thread; results reach the UI only through handler
		// messages.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int k = 0;
				// size - 1 > 0 means at least one real picture: one picture plus the placeholder
				// gives size 2, and nine pictures without the placeholder give size 9.
				if(photoList.size() - 1 > 0){
					// One slot per real picture, so three pictures plus the placeholder give size
					// 4 and a 3-slot array.
					if (isAdd) {
						filePath = new String[photoList.size() - 1];
					} else {
						filePath = new String[photoList.size()];
					}
					for (BBSPicData i : photoList) {
						// The placeholder has no profile, so it is skipped and k counts only real
						// pictures.
						if (i.getProfile() != null) {
							Profile profile = i.getProfile();
							// A picture without a path cannot be compressed; message 300 shows a
							// storage error and no upload starts.
							if(profile.getPath() == null){
								handler.sendEmptyMessage(300);
								return;
							}
							filePath[k] = PictureCompress.StartCompress(profile.getPath(), PublishBBSActivity.this);

							// A null result from the compressor also stops the whole publish
							// before any upload begins.
							if(filePath[k] == null){
								handler.sendEmptyMessage(300);
								closeProgressDialog();
								return;
							}
							k++;
						}
					}
				}
				
				// The second pass walks the same order, so filePath[k] pairs with the k-th
				// picture's profile, and k is stored as that profile's index.
				k = 0;
				if(photoList.size() - 1 > 0){
					for (BBSPicData i : photoList) {
						if (i.getProfile() != null) {
							Profile profile = i.getProfile();
							profile.setIndex(k);
							if (profile.getPath() != null) {
								Message msg = new Message();
								Bundle bundle = new Bundle();
								bundle.putString("content", content);
								bundle.putString("filePath", filePath[k]);
								bundle.putSerializable("profile", profile);
								msg.setData(bundle);
								msg.what = 200;
								// Each picture gets its own 200 message, so every upload is
								// started from the main thread.
								handler.sendMessage(msg);
							}
							k++;
						}
					}
				}else{
					// No pictures: message 100 submits the text right away.
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("content", content);
					msg.setData(bundle);
					msg.what = 100;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Hides the soft keyboard, using the given field's window token.
	 */
	public void closeInput(EditText edit) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
	}

	
	/**
	 * Grid items, newest first; while isAdd is true the last entry is the add placeholder, which
	 * has no profile and no image id.
	 */
	private List<BBSPicData> photoList = new ArrayList<BBSPicData>();   //列表数据

	@Override
	protected void processLogic() {
		// Seeds the list with the placeholder before the adapter is attached, so the grid starts
		// with only the add cell.
		BBSPicData photo = new BBSPicData();
		photo.setPhotoBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_bbs_add));
		photoList.add(photo);

		adapter = new GridAdapter(this);
		gv_post.setAdapter(adapter);
	}

	@Override
	protected void setListener() {
		btn_submit.setOnClickListener(this);
		back_img.setOnClickListener(this);
		et_title.addTextChangedListener(mTextWatcher);
		et_content.addTextChangedListener(mTextWatcher2);
	}

	/**
	 * 作用：待发图片的网格适配器
	 */
	public class GridAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public Object getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			BBSPicData photo = photoList.get(position);

			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_publish_item, parent, false);
				holder = new ViewHolder();
				holder.iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
				holder.iv_del = (ImageView) convertView.findViewById(R.id.iv_close);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Only the placeholder lacks an image id, so it is the only cell whose delete icon is
			// hidden.
			if (photo.getImageId() == null) {
				holder.iv_del.setVisibility(View.GONE);
			} else {
				holder.iv_del.setVisibility(View.VISIBLE);
			}
			holder.iv_photo.setImageBitmap(photo.getPhotoBitmap());
			
			// Listeners are set on every bind and read the position back from the view's tag, so a
			// recycled row acts on the item it currently shows.
			holder.iv_photo.setTag(position);
			holder.iv_photo.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();
					
					// The last cell is the add placeholder only while isAdd is true. Any other
					// cell opens the full-size picture using its profile path.
					if (isAdd && position == photoList.size() - 1) {
						closeInput(et_content);
						closeInput(et_title);
						showPopupWindow(PublishBBSActivity.this);
					} else {
						Intent intent = new Intent(context,
								SingleBigPicActivity.class);
						String path = photoList.get(position).getProfile()
								.getPath();
						intent.putExtra("imagePath", path);
						startActivity(intent);
					}
				}
			});
			
			// Shows the real picture count: three pictures plus the placeholder give size 4 and
			// the label 3/9.
			if (isAdd) {
				tv_pnum.setText(photoList.size() - 1 + "/9");
			} else {
				tv_pnum.setText(photoList.size() + "/9");
			}

			holder.iv_del.setTag(position);
			holder.iv_del.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					showDelDialog(arg0);
				}
			});
			
			return convertView;
		}

		public class ViewHolder {
			public ImageView iv_photo;
			public ImageView iv_del;
		}
	}

	/**
	 * Removes the tapped picture after confirmation, finding it by image id rather than by
	 * position.
	 */
	private void showDelDialog(final View arg0) {
		DialogUtils.showDialog(this, "确定删除该图片", "",
				new DialogUtils.DialogCallback() {
					@Override
					public void doSure() {
						int position = (Integer) arg0.getTag();
						String imgId = photoList.get(position).getImageId();
						for (BBSPicData i : photoList) {
							if(i.getImageId() == null)
								continue;
							if (i.getImageId().equals(imgId)) {
								// The break right after remove ends the for-each, so the iterator
								// is never advanced over the changed list.
								photoList.remove(i);
								// Removing from nine pictures with no placeholder leaves size 8,
								// so the placeholder is appended again and isAdd restored, which
								// lets more pictures be added.
								if (photoList.size() == 8 && isAdd == false) {
									BBSPicData photo = new BBSPicData();
									photo.setPhotoBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_bbs_add));
									photoList.add(photo);
									isAdd = true;
								}
								adapter.notifyDataSetChanged();
								break;
							}
						}
					}

					@Override
					public void doDismiss() {
					}
				}, false);
	}

	/**
	 * 点击 + 号 弹出选择框
	 */
	private void showPopupWindow(Context context) {
		View parent = LayoutInflater.from(this).inflate(R.layout.activity_publish_bbs,null);
		View vPopWindow = ((LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.layout_ppwindows_modifyheadimg, null, false);

		// The last argument makes the popup focusable, so it receives touches and key events while
		// shown.
		popWindow = new PopupWindow(vPopWindow,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		Button btnTakePhone = (Button) vPopWindow
				.findViewById(R.id.btnTakePhone);
		btnTakePhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (popWindow != null) {
					popWindow.dismiss();
				}
				takePhotos();
			}
		});

		Button btnSelectPhoto = (Button) vPopWindow
				.findViewById(R.id.btnSelectPhoto);
		btnSelectPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popWindow != null) {
					popWindow.dismiss();
				}
				Intent intent = new Intent();  
		 		intent.setClass(PublishBBSActivity.this, ImgFileListActivity.class);
		 		// Sends the picker the grid's child view count minus one as imgCount, and the cap
		 		// of 9 as picNo; the chosen files come back under request code 2000.
		 		intent.putExtra("imgCount", gv_post.getChildCount() - 1);
		 		intent.putExtra("picNo", 9);
		 		startActivityForResult(intent, 2000);  
			}
		});

		Button btnCancle = (Button) vPopWindow.findViewById(R.id.btnCancle);
		btnCancle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popWindow.dismiss();
			}
		});

		// 实例化一个ColorDrawable颜色为半透明
		popWindow.setAnimationStyle(R.style.PopupAnimation);
        ColorDrawable dw = new ColorDrawable(0x90000000);  
		popWindow.setBackgroundDrawable(dw);  
		popWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);

		vPopWindow.setFocusable(true); // 设置PopupWindow可获得焦点
		vPopWindow.setFocusableInTouchMode(true); // 设置PopupWindow可触摸
		// Back closes the popup and clears the reference; returning true marks the key as handled.
		vPopWindow.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean isBack = false;

				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popWindow.dismiss();
					popWindow = null;
					isBack = true;
				}
				return isBack;
			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The camera app may lead to this activity being recreated, and keeping photoUri lets
		// onActivityResult still find the captured file.
		if (photoUri != null) {
			outState.putParcelable("photoUri", photoUri);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restored only when not already set.
		if (photoUri == null) {
			photoUri = savedInstanceState.getParcelable("photoUri");
		}
	}

	/**
	 * 获取手机拍照后的照片本地地址
	 */
	private void takePhotos() {
		// Camera pictures are written under this folder on external storage, which is created on
		// first use.
		File outDir = new File(Environment.getExternalStorageDirectory()+"/campusgang/Cache/upload");
        if(!outDir.exists()){
        	outDir.mkdirs();
        }
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		// The file name is the capture time to the second, with no extension.
		String filename = sdf.format(new Date());
		File filePic = new File(outDir, filename);
		photoUri = Uri.fromFile(filePic);
		// EXTRA_OUTPUT makes the camera save the full-size image at photoUri instead of returning
		// it in the result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.putExtra("orientation", 0);
		startActivityForResult(intent, CAMERA);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0 is RESULT_CANCELED; nothing is added and super is not called.
		if(resultCode==0){
			return;
		}
		if (requestCode == CAMERA) {
			Profile profile = new Profile();
			String path = photoUri.getPath();
			profile.setPath(path);
			profile.setId(String.valueOf(itemId));
			
			// The grid shows a 70x70 thumbnail, while the full path stays in the profile for
			// compression and upload.
			Bitmap bitmap = CommUtil.getImageThumbnail(path, 70, 70);
			BBSPicData photo = new BBSPicData();
			photo.setPhotoBitmap(bitmap);
			photo.setProfile(profile);
			photo.setImageId(itemId + "");
			
			// New pictures go to the front so the placeholder stays last; when this makes ten
			// entries, index 9 is the placeholder and is dropped, leaving nine pictures and isAdd
			// false.
			photoList.add(0, photo);
			if (photoList.size() == 10) {
				photoList.remove(9);
				isAdd = false;
			}
			adapter.notifyDataSetChanged();
			
			// Advanced after each picture so the next one gets a distinct image id.
			itemId++;
		}else if (requestCode == 2000) {
			// The picker returns the chosen paths in its files list.
			Bundle bundle = data.getExtras();
	        if(bundle == null)
	        	return;
	        
	        ArrayList<String> listfile = bundle.getStringArrayList("files");
	        
	        for (int i = 0; i < listfile.size(); i++) {
	        	Profile profile = new Profile();
	        	profile.setPath(listfile.get(i));
	        	profile.setId(String.valueOf(itemId));
	        	
	        	BitmapFactory.Options options = new BitmapFactory.Options();
	        	options.inSampleSize = 9;
	        	Bitmap bitmap =CommUtil.getImageThumbnail(listfile.get(i), 70, 70);
	        	
	        	BBSPicData photo = new BBSPicData();
				photo.setPhotoBitmap(bitmap);
				photo.setImageId(itemId + "");
				photo.setProfile(profile);

	        	// Same insert-and-cap rule as the camera branch, applied per file; the grid is
	        	// refreshed once after the loop.
	        	photoList.add(0, photo);
				if (photoList.size() == 10) {
					photoList.remove(9);
					isAdd = false;
				}
				itemId++;
	        }
	        
	        adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * True while the add placeholder is the last entry of photoList; several counts subtract one
	 * for it.
	 */
	private Boolean isAdd = true;
	/**
	 * Limits the title to 20 characters by deleting characters just before the cursor, then
	 * updates the counter.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		private int editStart;
		private int editEnd;

		public void afterTextChanged(Editable s) {
			// Cursor before trimming: typing a 21st character at the end gives start and end 21.
			editStart = et_title.getSelectionStart();
			editEnd = et_title.getSelectionEnd();

			// 先去掉监听器，否则会出现栈溢出
			et_title.removeTextChangedListener(mTextWatcher);

			// 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
			while (et_title.getText().toString().length() > 20) {
				// Each pass removes the character before the cursor: with 21 characters and the
				// cursor at 21, delete(20, 21) leaves 20 and the cursor moves to 20.
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			// setText fires the text watchers again, which is why this watcher is removed above
			// and added back below.
			et_title.setText(s);
			et_title.setSelection(editStart);

			// 恢复监听器
			et_title.addTextChangedListener(mTextWatcher);
			String string = et_title.getText().toString();
			// Counter shows the current length over the cap, for example 12/20.
			tv_tnum.setText(string.length() +"/"+ 20);
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
	
	/**
	 * Same trimming scheme as the title watcher, applied to the body with a cap of 200.
	 */
	private TextWatcher mTextWatcher2 = new TextWatcher() {
		private int editStart;
		private int editEnd;

		public void afterTextChanged(Editable s) {
			editStart = et_content.getSelectionStart();
			editEnd = et_content.getSelectionEnd();

			// 先去掉监听器，否则会出现栈溢出
			et_content.removeTextChangedListener(mTextWatcher2);

			// 注意这里只能每次都对整个EditText的内容求长度，不能对删除的单个字符求长度
			while (et_content.getText().toString().length() > 200) {
				s.delete(editStart - 1, editEnd);
				editStart--;
				editEnd--;
			}
			et_content.setText(s);
			et_content.setSelection(editStart);

			// 恢复监听器
			et_content.addTextChangedListener(mTextWatcher2);
			String string = et_content.getText().toString();
			tv_cnum.setText(string.length() +"/"+ 200);
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	};
	
	/**
	 * Builds the image list as a JSON string by hand from proFileList and posts it together with
	 * the title and body text.
	 */
	private void submitContent(String content){
		String array = "", profileList = "";
		if (proFileList.size() > 0) {
			for (int i = 0; i < proFileList.size(); i++) {
				if(proFileList.get(i).getImgId() != null){
					// Two ids a and b give {"imgList":[{"imgId":"a"},{"imgId":"b"}]}; entries
					// without an id are skipped.
					array = array + "{\"imgId\":\"" + proFileList.get(i).getImgId() + "\"}";
					if(i != proFileList.size() - 1){
						array += ",";
					}
				}
			}
			profileList = "{\"imgList\":[" + array + "]}";
		}
		
		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "bbs/postbbs";
		requestVo.context = context;
		requestVo.jsonParser = new CommonParser();
		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("token", engine.getToken(context));
		requestVo.requestDataMap.put("userId", engine.getUserId(context));
		requestVo.requestDataMap.put("topicContent", content);
		requestVo.requestDataMap.put("title", et_title.getText().toString());
		// profileList stays empty when no upload was recorded, and the parameter is then left out
		// of the request.
		if(!"".equals(profileList)){
			requestVo.requestDataMap.put("profileList", profileList);
		}
		

		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				closeProgressDialog();

				if (paramObject instanceof Common) {
					// Only an ack of 200 counts as success; the page then sends the bbs_add
					// broadcast and closes.
					if ("200".equals(((Common) paramObject).getAck())) {
						CommUtil.showToastIdMessage(context, R.string.publish_successful);
						
						Intent intent = new Intent("bbs_add");
						sendBroadcast(intent);
						
						finish();
					} else {
						CommUtil.showToastMessage(context, "发帖失败");
					}
				} else {
					// Any result that is not a Common is shown as text.
					CommUtil.showToastMessage(context,
							paramObject.toString());
				}
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}
	
	/**
	 * Uploads one compressed file and records the returned id; message 200 calls it once per
	 * picture.
	 */
	private void uploadImg(final String content, final String filePath, final Profile profile){
		
		HeadImgParser jsonParser = new HeadImgParser(1);

		RequestVo requestVo = new RequestVo();
		requestVo.requestUrl = "user/uploadImgFile";
		requestVo.context = context;
		requestVo.file = new File(filePath);
		requestVo.jsonParser = jsonParser;

		requestVo.requestDataMap = new HashMap<String, String>();
		requestVo.requestDataMap.put("token", engine.getToken(context));
		requestVo.requestDataMap.put("userId", engine.getUserId(context));
		
		getDataFromServer(requestVo, new DataCallback<Object>() {

			@Override
			public void processData(Object paramT, boolean paramBoolean) {
				if (paramT instanceof HeadImg) {
					HeadImg headImg = (HeadImg) paramT;
					// The server's file upload id becomes the image id that submitContent sends.
					profile.setImgId(headImg.getFileUploadId());
					proFileList.add(profile);
				} else {
					CommUtil.showToastMessage(context,
							paramT.toString());
				}
				// The post is submitted only once the number of successful uploads equals the
				// number of real pictures, leaving out the placeholder while isAdd is true.
				if((isAdd && (photoList.size() - 1) == proFileList.size()) || ((!isAdd && photoList.size() == proFileList.size()))){
					Message msg = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("content", content);
					msg.setData(bundle);
					msg.what = 100;
					handler.sendMessage(msg);
				}
				
				// The compressed copy is deleted after every response, whatever its outcome.
				PictureCompress.deleteFile(new File(filePath));
			}

			@Override
			public void processView() {
				closeProgressDialog();
			}
		});
	}

	/**
	 * Created with the activity on the main thread, so messages sent from the compression thread
	 * are handled on the UI thread.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 100: submit the text along with any uploaded image ids.
			case 100:
				String content= msg.getData().getString("content");
				submitContent(content);
				break;

			// 200: upload one compressed picture; an exception while starting the upload shows the
			// storage toast.
			case 200:
				Bundle bundle = msg.getData();
				String content2 = bundle.getString("content");
				String filePath2 = bundle.getString("filePath");
				Profile profile = (Profile) bundle.getSerializable("profile");
				try {
					uploadImg(content2, filePath2, profile);
				} catch (Exception e) {
					Toast.makeText(PublishBBSActivity.this, "请检查存储是否正常", Toast.LENGTH_SHORT).show();
				}
				break;
				
			// 300: compression could not run for a picture.
			case 300:
				Toast.makeText(PublishBBSActivity.this, "请检查存储是否正常", Toast.LENGTH_SHORT).show();
				break;
				
			default:
				break;
			}
		};
	};
	
}
