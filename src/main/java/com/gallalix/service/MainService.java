/*
 * Keeps a chat-server connection (through SmackImpl) logged in as a started and bound Android
 * service, using the account and password stored in preferences, and turns incoming messages into
 * status-bar notifications. A login runs on its own worker thread, and its result is posted back
 * to the main thread, where connectionScuessed or connectionFailed updates the state and tells the
 * single registered IConnectionStatusCallback. After a failure, an AlarmManager broadcast is
 * scheduled; ReconnectAlarmReceiver catches it and calls doLogin again, with the delay doubling
 * from 3 up to 10 seconds. Network changes arrive through onNetChange from MainBroadcastReceiver,
 * and a 30-second pushRunnable loop keeps retrying while auto-login is on. Clients bind through
 * MainBinder to call login, logout and sendMessage on this same instance.
 */
package com.gallalix.service;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.gallalix.Engine;
import com.gallalix.R;
import com.gallalix.activity.ChatActivity;
import com.gallalix.activity.LoveFinancingInfoActivity;
import com.gallalix.activity.MainActivity;
import com.gallalix.activity.MulChatActivity;
import com.gallalix.activity.OrderNoticeInfoActivity;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.manager.ConversationManager;
import com.gallalix.manager.MessageManager;
import com.gallalix.manager.NoticeManager;
import com.gallalix.receiver.MainBroadcastReceiver;
import com.gallalix.smack.SmackImpl;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.NetUtil;
import com.gallalix.utils.PreferenceUtil;
import com.gallalix.utils.Utils;
import com.gallalix.vo.Friend;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainService extends Service implements GlobalConstant, MainBroadcastReceiver.EventHandler{

	/**
	 * Message code that conflictOnBackgroud sends to mHandler to make the running MainActivity
	 * exit.
	 */
	private static final int RESTARTWHENCLICK = 100;
	/**
	 * 自启动间隔时间
	 */
	private final static int RECONNECT_AFTER = 3;
	/**
	 * One action string serves both the alarm's broadcast intent and the IntentFilter of
	 * mAlarmReceiver, so the two must stay equal for a reconnect alarm to be received.
	 */
	private static final String RECONNECT_ALARM = "com.gallalix.RECONNECT_ALARM";
	/**
	 * Cap in seconds for the reconnect delay: starting from 3, the delay doubles to 6, then 12 is
	 * clamped to 10, and it stays at 10.
	 */
	private final static int RECONNECT_MAXIMUM = 10 * 1;
	
	/**
	 * 连接状态
	 */
	public final static int DISCONNECTED = -1;
	/**
	 * Values kept in mConnectedState and passed to
	 * IConnectionStatusCallback.connectionStatusChanged.
	 */
	public final static int CONNECTED = 0;
	public final static int CONNECTING = 1;
	
	/**
	 * Reasons given to connectionFailed; LOGOUT only cancels the reconnect alarm, while the others
	 * can schedule a retry.
	 */
	public final static String LOGIN_FAILED = "login failed";
	public final static String NETWORK_ERROR = "network error";
	public final static String PONG_TIMEOUT = "pong timeout";
	public final static String LOGOUT = "logout";
	
	
	private ActivityManager mActivityManager;
	
	
	/**
	 * Connection used by the current or last login; each doLogin thread replaces it with a new
	 * SmackImpl, and it is null until the first attempt. The main thread and the login thread both
	 * read it.
	 */
	private SmackImpl mSmackable;
	/**
	 * Non-null while a login thread runs, which makes doLogin return without starting a second
	 * one; the thread's finally block or logout sets it back to null.
	 */
	private Thread mConnectingThread;
	
	
	// status of connected?
	private int mConnectedState = DISCONNECTED;
	
	
	/**
	 * Seconds until the next reconnect alarm; connectionFailed doubles it and connectionScuessed
	 * resets it to RECONNECT_AFTER.
	 */
	private int mReconnectTimeout = RECONNECT_AFTER;
	private Intent mAlarmIntent = new Intent(RECONNECT_ALARM);
	/**
	 * Built once in onCreate; the same PendingIntent is used to set and to cancel the alarm, so a
	 * new set replaces any pending alarm.
	 */
	private PendingIntent mPAlarmIntent;
	private BroadcastReceiver mAlarmReceiver = new ReconnectAlarmReceiver();
	
	
	/**
	 * Only one listener is held, so registering replaces the previous one.
	 */
	private IConnectionStatusCallback mConnectionStatusCallback;
	
	public void registerConnectionStatusCallback(IConnectionStatusCallback cb){
		this.mConnectionStatusCallback = cb;
	}
	
	public void unRegisterConnectionStatusCallback(){
		mConnectionStatusCallback = null;
	}
	
	
	
	/**
	 * Count of notifications per sender id, raised by one in setNotification and shown as the
	 * notification number.
	 */
	private Map<String, Integer> mNotificationCount = new HashMap<String, Integer>(2);

	/**
	 * Id of the last chat notification posted, which is the sender id parsed as int; onDestroy
	 * cancels only this one.
	 */
	private int notifyId;
	/**
	 * Created while the service is constructed on the main thread, so everything posted to it runs
	 * there.
	 */
	private Handler mMainHandler = new Handler();
	protected PowerManager.WakeLock mWakeLock;

	/**
	 * notification
	 */
	public static NotificationManager mNotificationManager;
	private Notification mNotification;
	private Intent mNotificationIntent;
	
	
	
	
	/**
	 * When true, connectionFailed stops after notifying the callback and schedules no reconnect
	 * alarm.
	 */
	private boolean mIsFirstLoginAction;
	
	private IBinder mBinder = new MainBinder();
	
	/**
	 * Gives a bound client in the same process a direct reference to the service.
	 */
	public class MainBinder extends Binder{
		
		public MainService getService(){
			return MainService.this;
		}
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}	
	
	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);
	}

	/**
	 * Returning true makes the system call onRebind when a client binds again.
	 */
	@Override
	public boolean onUnbind(Intent intent) {
		return true;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Only acts when auto-login is on. If not logged in, it tries a login with the saved
		// credentials and starts the 30-second check loop; if logged in, it pings the server.
		// START_STICKY asks the system to recreate the service after it is killed.
		if(Engine.getInstance().isAutoLogin(MainService.this)){
			if(!isAuthenticated()) {
				String account = PreferenceUtil.getPrefString(this, "user_info", MODE_PRIVATE, "user_id", null);
				String password = PreferenceUtil.getPrefString(this, "user_info", MODE_PRIVATE, "user_pwd", null); 
				if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
					doLogin(account, password);
				}
				// pushRunnable reposts itself, so this starts a loop that keeps calling doReconn
				// every 30 seconds until onDestroy removes it.
				reconnHandler.postDelayed(pushRunnable, 30 * 1000);
			}
			else{
				if(mSmackable != null)
					mSmackable.sendSvrPing();
			}
		}
		
		
		return START_STICKY;
	}
    /**
     * getRunningTasks(1) returns at most the front task; the app counts as foreground when that
     * task's top activity belongs to this package.
     */
    public boolean isAppOnForeground() {    
        List<ActivityManager.RunningTaskInfo> taskInfos = mActivityManager.getRunningTasks(1);    
        return taskInfos.size() > 0 && TextUtils.equals(getPackageName(), taskInfos.get(0).topActivity.getPackageName());    
    }  
    
    
    public void disconnXmpp(){
    	if(mSmackable != null)
    		mSmackable.logout();
    }
	
    /**
     * Compares the top activity's class name with ChatActivity; newMessage uses this to skip
     * notifications while the chat screen is showing.
     */
    public boolean isChatActivityOnForeground() {    
        List<ActivityManager.RunningTaskInfo> taskInfos = mActivityManager.getRunningTasks(1);    
        return taskInfos.size() > 0 && TextUtils.equals("com.gallalix.activity.ChatActivity", taskInfos.get(0).topActivity.getClassName());    
    }  

	
	public boolean isAuthenticated() {    
        return mSmackable != null ? mSmackable.isAuthenticated() : false;
    }  
	
	/**
	 * Routes through onNetChange, which schedules a reconnect alarm after mReconnectTimeout
	 * seconds when a network exists, or marks the service disconnected when none does.
	 */
	public void doReconn(){
		if(Engine.getInstance().isAutoLogin(MainService.this)){
			if(!isAuthenticated())
				onNetChange();
		}
	}
	
	public void sendMessage(org.jivesoftware.smack.packet.Message message){
		if(mSmackable != null)
			mSmackable.sendMessage(message);
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The later steps set up the wake lock, the notification channel, the network listener and
		// the reconnect alarm; the PendingIntent and receiver must exist before connectionFailed
		// or onNetChange can set an alarm.
		Log.d("MainService", "MainService start...");
		// 实例化电源管理
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// 创建一个标志
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "campusgang");
		// 实例化
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// The channel id TAG must exist before any notification built with setChannelId(TAG) is
		// posted.
		mNotificationManager.createNotificationChannel(new NotificationChannel(TAG, "消息通知", NotificationManager.IMPORTANCE_DEFAULT));
		
		// Registers this service so MainBroadcastReceiver calls onNetChange; onDestroy removes it
		// again.
		MainBroadcastReceiver.mListeners.add(this);
		
		
		mActivityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		mPAlarmIntent = PendingIntent.getBroadcast(this, 0, mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		CommUtil.registerAppReceiver(this, mAlarmReceiver, new IntentFilter(RECONNECT_ALARM));
	}
	
	/**
	 * 每30秒检查一次连接，未登录时重连
	 */
	Runnable pushRunnable = new Runnable() {
        @Override
        public void run() {
            // Locks on the runnable itself while it runs one check and schedules the next.
            synchronized (this) {
                doReconn();
                reconnHandler.postDelayed(pushRunnable, 30 * 1000);
            }
        }
    };

	@Override
	public void onDestroy() {
		Log.d("MainService", "MainService end...");
		// Undoes onCreate: it stops the network listener, the 30-second loop, the alarm and the
		// receiver, then logs out, which also interrupts a login thread still running.
		MainBroadcastReceiver.mListeners.remove(this);
		reconnHandler.removeCallbacks(pushRunnable);
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).cancel(mPAlarmIntent);
		unregisterReceiver(mAlarmReceiver); 
		mNotificationManager.cancel(notifyId);
		logout();
		mWakeLock = null;
		super.onDestroy();
	}
	
	
	/**
	 * 登录
	 * @param account 账号
	 * @param password 密码
	 */
	public void doLogin(final String account,final String password){
		
		// Without a network it reports NETWORK_ERROR; connectionFailed then cancels the alarm
		// instead of scheduling a retry.
		if(!NetUtil.hasNetwork(this)){
			connectionFailed(NETWORK_ERROR);
			return;
		}else if (mConnectingThread != null) {
			Log.d("MainService", "a connection is still goign on!");
			return;
		}
		
		
		mConnectingThread = new Thread() {
			@Override
			public void run() {
				try {
					// Each attempt creates a new connection object before logging in.
					mSmackable = new SmackImpl(MainService.this);
					Log.d("MainService", "username:" + account);
					if(mSmackable.login(account, password)){
						// Results are posted to mMainHandler, so state changes and callbacks
						// always run on the main thread.
						postConnectionScuessed();
						if(mSmackable != null)
							mSmackable.sendSvrPing();
						Log.d("MainService", "login successful!");
					}else{
						postConnectionFailed(LOGIN_FAILED);
						Log.d("MainService", "login failed!");
					}
					
				} catch (Exception e) {
					postConnectionFailed(LOGIN_FAILED);
					String message = e.getLocalizedMessage();
					// Adds the cause's message to the log text when there is one.
					if(e.getCause() != null){
						message += "\n" + e.getCause().getLocalizedMessage();
					}
					if(message != null)
						Log.d("MainService", message);
				}finally{
					// Clears the marker so the next doLogin can start a new thread.
					if (mConnectingThread != null) {
						synchronized (mConnectingThread) {
							mConnectingThread = null;
						}
					}
				}
			}
		};
		mConnectingThread.start();
	}
	
	/**
	 * 断开服务  1.中断连接线程2.退出
	 */
	public boolean logout(){
		
		// Returns what SmackImpl.logout reports, or false when no connection was ever created.
		boolean isLogout = false;
		
		if (mConnectingThread != null) {
			synchronized (mConnectingThread) {
				// We interrupted the connection thread. The connection
				// thread will notice this and the thread will terminate
				// itself.
				try {
					// Interrupts the login thread and waits up to 50 ms for it to end before
					// dropping the reference.
					mConnectingThread.interrupt();
					mConnectingThread.join(50);
				} catch (InterruptedException e) {
					Log.e("MainService", "doDisconnect: failed catching connecting thread");
				} finally {
					mConnectingThread = null;
				}
			}
		}
		
		if(mSmackable != null){
			isLogout = mSmackable.logout();
		}
		
		// With LOGOUT, connectionFailed marks the service disconnected and cancels any pending
		// reconnect alarm, without notifying the callback.
		connectionFailed(LOGOUT);
		
		return isLogout;
	}
	
	public void newMessage(final String from, final String nickName,final String headUrl,
			final String message, final int type) {
		
		// May be called from any thread; the work runs on the main thread. No notification is
		// posted while ChatActivity is in front. Type 1 from the two listed sender ids opens
		// OrderNoticeInfoActivity, other type 1 and unknown types open ChatActivity, 2 opens
		// MulChatActivity and 3 opens LoveFinancingInfoActivity. Exceptions, such as a
		// NumberFormatException from a non-numeric sender id, are caught and printed.
		mMainHandler.post(new Runnable() {
			
			@Override
			public void run() {
				try {
					if (!isChatActivityOnForeground()) {
						switch (type) {
						case 1:						
							if("10001".equals(from) || "10000".equals(from)){
								notifyClient(from, nickName, headUrl, message, 4);	
							}else{
								notifyClient(from, nickName, headUrl, message);	
							}
							break;
						case 2:
							notifyClient(from, nickName, headUrl, message, 2);
							break;
						case 3:
							notifyClient(from, nickName, headUrl, message, 3);
							break;
						default:
							notifyClient(from, nickName, headUrl, message);
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	public void setNotiType(int iconId, String contentTitle,String contentText,  
			Class activity,int notifacationId) { 
		// Builds a launcher-style intent for the given activity and posts an auto-cancel
		// notification, but only when the checked_notice preference is on (default on). Sound
		// defaults to on and vibration to off.
		Intent notifyIntent = new Intent(android.content.Intent.ACTION_MAIN); 
	    notifyIntent.addCategory(android.content.Intent.CATEGORY_LAUNCHER); 
	    notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED); 
	    notifyIntent.setClass(this, activity); 
	    // Request code 0 with FLAG_UPDATE_CURRENT means every notification from this method shares
	    // one PendingIntent, and the latest target replaces earlier ones.
	    PendingIntent appIntent = PendingIntent.getActivity(this, 0,notifyIntent,PendingIntent.FLAG_UPDATE_CURRENT);   
	    Notification myNoti = new Notification(); 
	    myNoti.flags = Notification.FLAG_AUTO_CANCEL;// 点击一次即消失 

	     // 设置statusbar显示的icon 
	    myNoti.icon = R.drawable.ic_launcher; 
	     // 设置statusbar显示的文字信息 
	    myNoti.tickerText = contentTitle; 
	    boolean sPNotice = PreferenceUtil.getPrefBoolean(this, "switch", MODE_PRIVATE, "checked_notice", true);
	    
	    if(sPNotice){
	    // 设置notification发生时同时发生声音 
	    boolean tagSound = PreferenceUtil.getPrefBoolean(this, "switch", MODE_PRIVATE, "checked_sound", true);
	    boolean tagVibrate = PreferenceUtil.getPrefBoolean(this, "switch", MODE_PRIVATE, "checked_vibrate", false);     
	     if (tagSound) {
	    	 myNoti.defaults = Notification.DEFAULT_SOUND;
		}	    		
		if (tagVibrate) {
			myNoti.vibrate = new long[] { 0,
					200, 100, 200 };// 通知时震动一次
		}
		// recoverBuilder carries the icon, ticker, flags, defaults and vibration already set into
		// the builder before the channel and content are added.
		myNoti = Notification.Builder.recoverBuilder(this, myNoti).setChannelId(TAG).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(appIntent).build();

	    
	          // 把notification 发动到状态栏 
	    mNotificationManager.notify(notifacationId, myNoti); 
	    }
	}
	
	protected void notifyClient(String from, String nickName,String headUrl, String message) {
		// Holds the partial wake lock while the notification is built and posted. The target is
		// ChatActivity, and the notification id is the sender id, so a newer message from the same
		// sender replaces its notification.
		mWakeLock.acquire();
		mNotificationIntent = new Intent(this, ChatActivity.class);
		
		setNotification(from, nickName, headUrl, Utils.decodeText(message));
		notifyId = Integer.parseInt(from);
		
		mNotificationManager.notify(notifyId, mNotification);
		mWakeLock.release();
	}
	
	protected void notifyClient(String from, String nickName,String headUrl, String message, int intcount) {
		mWakeLock.acquire();
		// Picks the activity the notification opens: 2 gives MulChatActivity, 4 gives
		// OrderNoticeInfoActivity, and 3 or any other value gives LoveFinancingInfoActivity.
		switch (intcount) {
		case 2:
			mNotificationIntent = new Intent(this, MulChatActivity.class);
			break;
		case 3:
			mNotificationIntent = new Intent(this, LoveFinancingInfoActivity.class);
			break;
		case 4:
			mNotificationIntent = new Intent(this, OrderNoticeInfoActivity.class);
			break;
		default:
			mNotificationIntent = new Intent(this, LoveFinancingInfoActivity.class);
			break;
		}
		
		setNotification(from, nickName, headUrl, Utils.decodeText(message));
		notifyId = Integer.parseInt(from);
		
		mNotificationManager.notify(notifyId, mNotification);
		mWakeLock.release();
	}
	
	
	private void setNotiType(int iconId, String contentTitle,  
		      String contentText, Class activity,String from) {  
		   // Always opens MainActivity with sound on, ignoring the switch preferences, and always
		   // uses notification id 0; conflictOnBackgroud uses this for its warning.
		   Intent notifyIntent = new Intent(this, MainActivity.class);  
		   PendingIntent pendIntent = PendingIntent.getActivity(this, 0,notifyIntent, 0);   
		   Notification myNoti = new Notification();   
		   myNoti.icon = R.drawable.ic_launcher;   
		   myNoti.tickerText = contentTitle;  
		   myNoti.defaults = Notification.DEFAULT_SOUND;    
		   myNoti = Notification.Builder.recoverBuilder(this, myNoti).setChannelId(TAG).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(pendIntent).build();
		   mNotificationManager.notify(0, myNoti);  
		  }  
	private void setNotification(String from, String nickName, String headUrl, String message) {
		
		// Builds mNotification around mNotificationIntent, so the caller must set that intent
		// first. The ticker summary is cut at the first newline or at 20 characters:
		// "hello\nworld" gives "hello...", a 30-character single line gives its first 20
		// characters plus "...", and "hi" stays as the decoded text without dots.
		int mNotificationCounter = 0;
		String title = nickName;
		
		
		int newline = message.indexOf('\n');
		int limit = 0;
		String messageSummary = Utils.decodeText(message);
		if (newline >= 0)
			limit = newline;
		if (limit > 20 || message.length() > 20)
			limit = 20;
		if (limit > 0)
		messageSummary = message.substring(0, limit) + "...";
		
		// The per-sender count goes up by one per call, so a third message from the same sender
		// stores 3.
		if (mNotificationCount.containsKey(from)) {
			mNotificationCounter = mNotificationCount.get(from).intValue();
		}
		mNotificationCounter++;
		mNotificationCount.put(from, mNotificationCounter);
		String ticker = nickName + "：" + messageSummary;
		mNotification = new Notification(R.drawable.ic_launcher, ticker,System.currentTimeMillis());
		
		Friend friend = new Friend();
		friend.setUserId(from);
		friend.setNickName(nickName);
		friend.setHeadImg(headUrl);
		
		mNotificationIntent.putExtra("friend", friend);
		mNotificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Using the sender id as the request code gives each sender its own PendingIntent, so one
		// sender's friend extra does not overwrite another's.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, Integer.parseInt(from),mNotificationIntent,
		
		PendingIntent.FLAG_UPDATE_CURRENT);

		// The title is the nickname and the content text is the full message; only the ticker uses
		// the shortened summary.
		mNotification = Notification.Builder.recoverBuilder(this, mNotification).setChannelId(TAG).setContentTitle(title).setContentText(message).setContentIntent(pendingIntent).build();

		// A number is set only from the second message on, so the first notification shows none.
		if (mNotificationCounter > 1)
			mNotification.number = mNotificationCounter;
	
		boolean tagSound = PreferenceUtil.getPrefBoolean(this, "switch", MODE_PRIVATE, "checked_sound", true);     
		boolean tagVibrate = PreferenceUtil.getPrefBoolean(this, "switch", MODE_PRIVATE, "checked_vibrate", false);

		if (tagSound) {
			mNotification.defaults = Notification.DEFAULT_SOUND;
		}
		
		if (tagVibrate) {
			mNotification.vibrate = new long[] { 0,
				200, 100, 200 };// 通知时震动一次
		}
		// ORed in after build, so auto-cancel is kept along with any flags the builder set.
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		
	}
	
	/**
	 * 网络改变时调用
	 */
	@Override
	public void onNetChange() {
		// Without a network, listeners are dropped and the service is marked disconnected. When
		// logged in, listeners are registered again to refresh them. Otherwise a reconnect alarm
		// is set with the current delay, without doubling it as connectionFailed does.
		if(!NetUtil.hasNetwork(this)){
			if(mSmackable != null)
				mSmackable.unregisterAllListener();
			connectionFailed(NETWORK_ERROR);
		}else {
			if (isAuthenticated()) {
				mSmackable.unregisterAllListener();
				mSmackable.registerAllListener();
			}else{
				Log.d("MainService", "connectionFailed(): reconnect in " + mReconnectTimeout + "s");
				((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System
						.currentTimeMillis()	+ mReconnectTimeout * 1000, mPAlarmIntent);
			}
		}
	}
	
	private void postConnectionScuessed() {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				connectionScuessed();
			}
		});
	}
	
	/**
	 * A successful login resets the backoff, so the next failure retries after 3 seconds again.
	 */
	private void connectionScuessed(){
		mConnectedState = CONNECTED;
		mReconnectTimeout = RECONNECT_AFTER;
		
		if(mConnectionStatusCallback != null){
			mConnectionStatusCallback.connectionStatusChanged(mConnectedState, "");
		}
	}
	
	/**
	 * Lets code on other threads report a failure, which connectionFailed then handles on the main
	 * thread.
	 */
	public void postConnectionFailed(final String reason) {
		mMainHandler.post(new Runnable() {
			@Override
			public void run() {
				connectionFailed(reason);
			}
		});
	}
	
	private void connectionFailed(final String reason){
		Log.d("MainService", "connectionFailed: " + reason);
		// Order matters: LOGOUT ends here; the callback is told next; then no network, or no saved
		// credentials, stops the retry; only then is the alarm set and the delay doubled.
		mConnectedState = DISCONNECTED;
		
		if(TextUtils.equals(reason, LOGOUT)){
			((AlarmManager) getSystemService(Context.ALARM_SERVICE))
			.cancel(mPAlarmIntent);
			return;
		}
		
		if(mConnectionStatusCallback != null){
			mConnectionStatusCallback.connectionStatusChanged(mConnectedState, reason);
			if(mIsFirstLoginAction){
				// During a first login, the callback alone handles the failure and no retry is
				// scheduled.
				return;
			}
		}
		
		// With no network the pending alarm is cancelled; a later onNetChange that sees a network
		// schedules the retry.
		if (!NetUtil.hasNetwork(this)) {
			((AlarmManager) getSystemService(Context.ALARM_SERVICE))
					.cancel(mPAlarmIntent);
			return;
		}
		
		
		String account = PreferenceUtil.getPrefString(this,
				"user_info", MODE_PRIVATE, "user_id", null);
		String password = PreferenceUtil.getPrefString(this,
				"user_info", MODE_PRIVATE, "user_pwd", null);
		// Without saved credentials there is nothing to log in with, so no alarm is set.
		if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
			Log.d("MainService", "account = null || password = null");
			return;
		}
		
		
		Log.d("MainService", "connectionFailed(): reconnect in " + mReconnectTimeout + "s");
		((AlarmManager) getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP, System
				.currentTimeMillis()	+ mReconnectTimeout * 1000, mPAlarmIntent);
		// Backoff example: 3 gives an alarm in 3 s and becomes 6; the next failure waits 6 s and
		// 12 is clamped to 10.
		mReconnectTimeout = mReconnectTimeout * 2;
		if (mReconnectTimeout > RECONNECT_MAXIMUM) {
			mReconnectTimeout = RECONNECT_MAXIMUM;
		}
	}
	
	/**
	 * Runs when the reconnect alarm fires and starts a login only if the state is still
	 * DISCONNECTED and credentials are saved.
	 */
	private class ReconnectAlarmReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context ctx, Intent i) {
			Log.d("MainService", "Alarm received.");
			if (mConnectedState != DISCONNECTED){
				Log.d("MainService", "Reconnect attempt aborted: we are connected again!");
				return;
			}else{
				String account = PreferenceUtil.getPrefString(MainService.this,
						"user_info", MODE_PRIVATE, "user_id", null);
				String password = PreferenceUtil.getPrefString(MainService.this,
						"user_info", MODE_PRIVATE, "user_pwd", null);
				if (TextUtils.isEmpty(account) || TextUtils.isEmpty(password)) {
					Log.d("MainService", "account = null || password = null");
				}else{
					doLogin(account, password);
					// Sent right after the login thread starts, before the login has finished.
					sendBroadcast(new Intent("refresh_contacts"));
				}
			}
		}
	}
	
	/**
     * 强制退出
     */
    public void conflictOnBackgroud() {
    	// Asks MainActivity to exit through mHandler, clears the three manager singletons, ends
    	// the login in Engine, closes the connection, and posts a warning that the account was
    	// logged in elsewhere.
    	mHandler.obtainMessage(RESTARTWHENCLICK, null).sendToTarget();
		MessageManager.messageManager = null;
		NoticeManager.noticeManager = null;
		ConversationManager.conversationManager = null;
		Engine engine = Engine.getInstance();
		// The user id is read before exitLogin so that the warning can still include it.
		String userId = null;
		if (engine != null) {
			userId = engine.getUserId(MainService.this);
			engine.exitLogin(MainService.this);
		}
		
		logout();
		
		String warnMessage = "您的嘟嘟驾到账号:";
		if (userId != null) {
			warnMessage += userId;
		}
		warnMessage += "在别处登录，如果不是您自己登录，请重新登录找回密码，或联系客服";
		// 如果程序在后台，以通知栏形式提示
		this.setNotiType(R.drawable.ic_launcher, "系统消息",
				warnMessage, MainActivity.class, userId);
    }

    /**
     * Created on the main thread; for RESTARTWHENCLICK it calls exitWithoutRestart on MainActivity
     * only when an instance exists.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case RESTARTWHENCLICK:
            	if(MainActivity.getInstance()!=null){
					MainActivity.getInstance().exitWithoutRestart(false,MainActivity.getInstance());
            	}
            }
        }
    };
    
    /**
     * Carries only pushRunnable, so removeCallbacks in onDestroy stops the 30-second loop without
     * touching work posted to mMainHandler.
     */
    private Handler reconnHandler = new Handler();
}
