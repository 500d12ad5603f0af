/*
 * Pairs an ack string with an int trainerCount, which reads 0 until setTrainerCount is called.
 */
package com.gallalix.model;

public class TrainerCount {
	private String ack;
	private int trainerCount;

	public String getAck() {
		return ack;
	}

	public void setAck(String ack) {
		this.ack = ack;
	}

	public int getTrainerCount() {
		return trainerCount;
	}

	public void setTrainerCount(int trainerCount) {
		this.trainerCount = trainerCount;
	}

}
