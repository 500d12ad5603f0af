/*
 * Lets the user pick a friend to forward a chat message to. The message and ConverType arrive as
 * fragment arguments in onCreate; onActivityCreated binds an adapter over friendsList and loads
 * the friend list from the server, and pull-to-refresh reloads it after a one-second delay.
 * Tapping a friend opens a confirmation dialog that previews the message as text, image or sound.
 * Confirming closes the open chat screen, starts ChatActivity with that friend and the message,
 * and finishes TransmitActivity. A header row opens TeamsActivity instead, and onResume/onPause
 * add and remove an invisible overlay TextView through the WindowManager.
 */
package com.gallalix.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.activity.ChatActivity;
import com.gallalix.activity.MainActivity;
import com.gallalix.activity.MulChatActivity;
import com.gallalix.activity.TeamsActivity;
import com.gallalix.activity.TransmitActivity;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.listener.RecordListener;
import com.gallalix.model.MessageModel;
import com.gallalix.parser.ExpressionParser;
import com.gallalix.parser.ExpressionSchoolFellowParser;
import com.gallalix.parser.FriendsListParser;
import com.gallalix.photoview.image.ImagePagerActivity;
import com.gallalix.swipemenu.SwipeMenuListView;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.Utils;
import com.gallalix.vo.Friend;
import com.gallalix.vo.RequestVo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

