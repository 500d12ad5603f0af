/*
 * Holds app-wide constants as static fields: broadcast action and preference keys, integer codes
 * for message direction, send and read state, login results and screen or list identifiers, plus
 * SQLite table and column names with the CREATE and SELECT statements that use them. The
 * column-name constants repeat names written literally inside the SQL strings, so a rename has to
 * change both places. Several String fields are not final and can be reassigned at runtime, but
 * CREATE_CONVERSATION_TABLE copies two of them once, at class initialization.
 */
package com.gallalix.constant;

public class Constant {
	
	
	
	
	
	/**
	 * The value ends in "circles" while the name ends in CIRCLE; anything matching it must use the
	 * constant, not a spelling derived from the name.
	 */
	public static final String REFRESH_FOLLOW_SCHOOL_CIRCLE = "refresh_follow_school_circles";
	
	
	/**
	 * 本地保存时间格式
	 */
	public static final String MS_FORMART = "yyyy-MM-dd HH:mm:ss";
	
	/**
	 * 本地消息库相关字段
	 */
	public static final String MSG_HISTORY = "im_msg_his";//聊天记录数据
	/**
	 * Table created by CREATE_MSG_NOTICE_TABLE.
	 */
	public static final String MSG_NOTICE = "im_notice";
	/**
	 * Columns of im_msg_his; each name appears verbatim in CREATE_MSG_HISTORY_TABLE, where
	 * msg_type, msg_status and msg_isread are INTEGER and the others NVARCHAR.
	 */
	public static final String MSG_TIME = "msg_time";
	public static final String MSG_CONTENT = "msg_content";
	public static final String MSG_TYPE = "msg_type";//消息类型
	public static final String MSG_STATUS = "msg_status";
	public static final String MSG_ISREAD = "msg_isread";
	public static final String MSG_FROM = "msg_from";
	public static final String MSG_RESERVED = "msg_reserved";
	
	
	/**
	 * Table created by CREATE_CONVERSATION_TABLE, keyed by conversation_id.
	 */
	public static final String MSG_CONVERSATION = "im_conversation";
	public static final String CONVERSATION_ID = "conversation_id";//单聊时是用户id，群聊时是群组id
	public static final String CONVERSATION_FROMID = "conversation_from_userId";
	public static final String CONVERSATION_NICKNAME = "conversation_nickname";
	public static final String CONVERSATION_HEADIMG = "conversation_headimg";
	public static final String CONVERSATION_CHATCONTENT = "conversation_chatcontent"; //最新的一条消息内容
	public static final String CONVERSATION_CHATDATE = "conversation_chatdate";
	
	public static final String PACKAGE_NAME = "com.gallalix";
	/** 清除未读消息 */
	public static final String CLEAR_UNREAD_FLAG = "clear_unread_flag";
	/** 未读消息数 */
	public static final String UPDATE_UNREAD_COUNT = "update_unread_count";
	/** 新动态数 */
	public static final String NEW_TODAY_COUNT = "new_today";
	/** 新好友个数 */
	public static final String NEW_FRIENDS = "new_friends";
	/** 新朋友圈数 */
	public static final String NEW_CIRCLES_COUNT = "new_circles";
	/** 新同校同届个数 */
	public static final String NEW_SAME_SESSION_FELLOW = "newSameSessionFellow";
	/**新学校圈*/
	public static final String NEW_SCHOOLS_CIRCLE = "newSchoolsCircle";
	/** 新消息 */
	public static final String NEW_MESSAGE_ACTION = "new_message_action";
	/**新多人聊天*/
	public static final String NEW_MULMESSAGE_ACTION = "new_mulmessage_action";
	/** 新活动数 */
	public static final String NEW_ACTIVITY_COUNT = "new_activity";
	/**红包列表 */
	public static final String NEW_WALLET_COUNT = "new_wallet";
	/** 刷新活动列表 */
	public static final String REFRESH_ACTIVITIES="refresh_activities";
	
	public static final String REFRESH_MULCHATLSIT="refresh_mulchatlsit";
	
	
	/**
	 * Not final, unlike most keys here, so any code can replace its value at runtime; the trailing
	 * colon is part of the value.
	 */
	public static String GROUGMSGSWITCH="grougmsgswitch:";
	public static final String NEW_CHATINFO="new_chatinfo";
	public static final String REFRESH_CHATLSIT="refresh_chatlsit";
	
