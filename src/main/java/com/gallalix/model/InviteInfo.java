/*
 * Serializable holder of an ack string, an int earnRate and an inviteNote text. Each has a plain
 * getter and setter with no validation, and unset values read as null or 0.
 */
package com.gallalix.model;

import java.io.Serializable;

public class InviteInfo implements Serializable {

	private static final long serialVersionUID = 1L;
	private String ack;
	private int earnRate;
	private String inviteNote;

	public String getAck() {
		return ack;
	}

	public void setAck(String ack) {
		this.ack = ack;
	}

	public int getEarnRate() {
		return earnRate;
	}

	public void setEarnRate(int earnRate) {
		this.earnRate = earnRate;
	}

	public String getInviteNote() {
		return inviteNote;
	}

	public void setInviteNote(String inviteNote) {
		this.inviteNote = inviteNote;
	}

}
