/*
 * Wraps one Smack XMPPConnection for a MainService, handling login, message intake, a ping-based
 * keepalive and chat-room operations. login disconnects any previous stream, connects,
 * authenticates and sends an available presence, then registerAllListener attaches two packet
 * listeners and starts the ping alarm. The message listener turns chat and groupchat Messages into
 * IMMessage records, skips repeats using the static packetIdMap, stores them through the manager
 * singletons and broadcasts intents to the UI. The pong listener clears the outstanding ping and
 * reads server push counters from ModifyPacket results. The constructor must run before
 * getInstance returns anything, and login must succeed before the listener, ping and room methods
 * are useful.
 */
package com.gallalix.smack;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.gallalix.Engine;
import com.gallalix.MyApplication;
import com.gallalix.R;
import com.gallalix.activity.MainActivity;
import com.gallalix.activity.NewFriendsActivity;
import com.gallalix.constant.Constant;
import com.gallalix.constant.GlobalConstant;
import com.gallalix.exception.CustomException;
import com.gallalix.fragment.ContactsFragment;
import com.gallalix.manager.ConversationManager;
import com.gallalix.manager.MessageManager;
import com.gallalix.manager.MulChatManager;
import com.gallalix.manager.NoticeManager;
import com.gallalix.model.IMMessage;
import com.gallalix.model.MessageModel;
import com.gallalix.model.MyGroupsObj;
import com.gallalix.model.Notice;
import com.gallalix.model.TigMessageEntity;
import com.gallalix.parser.CommonParser;
import com.gallalix.service.MainService;
import com.gallalix.utils.CommUtil;
import com.gallalix.utils.DateUtil;
import com.gallalix.utils.NetUtil;
import com.gallalix.utils.PreferenceUtil;
import com.gallalix.utils.Utils;
import com.gallalix.vo.RequestVo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromMatchesFilter;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.ModifyPacket;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.carbons.Carbon;
import org.jivesoftware.smackx.forward.Forwarded;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.RoomInfo;
import org.jivesoftware.smackx.packet.MUCAdmin;
import org.jivesoftware.smackx.packet.MUCUser;
import org.jivesoftware.smackx.ping.packet.Ping;
import org.jivesoftware.smackx.ping.provider.PingProvider;
import org.jivesoftware.smackx.provider.DelayInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.ModifyProvider;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;
import org.jivesoftware.smackx.receipts.DeliveryReceiptRequest;
import org.json.JSONObject;

public class SmackImpl implements Smack, GlobalConstant {

    /**
     * Broadcast actions for the two alarms; registerPongListener registers the receivers with
     * IntentFilters built from exactly these strings, so the alarm intents reach them.
     */
    private static final String PING_ALARM = "com.gallalix.PING_ALARM";
    private static final String PONG_TIMEOUT_ALARM = "com.gallalix.PONG_TIMEOUT_ALARM";
    /**
     * 心跳包超时时间
     */
    private static final int PACKET_TIMEOUT = 30000;
    /**
     * The intents are built once per instance; registerPongListener wraps them in PendingIntents
     * with request code 0 and FLAG_UPDATE_CURRENT, so registering again matches the same system
     * PendingIntent instead of adding a second alarm.
     */
    private Intent mPingAlarmIntent = new Intent(PING_ALARM);
    private PendingIntent mPingAlarmPendIntent;
    private Intent mPongTimeoutAlarmIntent = new Intent(PONG_TIMEOUT_ALARM);
    private PendingIntent mPongTimeoutAlarmPendIntent;
    /**
     * The receiver objects are reused across re-registration; unregisterPongListener and logout
     * unregister these same instances.
     */
    private PongTimeoutAlarmReceiver mPongTimeoutAlarmReceiver = new PongTimeoutAlarmReceiver();
    private BroadcastReceiver mPingAlarmReceiver = new PingAlarmReceiver();

    /**
     * Built once in the constructor; login reconnects this same connection object rather than
     * creating a new one.
     */
    private ConnectionConfiguration mXMPPConfig;
    private XMPPConnection mXMPPConnection;

    /**
     * Kept as fields so each register method can remove the previous listener before adding a new
     * one; without that, every login would add another listener and each packet would be handled
     * once per listener.
     */
    private PacketListener mPacketListener;
    private PacketListener mPongListener;

    /**
     * A non-null mPingID means a ping is outstanding: the ping methods set it, the pong listener
     * clears it when a packet with that ID arrives, and registerPongListener resets it.
     * mPingTimestamp is only used for the logged latency.
     */
    private long mPingTimestamp;
    private String mPingID;

    /**
     * Owning service; logout sets it to null, registerAllListener disconnects when it is null, and
     * several helpers check it before use.
     */
    private MainService mService;

    /**
     * Last constructed instance; getInstance returns null until the constructor has run.
     */
    private static SmackImpl instance = null;

    /**
     * Maps packet ID to the entity parsed from the last message seen with that ID. It is static,
     * so every instance shares it, and the message listener keeps it at about 1000 entries.
     */
    public static Map<String, TigMessageEntity> packetIdMap;
    // 聊天组
    public static Map<String, MyGroupsObj> roomsInfo;
    static {
        // Providers are registered in the static initializer, so they exist before the constructor
        // creates a connection that could parse incoming stanzas.
        registerSmackProviders();
        packetIdMap = new HashMap<String, TigMessageEntity>();
        roomsInfo = new ConcurrentHashMap<String, MyGroupsObj>();
    }

    /**
     * 注册扩展包解析器
     */
    static void registerSmackProviders() {

        // ProviderManager is a process-wide singleton, so these registrations apply to every Smack
        // connection in the app.
        ProviderManager pm = ProviderManager.getInstance();

        // Service Discovery # Info 服务发现
        pm.addIQProvider("query", "http://jabber.org/protocol/disco#info",
                new DiscoverInfoProvider());

        // The current and the legacy delay namespaces both map to DelayInfoProvider, so delayed
        // (offline) messages can carry their timestamp in either form.
        pm.addExtensionProvider("delay", "urn:xmpp:delay", new DelayInfoProvider());

        pm.addExtensionProvider("x", "jabber:x:delay", new DelayInfoProvider());

        pm.addExtensionProvider("forwarded",
                "urn:xmpp:forward:0",
                new Forwarded.Provider());

        // Sent and received message carbons share one provider class; providers are looked up by
        // element name plus namespace.
        pm.addExtensionProvider("sent",
                "urn:xmpp:carbons:2",
                new Carbon.Provider());

        pm.addExtensionProvider("received",
                "urn:xmpp:carbons:2",
                new Carbon.Provider());

        // "received" is registered a second time under the receipts namespace; because the
        // namespace differs, it does not replace the carbon provider above.
        pm.addExtensionProvider("received",
                "urn:xmpp:receipts",
                new DeliveryReceipt.Provider());

        pm.addExtensionProvider("request",
                "urn:xmpp:receipts",
                new DeliveryReceiptRequest.Provider());

        pm.addIQProvider("ping", "urn:xmpp:ping", new PingProvider());
        // The server's jabber:iq:modify queries are parsed into ModifyPacket, which the pong
        // listener reads for push counters.
        pm.addIQProvider("query", "jabber:iq:modify", new ModifyProvider());

    }