	public static final String REFRESH_GROUPLSITXY="refresh_grouplsitxy";
	
	public static String REFRESH_TRAINERDETAIL="refresh_trainerdetail:";
	
	public static String REFRESH_CLASSDETAIL="refresh_classdetail:";
	
	public static String NEW_UNREADTASK="new_unreadtask:";
	
	public static String NEW_UNREADTASK_CLEAR="new_unreadtask_clear:";
	
	public static String NEW_UNREADSTUDENTORDER="new_unreadstudentorder:";
	
	public static String NEW_UNREADSTUDENTORDER_CLEAR="new_unreadstudentorder_clear:";
	
	public static String LAST_VERSION="last_version:";
	
	
	public static final String NEW_COMMENT = "new_comment";
	
	/**
	 * These names match the column list in CREAT_MUL_CHAT_TABLE and QUERY_MUL_CHAT_LIST.
	 */
	public static final String MUL_CHAT_TABLE_NAME = "mul_chat_table";
	public static final String MUL_CHAT_ID = "_id";
	/**
	 * MUL_MSG_TYPE, MUL_MSG_STATUS and MUL_MSG_TIME share their values with MSG_TYPE, MSG_STATUS
	 * and MSG_TIME but name columns of a different table.
	 */
	public static final String MUL_MSG_TYPE = "msg_type";
	public static final String MUL_MSG_STATUS = "msg_status";
	public static final String MUL_IS_READ = "is_read";
	public static final String MUL_NOTICE_STATUS = "notice_status";
	public static final String MUL_IS_ANONYMOUS = "is_anonymous";
	public static final String MUL_IS_HARMAST = "is_harmast";
	public static final String MUL_MSG_TIME = "msg_time";
	public static final String MUL_MSG_FROM_JID = "msg_from_jid";
	public static final String MUL_MSG_FROM_NICKNAME = "msg_from_nickname";
	public static final String MUL_MSG_TO_JID = "msg_to_jid";
	public static final String MUL_CONTENT = "content";
	public static final String MUL_HEAD_IMG = "head_img";
	
	/**
	 * Direction codes; only 0 and 1 are defined.
	 */
	public static final int INCOMING = 0;
	public static final int OUTGOING = 1;
	
	/** 发送状态 */
	public static final int SENDING = 0;
	/**
	 * Send states run from SENDING 0 to SEND_FAIL 2.
	 */
	public static final int SEND_SUCC = 1;
	public static final int SEND_FAIL = 2;
	
	/** 已读状态 */
	public static final int UNREAD = 0;
	public static final int READED = 1;
	
	public static final int MESSAGE = 1;
	public static final int FAILED = 0;
	/**
	 * 删除圈子
	 */
	public static final String DELETE_CIRCLE_ACTION = "delete_circle_action";
	/**
	 * 登陆
	 */
	public static int defaultIndex = 0;
	/**
	 * LOGIN_SECCESS has the same value as SUCCESS and LOGIN_FAILED the same as NET_FAILED, so a
	 * bare int cannot show which group it came from.
	 */
	public static final int LOGIN_SECCESS = 1;
	public static final int LOGIN_FAILED = 2;
	public static final int LOGIN_ERROR = 0;
	
	public static final int LEARN_DRING = 0;
	
	public static final int FINISH_TASK = 111;
	
