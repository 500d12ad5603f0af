package com.gallalix.smack;

import com.gallalix.exception.CustomException;

import org.jivesoftware.smack.packet.Message;

/**
 * 聊天连接：登录、发消息、心跳和登出（SmackImpl 实现，MainService 使用）
 */
public interface Smack {

	/** 连接并以账号（用户id）和密码登录，成功返回 true */
	boolean login(String account, String password) throws CustomException;

	boolean isAuthenticated();

	void sendMessage(Message message);

	/** 发送心跳，超时未回应时断开 */
	void sendServerPing();

	boolean logout();
}
