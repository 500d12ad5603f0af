/*
 * Checked exception carrying a message and optionally the underlying cause.
 */
package com.gallalix.exception;

/**
 * 聊天连接、登录失败时抛出
 */
public class CustomException extends Exception {

	private static final long serialVersionUID = 1L;

	public CustomException(String message) {
		super(message);
	}

	public CustomException(String message, Throwable cause) {
		super(message, cause);
	}
}
