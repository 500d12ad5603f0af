/*
 * Interface of shared constants: preference keys, request and notification codes, user-type codes,
 * storage paths and asset lists for background thumbnails. Fields declared in an interface are
 * implicitly public, static and final. Because it extends ServerPublic, which extends HostDomain,
 * any type that implements it also sees baseUrl and the XMPP host settings. The path fields are
 * computed once, when the interface is initialized.
 */
package com.gallalix.constant;

import android.os.Environment;

import java.io.File;

public interface GlobalConstant extends ServerPublic {
	String AUTO_LOGIN = "auto_login";
	String IS_LOGIN = "is_login";
	String FIRST_LOGIN = "first_login";//是否 第一次登陆
	String FIRST_INFO = "first_info";
	String ORIENT_HEAD_IMG = "orient_head_img";
	
	String USER_HEADIMG = "user_headimg";//头像地址
	String NICK_NAME = "nick_name";
	String TOKEN = "token";
	String TOKEN_EXPIRE = "token_expire";
	String START_URL = "start_url";
	String USER_TYPE = "user_type";// 用户类型  0 是个人，2是社团，3是教练
	String USER_INFO = "user_info";
	String USER_ACCOUNT = "user_account";
	String USER_PWD = "user_pwd";
	
	String USER_FIRSTGUIDE = "user_firstguide";
	String USER_LOCATION_CITY = "user_location_city";
	String USER_LOCATION_PROVINCE = "user_location_province";
	String USER_LOCATION_DISTRICT = "user_location_district";
	String USER_SCHOOL_NAME = "user_school_name";
	
	String USER_ID = "user_id";
	String USER_NAME = "user_name";
	String CURRENT_VERSION_NAME = "current_version_name";
	String NEW_INSTALL = "new_install";
	String SHARE_POSITION = "share_position";
	String USER_THEME = "user_theme";
	String THEME_POSITION = "position"; 
	String UPDATE_NOTICE_TIME = "update_notice_time";
	String UPDATE_NOTICE_TAG = "update_notice_tag";
	String TAG = "campusgang";
	/**
	 * Evaluates to "muc.im.chat.example", built from the inherited xmpp_service_name.
	 */
	String MUC_SERVER_NAME = "muc." + xmpp_service_name;
	
	/** 是否在线程内获取过位置信息*/
	String ISGPSED = "isgpsed" ;		// 是否获取过开启GPS
	String WARNED = "warned";				// 是否已警告
	String LATITUDE = "latitude";
	String LONTITUDE = "lontitude";
	String DESKCREATED = "desk_created";
	String Channel = "示例官网";//渠道名称
	String ChannelInt = "100000";
	
	//客服电话
	String SERVICE_CALL = "400-000-0000";
	
	/**
	 * Separate notification ids; posting with an id already in use replaces that notification
	 * instead of adding another.
	 */
	int NEWFRIEND_NOTIFACTIONID = 1;
	int NEWCHAIINFO_NOTIFACTIONID =8;
	
	int CHANGE_THEME = 11;
	
	int CHAT_BG = 600;
	/**拍照返回的生成路径的标志*/
	int UPLOAD_CAMERA_PICTURE = 21;
	/**拍照小图返回标识*/
	int CAMERA_SMALL_PICTURE = 22;
	/**选择大图标识位   也是返回标识位*/
	int CHOOSE_BIG_PICTURE = 23;
	//多人聊天标识
	int MULCHATROOM = 34;
	
	String CHAT_BG_USER_ID = "chat_bg_user_id";
	String CHAT_BG_POSITION = "chat_bg_position";
	/**
	 * Environment is called once, at interface initialization, so this path and the paths built
	 * from it stay fixed for the life of the process.
	 */
	String SDCARD = Environment.getExternalStorageDirectory().toString();
	/**
	 * For example, with SDCARD set to /storage/emulated/0 this is /storage/emulated/0/campusgang/,
	 * and STORAGE_TEMP appends temp/.
	 */
	String STORAGE_ROOT = SDCARD + File.separator + TAG + File.separator;
	String STORAGE_TEMP = STORAGE_ROOT + "temp" + File.separator;
	String STORAGE_CACHE_FOLDE_ROOT = STORAGE_ROOT + "cache" + File.separator;
	String Entrance_Time = "entrance_time";
	/** 用户类型 */
	int USER_YTPE_PERSON = 0;
	/**
	 * No constant is defined for type 1; only 0, 2 and 3 appear, matching the codes noted at
	 * USER_TYPE.
	 */
	int USER_YTPE_FACTION = 2;
	int USER_YTPE_COACH = 3;
	
