/*
 * Gives one method that receives the new state as an int code together with a reason string.
 */
package com.gallalix.service;

/**
 * 聊天连接状态变化的回调，由 MainService 调用
 */
public interface IConnectionStatusCallback {
	void connectionStatusChanged(int connectedState, String reason);
}
