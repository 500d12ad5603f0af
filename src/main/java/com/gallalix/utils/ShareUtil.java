/*
 * Shows a bottom share sheet and sends posts, invites and fundraising pages through ShareSDK to
 * WeChat friends, WeChat Moments, Sina Weibo, QQ and QZone, then routes each result back to the
 * screen that asked for it. A screen first constructs ShareUtil with itself, which only stores
 * that screen in a static field. The static show methods then build Platform.ShareParams, attach a
 * PlatformActionListener and call share. On completion or error the listeners either call a screen
 * method directly or post a Message to the static handler: what 1 for success and 2 for failure,
 * arg2 holding the caller's type code and arg1 a per-channel number. All state is static, so the
 * last registered screen of each kind, the isSave flag and the open dialog are shared by every
 * caller.
 */
package com.gallalix.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;

import com.gallalix.R;
import com.gallalix.activity.BBSDetailActivity;
import com.gallalix.activity.CirCleDetailActivity;
import com.gallalix.activity.ClassDetailsActivity;
import com.gallalix.activity.InviteFriendActivity;
import com.gallalix.activity.MainActivity;
import com.gallalix.activity.MyLearnCarActivity;
import com.gallalix.activity.NewDonatedActivity;
import com.gallalix.activity.SearchFriendCircleListActivity;
import com.gallalix.activity.TrainerdetailActivity;
import com.gallalix.fragment.HomeTabFourFragment;
import com.gallalix.fragment.HomeTabTwoFragment;
import com.gallalix.vo.BaseItem;
import com.gallalix.vo.CircleItem;

import java.util.HashMap;

public class ShareUtil {
	/**
	 * Receives type 0 results before fourFragment; the handler sets it to null after one
	 * successful share, so the next type 0 success goes to fourFragment unless HomeTabTwoFragment
	 * constructs ShareUtil again.
	 */
	private static HomeTabTwoFragment mContext;
	private static MainActivity mainCtx;// 活动分享
	private static CirCleDetailActivity ctx;// 分享项活动
	private static BBSDetailActivity bbsCtx;//论坛分享
	private static SearchFriendCircleListActivity searchCtx;// 搜索好友圈分享
	private static NewDonatedActivity activityDetailActivity;// 筹款活动分享
	private static InviteFriendActivity inviteCtx;// 邀请有奖分享
	private static TrainerdetailActivity trainerCtx;// 教练活动页分享
	private static MyLearnCarActivity learnCarCtx;//学车有礼分享
	private static ClassDetailsActivity classCtx;//班型详情分享
	private static HomeTabFourFragment fourFragment;//朋友圈
	private static String imagePath = null;
	private static int hongBao_InOrOut = 1;// 分享红包用1代表分发红包，0代表接受红包
	/**
	 * Only the latest dialog is kept; every row and the close icon dismiss through this field.
	 */
	private static Dialog dialog;
	/**
	 * Copied from the save argument of showShareDialog. The handler broadcasts share_position and
	 * clears this flag only on type 0 successes that reach HomeTabTwoFragment and on type 2
	 * successes.
	 */
	private static boolean isSave;//是否需要重新加载

	/**
	 * Each constructor just stores its screen in the matching static field and keeps nothing in
	 * the instance. A screen must construct one before starting a share whose callback calls it,
	 * and a later construction by another screen of the same class replaces the earlier reference.
	 */
	public ShareUtil(MainActivity context) {
		mainCtx = context;
	}

	public ShareUtil(HomeTabTwoFragment context) {
		mContext = context;
	}

	public ShareUtil(CirCleDetailActivity context) {
		ctx = context;
	}
	
	public ShareUtil(BBSDetailActivity context) {
		bbsCtx = context;
	}
	

	public ShareUtil(SearchFriendCircleListActivity context) {
		searchCtx = context;
	}

	public ShareUtil(NewDonatedActivity context) {
		activityDetailActivity = context;
	}

	public ShareUtil(InviteFriendActivity context) {
		inviteCtx = context;
	}

	public ShareUtil(TrainerdetailActivity context) {
		trainerCtx = context;
	}