	/** 社圈 */
	public static final int CIRCLE_LIST = 1;
	/** 作品 */
	public static final int USER_IMG = 2;
	/** 活动列表 */
	public static final int USER_ACTIVITY_LIST = 3;
	/** 新朋友 */
	public static final int NEW_FRIENDS_LIST = 4;
	/** 收藏 */
	public static final int USER_FAV_LIST = 5;
	/** 活动详情 */
	public static final int USER_ACTIVITY_DETAIL = 6;
	/** 今日动态 */
	public static final int TODAY_DYNAMIC = 7;
	/** 我的朋友圈捐赠列表 */
	public static final int USER_MYCIRCLE_DONATE_LIST = 8;
	/** 社圈捐赠列表 */
	public static final int USER_CIRCLE_DONATE_LIST = 9;
	/** 活动捐赠列表 */
	public static final int USER_ACTIVITY_DONATE_LIST = 10;
	/** 活动参与列表*/
	public static final int USER_ACTIVITY_JOIN_LIST = 11;
	
	
	/** 主页 */
	public static final int HOME_FRAGMENT = 12;
	/**
	 * HOME is 3, the same as USER_ACTIVITY_LIST; once passed as a plain int, equal codes cannot be
	 * told apart.
	 */
	public static final int HOME = 3;
	/** intent标志 我页面 */
	public static final int USER_ME = 13;
	/** intent标志 */
	public static final int USER_DONATE_CIECLE = 14;
	/** intent标志 评论列表 */
	public static final int COMMENT_LSIT = 15;
	/** 朋友圈详情 */
	public static final int CIRCLE_DETAIL = 16;
	/** 我的朋友圈列表 */
	public static final int MY_CIRCLE_LIST = 17;
	/** 关注学校列表 */
	public static final int FOLLOW_SCHOOL_LIST = 18;
	/** 我的关注列表 */
	public static final int MY_FOLLOW_USER_LIST = 19;
	/** 同校同届活动 */
	public static final int SCHOOL_FELLOW_ACTIVITY = 20;
	/** 捐赠用户列表 */
	public static final int DONATE_USER_LIST = 21;
	/** 帖子详情 */
	public static final int BBS_DETAIL = 22;
	/** 历史抢车列表 */
	public static final int HISTORY_CATCH_CAR  = 23;
	/**
	 * These continue the sequence at 24 and 25.
	 */
	public static final int GETCATCGHTASK= 24;
	public static final int RECORD_LIST= 25;
	
	/** 用户申请提现列表 */
	public static final int USER_APPLY_WITH_DRAW = 12;
	
	/** 社区 */
	public static final int BBS = 2;
	/**
	 * BBS_FRAGMENT is 13, like USER_ME, and BBS above is 2, like USER_IMG.
	 */
	public static final int BBS_FRAGMENT = 13;
	/**
	 * A String key, unlike the int codes around it.
	 */
	public static final String MY_BBS_LIST = "my_bbs_list";
	/**
	 * 刷新朋友圈
	 */
	public static final String REFRESH_CIRCLES="refresh_circles";
	/**
	 * 刷新个人朋友圈
	 */
	public static final String REFRESH_MY_CIRCLES="refresh_my_circles";
	/**
	 * 刷新背景
	 */
	public static final String REFRESH_BACKGROUND="refresh_background";
	/**
	 * 刷新联系人
	 */
	public static final String REFRESH_CONTACTS="refresh_contacts";
	
	/** 新增评论*/
	public static final String COMMENT_DETAIL_ADD="comment_detail_add";
	
	/** 删除评论*/
	public static final String COMMENT_DETAIL_DEL="comment_detail_del";
	
	/** 刷新全部列表 */
	public static final String REFRESH_ALL_LIST = "refresh_all_list";
	
	/** 关闭登录页*/
	public static final String DESTROY_LOGINA_ACTIVTY = "destroy_login_activity";
	
	//分享
	/** 微信分享地址*/
	public static final String PERMISSION_WEIXINSHARE_URL = "http://t.share.example/bbs/c/";
	/** 刷新donated list 列表*/
	public static final String REFRESH_SHARE_LIST = "refresh_share_list";
	/** 分享后上报服务器更新本地donated list 列表*/
	public static final String DONATED_REPORT = "donated_share_report";
	
	
	/** 社区帖子分享成功后上报 */
	public static final String BBS_REPORT = "bbs_report";
	/** 社区帖子评论 */
	public static final String BBS_COMMENT = "bbs_comment";
	/** 社区帖子删除 */
	public static final String BBS_DELTE = "bbs_delete";
	/** 社区发帖 */
	public static final String BBS_ADD = "bbs_add";
	