//转发聊天Fragment
public class TransmitAllContFragment extends BaseFragment implements
		GlobalConstant, View.OnClickListener,
		SwipeMenuListView.SwipeMenuListViewListener {
	public static final String TAG = TransmitAllContFragment.class
			.getSimpleName();
	ExpressionSchoolFellowParser parser;
	private RecordListener recordListener;
	private RecordListener commentrecordListener;
	private SwipeMenuListView lv_friendslist;
	private Activity mActivity;
	private TransmitAllContListAdapter mAdapter;
	private MessageModel messageinfo = null;
	Engine engine;
	ImageLoader imageLoader;
	public static Boolean hasNewFreinds = false;
	public static int newFriendsNum = 0;
	private static final int allcontacts = 2;
	private RelativeLayout rlgrouplist;
	private TextView mDialogText;
	private WindowManager mWindowManager;
	private static final int NEW_FRIENDS = 10;
	public static Boolean hasNewSameSssionFellow = false;
	/**
	 * friendsList is the list the adapter is built over; filterDateList holds the result of
	 * filterData.
	 */
	ArrayList<Friend> friendsList = new ArrayList<Friend>();
	ArrayList<Friend> filterDateList = new ArrayList<Friend>();
	private String ConverType;
	private Handler mHandler = new Handler();
	private HashMap<Integer, Integer> ImagePosiMap = null;
	TransmitAllContListAdapter contactsSearchAdapter;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}
	public ExpressionParser expressionParser;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getArguments() must be non-null: the fragment has to be created with a Bundle holding
		// messageinfo (a MessageModel) and ConverType (a String).
		messageinfo = (MessageModel) getArguments()
				.get("messageinfo");
		ConverType = (String) getArguments().get("ConverType");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_transmitall, container,
				false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initViews(view);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDisplay();
		imageLoader = ImageLoader.getInstance();
		engine = Engine.getInstance();
		mAdapter = new TransmitAllContListAdapter(this, friendsList);
		lv_friendslist.setAdapter(mAdapter);
		lv_friendslist.setOnSwipeMenuListViewListener(this, 1000);
		lv_friendslist.setCacheColorHint(0);

		parser = new ExpressionSchoolFellowParser(getActivity());
		// Created here, before any dialog exists, because the image click listener in showMyDialog
		// writes into it.
		ImagePosiMap = new HashMap<Integer, Integer>();
		getMyFriendsList();
		lv_friendslist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The first two list positions are not friends. showMyDialog maps position 2 to
				// friendsList.get(0), so taps on earlier rows are ignored; one of those rows is
				// the group header added in initViews.
				if (position >= 2) {
					showMyDialog(getActivity(), "转发", position);
				}
			}
		});
	}

	/**
	 * Builds the forward confirmation dialog for the friend at the given list position; position
	 * must be at least 2, since friendsList is indexed at position minus 2.
	 */
	private void showMyDialog(Context context, String title, final int position) {
		final AlertDialog dlg = new AlertDialog.Builder(context).create();
		dlg.setCanceledOnTouchOutside(true);
		// show() comes before setContentView because AlertDialog installs its own layout when
		// first shown and would replace a view set earlier, so every findViewById below runs on
		// the window after show.
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.alert_dialog);
		final Friend chatModel = friendsList.get(position - 2);
		Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
		Button btn_isok = (Button) window.findViewById(R.id.isok);
		TextView alert_message = (TextView) window
				.findViewById(R.id.alert_message);
		ImageView alert_image = (ImageView) window.findViewById(R.id.image);
		TextView tvSoundTime = (TextView) window.findViewById(R.id.tvSoundTime);
		ImageView ivUnReadFlag = (ImageView) window
				.findViewById(R.id.ivUnReadFlag);
		RelativeLayout rl_sound = (RelativeLayout) window
				.findViewById(R.id.fromclient_row_sound);
		ImageView ivSound = (ImageView) window.findViewById(R.id.ivSound);

		// Each branch makes one preview visible: text, image, or sound when a non-blank time is
		// present. A message that matches none of these keeps the layout's default visibility.
		if ("text".equals(messageinfo.getType())) {
			alert_message.setVisibility(View.VISIBLE);
			alert_image.setVisibility(View.GONE);
			rl_sound.setVisibility(View.GONE);
			// 输入表情
			alert_message.setText(Html.fromHtml(
					parser.msgConvert(Utils.retuNStringCheck(
							messageinfo.getMsg(), 6)),
					parser.getImageGetter(), null));

		} else if ("image".equals(messageinfo.getType())) {
			// With an empty fileId, the thumbnail comes from Utils.getImageThumbnail on thumbUrl
			// at 20 dp by 20 dp and has no click action. Otherwise ImageLoader loads thumbUrl, and
			// tapping it opens the full image.
			alert_message.setVisibility(View.GONE);
			alert_image.setVisibility(View.VISIBLE);
			rl_sound.setVisibility(View.GONE);
			// 如果聊天记录没有网络图片地址
			// 1.本地图片压缩图
			if (messageinfo.getFileId().equals("")) {
				Bitmap bm = Utils.getImageThumbnail(messageinfo.getThumbUrl(),
						Utils.dip2px(MainActivity.getInstance(), 20),
						Utils.dip2px(MainActivity.getInstance(), 20));
				alert_image.setImageBitmap(bm);
			} else {
				// 2.网络图片压缩图
				String thumbUrl = messageinfo.getThumbUrl();
				imageLoader.displayImage(thumbUrl, alert_image);
				alert_image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ArrayList<String> imageUrlList = new ArrayList<String>();
						if ("image".equals(messageinfo.getType())) {
							String subOrientUrl = messageinfo.getOrientUrl();

							// The pager gets a one-item list holding getOrientUrl(), so the start
							// position stored under key 0 is always 0.
							ImagePosiMap.put(0, 0);
							imageUrlList.add(subOrientUrl);
						}
						Intent intent = new Intent(getActivity(),
								ImagePagerActivity.class);
						intent.putExtra("position", ImagePosiMap.get(0));
						intent.putExtra("picList", imageUrlList);
						startActivity(intent);

					}
				});

			}

		} else if (messageinfo.getTime() != null
				&& messageinfo.getTime().trim().length() > 0) {
			rl_sound.setVisibility(View.VISIBLE);
			alert_message.setVisibility(View.GONE);
			alert_image.setVisibility(View.GONE);

			// The length shows as the time followed by S, so 12 becomes 12S. The RecordListener is
			// both the click handler and the row's tag, so the same listener can be reached from
			// the row through getTag().
			tvSoundTime.setText(messageinfo.getTime() + "S");
			String soundUrl = messageinfo.getSoundUrl();
			commentrecordListener = new RecordListener(getActivity(),
					messageinfo, ivSound);
			rl_sound.setTag(commentrecordListener);
			rl_sound.setOnClickListener(commentrecordListener);
		}
		TextView titlezf = (TextView) window.findViewById(R.id.title);
		// The nickname is HTML-escaped before it goes into the markup, so characters such as < or
		// & in a name show as text; String.valueOf turns a null name into the text null.
		String text = "<font color=\"#4d4f59\"" + ">转发到  </font>"
				+ "<font color=\"#71bb44\"" + ">" + TextUtils.htmlEncode(String.valueOf(chatModel.getNickName()))
				+ "</font>";
		titlezf.setText(Html.fromHtml(text));
		btn_isok.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("SdCardPath")
			@Override
			public void onClick(View v) {

				// A ConverType of 1, 2 or 3 closes any open MulChatActivity. Any other value,
				// including null, closes any open ChatActivity. Only then is a new ChatActivity
				// started for the chosen friend.
				if ("1".equals(ConverType) || "2".equals(ConverType)
						|| "3".equals(ConverType)) {
					MulChatActivity oldMulChatActivity = MulChatActivity
							.getInstance();
					if (oldMulChatActivity != null) {
						oldMulChatActivity.finish();
					}

				} else {
					ChatActivity oldChatActivity = ChatActivity.getInstance();
					if (oldChatActivity != null) {
						oldChatActivity.finish();
					}
				}

				Intent intent = new Intent(mActivity, ChatActivity.class);
				// The friend passed on is a new Friend that carries only userId, nickName and
				// headImg from the list entry.
				Friend friend = new Friend();
				friend.setUserId(chatModel.getUserId());
				friend.setNickName(chatModel.getNickName());
				friend.setHeadImg(chatModel.getHeadImg());
				intent.putExtra("friend", friend);
				intent.putExtra("messageInfo", messageinfo);
				startActivity(intent);
				// Assumes TransmitActivity.getInstance() returns the host activity; it is finished
				// last, after the chat screen has been started.
				TransmitActivity.getInstance().finish();
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dlg.cancel();
			}
		});
	}
	
	private SpannableString getSpanText(String text) {
			SpannableString spanStr = parseString(text);
		return spanStr;
	}

	/**
	 * Splits inputStr around tokens of the form [X], where X is one or more characters that are
	 * outside the range \x00 to \xff or are uppercase A to Z. Plain text is appended as it is, and
	 * each token goes through setFace. After each match, tempStr is cut to the remainder and the
	 * matcher is reset on it, so find() scans from the start of what is left. Example: ab[OK]cd
	 * appends ab, then setFace([OK]), then cd; [ok] stays as text because lowercase does not
	 * match.
	 */
	private SpannableString parseString(String inputStr) {
		SpannableStringBuilder spb = new SpannableStringBuilder();
		// 正则表达式对表情"[ "和"]"之间的做特殊验证
		Pattern mPattern = Pattern.compile("\\[([^\\x00-\\xff]|[A-Z])+\\]");
		Matcher mMatcher = mPattern.matcher(inputStr);
		String tempStr = inputStr;
		while (mMatcher.find()) {
			int start = mMatcher.start();
			int end = mMatcher.end();
			// 将表情之前的字符串追加
			spb.append(tempStr.substring(0, start));
			String faceName = mMatcher.group();
			setFace(spb, faceName);
			tempStr = tempStr.substring(end, tempStr.length());
			mMatcher.reset(tempStr);
		}
		// 剩余字符串
		spb.append(tempStr);

		return new SpannableString(spb);
	}

	/**
	 * 为表情设置图片
	 * 
	 * @param spb
	 * @param faceName
	 */
	private void setFace(SpannableStringBuilder spb, String faceName) {
		// A token found in faceMap becomes a 20 dp square bitmap inside an ImageSpan that covers
		// the whole token, so the text keeps its characters but draws the image. Unknown tokens
		// are appended unchanged.
		Integer faceId = expressionParser.faceMap.get(faceName);
		if (faceId != null) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), faceId);
			// 调整表情的图片大小
			bitmap = Bitmap.createScaledBitmap(bitmap,
					Utils.dip2px(context, 20), Utils.dip2px(context, 20), true);
			ImageSpan imageSpan = new ImageSpan(getActivity(), bitmap);

			// 将表情的唯一标记图片替换为表情图片
			SpannableString spanStr = new SpannableString(faceName);
			spanStr.setSpan(imageSpan, 0, faceName.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spb.append(spanStr);
		} else {
			spb.append(faceName);
		}
	}

	// 表情加载
	final Html.ImageGetter imageGetter_resource = new Html.ImageGetter() {

		@Override
		public Drawable getDrawable(String source) {
			Drawable drawable = null;
			// source must be a decimal resource id; a non-numeric string makes parseInt throw
			// NumberFormatException. The drawable is bounded to a 20 dp square.
			int rId = Integer.parseInt(source);
			drawable = context.getResources().getDrawable(rId);
			drawable.setBounds(0, 0,
					Utils.dip2px(TransmitAllContFragment.this.getActivity(), 20),
					Utils.dip2px(TransmitAllContFragment.this.getActivity(), 20));
			return drawable;
		}
	};

	/**
	 * Keeps friends whose lowercased sortLetters contain either the lowercased filter or the
	 * lowercased CommUtil.getPingYin form of it; friends with null sortLetters are skipped.
	 */
	private void filterData(String filterStr) {
		filterDateList.clear();
		if (friendsList != null) {// 过滤
			for (Friend friend : friendsList) {
				if (friend.getSortLetters() == null) {
					continue;
				}
				String nicknameLower = friend.getSortLetters().toLowerCase();
				String filterLower = CommUtil.getPingYin(filterStr)
						.toLowerCase();
				if (nicknameLower.contains(filterStr.toLowerCase())
						|| nicknameLower.contains(filterLower)) {
					filterDateList.add(friend);
				}
			}
		}
		// An empty filter matches every friend, since any string contains the empty string, so the
		// list is cleared afterwards and empty input gives no results.
		if (filterStr.isEmpty()) {
			filterDateList.clear();// 不输入任何的时候清空filterDateList
		}
	}

	private void initViews(View view) {
		lv_friendslist = (SwipeMenuListView) view
				.findViewById(R.id.lv_friendslist);

		View childView = LayoutInflater.from(mActivity).inflate(
				R.layout.layout_group_header, null);
		rlgrouplist = (RelativeLayout) childView.findViewById(R.id.rlgrouplist);
		// Added as a list header, so it sits ahead of the friend rows; clicks on rlgrouplist go to
		// onClick.
		lv_friendslist.addHeaderView(childView);
		rlgrouplist.setOnClickListener(this);
	}

	private void initDisplay() {

	}

	@Override
	public void onClick(View v) {
		// The login dialog appears only when both userId and token are null; if either one is set,
		// the click is handled.
		if (engine.getUserId(mActivity) == null
				&& engine.getToken(mActivity) == null) {
			showLoginDialog(mActivity);
		} else {
			closeLoginDialog();
			switch (v.getId()) {
			case R.id.rlgrouplist:
				Intent intent = new Intent(mActivity, TeamsActivity.class);
				intent.putExtra("messageInfo", messageinfo);
				intent.putExtra("ConverType", 1);
				startActivity(intent);
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onResume() {

		super.onResume();
		// Each onResume adds a new invisible overlay TextView that takes neither touches nor
		// focus, so it never blocks the list. onPause removes it and nulls both fields, so
		// repeated resume/pause cycles do not pile up views.
		mWindowManager = (WindowManager) mActivity
				.getSystemService(Context.WINDOW_SERVICE);
		mDialogText = (TextView) LayoutInflater.from(mActivity).inflate(
				R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mDialogText, lp);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (mWindowManager != null && mDialogText != null) {
			mWindowManager.removeView(mDialogText);
			mDialogText = null;
			mWindowManager = null;
		}
	}

	private void getMyFriendsList() {
		RequestVo vo = new RequestVo();
		vo.requestUrl = "user/getMyFriendsList";
		vo.context = context;
		vo.jsonParser = new FriendsListParser();// 好友列表
		vo.requestDataMap = new HashMap<String, String>();
		// userId and token are sent only when both are non-null; otherwise the request carries an
		// empty map.
		if (engine.getUserId(context) != null
				&& engine.getToken(context) != null) {
			vo.requestDataMap.put("userId", engine.getUserId(context));
			vo.requestDataMap.put("token", engine.getToken(context));
		}
		getDataFromServer(vo, new DataCallback<Object>() {
			@Override
			public void processData(Object paramObject, boolean paramBoolean) {
				// A String result is skipped. Anything else is cast to a Friend list and sorted by
				// Friend's own Comparable order. friendsList, which the adapter has held since
				// onActivityCreated, is emptied before addMoreData receives the sorted list, and a
				// refresh_chatlsit broadcast follows each successful load.
				if (!(paramObject instanceof String)) {
					friendsList.clear();
					ArrayList<Friend> friendslist = (ArrayList<Friend>) paramObject;
					Collections.sort(friendslist);
					mAdapter.addMoreData(friendslist);
					Intent intent = new Intent();
					intent.setAction("refresh_chatlsit");
					mActivity.sendBroadcast(intent);
				}
			}

			@Override
			public void processView() {

			}

		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the overlay only if onPause has not already done so; onPause nulls both fields
		// after removing it, which keeps removeView from being called a second time.
		if (mWindowManager != null && mDialogText != null) {
			mWindowManager.removeView(mDialogText);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public String getFragmentName() {
		return TAG;
	}

	private int dp2px(int dp) {
		// Multiplies dp by the display density and truncates to int; at density 2.0, 20 dp gives
		// 40 px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	public void onRefresh() {
		// The reload waits 1000 ms on mHandler. The refresh indicator is stopped right after
		// getMyFriendsList is called, not when its result arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getMyFriendsList();
				lv_friendslist.setRefreshTime("刚刚更新");
				lv_friendslist.stopRefresh();
			}
		}, 1000);
	}

}