    /**
     * Only configures and creates the connection; nothing connects until login. It also records
     * this object as the instance returned by getInstance.
     */
    public SmackImpl(MainService mainService) {
        mXMPPConfig = new ConnectionConfiguration(xmpp_host, xmpp_port,
                "im.messaging.example");

        // With SASL disabled, this Smack version uses its non-SASL login path.
        mXMPPConfig.setSASLAuthenticationEnabled(false);
        mXMPPConfig.setReconnectionAllowed(true);

        // No presence is sent automatically on login; login sends an available presence itself
        // after authentication succeeds.
        mXMPPConfig.setSendPresence(false);

        mXMPPConfig.setCompressionEnabled(false);

        // Certificates for TLS are checked against the device's system BKS store;
        // SecurityMode.enabled means TLS is used when the server offers it.
        mXMPPConfig.setTruststorePath("/system/etc/security/cacerts.bks");
        mXMPPConfig.setTruststorePassword("changeit");
        mXMPPConfig.setTruststoreType("bks");
        mXMPPConfig.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
        mXMPPConnection = new XMPPConnection(mXMPPConfig);

        mService = mainService;
        instance = this;
    }


    public static SmackImpl getInstance() {
        return instance;
    }

    /**
     * 登录
     */
    @Override
    public boolean login(String account, String password) throws CustomException {
        // Every failure leaves as a CustomException: XMPPException keeps its wrapped throwable and
        // anything else keeps its cause, so callers only handle one type.
        try {
            // An existing stream is dropped first so connect starts fresh; a failed disconnect is
            // only logged and does not stop the login.
            if (mXMPPConnection.isConnected()) {
                try {
                    mXMPPConnection.disconnect();
                } catch (Exception e) {
                    Log.d("SmackImpl", "conn.disconnect() failed: " + e);
                }
            }

			/*
			 * 超时时间设置
			 */
            SmackConfiguration.setPacketReplyTimeout(PACKET_TIMEOUT);
            // An interval of 0 turns off Smack's own pinging; keepalive is handled by the
            // alarm-driven ping in this class.
            SmackConfiguration.setDefaultPingInterval(0);


            mXMPPConnection.connect();


            if (mXMPPConnection.isConnected()) {
                // The listener is added after each successful connect. Only
                // connectionClosedOnError does anything; the other callbacks are empty.
                mXMPPConnection.addConnectionListener(new ConnectionListener() {

                    @Override
                    public void connectionClosed() {
                    }

                    @Override
                    public void connectionClosedOnError(Exception ex) {
                        // The failure is always reported first. The conflict check compares the
                        // exact message text, which marks a server close because the same account
                        // logged in elsewhere; equals on the literal also copes with a null
                        // message.
                        mService.postConnectionFailed(ex.getMessage());
                        // 同一账号在别处登录时，服务器以conflict关闭连接
                        boolean conflictStr = "stream:error (conflict)".equals(ex.getMessage());
                        if(conflictStr){
                            mService.conflictOnBackgroud();
                        }
                    }

                    @Override
                    public void reconnectingIn(int seconds) {
                    }

                    @Override
                    public void reconnectionFailed(Exception e) {
                    }

                    @Override
                    public void reconnectionSuccessful() {
                    }

                });

            } else {
                // This CustomException is thrown inside the try, so the generic catch below wraps
                // it again, passing its message and cause.
                throw new CustomException("SMACK connect failed without exception!");
            }

            // Login is skipped on an already authenticated stream. The device IMEI from
            // MyApplication is used as the XMPP resource.
            if (!mXMPPConnection.isAuthenticated()) {

                String imei = MyApplication.imei;
                mXMPPConnection.login(account, password, imei);
            }
        } catch (XMPPException e) {
            throw new CustomException(e.getLocalizedMessage(), e.getWrappedThrowable());
        } catch (Exception e) {
            throw new CustomException(e.getLocalizedMessage(), e.getCause());
        }

        // Reached only when the try block finished without an exception; the presence marks the
        // user available because automatic presence is off.
        Presence presence = new Presence(Presence.Type.available);
        mXMPPConnection.sendPacket(presence);

        // Listeners are attached only after presence is sent; the return value reflects
        // authentication at the end of the call.
        registerAllListener();
        return mXMPPConnection.isAuthenticated();
    }

    /**
     * Does nothing on an unauthenticated connection. Otherwise it registers the message listener,
     * then the pong listener (which also starts the ping alarm), and disconnects if no service
     * owns this instance.
     */
    public void registerAllListener() {
        if (!isAuthenticated()) {
            return;
        }
        registerMessageListener();
        registerPongListener();
        if (mService == null) {
            mXMPPConnection.disconnect();
        }
    }

    /**
     * The message listener reference is cleared here; the pong listener reference stays set, and
     * registerPongListener removes it before adding a new one.
     */
    public void unregisterAllListener() {
        ununregisterMessageListener();
        unregisterPongListener();
    }

    /**
     * Stops the keepalive: removes the pong listener, cancels both alarms and unregisters both
     * receivers. Alarm and receiver work is done only when a service is attached.
     */
    private void unregisterPongListener() {

        if (mXMPPConnection != null && mPongListener != null) {
            mXMPPConnection.removePacketListener(mPongListener);
            Log.d("SmackImpl", "unregisterPongListener, mPongListener:"
                    + mPongListener);
        }
        if (mService != null) {
            if (mPingAlarmPendIntent != null &&
                    mService != null && mService.getSystemService(
                    Context.ALARM_SERVICE) != null) {
                ((AlarmManager) mService.getSystemService(
                        Context.ALARM_SERVICE)).cancel(mPingAlarmPendIntent);
            }
            if (mPongTimeoutAlarmPendIntent != null && mService != null &&
                    mService.getSystemService(Context.ALARM_SERVICE) != null) {
                ((AlarmManager) mService.getSystemService(
                        Context.ALARM_SERVICE))
                        .cancel(mPongTimeoutAlarmPendIntent);
            }

            try {

                if (mPingAlarmReceiver != null) {
                    Log.d("SmackImpl", "unregisterReceiver, mPingAlarmReceiver:"
                            + mPingAlarmReceiver);
                    mService.unregisterReceiver(mPingAlarmReceiver);
                }
                if (mPongTimeoutAlarmReceiver != null) {
                    Log.d("SmackImpl", "unregisterReceiver, mPongTimeoutAlarmReceiver:"
                            + mPongTimeoutAlarmReceiver);
                    mService.unregisterReceiver(mPongTimeoutAlarmReceiver);
                }
            } catch (IllegalArgumentException e) {
                //Ignore unregistered receiver exceptions
                if (!e.getMessage()
                        .contains("Receiver not registered")) {
                    // Only "Receiver not registered" is ignored, so a repeat call after logout is
                    // harmless; any other IllegalArgumentException is rethrown.
                    throw e;
                }
            }
        }
    }

    /**
     * The field is set to null after removal so a later call, or registerMessageListener, does not
     * remove the same listener again.
     */
    private void ununregisterMessageListener() {
        if (mPacketListener != null) {
            mXMPPConnection.removePacketListener(mPacketListener);
            mPacketListener = null;
        }
    }

    /**
     * Posts a receipt for one incoming message to the im/messageReceived endpoint with the user's
     * id and token and the packet's id, sender, receiver and content. Does nothing when no service
     * is attached. The message listener calls it on a separate thread.
     */
    public void messageReceived(TigMessageEntity messageEntity) {
        RequestVo vo = new RequestVo();
        vo.requestUrl = "im/messageReceived";
        if (mService != null) {
            vo.context = mService.getApplicationContext();
            vo.jsonParser = new CommonParser();
            vo.requestDataMap = new HashMap<String, String>();
            vo.requestDataMap.put("userId", Engine.getInstance().getUserId(mService.getApplicationContext()));
            vo.requestDataMap.put("token", Engine.getInstance().getToken(mService.getApplicationContext()));
            vo.requestDataMap.put("packetId", messageEntity.getPacketId());
            vo.requestDataMap.put("sender", messageEntity.getSender());
            vo.requestDataMap.put("receiver", messageEntity.getReceiver());
            vo.requestDataMap.put("content", messageEntity.getContent());

            NetUtil.post(vo, mService.getApplicationContext());
        }
    }

