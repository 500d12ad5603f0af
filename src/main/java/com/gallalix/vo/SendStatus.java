package com.gallalix.vo;

/**
 * Holds a single int, sent, which reads 0 until it is set.
 */
public class SendStatus {
	private int sent;

	public int getSent() {
		return sent;
	}

	public void setSent(int sent) {
		this.sent = sent;
	}

}