	/** 
	 * 教练认证成功后上报 
	 * */
	public static final String MASTER_REPORT = "master_report";
	
	
	//是否连接后台
	/** 是否重新登陆 */
	public static final String RELOGIN = "need_reLogin";
	/** socket是否断开 */
	public static final int NET_FAILED = 2;
	/** 登陆状态码*/
	public static final int SUCCESS = 1;
	/** 超时 */
	public static final int TIME_OUT = 3;
	/** 创建聊天记录表 */
	public static final String CREATE_MSG_HISTORY_TABLE = "CREATE TABLE im_msg_his (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, msg_from NVARCHAR, msg_time NVARCHAR, msg_content NVARCHAR, msg_type INTEGER, msg_status INTEGER, msg_isread INTEGER, msg_reserved NVARCHAR);";
	/** 创建通知表 */
	public static final String CREATE_MSG_NOTICE_TABLE = "CREATE TABLE im_notice (_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, notice_from NVARCHAR, notice_time NVARCHAR, notice_content NVARCHAR, notice_status INTEGER, msg_reserved NVARCHAR);";
	
	/**
	 * Built once at class load; it yields CREATE TABLE AD(goUrl NVARCHAR,adUrl NVARCHAR), with no
	 * key column.
	 */
	public static final String CREATE_AD_TABLE = new StringBuilder("CREATE TABLE ").append("AD")
			.append("(goUrl NVARCHAR,")	// 点击跳转地址
			.append("adUrl NVARCHAR")
			.append(")").toString();

	/**
	 * Not final, but its value is copied into CREATE_CONVERSATION_TABLE when the class
	 * initializes, so reassigning it later leaves that SQL unchanged.
	 */
	public static String Conversation_type="conver_type";
	
	public static String Conversation_roomName="room_name";
	
	/**
	 * Declared after the two fields it concatenates, so their values are set before this string is
	 * built. conversation_id is the primary key, so a plain INSERT of a second row with the same
	 * id fails with a constraint error.
	 */
	public static final String CREATE_CONVERSATION_TABLE="CREATE TABLE im_conversation (conversation_id NVARCHAR NOT NULL PRIMARY KEY, conversation_from_userId NVARCHAR, conversation_nickname NVARCHAR, conversation_headimg NVARCHAR, conversation_chatcontent NVARCHAR, "+Conversation_type+" NVARCHAR, "+Conversation_roomName+" NVARCHAR, conversation_chatdate NVARCHAR)";
	
	
	/**
	 * _id auto-increments; content and head_img are TEXT and the other text columns NVARCHAR,
	 * which SQLite stores with text affinity.
	 */
	public final static String CREAT_MUL_CHAT_TABLE = "CREATE TABLE mul_chat_table (_id INTEGER NOT NULL  primary key AUTOINCREMENT, msg_type INTEGER, msg_status INTEGER, is_read INTEGER, notice_status INTEGER, is_anonymous INTEGER, is_harmast INTEGER, msg_time NVARCHAR, msg_from_jid NVARCHAR, msg_from_nickname NVARCHAR, msg_to_jid NVARCHAR, content TEXT, head_img TEXT ); ";
	
	/**
	 * Takes four bind values in order: two LIKE patterns matched against the sender and receiver
	 * jids, then the LIMIT offset and row count. Newest rows come first, ordered as text because
	 * msg_time is NVARCHAR; for example, offset 0 and count 20 return the first page of 20 rows.
	 */
	public final static String QUERY_MUL_CHAT_LIST = "select _id, msg_type, msg_status, is_read, notice_status, is_anonymous, is_harmast, msg_time, msg_from_jid, msg_from_nickname, msg_to_jid, content, head_img from mul_chat_table where msg_from_jid like ? or msg_to_jid like ? order by msg_time desc limit ?,?";
	
	/** 每天的秒数 */
	public static final int ONEDATESECONDS = 24 * 60 * 60;
	

	
	public static final String FLASH_MAIN = "flash_main";
	
	/**
	 * Columns of im_notice; content, status, time and from match the names in
	 * CREATE_MSG_NOTICE_TABLE.
	 */
	public static final String NOTICE_CONTENT = "notice_content";		// 通知内容
	public static final String NOTICE_STATUS = "notice_status";			// 通知是否查看
	public static final String NOTICE_TIME = "notice_time";				// 最后一次接收到通知时间
	public static final String NOTICE_FROM = "notice_from";
	public static final String NOTICE_RESERVED = "notice_reserved";		// 备用
	
	//本地保存文件管理设置
	public static final String ShareFileName = "switch";
	/**
	 * Switch keys kept together with ShareFileName above.
	 */
	public static final String sPSound = "checked_sound";
	public static final String sPVibrate = "checked_vibrate";
	public static final String sPNotice = "checked_notice";
}