	int EDITR_INFO = 10;
	int NOTZERO =1;
	int CHANGEMEMBERCOUNT = 33;
	
	/** 广告 */
	String AD = "ad";
	
	int HONGBAO_INOROUT = 1;

	/*******************选择学校/城市********************/
	static int CHOICE_SCHOOL = 40;
	/**
	 * The static modifier adds nothing here, because interface fields are static and final anyway.
	 */
	static int CHOICE_CITY = 50;
	
	
	/*******************背景相关********************/
	static String[] bg_theme_thumb = new String[]{ "assets/thumb_mind_bg_01.jpg","assets/thumb_mind_bg_02.jpg","assets/thumb_mind_bg_03.jpg","assets/thumb_mind_bg_04.jpg","assets/thumb_mind_bg_05.jpg","assets/thumb_mind_bg_06.jpg","assets/thumb_mind_bg_07.jpg","assets/thumb_mind_bg_08.jpg","assets/thumb_mind_bg_09.jpg","assets/thumb_mind_bg_10.jpg","assets/thumb_mind_bg_11.jpg","assets/thumb_mind_bg_12.jpg","assets/thumb_mind_bg_13.jpg","assets/thumb_mind_bg_14.jpg","assets/thumb_mind_bg_15.jpg","assets/thumb_mind_bg_16.jpg","assets/thumb_mind_bg_17.jpg","assets/thumb_mind_bg_18.jpg","assets/thumb_mind_bg_19.jpg","assets/thumb_mind_bg_20.jpg","assets/thumb_mind_bg_21.jpg","assets/thumb_mind_bg_22.jpg","assets/thumb_mind_bg_23.jpg","assets/thumb_mind_bg_24.jpg","assets/thumb_mind_bg_25.jpg","assets/thumb_mind_bg_26.jpg","assets/thumb_mind_bg_27.jpg","assets/thumb_mind_bg_28.jpg","assets/thumb_mind_bg_29.jpg","assets/thumb_mind_bg_30.jpg","assets/thumb_mind_bg_31.jpg","assets/thumb_mind_bg_32.jpg","assets/thumb_mind_bg_33.jpg","assets/thumb_mind_bg_34.jpg","assets/thumb_mind_bg_35.jpg","assets/thumb_mind_bg_36.jpg","assets/thumb_mind_bg_37.jpg","assets/thumb_mind_bg_38.jpg","assets/thumb_mind_bg_39.jpg","assets/thumb_mind_bg_40.jpg","assets/thumb_mind_bg_41.jpg","assets/thumb_mind_bg_42.jpg"};
	/**
	 * The fields are final, but the array elements can still be changed. bg_theme_thumb holds 42
	 * paths and this array holds 13, all under assets/.
	 */
	static String[] bg_chat_thumb = new String[]{ "assets/thumb_xiaoyuanbang_01.jpg","assets/thumb_xiaoyuanbang_02.jpg","assets/thumb_xiaoyuanbang_03.jpg","assets/thumb_xiaoyuanbang_04.jpg","assets/thumb_xiaoyuanbang_05.jpg","assets/thumb_xiaoyuanbang_06.jpg","assets/thumb_xiaoyuanbang_07.jpg","assets/thumb_xiaoyuanbang_08.jpg","assets/thumb_xiaoyuanbang_09.jpg","assets/thumb_xiaoyuanbang_10.jpg","assets/thumb_xiaoyuanbang_11.jpg","assets/thumb_xiaoyuanbang_12.jpg","assets/thumb_xiaoyuanbang_13.jpg"};
	
}