    /**
     * 监听聊天接收消息
     */
    private void registerMessageListener() {

        // remove old packet status listener
        if (mPacketListener != null) {
            // Removes the previous listener so a second call does not leave two listeners, which
            // would save and broadcast each message twice.
            mXMPPConnection.removePacketListener(mPacketListener);
        }
        // packet filter
        PacketTypeFilter filter = new PacketTypeFilter(Message.class);

        // create a packet listener
        mPacketListener = new PacketListener() {

            @Override
            public void processPacket(Packet packet) {
                try {
                    if (packet instanceof Message) {
                        Message msg = (Message) packet;
                        // One-to-one chat: repeat check, server receipt, local storage, UI
                        // broadcasts, an optional room-invite notice and an optional system
                        // notification, in that order.
                        if (msg.getType() == Message.Type.chat) {
                            final TigMessageEntity messageEntity = TigMessageEntity.parseFrom(msg);
                            // A message is dropped only when its packet ID is already known and
                            // both sender and content are non-null and equal to the stored ones. A
                            // known ID with different content is processed again and replaces the
                            // stored entry.
                            if (packetIdMap.containsKey(msg.getPacketID())) {
                                TigMessageEntity oldEntity = packetIdMap.get(msg.getPacketID());
                                if (oldEntity != null && messageEntity.getSender() != null && oldEntity.getSender() != null
                                        && messageEntity.getSender().equals(oldEntity.getSender())
                                        && messageEntity.getContent() != null && oldEntity.getContent() != null
                                        && messageEntity.getContent().equals(oldEntity.getContent())) {
                                    return;
                                }
                            }
                            // When the map holds 1000 entries, one key is removed before the put.
                            // HashMap has no insertion order, so the removed key depends on
                            // hashing and may not be the oldest.
                            if (packetIdMap.size() >= 1000) {
                                Iterator<String> iterator = packetIdMap.keySet().iterator();
                                if (iterator.hasNext()) {
                                    String key = (String) iterator.next();
                                    packetIdMap.remove(key);
                                }
                            }
                            packetIdMap.put(msg.getPacketID(), messageEntity);

                            // The receipt post runs on its own thread so the network call does not
                            // hold up Smack's packet-processing thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    messageReceived(messageEntity);
                                }
                            }).start();

                            String chatMessage = msg.getBody();
                            // The decoded body is used only for the room-invite check further
                            // down; the raw body is what gets stored.
                            final MessageModel msgModel = Utils.decodeorder(chatMessage);
                            // Keeps the local part of the sender JID, e.g. "123@host/res" gives
                            // "123".
                            String from = msg.getFrom().split("@")[0];
                            String nickName;
                            if (msg.getNickName() != null && msg.getNickName().length() > 0) {
                                nickName = msg.getNickName();
                            } else {
                                // Without a nickname the sender id is shown with an "id" prefix,
                                // e.g. "id123".
                                nickName = "id" + from;
                            }
                            String headUrl;
                            if (msg.getHeadUrl() != null && msg.getHeadUrl().length() > 0) {
                                headUrl = msg.getHeadUrl();
                            } else {
                                // A missing avatar falls back to a fixed default icon URL.
                                headUrl = "http://files.messaging.example/imgs//defaultUserIcon.png";
                            }

                            // The stored time is the local receive time, not the time the sender
                            // sent the message.
                            final String time = DateUtil.date2Str(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss");

                            IMMessage newMessage = new IMMessage();
                            newMessage.setMsgType(0);
                            newMessage.setFrom(from);
                            newMessage.setContent(chatMessage);
                            newMessage.setTime(time);
                            newMessage.setHeadImg(headUrl);
                            newMessage.setNickName(nickName);
                            //保存会话信息
                            ConversationManager.getInstance(mService.getApplicationContext()).saveConversion(newMessage);
                            // 保存消息到数据库
                            int id = (int) MessageManager.getInstance(
                                    mService.getApplicationContext()).saveIMMessage(newMessage);
                            // 设置数据库自动生成的主键
                            newMessage.setId(id);
                            // The notice row is saved for every chat message; only the system
                            // notification at the end depends on the user's switch.
                            Notice notice = new Notice();
                            notice.setTitle("会话信息");
                            notice.setContent(chatMessage);
                            notice.setFrom(from);
                            notice.setStatus(1);
                            notice.setNoticeTime(time);
                            NoticeManager.getInstance(mService.getApplicationContext()).saveNotice(notice);
                            // 向主页面发送消息提示
                            Intent newMsgIntent = new Intent("new_message_action");
                            newMsgIntent.putExtra("new_message", newMessage);
                            // The broadcast carries the message after the database id has been set
                            // on it.
                            mService.sendBroadcast(newMsgIntent);

                            //刷新会话列表
                            Intent refreshChatListIntent = new Intent("refresh_chatlsit");
                            mService.sendBroadcast(refreshChatListIntent);
                            mService.sendBroadcast(new Intent("MyLearnCarActivity"));

                            // 消息带有群邀请时加入群会话
                            if (msgModel.getRoomnode() != null && msgModel.getRoomnode().trim().length() > 0) {
                                // When the decoded body names a room, a group notice is stored
                                // locally and sent to that room with the sender's id as
                                // noticeFormId.
                                SendtoOtherGroupMember(msgModel.getRoomnode(), msgModel.getGroupName(), msgModel.getGroupHeadUrl(), "邀请您加入" + msgModel.getGroupName(), from);
                            }
                            // 根据通知开关决定是否弹通知
                            if (Boolean.valueOf(PreferenceUtil.getPrefBoolean(
                                    mService.getApplicationContext(),
                                    "switch", Context.MODE_PRIVATE,
                                    "checked_notice", true))) {
                                // The switch defaults to true, so notifications show unless the
                                // user turned them off; the final 1 marks a one-to-one chat.
                                mService.newMessage(from, nickName, headUrl, chatMessage, 1);
                            }
                        }
                        //群聊信息处理  type="groupchat"
                        else if (msg.getType() == Message.Type.groupchat) {

                            // The same repeat check and 1000-entry cap as the chat branch, using
                            // the same shared map, so chat and groupchat IDs share one key space.
                            final TigMessageEntity messageEntity = TigMessageEntity.parseFrom(msg);
                            if (packetIdMap.containsKey(msg.getPacketID())) {
                                TigMessageEntity oldEntity = packetIdMap.get(msg.getPacketID());
                                if (oldEntity != null && messageEntity.getSender() != null && oldEntity.getSender() != null
                                        && messageEntity.getSender().equals(oldEntity.getSender())
                                        && messageEntity.getContent() != null && oldEntity.getContent() != null
                                        && messageEntity.getContent().equals(oldEntity.getContent())) {
                                    return;
                                }
                            }
                            if (packetIdMap.size() >= 1000) {
                                Iterator<String> iterator = packetIdMap.keySet().iterator();
                                if (iterator.hasNext()) {
                                    String key = (String) iterator.next();
                                    packetIdMap.remove(key);
                                }
                            }
                            packetIdMap.put(msg.getPacketID(), messageEntity);

                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    messageReceived(messageEntity);
                                }
                            }).start();

                            String chatMessage = msg.getBody();
                            // For a sender "g42@muc/alice": from is "g42", roomJid is "g42@muc"
                            // and groupid is "g42", because from has already lost everything after
                            // the "@".
                            String from = msg.getFrom().split("@")[0];
                            String roomJid = msg.getFrom().split("/")[0];
                            String groupid = from.split("/")[0];
                            String s = msg.getTo().split("/")[0];
                            String roomName = msg.getRoomName();
                            String headimg = msg.getHeadUrl();
                            String nickName;
                            if (msg.getNickName() != null
                                    && msg.getNickName().length() > 0) {
                                nickName = msg.getNickName();
                            } else {
                                // Members without a nickname get a fixed fallback name.
                                nickName = "未知";
                            }
                            String RoomUrl;
                            if (msg.getRoomUrl() != null
                                    && msg.getRoomUrl().length() > 0) {
                                RoomUrl = msg.getRoomUrl();
                            } else {
                                // A missing room avatar falls back to the same default icon URL
                                // used for chat senders.
                                RoomUrl = "http://files.messaging.example/imgs//defaultUserIcon.png";
                            }

                            final String time = DateUtil.date2Str(
                                    Calendar.getInstance(),
                                    "yyyy-MM-dd HH:mm:ss");

                            IMMessage mulMessage = new IMMessage();
                            mulMessage.setMsgId(msg.getPacketID());
                            // Notices sent by SendtoOtherGroupMember carry msginfoType
                            // "groupnoticeinfo" and are stored as type 2; ordinary group messages
                            // are type 0.
                            if ("groupnoticeinfo".equals(msg.getMsginfoType())) {
                                mulMessage.setMsgType(2);
                            } else {
                                mulMessage.setMsgType(0);
                            }
                            mulMessage.setMsgTime(time);
                            mulMessage.setTime(time);
                            mulMessage.setContent(msg.getBody());
                            if (Message.Type.error == msg.getType()) {
                                mulMessage
                                        .setMsgStatus(2);
                            } else {
                                mulMessage
                                        .setMsgStatus(0);
                            }
                            // The database save and the broadcast use the posting member's id
                            // (local part of getFromJid); afterwards the same object is switched
                            // to the room JID before the conversation entry is saved.
                            mulMessage
                                    .setFromAllJid(msg.getFromJid().split("@")[0]);
                            mulMessage.setFromNickname(nickName);
                            mulMessage.setHeadImg(headimg);
                            mulMessage.setToJid(roomJid);
                            mulMessage.setIsAnonymous(0);
                            mulMessage.setIsHarmast(1);
                            mulMessage.setRoomName(roomName);
                            mulMessage.setRoomUrl(RoomUrl);
                            // 保存消息到数据库
                            MulChatManager.getInstance(mService.getApplicationContext()).saveIMMessage(mulMessage);
                            // Per-group mute switch, keyed by Constant.GROUGMSGSWITCH plus
                            // groupid; it defaults to false, so the notice and notification happen
                            // unless that group was muted.
                            if (!PreferenceUtil.getPrefBoolean(mService.getApplicationContext(),
                                    "switch", Context.MODE_PRIVATE,
                                    Constant.GROUGMSGSWITCH + groupid, false)) {// 根据开关不弹通知
                                Notice notice = new Notice();
                                notice.setTitle("会话信息");
                                notice.setContent(chatMessage);
                                notice.setFrom(roomJid);
                                notice.setStatus(1);
                                notice.setNoticeTime(time);
                                notice.setNoticeType(4);//4聊天组
                                NoticeManager.getInstance(mService.getApplicationContext()).saveNotice(notice);
                                mService.newMessage(groupid, nickName, RoomUrl, chatMessage, 2);//1 chat 2 chat group
                            }
                            Intent newMsgIntent = new Intent("new_mulmessage_action");
                            newMsgIntent.putExtra("new_message", mulMessage);
                            mService.sendBroadcast(newMsgIntent);
                            // The conversation list is keyed by room, so fromAllJid is replaced
                            // with the room JID before saveConversion.
                            mulMessage.setFromAllJid(roomJid);
                            //保存会话信息
                            ConversationManager.getInstance(
                                    mService.getApplicationContext()).saveConversion(mulMessage, roomJid, "1");

                            //刷新会话列表
                            Intent refreshChatListIntent = new Intent("refresh_chatlsit");
                            mService.sendBroadcast(refreshChatListIntent);
                        }
                    }
                } catch (Exception e) {
                    // Catch and print all exceptions so we don't hurt the
                    // listener thread
                    Log.e("SmackImpl", "failed to process packet: " + e);
                    // Any exception in one message is logged, and the listener goes on to handle
                    // later packets.
                    e.printStackTrace();
                }
            }
        };

        // 注册监听者
        mXMPPConnection.addPacketListener(mPacketListener, filter);
    }

    /**
     * 注册心跳回应及服务器推送监听
     */
    private void registerPongListener() {
        // reset ping expectation on new connection
        mPingID = null;

        // Replaces any earlier pong listener so a re-login does not handle each result IQ twice.
        if (mPongListener != null) {
            mXMPPConnection.removePacketListener(mPongListener);
        }

        mPongListener = new PacketListener() {

            @Override
            public void processPacket(Packet packet) {

                if (null != packet) {
                    // Matches the outstanding ping by packet ID; when mPingID is null the
                    // comparison is false. Latency example: sent at 1000 ms and answered at 1350
                    // ms, the log shows 0.350s.
                    if (packet.getPacketID().equals(mPingID)) {
                        Log.d("SmackImpl", String.format(
                                "Ping: server latency %1.3fs", (System.currentTimeMillis() - mPingTimestamp)/1000.0));

                        // Clearing the ID lets the next alarm send a new ping, and cancelling the
                        // timeout alarm stops PongTimeoutAlarmReceiver from logging out.
                        mPingID = null;
                        ((AlarmManager) mService.getSystemService(
                                Context.ALARM_SERVICE)).cancel(mPongTimeoutAlarmPendIntent);
                    }
                    // Result IQs that are ModifyPackets carry server push counters in a map; each
                    // value is cast straight to Integer or String.
                    if (packet instanceof ModifyPacket) {
                        ModifyPacket modify = (ModifyPacket) packet;
                        Log.e("-->ModifyPacket", modify.toString());
                        Map<String, Object> params = modify.getModify();
                        int converReqCount = 0;
                        if (params.containsKey("converReqCount")) {
                            converReqCount = (Integer) params.get("converReqCount");
                            // A notification is raised when the count is nonzero and differs from
                            // the static ContactsFragment.newFriendsNum: 3 then 3 stays silent, 3
                            // then 4 notifies, and a drop from 4 to 2 also notifies.
                            if (converReqCount != 0 && converReqCount != ContactsFragment.newFriendsNum) {
                                ContactsFragment.newFriendsNum = converReqCount;
                                Intent intent = new Intent();
                                mService.setNotiType(R.drawable.ic_launcher, "新动态提示", "有人想添加你为好友,点我查看", NewFriendsActivity.class, 1);
                                intent.setAction("new_friends");
                                intent.putExtra("converReqCount", String.valueOf(converReqCount));
                                mService.sendBroadcast(intent);
                            }
                        }

                        if (params.containsKey("unreadReplies")) {

                            // The count is compared with the stored previous value, and the new
                            // value is always stored. Sequence 5, 3, 4 from a stored 0: notify at
                            // 5, silent at 3, notify at 4 because 4 > 3.
                            int unreadRepliesOld = PreferenceUtil.getPrefInt(mService.getApplicationContext(),
                                    "user_info", 0, "unreadRepliesOld", 0);
                            int unreadReplies = (Integer) params.get("unreadReplies");
                            String pushUnreadDes = (String) params.get("pushUnreadDes");

                            if (unreadReplies != 0 && unreadReplies > unreadRepliesOld) {
                                mService.setNotiType(R.drawable.ic_launcher, "新动态提示", "你有新的消息动态啦！点我查看…", MainActivity.class, 2);
                                Intent intent = new Intent();
                                intent.setAction("new_comment");
                                intent.putExtra("unreadReplies", String.valueOf(unreadReplies));
                                intent.putExtra("pushUnreadDes", String.valueOf(pushUnreadDes));
                                mService.sendBroadcast(intent);
                            }
                            PreferenceUtil.setPrefInt(mService.getApplicationContext(),
                                    "user_info", 0, "unreadRepliesOld", unreadReplies);
                        }
                        int unreadTaskOld = PreferenceUtil.getPrefInt(mService.getApplicationContext(),
                                "user_info", 0, "unreadTaskOld", 0);
                        // When the key is missing the old value is kept, so the stored count does
                        // not change and the comparison below fails. The old value is read before
                        // it is overwritten, so the comparison still uses it.
                        int unreadTask = params.containsKey("unreadTask") ? (Integer) params.get("unreadTask") : unreadTaskOld;
                        PreferenceUtil.setPrefInt(mService.getApplicationContext(),
                                "user_info", 0, "unreadTaskOld", unreadTask);
                        if (unreadTask != 0 && unreadTask > unreadTaskOld) {
                            Intent intent = new Intent();
                            intent.setAction(Constant.NEW_UNREADTASK);
                            Log.d("msg", "SmackImp-----unreadTask--*********->");
                            intent.putExtra("unreadTask", String.valueOf(unreadTask));
                            mService.sendBroadcast(intent);
                        }

                        int unreadStudentOrderOld = PreferenceUtil.getPrefInt(mService.getApplicationContext(),
                                "user_info", 0, "unreadStudentOrderOld", 0);
                        // Same pattern as unreadTask: a missing key keeps the stored value, and a
                        // broadcast goes out only on a rise above it.
                        int unreadStudentOrder = params.containsKey("unreadStudentOrder") ? (Integer) params.get("unreadStudentOrder") : unreadStudentOrderOld;
                        PreferenceUtil.setPrefInt(mService.getApplicationContext(),
                                "user_info", 0, "unreadStudentOrderOld", unreadStudentOrder);
                        if (unreadStudentOrder != 0 && unreadStudentOrder > unreadStudentOrderOld) {
                            Intent intent = new Intent();
                            intent.setAction(Constant.NEW_UNREADSTUDENTORDER);
                            Log.d("msg", "SmackImp-----unreadStudentOrder--*********->");
                            intent.putExtra("unreadStudentOrder", String.valueOf(unreadStudentOrder));
                            mService.sendBroadcast(intent);
                        }

                        // This counter and those below have no stored previous value; each nonzero
                        // value triggers its broadcast on every push.
                        if (params.containsKey("newTodayDonateInfo")) {

                            int todayDonateInfo = (Integer) params.get("newTodayDonateInfo");
                            if (todayDonateInfo != 0) {
                                Intent intent = new Intent();
                                intent.setAction("new_today");
                                intent.putExtra("newTodayDonateInfo", String.valueOf(todayDonateInfo));
                                mService.sendBroadcast(intent);
                            }
                        }
                        if (params.containsKey("newCircleTopic")) {

                            int CircleInfo = (Integer) params.get("newCircleTopic");
                            if (CircleInfo != 0) {
                                Intent intent = new Intent();
                                intent.setAction("new_circles");
                                intent.putExtra("newCircleTopic", String.valueOf(CircleInfo));
                                Log.e("新校园圈动态广播", "newCircleTopic");
                                mService.sendBroadcast(intent);
                            }
                        }
                        if (params.containsKey("newWalletInfo")) {

                            int CircleInfo = (Integer) params.get("newWalletInfo");
                            if (CircleInfo != 0) {
                                Intent intent = new Intent();
                                intent.setAction("new_wallet");
                                intent.putExtra("newWalletInfo", String.valueOf(CircleInfo));
                                mService.sendBroadcast(intent);
                            }
                        }
                        if (params.containsKey("newSchoolsCircle")) {

                            int newSchoolsCircle = (Integer) params.get("newSchoolsCircle");
                            if (newSchoolsCircle != 0) {
                                Intent intent = new Intent();
                                intent.setAction("newSchoolsCircle");
                                intent.putExtra("newSchoolsCircle", String.valueOf(newSchoolsCircle));
                                Log.e("新校际动态广播", "newSchoolsCircle");
                                mService.sendBroadcast(intent);
                            }
                        }
                        // A nonzero conversation count only asks the contacts screen to refresh.
                        if (params.containsKey("conversactionCount")) {
                            int newConversech = (Integer) params.get("conversactionCount");
                            if (newConversech != 0) {
                                Intent intent = new Intent();
                                intent.setAction("refresh_contacts");
                                mService.sendBroadcast(intent);
                            }
                        }
                        // The intent uses the converReqCount computed above, which is 0 when this
                        // push had no converReqCount key.
                        if (params.containsKey("friendAdded")) {
                            int friendAdded = (Integer) params.get("friendAdded");
                            if (friendAdded != 0) {
                                mService.setNotiType(R.drawable.ic_launcher, "新好友提示", "有人同意加你为好友啦！点我查看…", NewFriendsActivity.class, 3);
                                Intent intent = new Intent();
                                intent.setAction("new_friends");
                                intent.putExtra("converReqCount", String.valueOf(converReqCount));
                                mService.sendBroadcast(intent);
                            }
                        }
                        // An unread chat pushed by the server is stored like a live chat message,
                        // but notified only if no matching notice already exists.
                        if (params.containsKey("unreadChatInfo") && params.get("unreadChatInfo") != null) {

                            int i = 0;
                            JSONObject json = null;
                            try {
                                if (i == 0) {
                                    json = new JSONObject(String.valueOf(params.get("unreadChatInfo")));
                                }
                                // Rebuilds a JSON-looking body: type and msg are quoted and
                                // createTime is inserted as is, e.g. type "text", createTime 1700,
                                // msg "hi" gives {"type":"text","createTime":1700,"msg":"hi"}.
                                String chatMessage = "{"
                                        + "\"type" + "\"" + ":" + "\"" + json.getString("type") + "\"" + ","
                                        + "\"" + "createTime" + "\"" + ":" + json.getString("createTime") + ","
                                        + "\"" + "msg" + "\"" + ":" + "\"" + json.getString("msg") + "\"" + "}";

                                // Local part of fromId, as with live chat senders.
                                String from = String.valueOf(json.getString("fromId")).split("@")[0];
                                String nickName = String.valueOf(json.getString("userName"));
                                String headUrl = String.valueOf(json.getString("headImg"));// 发送者的头像
                                final String time = DateUtil.date2Str(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss");
                                IMMessage newMessage = new IMMessage();
                                newMessage.setMsgType(0);
                                newMessage.setFrom(from);
                                newMessage.setContent(chatMessage);
                                newMessage.setTime(time);
                                newMessage.setHeadImg(headUrl);
                                newMessage.setNickName(nickName);
                                //保存会话信息
                                ConversationManager.getInstance(mService.getApplicationContext()).saveConversion(newMessage);

                                Notice notice = new Notice();
                                notice.setTitle("会话信息");
                                notice.setContent(chatMessage);
                                notice.setFrom(from);
                                notice.setStatus(1);
                                notice.setNoticeTime(time);
                                // The conversation was saved before this check. The notice save,
                                // broadcast, notification (kind 3) and the recUnreadChatInfo call
                                // happen only when no notice with the same sender and content
                                // exists, so a repeated push does not notify twice.
                                if (!NoticeManager.getInstance(mService.getApplicationContext()).isexistinim_notice(notice.getFrom(), chatMessage)) {
                                    NoticeManager.getInstance(mService.getApplicationContext()).saveNotice(notice);
                                    Intent intent = new Intent();
                                    intent.setAction("new_chatinfo");
                                    intent.putExtra("unreadChatInfo", String.valueOf(params.get("unreadChatInfo")));
                                    mService.sendBroadcast(intent);
                                    mService.newMessage(from, nickName, headUrl, chatMessage, 3);
                                    recUnreadChatInfo();
                                }

                            } catch (Exception e) {
                                // A malformed or incomplete JSON payload is only printed and does
                                // not affect the counters handled before it.
                                e.printStackTrace();
                            }
                        }
                        //如果有新的版本广播给主界面提示
                        if (params.containsKey("androidVersionCode")) {
                            // The pushed version code is compared with the installed package's
                            // version code; only a newer one leads to a notice.
                            int lastVerCode = (Integer) params.get("androidVersionCode");
                            Log.d("msg", "新版本---->" + lastVerCode);
                            int versionCode = CommUtil.getVersionCode(mService.getApplicationContext(), "com.gallalix");
                            if (lastVerCode > versionCode) {
                                // Times are in seconds. With a stored time of 1000, a push at
                                // 87401 gives 86401 > 86400 and notifies; one at 87400 does not.
                                int currentTime = (int) (System.currentTimeMillis() / 1000);
                                int lastTime = Engine.getInstance().getUpdateNoticeTime(mService.getApplicationContext());
                                if (currentTime - lastTime > 86400) {// 一天最多提示一次
                                    //更新显示 发送广播
                                    PreferenceUtil.setPrefInt(mService.getApplicationContext(), "user_info", Context.MODE_PRIVATE, Constant.LAST_VERSION, lastVerCode);
                                    Intent intent = new Intent(Constant.LAST_VERSION);
                                    mService.getApplicationContext().sendBroadcast(intent);
                                    String lastVerNotice = "有新的版本可更新，点击查看";
                                    // Both the notice tag and the notice time are set to the same
                                    // timestamp; the time is what the one-day check reads on the
                                    // next push.
                                    Engine.getInstance().setUpdateNoticeTag(mService.getApplicationContext(), currentTime);
                                    mService.setNotiType(R.drawable.ic_launcher, "新版本提示", lastVerNotice, MainActivity.class, 4);
                                    Engine.getInstance().setUpdateNoticeTime(mService.getApplicationContext(), currentTime);
                                }
                            }
                        }
                    }

                }

            }

        };

        // The filter passes every result IQ, so ping replies and ModifyPacket pushes both arrive
        // at this one listener.
        mXMPPConnection.addPacketListener(mPongListener,
                new IQTypeFilter(IQ.Type.RESULT));

        // Both PendingIntents are recreated here on every registration; FLAG_UPDATE_CURRENT
        // updates a matching existing one instead of creating a new one.
        mPingAlarmPendIntent = PendingIntent.getBroadcast(
                mService.getApplicationContext(),
                0,
                mPingAlarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        mPongTimeoutAlarmPendIntent = PendingIntent.getBroadcast(
                mService.getApplicationContext(),
                0,
                mPongTimeoutAlarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Receivers are registered before the alarm is set so the first ping broadcast has
        // somewhere to go.
        CommUtil.registerAppReceiver(mService, mPingAlarmReceiver, new IntentFilter(
                PING_ALARM));
        CommUtil.registerAppReceiver(mService, mPongTimeoutAlarmReceiver,
                new IntentFilter(PONG_TIMEOUT_ALARM));
        ((AlarmManager) mService.getSystemService(
                Context.ALARM_SERVICE)).setInexactRepeating(
                AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + PACKET_TIMEOUT,
                PACKET_TIMEOUT, mPingAlarmPendIntent);
    }

    /**
     * Each repeating alarm sends one ping, but only on an authenticated connection; otherwise it
     * only logs.
     */
    private class PingAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent i) {
            if (isAuthenticated()) {
                sendServerPing();
            } else {
                Log.d("SmackImpl",
                        "Ping: alarm received, but not connected to server.");
            }
        }
    }

    /**
     * Reached when no reply came within the pong deadline. The failure is reported to the service,
     * then logout tears down listeners, alarms and receivers and detaches the service.
     */
    private class PongTimeoutAlarmReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context ctx, Intent i) {
            Log.d("SmackImpl", "Ping: timeout for " + mPingID);
            mService.postConnectionFailed("pong timeout");
            logout();
        }
    }


    /**
     * Posts the user's id and token to the recUnreadChatInfo endpoint after a new unread chat
     * notice is stored. Does nothing when no service is attached.
     */
    public void recUnreadChatInfo() {
        RequestVo vo = new RequestVo();
        vo.requestUrl = "recUnreadChatInfo";
        if (mService != null) {
            vo.context = mService.getApplicationContext();
            vo.jsonParser = new CommonParser();
            vo.requestDataMap = new HashMap<String, String>();
            vo.requestDataMap.put("userId", Engine.getInstance().getUserId(mService.getApplicationContext()));
            vo.requestDataMap.put("token", Engine.getInstance().getToken(mService.getApplicationContext()));

            NetUtil.post(vo, vo.context);
        }
    }

    /**
     * Requires a connection object, a live socket and completed authentication; the ping receiver
     * and sendMessage depend on this check.
     */
    @Override
    public boolean isAuthenticated() {
        return mXMPPConnection != null && mXMPPConnection.isConnected()
                && mXMPPConnection.isAuthenticated();
    }

    /**
     * 发消息
     */
    @Override
    public void sendMessage(Message message) {
        // When not authenticated the message is dropped without an error or a queue.
        if (isAuthenticated()) {
            mXMPPConnection.sendPacket(message);
        }
    }

    /**
     * 发送ping
     */
    @Override
    public void sendServerPing() {
        // Only one ping is in flight at a time; alarms that fire while waiting are skipped until
        // the pong arrives or the timeout logs out.
        if (mPingID != null) {
            Log.d("SmackImpl",
                    "Ping: requested, but still waiting for " + mPingID);

            return; // a ping is still on its way
        }

        Ping ping = new Ping();
        // The ping is an IQ get addressed to the server domain; its reply is a result IQ, which
        // the pong listener matches by packet ID.
        ping.setType(IQ.Type.GET);
        ping.setTo("im.messaging.example");

        mPingID = ping.getPacketID();
        mPingTimestamp = System.currentTimeMillis();

        Log.d("SmackImpl", "Ping: sending ping " + mPingID);
        mXMPPConnection.sendPacket(ping);
        // register ping timeout handler: PACKET_TIMEOUT(30s) + 3s
        ((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE)).set(
                AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                        + PACKET_TIMEOUT + 3000, mPongTimeoutAlarmPendIntent);
    }

    /**
     * 发送ping，并设置超时闹钟
     */
    public void sendSvrPing() {
        // Same as sendServerPing, except the timeout alarm is set only when a service is attached;
        // without one, mPingID stays set until a reply arrives.
        if (mPingID != null) {
            Log.d("SmackImpl",
                    "Ping: requested, but still waiting for " + mPingID);
        }
        else {
            Ping ping = new Ping();
            ping.setType(IQ.Type.GET);
            ping.setTo("im.messaging.example");

            mPingID = ping.getPacketID();
            mPingTimestamp = System.currentTimeMillis();

            Log.d("SmackImpl", "Ping: sending ping " + mPingID);
            mXMPPConnection.sendPacket(ping);
            if (mService != null) {
                ((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE)).set(
                        AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                                + PACKET_TIMEOUT + 3000, mPongTimeoutAlarmPendIntent);
            }
        }
    }


    @Override
    public boolean logout() {
        // Returns false if any teardown step throws; the steps after the one that threw are
        // skipped, but the disconnect and the detaching of the service still happen.
        boolean result = true;
        try {
            // 登出时去除消息监听
            mXMPPConnection.removePacketListener(mPacketListener);
            // 不再接受推送信息
            mXMPPConnection.removePacketListener(mPongListener);
            // 取消闹钟定时器
            ((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE)).cancel(mPingAlarmPendIntent);
            ((AlarmManager) mService.getSystemService(Context.ALARM_SERVICE)).cancel(mPongTimeoutAlarmPendIntent);
            // 解除事件绑定
            mService.unregisterReceiver(mPingAlarmReceiver);
            mService.unregisterReceiver(mPongTimeoutAlarmReceiver);
        } catch (Exception e) {
            result = false;
        }
        if (mXMPPConnection.isConnected()) {
            // Disconnect runs on its own thread so the caller, which may be a broadcast receiver,
            // is not blocked by the socket shutdown.
            new Thread() {
                @Override
                public void run() {
                    Log.d("SmackImpl", "shutDown thread started");
                    mXMPPConnection.disconnect();
                    Log.d("SmackImpl", "shutDown thread finished");
                }
            }.start();
        }

        // Detaches the service; registerAllListener later disconnects when it finds mService null.
        mService = null;
        return result;
    }

    // 获取唯一房间号
    public String getUniqueRoomId() {
        // Asks the MUC service for a unique id and uses the child element XML of the reply as the
        // room's local part. Returns null on XMPPException.
        String result = null;
        try {
            PacketParserUtils.UnparsedResultIQ uniqueIdResult =
                    ServiceDiscoveryManager.getInstanceFor(mXMPPConnection)
                    .getUniqueId("muc.im.messaging.example");
            result = uniqueIdResult.getChildElementXML();
        } catch (XMPPException e) {
            e.printStackTrace();
            return null;
        }
        return result + "@" + "muc.im.messaging.example";
    }

    /**
     * 创建聊天室
     */
    public String createRoom(String roomJid, String roomName, String roomDesc, String roomImg, String roomType, String roomClassify, String jids) {
        // Configures a room by filling RoomInfo's default form with custom field names and
        // submitting it through sendConfigurationForm.
        MultiUserChat muc = new MultiUserChat(mXMPPConnection, roomJid);
        Form form = RoomInfo.getDefaultForm();// 拿到模板
        form.setAnswer("muc#roomconfig_roomname", roomName);// 提交一个答案填写表单
        form.setAnswer("muc#roomconfig_roomdesc", roomDesc);
        form.setAnswer("muc#roomconfig_roomimg", roomImg);
        form.setAnswer("muc#roomconfig_roomtype", roomType);
        form.setAnswer("muc#roomconfig_roomclassifyid", roomClassify);
        form.setAnswer("muc#roomconfig_jids", jids);//群成员

        form.setAnswer("muc#roomconfig_businessType", "0");//类型固定为0
        form.setAnswer("muc#roomconfig_coachJid", "");
        // 经纬度
        String latitude = MyApplication.latitude;
        String lontitude = MyApplication.lontitude;
        // A coordinate of exactly "0.000000" counts as no location and sends ","; otherwise, e.g.
        // 31.2 and 121.5 are sent as "31.2,121.5".
        if (!"0.000000".equals(latitude) && !"0.000000".equals(lontitude)) {
            form.setAnswer("muc#roomconfig_lbs", latitude + "," + lontitude);
        } else {
            form.setAnswer("muc#roomconfig_lbs", ",");
        }
        String result = null;
        try {
            // Returns the server's answer from the form submission; after an exception the result
            // stays null and only the message is printed.
            result = muc.sendConfigurationForm(form);// 提交表单
            // When the server returned notice text, it is sent to the room as a group notice with
            // an empty noticeFormId, so the stored copy gets the 你 prefix.
            if (muc.noticecontent.toString().trim().length() >= 1) {
                SendtoOtherGroupMember(roomJid, roomName, roomImg, muc.noticecontent, "");
            }

        } catch (Exception e) {
            System.out.println("excppppp:" + e.getMessage());
        }
        return result;
    }

    /**
     * Builds two texts: a stored local copy (prefixed with 你 unless noticeFormId is "10000" or
     * "10001") and a groupchat notice to the room (prefixed with the user's nickname, or a fixed
     * system-invite text for those two ids).
     */
    public void SendtoOtherGroupMember(String to, String nickname, String headurl,
                                       String str, String noticeFormId) {
        String chatMessage1 = Utils.encodeText("你" + str);
        if ("10001".equals(noticeFormId) || "10000".equals(noticeFormId)) {
            chatMessage1 = Utils.encodeText(str);
        }

        // 本地保存的群通知
        IMMessage chatMessage = new IMMessage();
        // The local notice is stored as type 2, the same type the groupchat branch gives incoming
        // "groupnoticeinfo" messages.
        String time = DateUtil.date2Str(Calendar.getInstance());
        chatMessage.setMsgType(2);
        chatMessage.setFrom(to);
        chatMessage.setTime(time);
        chatMessage.setMsgTime(time);
        // The status is set again before the save, so the stored value is 0.
        chatMessage.setStatus(1);
        chatMessage.setContent(chatMessage1);
        chatMessage.setToJid(to);
        // The stored message uses the user's own id as sender; after the save it is switched to
        // the room JID so the conversation entry is keyed by room.
        chatMessage.setFromAllJid(Engine.getInstance().getUserId(mService.getApplicationContext()));
        chatMessage.setFromNickname(Engine.getInstance().getNickname(mService.getApplicationContext()));
        if (headurl != null && headurl.length() > 0) {
            chatMessage.setHeadImg(headurl);
        } else {
            chatMessage.setHeadImg(Engine.getInstance().getHeadImg(mService.getApplicationContext()));
        }
        chatMessage.setNickName(nickname);// 房间名字
        chatMessage.setRoomUrl(headurl);
        chatMessage.setRoomName(nickname);
        chatMessage.setStatus(0);
        // 保存消息到数据库
        // 设置数据库自动生成的主键
        long id = MulChatManager.getInstance(mService.getApplicationContext()).saveIMMessage(chatMessage);
        // A negative id from the save is stored as -1 instead of being cast.
        if (id >= 0) {
            chatMessage.setId((int) id);
        } else {
            chatMessage.setId(-1);
        }
        chatMessage.setStatus(0);
        chatMessage.setFromAllJid(to);
        ConversationManager.getInstance(mService.getApplicationContext()).saveConversion(chatMessage, to, "1");

        if ("10001".equals(noticeFormId) || "10000".equals(noticeFormId)) {
            chatMessage1 = Utils.encodeText("系统邀请" + Engine.getInstance().getNickname(mService.getApplicationContext()) + "加入群");
        } else {
            chatMessage1 = Utils.encodeText(Engine.getInstance().getNickname(mService.getApplicationContext()) + str);
        }
        // 发给群成员的通知消息
        Message from = new Message();
        // Asks the receiving clients for a delivery receipt.
        from.addExtension(new DeliveryReceiptRequest());
        from.setBody(chatMessage1);
        from.setFrom(Engine.getInstance().getUserId(mService.getApplicationContext()) + "@" + "im.messaging.example");
        from.setTo(to);
        from.setNickName(Engine.getInstance().getNickname(mService.getApplicationContext()));
        from.setHeadUrl(Engine.getInstance().getHeadImg(mService.getApplicationContext()));
        // Type groupchat with msginfoType "groupnoticeinfo" makes members' clients store it as a
        // type 2 notice in their groupchat branch.
        from.setType(Message.Type.groupchat);
        from.setRoomName(nickname);// 房间名字
        from.setRoomUrl(headurl);// 房间头像
        from.setFromJid(Engine.getInstance().getUserId(mService.getApplicationContext()));
        from.setMsginfoType("groupnoticeinfo");

        // The UI gets the local copy before sending, so it appears even if the send does not
        // happen.
        Intent newMsgIntent = new Intent("new_mulmessage_action");
        newMsgIntent.putExtra("new_message", chatMessage);
        mService.sendBroadcast(newMsgIntent);

        // The notice is sent only on an authenticated connection; otherwise the service's
        // onNetChange is called and this notice is not queued here.
        if (mService != null && mService.isAuthenticated()) {
            mService.sendMessage(from);
        } else if (mService != null) {
            mService.onNetChange();
        }
    }

    /**
     * Leaves a room by sending unavailable presence to roomJid/outId, with the nickname, head
     * image and room name attributes of this Smack version's Presence.
     */
    public void getOutRoom(String roomJid, String outId, String outName,
                           String roomUrl, String roomName) throws XMPPException {
        // Guard for a missing connection; it does not check whether the connection is
        // authenticated.
        if (mXMPPConnection == null)
            throw new XMPPException("Connection instance already gc'ed");
        String fromjid = roomJid + "/" + outId;

        Presence presence = new Presence(Presence.Type.unavailable);
        presence.setNickname(outName);
        presence.setTo(fromjid);
        presence.setHeadimg(roomUrl);
        presence.setRoomname(roomName);
        mXMPPConnection.sendPacket(presence);

    }

    /**
     * 通知对方已被移除出群组
     */
    public void SendtoOtherYourDeleted(String to, String str, String roomName) {
        // A direct chat (not groupchat) to the removed user, built like the other outgoing
        // messages with the sender's nickname and avatar.
        String chatMessage1 = Utils.encodeText("你已被移除出" + roomName + "群组", str);

        Message from = new Message();
        from.setType(Message.Type.chat);
        from.addExtension(new DeliveryReceiptRequest());
        from.setBody(chatMessage1);
        from.setFrom(Engine.getInstance().getUserId(mService.getApplicationContext())
                + "@" + "im.messaging.example");
        // The user id gets the service domain appended, so callers pass a bare id.
        from.setTo(to + "@" + "im.messaging.example");
        from.setNickName(Engine.getInstance().getNickname(mService.getApplicationContext()));
        from.setHeadUrl(Engine.getInstance().getHeadImg(mService.getApplicationContext()));
        TigMessageEntity.parseFrom(from);

        // As in SendtoOtherGroupMember, the message is sent only when authenticated; otherwise
        // onNetChange is called.
        if (mService != null && mService.isAuthenticated()) {
            mService.sendMessage(from);
        } else if (mService != null) {
            mService.onNetChange();
        }
    }


    /**
     * Sends one MUCAdmin set IQ to the room with an item per comma-separated JID, each using op as
     * role or affiliation and sharing the same nickname, room name and image. Returns "Success" or
     * throws.
     */
    public String deleteMembers(String roomJid, String roomUrl, String strJid,
                                String op, String roomName, String nickName) throws XMPPException {
        if (mXMPPConnection == null)
            throw new XMPPException("Connection instance already gc'ed");

        MUCAdmin mucAdmin = new MUCAdmin();
        mucAdmin.setType(IQ.Type.SET);
        mucAdmin.setTo(roomJid);

        // String.split does not return null; "a,b" gives two items, and an empty strJid gives one
        // item with an empty JID.
        String[] kikeJid = strJid.split(",");
        if (kikeJid != null && kikeJid.length > 0) {
            for (int i = 0; i < kikeJid.length; i++) {
                MUCAdmin.Item item = new MUCAdmin.Item(op, null);
                item.setJid(kikeJid[i]);
                item.setNick(nickName);
                item.setRoomName(roomName);
                item.setHeadImg(roomUrl);
                item.setReason("get out");
                mucAdmin.addItem(item);
            }
        }
        // The collector is created before sending so a fast reply cannot arrive before anything is
        // listening for its packet ID.
        PacketCollector collector = mXMPPConnection.createPacketCollector(new PacketIDFilter(mucAdmin.getPacketID()));
        mXMPPConnection.sendPacket(mucAdmin);
        // Waits for the packet reply timeout, which login sets to PACKET_TIMEOUT (30 s).
        IQ result = (IQ) collector.nextResult(SmackConfiguration.getPacketReplyTimeout());
        collector.cancel();
        // No reply within the timeout and an error reply both become XMPPException; any other
        // result type counts as success.
        if (result == null) {
            throw new XMPPException("No response from the server.");
        } else if ((result != null) && (result.getType() == IQ.Type.ERROR)) {
            throw new XMPPException(result.getError());
        }
        return "Success";
    }

	/*
	 * 邀请加群申请
	 */
    public String applyJoin(String roomjid, String gangName, String membergangNameString, String roomImgurl, String toJids, String reason) throws XMPPException {
        // Sends a MUC invite to the room and waits up to 3 s for any message from that room.
        // Returns "success", "over" or "false".
        org.jivesoftware.smack.packet.Message message = new org.jivesoftware.smack.packet.Message();
        message.setTo(roomjid);
        MUCUser mucUser = new MUCUser();
        MUCUser.Invite invite = new MUCUser.Invite();
        invite.setTo(toJids);
        invite.setReason(reason);
        mucUser.setInvite(invite);
        message.addExtension(mucUser);
        // Matches any message whose sender matches the room JID, so an unrelated room message in
        // the window would be taken as the answer.
        PacketFilter responseFilter = new AndFilter(new FromMatchesFilter(roomjid), new PacketTypeFilter(org.jivesoftware.smack.packet.Message.class));
        PacketCollector response = mXMPPConnection.createPacketCollector(responseFilter);
        mXMPPConnection.sendPacket(message);
        Message answer = (Message) response.nextResult(3000);
        if (response != null) {
            // 取消收集
            response.cancel();
        }

        String resultstring;
        // Silence within 3 s counts as success, and the group notice about the invitation is sent.
        if (answer == null) {
            SendtoOtherGroupMember(roomjid, gangName, roomImgurl, "邀请了" + membergangNameString + "加入群", "");
            resultstring = "success";
        } else {

            if (answer.getError() != null) {
                // An error with code 403 returns "over"; any other error code returns "false" and
                // sends no notice.
                if (403 == answer.getError().getCode()) {
                    resultstring = "over";
                } else {
                    resultstring = "false";
                }
            } else {
                // A reply without an error is treated like silence: the notice is sent and
                // "success" is returned.
                SendtoOtherGroupMember(roomjid, gangName, roomImgurl, "邀请了" + membergangNameString + "加入群", "");
                resultstring = "success";
            }
        }
        return resultstring;
    }
}