	public ShareUtil(MyLearnCarActivity context) {
		learnCarCtx = context;
	}
	public ShareUtil(ClassDetailsActivity context) {
		classCtx = context;
	}
	public ShareUtil(HomeTabFourFragment context) {
		fourFragment = context;
	}
	

	/**
	 * Created with the no-argument constructor when the class is initialized, so it is bound to
	 * the looper of the thread that first uses ShareUtil. Listeners post here so the screen
	 * updates for these results run on that looper.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Bundle data = null;
			// arg2 carries the caller's type code, which picks the target screen; arg1 is the
			// number forwarded to it, for example 2 from showDonatedQzone or 0 from showSina.
			int type = msg.arg2;
			int value = msg.arg1;
			switch (msg.what) {
			case 1:// 分享成功
				// Only the donated and Sina paths put a BaseItem in obj, and only a CircleItem is
				// routed by type here. Any other obj reaches the type 6 branch, which forwards
				// arg1 to sharePost, or for type 5 reports an activity donation.
				if (msg.obj instanceof CircleItem) {
					CircleItem circleItem = (CircleItem) msg.obj;
					data = msg.getData();
					// isShare comes from the Bundle set by the posting listener; a missing key
					// reads as false and so takes the donation branch.
					boolean isShare = data.getBoolean("isShare", false);
					if (isShare) {
						// Type 0 serves the two home tab fragments, 1 the friend circle search
						// list and 2 the circle detail screen. Each gets its count call with arg1
						// turned into a string, so a result from showSina passes "0".
						if (type == 0) {
							if (mContext != null) {
								mContext.ShareCountCircle(circleItem,String.valueOf(value));
								if (isSave) {//保存本地成功，刷新数据
									mContext.getActivity().sendBroadcast(new Intent("share_position"));
									isSave = false;
								}
								Toast.makeText(mContext.getActivity(), "分享成功", 0).show();
								mContext = null;
							} else if(fourFragment != null){
								fourFragment.ShareCountCircle(circleItem,String.valueOf(value));
								Toast.makeText(fourFragment.getActivity(), "分享成功", 0).show();
								fourFragment = null;
							}
						} else if (type == 1) {
							searchCtx.ShareCountCircle(circleItem,String.valueOf(value));
						} else if (type == 2) {
							ctx.ShareCountCircle(String.valueOf(value));
							if (isSave) {//保存本地成功，刷新数据
								ctx.sendBroadcast(new Intent("share_position"));
								isSave = false;
							}
						}
					} else {
						// With isShare false a CircleItem result counts as a fundraising share.
						// For example, showDonatedQzone called with isShare false and a CircleItem
						// posts arg1 2, so donateShareCircle(2) runs.
						activityDetailActivity.donateShareCircle(value);
						Log.e("activityDetailActivity", "str:----》" + value);
					}
				}else {
					// Other types with a non-CircleItem obj, including a null obj since instanceof
					// fails on null, produce no call at all.
					if(type == 6){
						bbsCtx.sharePost(value);
					} else if (type == 5) {
						activityDetailActivity.donateShareActivity(value);
					}
				}
				break;
			
			// Every share listener posts this from onError with only arg2 set. Types without a
			// branch below, such as 7 to 12, get no toast, and onCancel posts nothing.
			case 2://分享失败
				// As in the success case, type 0 prefers HomeTabTwoFragment and falls back to
				// fourFragment, but neither field is cleared here.
				if (type == 0) {
					if (mContext != null) {
						Toast.makeText(mContext.getActivity(), "分享过于频繁，请不要重复分享", 0).show();
					} else if (fourFragment != null) {
						Toast.makeText(fourFragment.getActivity(), "分享过于频繁，请不要重复分享", 0).show();
					}
				}else if (type == 1) {
					Toast.makeText(searchCtx, "分享过于频繁，请不要重复分享", 0).show();
				} else if (type == 2) {
					Toast.makeText(ctx, "分享过于频繁，请不要重复分享", 0).show();
				} else if (type == 5) {
					Toast.makeText(activityDetailActivity, "分享过于频繁，请不要重复分享", 0).show();
				}else if (type == 6) {
					Toast.makeText(bbsCtx, "分享过于频繁，请不要重复分享", 0).show();
				}
				break;
			
			default:
				break;
			}
		}
	};

	
	//ShareSDK分享
	public static void showShareDialog(final Context context,final String des,final BaseItem circleItem, final int type,final String topicId,boolean save) {
		// Recorded first so that a success handled later by the handler knows whether to broadcast
		// share_position.
		isSave = save;
		View ppLayout = LayoutInflater.from(context).inflate(R.layout.layout_share_dialog, null);
		dialog = new Dialog(context, R.style.Custom_Progress);
		dialog.setContentView(ppLayout);
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setGravity(Gravity.BOTTOM);
		dialog.getWindow().setWindowAnimations(R.style.select_popup_window_style);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dialog.show();
		LinearLayout layoutWeiChat = (LinearLayout) ppLayout.findViewById(R.id.layout_weixin);
		LinearLayout layoutWeiChatComment = (LinearLayout) ppLayout.findViewById(R.id.layout_pengyouquan);
		LinearLayout layoutSina = (LinearLayout) ppLayout.findViewById(R.id.layout_sina);
		LinearLayout layoutQzone = (LinearLayout) ppLayout.findViewById(R.id.layout_qzone);
		LinearLayout layoutQQ = (LinearLayout) ppLayout.findViewById(R.id.layout_qq);
		// Types 7, 9, 10, 11 and 12 show QQ and hide Sina; every other type hides QQ and shows
		// Sina. Both WeChat rows and QZone stay visible.
		if (type != 7 && type != 9 && type != 11 && type != 12 && type != 10) {
			layoutQQ.setVisibility(View.GONE);
		} else {
			layoutSina.setVisibility(View.GONE);
		}
		layoutWeiChat.setClickable(true);
		layoutWeiChatComment.setClickable(true);
		layoutSina.setClickable(true);
		layoutQzone.setClickable(true);
		layoutQQ.setClickable(true);
		// One WeChat Platform is fetched up front and both WeChat rows check its client, while the
		// QQ and QZone rows fetch their own platform on each click.
		final Platform wechat = ShareSDK.getPlatform(context,Wechat.NAME);
		ImageView iv_close = (ImageView) ppLayout.findViewById(R.id.iv_close);
		iv_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		layoutWeiChat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without an installed client, a toast is shown and a download page is opened with
				// ACTION_VIEW instead of sharing; the dialog is dismissed in both cases.
				if (!wechat.isClientValid()) {
					CommUtil.showToastMessage(context, "您还没安装微信客户端，请自行下载");
					Uri uri = Uri.parse("http://weixin.qq.com/m");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				} else {
					// Every call from this dialog passes isShare true, so results that reach the
					// handler with a CircleItem take the count branch rather than the donation
					// one.
					showWechatFriend(context, des, circleItem, type, topicId,true);
				}
				dialog.dismiss();
			}
		});
		layoutWeiChatComment.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!wechat.isClientValid()) {
					CommUtil.showToastMessage(context, "您还没安装微信客户端，请自行下载");
					Uri uri = Uri.parse("http://weixin.qq.com/m");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				} else {
					showWechatComment(context, des, circleItem, type, topicId,true);
				}
				dialog.dismiss();
			}
		});
		layoutSina.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sina has no client check here. showSina is the only method this dialog reaches
				// that posts a success message to the handler.
				showSina(context, des, circleItem, type, topicId,true);
				dialog.dismiss();
			}
		});
		layoutQQ.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Platform qq = ShareSDK.getPlatform(context,QQ.NAME);
				if (!qq.isClientValid()) {
					CommUtil.showToastMessage(context, "您还没安装QQ客户端，请自行下载");
					Uri uri = Uri.parse("http://im.qq.com");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				} else {
					showQQ(context, des, circleItem, type, topicId,true);
				}
				dialog.dismiss();
			}
		});
		layoutQzone.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Platform qzone = ShareSDK.getPlatform(context,QZone.NAME);
				if (!qzone.isClientValid()) {
					CommUtil.showToastMessage(context, "您还没安装QQ客户端，请自行下载");
					Uri uri = Uri.parse("http://im.qq.com");
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					context.startActivity(intent);
				} else {
					showQzone(context, des, circleItem, type, topicId,true);
				}
				dialog.dismiss();
			}
		});
	}
	
	/*
	 * QQ分享
	 */
	public static void showQQ(Context context,String des,final BaseItem circleItem, final int type,String topicId,boolean isShare) {
		// Builds a webpage share whose title link comes from a format resource filled with topicId
		// and the channel number 2. The QQ, QZone, WeChat friend and Moments methods pass 2, 3, 0
		// and 1 in that slot.
		Platform qq = ShareSDK.getPlatform(QQ.NAME); 
		Platform.ShareParams sp = new Platform.ShareParams(); 
		sp.setTitle(context.getString(R.string.app_name)); 
		sp.setText(des);
		// hongBao_InOrOut picks between the two link resources; both take the same two format
		// arguments.
		if (hongBao_InOrOut == 0) {
			sp.setTitleUrl(context.getString(R.string.hongbao_in_share,topicId,2));//接受红包
		}else {
			sp.setTitleUrl(context.getString(R.string.hongbao_out_share,topicId,2));//分享红包
		}
		sp.setShareType(Platform.SHARE_TEXT); 
		sp.setShareType(Platform.SHARE_WEBPAGE); 
		if (imagePath != null) {
			sp.setImagePath(imagePath);
		}
		sp.setImageUrl("http://files.app-assets.example/imgs/logo.png");
		// On success only types 8 and 7 call back, passing "2" to shareReceive; other types finish
		// silently, and failures go through the handler.
		qq.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Log.i("Result", "onError" + t.toString());
				Message message = new Message();
				message.what = 2;
				message.arg2 = type;
				handler.sendMessage(message);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("Result", "onCancel");
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				Log.i("Result", "onComplete");
				if(type == 8){
					inviteCtx.shareReceive("2");
				}else if (type == 7) {
					mainCtx.shareReceive("2");
				}
			}
		});
		qq.share(sp); 
		// removeAccount runs right after share is requested and drops the platform's stored
		// account.
		qq.removeAccount();
	}
	
	public static void showQzone(Context context,String des,final BaseItem circleItem, final int type,String topicId,boolean isShare)  {
		 Platform qzone = ShareSDK.getPlatform(context,QZone.NAME);  
		 Platform.ShareParams sp = new Platform.ShareParams();  
		 sp.setTitle(context.getString(R.string.app_name));
		 // The site link is the forum topic link for every type, while the title link depends on
		 // type below.
		 sp.setSiteUrl("http://t.share-app.example/bbs/c/" + topicId);  
		 // For type 6 the text is a fixed prefix, then des cut to 10 characters plus "..." when
		 // longer, then the topic link. A 25-character des keeps its first 10 characters; an
		 // 8-character one stays whole.
		 if (type == 6) {
			sp.setText("嘟嘟驾到学车好帮手:" + (des.length() > 10 ? des.substring(0, 10) + "..." : des) + "http://t.share-app.example/bbs/c/" + topicId);
			sp.setTitleUrl("http://t.share-app.example/bbs/c/" + topicId);  
		 }else{
			 sp.setText(des);
			 if (hongBao_InOrOut == 0) {
				sp.setTitleUrl(context.getString(R.string.hongbao_in_share,topicId,3));//接受红包
			 }else {
				sp.setTitleUrl(context.getString(R.string.hongbao_out_share,topicId,3));//分享红包
			 }
		 }
		if (imagePath != null) {
			sp.setImagePath(imagePath);
		}
		sp.setImageUrl("http://files.app-assets.example/imgs/logo.png");
		qzone.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Log.i("Result", "onError" + t.toString());
				Message message = new Message();
				message.what = 2;
				message.arg2 = type;
				handler.sendMessage(message);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("Result", "onCancel");
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				Log.i("Result", "onComplete");
				// Success for type 6 calls sharePost(2), and types 7 and 8 call shareReceive("3"),
				// so QZone sends 2 to the forum screen but 3 elsewhere.
				if (type == 6) {
					bbsCtx.sharePost(2);
				}else if (type == 7) {
					mainCtx.shareReceive("3");
				} else if (type == 8) {
					inviteCtx.shareReceive("3");
				}
			}
		});
		qzone.share(sp); 
		qzone.removeAccount();
	}
	
	/**
	 *     筹款活动 QQ空间分享
	 * @param context
	 * @param des
	 * @param circleItem
	 * @param type
	 */
	public static void showDonatedQzone(Context context,String des,final BaseItem circleItem, final int type,String topicId,final boolean isShare) {
		Platform qzone = ShareSDK.getPlatform(context,QZone.NAME);  
		Platform.ShareParams sp = new Platform.ShareParams();  
		sp.setTitle(context.getString(R.string.app_name));
		// Site and title link are the same fixed app download page whatever topicId is; topicId is
		// not read in this method.
		sp.setSiteUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.gallalix&g_f=991653");  
		sp.setText(des);
		sp.setTitleUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.gallalix&g_f=991653");  
		if (imagePath != null) {
			sp.setImagePath(imagePath);
		}
		sp.setImageUrl("http://files.app-assets.example/imgs/logo.png");
		qzone.setPlatformActionListener(new PlatformActionListener() {
			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Log.i("Result", "onError" + t.toString());
				Message message = new Message();
				message.what = 2;
				message.arg2 = type;
				handler.sendMessage(message);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("Result", "onCancel");
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Log.i("Result", "onComplete");
				// Unlike the plain QZone share, success goes through the handler with arg1 2, the
				// item as obj and the caller's isShare in the Bundle, so the handler picks the
				// target by obj type, isShare and type.
				Message message = new Message();
				Bundle data = new Bundle();
				data.putBoolean("isShare", isShare);
				message.setData(data);
				message.what = 1;
				message.arg2 = type;
				message.arg1 = 2;
				message.obj = circleItem;
				handler.sendMessage(message);
			}
		});
		qzone.share(sp); 
		qzone.removeAccount();
	}
	
	/*
	 * 微信好友分享
	 */
	public static void showWechatFriend(Context context,String des,final BaseItem circleItem, final int type,String topicId,boolean isShare) {  
		 Platform wechat = ShareSDK.getPlatform(Wechat.NAME);  
		 Platform.ShareParams sp = new Platform.ShareParams(); 
		 sp.setTitle(context.getString(R.string.app_name)); 
		 
		 // des is cut first, so a 20-character des becomes its first 10 characters plus "...", 13
		 // in all. The type 6 branch below checks again, finds 13 greater than 10 and rebuilds the
		 // same 13-character text.
		 if (des.length() > 10) {
			des = des.substring(0, 10) + "...";
		 }
		 // Types other than 6 share des with the link resource filled with channel 0; type 6
		 // shares the prefixed text with the forum topic link.
		 if (type != 6) {
			sp.setText(des);  
			if (hongBao_InOrOut == 0) {
				sp.setUrl(context.getString(R.string.hongbao_in_share,topicId,0));//接受红包
			}else {
				sp.setUrl(context.getString(R.string.hongbao_out_share,topicId,0));//分享红包
			}
		 }else{
			 sp.setText("嘟嘟驾到学车好帮手:" + (des.length() > 10 ? des.substring(0, 10) + "..." : des));
			 sp.setUrl("http://t.share-app.example/bbs/c/" + topicId);
		 }
		 sp.setShareType(Platform.SHARE_TEXT); 
		 sp.setShareType(Platform.SHARE_WEBPAGE); 
		if (imagePath != null) {
			sp.setImagePath(imagePath);
		}
		sp.setImageUrl("http://files.app-assets.example/imgs/logo.png");
		 wechat.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Log.i("Result", "onError" + t.toString());
				Message message = new Message();
				message.what = 2;
				message.arg2 = type;
				handler.sendMessage(message);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("Result", "onCancel");
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				Log.i("Result", "onComplete");
				// Success sends 3 to sharePost for type 6 and "0" to shareReceive for types 7 and
				// 8.
				if (type == 6) {
					bbsCtx.sharePost(3);
				}else if (type == 7) {
					mainCtx.shareReceive("0");
				} else if (type == 8) {
					inviteCtx.shareReceive("0");
				}
			}
		});
		 wechat.share(sp); 
		 wechat.removeAccount();
	}
	
	/*
	 * 微信朋友圈分享
	 */
	public static void showWechatComment(Context context,String des,final BaseItem circleItem, final int type,String topicId,boolean isShare) {  
		 Platform weChatComment = ShareSDK.getPlatform("WechatMoments");  
		 Platform.ShareParams sp = new Platform.ShareParams(); 
			 // Moments gets only a title and a link, no text. For type 6 the title is the prefixed
			 // des cut to 10 characters and the link is the forum topic; otherwise des is the
			 // title and the link resource is filled with channel 1.
			 if (type == 6) {
				sp.setTitle("嘟嘟驾到学车好帮手:" + (des.length() > 10 ? des.substring(0, 10) + "..." : des));  
				sp.setUrl("http://t.share-app.example/bbs/c/" + topicId);
			 }else{
				 sp.setTitle(des);  
				 if (hongBao_InOrOut == 0) {
					sp.setUrl(context.getString(R.string.hongbao_in_share,topicId,1));//接受红包
				 }else {
					sp.setUrl(context.getString(R.string.hongbao_out_share,topicId,1));//分享红包
				 }
			 }
		 sp.setShareType(Platform.SHARE_TEXT); 
		 sp.setShareType(Platform.SHARE_WEBPAGE); 
		if (imagePath != null) {
			sp.setImagePath(imagePath);
		}
		sp.setImageUrl("http://files.app-assets.example/imgs/logo.png");
	 	weChatComment.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Log.i("Result", "onError" + t.toString());
				Message message = new Message();
				message.what = 2;
				message.arg2 = type;
				handler.sendMessage(message);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("Result", "onCancel");
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				Log.i("Result", "onComplete");
				// This is the widest success dispatch: 6 calls sharePost(1), 7 and 8 call
				// shareReceive("1"), and 9 to 12 call shareResult on the trainer, learn-car, main
				// and class screens. Each of those screens must have registered through its
				// constructor before this share.
				if (type == 6) {
					bbsCtx.sharePost(1);
				}else if (type == 7) {
					mainCtx.shareReceive("1");
				} else if (type == 8) {
					inviteCtx.shareReceive("1");
				} else if (type == 9) {
					trainerCtx.shareResult();
				}else if (type == 10) {
					learnCarCtx.shareResult();
				}else if (type == 11) {
					mainCtx.shareResult();
				}else if (type == 12) {
					classCtx.shareResult();
				}
			}
		});
		 weChatComment.share(sp); 
		 weChatComment.removeAccount();
	}
	
	/*
	 * 筹款活动微信朋友圈分享
	 */
	public static void showDonatedWechatComment(Context context,String des,final BaseItem circleItem, final int type,String topicId,final boolean isShare) {  
		 // Fundraising variant with a fixed title, des as text and the fixed app download link;
		 // topicId is not read.
		 Platform weChatComment = ShareSDK.getPlatform("WechatMoments");  
		 Platform.ShareParams sp = new Platform.ShareParams(); 
		 sp.setTitle("校柚");  
		 sp.setText(des);  
		 sp.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.gallalix&g_f=991653");
		 sp.setShareType(Platform.SHARE_TEXT); 
		 sp.setShareType(Platform.SHARE_WEBPAGE); 
		if (imagePath != null) {
			sp.setImagePath(imagePath);
		}
		sp.setImageUrl("http://files.app-assets.example/imgs/logo.png");
	 	weChatComment.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Log.i("Result", "onError" + t.toString());
				Message message = new Message();
				message.what = 2;
				message.arg2 = type;
				handler.sendMessage(message);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("Result", "onCancel");
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				Log.i("Result", "onComplete");
				// Success goes through the handler with arg1 3. A CircleItem with isShare false
				// then runs donateShareCircle(3), and a non-CircleItem with type 5 calls
				// donateShareActivity(3).
				Message message = new Message();
				Bundle data = new Bundle();
				data.putBoolean("isShare", isShare);
				message.setData(data);
				message.what = 1;
				message.arg2 = type;
				message.arg1 = 3;
				message.obj = circleItem;
				handler.sendMessage(message);
			}
		});
		 weChatComment.share(sp); 
		 weChatComment.removeAccount();
	}

	/*
	 * 新浪微博分享
	 */
	public static void showSina(Context context,String des,final BaseItem circleItem, final int type,String topicId,final boolean isShare) {  
		Platform sina = ShareSDK.getPlatform(context,SinaWeibo.NAME);  
		Platform.ShareParams sp = new Platform.ShareParams();  
		sp.setTitle(context.getString(R.string.app_name));  
		// Sina gets no separate link field: the prefix, des cut to 10 characters plus "..." if
		// longer, and the forum topic link are joined into one text. For example, a 17-character
		// des keeps its first 10 characters followed by "..." and then the link for topicId.
		sp.setText("嘟嘟驾到学车好帮手:" + (des.length() > 10 ? des.substring(0, 10) + "..." : des) + "http://t.share-app.example/bbs/c/" + topicId);
		sina.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Log.i("Result", "onError" + t.toString());
				Message message = new Message();
				message.what = 2;
				message.arg2 = type;
				handler.sendMessage(message);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("Result", "onCancel");
			}

			@Override
			public void onComplete(Platform platform, int action,
					HashMap<String, Object> res) {
				Log.e("Result", "onComplete");
				// This is the success path the share dialog can reach. With isShare true and a
				// CircleItem, type 0 lands in a home tab fragment's ShareCountCircle with "0",
				// type 1 in the search list and type 2 in the circle detail screen.
				Message message = new Message();
				Bundle data = new Bundle();
				data.putBoolean("isShare", isShare);
				message.setData(data);
				message.what = 1;
				message.arg2 = type;
				message.arg1 = 0;
				message.obj = circleItem;
				handler.sendMessage(message);
			}
		});
		sina.SSOSetting(true);
		sina.share(sp); 
		sina.removeAccount();
	}
	
	/**
	 *     筹款活动 新浪分享
	 * @param context
	 * @param des
	 * @param circleItem
	 * @param type
	 */
	public static void showDonatedSina(Context context,String des,final BaseItem circleItem, final int type,String topicId,final boolean isShare) {
		Platform sina = ShareSDK.getPlatform(context,SinaWeibo.NAME);  
		Platform.ShareParams sp = new Platform.ShareParams();  
		sp.setTitle(context.getString(R.string.app_name));  
		sp.setText(des);  
		// Shares des with the fixed app download link and reports through the same arg1 0 message
		// as showSina, so the handler sees identical what, arg1, arg2, obj and Bundle for both.
		sp.setUrl("http://a.app.qq.com/o/simple.jsp?pkgname=com.gallalix&g_f=991653");
		sina.setPlatformActionListener(new PlatformActionListener() {

			@Override
			public void onError(Platform platform, int action, Throwable t) {
				Log.i("Result", "onError" + t.toString());
				Message message = new Message();
				message.what = 2;
				message.arg2 = type;
				handler.sendMessage(message);
			}

			@Override
			public void onCancel(Platform platform, int action) {
				Log.i("Result", "onCancel");
			}

			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
				Log.e("Result", "onComplete");
				Message message = new Message();
				Bundle data = new Bundle();
				data.putBoolean("isShare", isShare);
				message.setData(data);
				message.what = 1;
				message.arg2 = type;
				message.arg1 = 0;
				message.obj = circleItem;
				handler.sendMessage(message);
			}
		});
		sina.SSOSetting(true);
		sina.share(sp); 
	}
}
