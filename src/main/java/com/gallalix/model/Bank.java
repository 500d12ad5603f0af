/*
 * Serializable bank entry holding a sort key and a name, ordered by sortLetters through compareTo.
 * Its type field defaults to 1.
 */
package com.gallalix.model;

import java.io.Serializable;

/**
 * 银行
 */
@SuppressWarnings("serial")
public class Bank implements Serializable, Comparable<Bank> {

	private String sortLetters;
	private String bankName;
	/**
	 * Starts at 1 until setType changes it.
	 */
	private int Type = 1;

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bank) {
		this.bankName = bank;
	}

	public int getType() {
		return Type;
	}

	public void setType(int type) {
		Type = type;
	}

	// "@" 排在最前, "#" 排在最后
	public int compareTo(Bank another) {
		// Equal keys give 0. Otherwise "@" sorts before everything and "#" after everything: "@"
		// against "A" gives -1, and "#" against "A" gives 1. Any other pair uses String.compareTo,
		// so "A" against "B" is negative. A null sortLetters on either side throws
		// NullPointerException.
		if (this.getSortLetters().equals(another.getSortLetters())) {
			return 0;
		} else if (this.getSortLetters().equals("@")
				|| another.getSortLetters().equals("#")) {
			return -1;
		} else if (this.getSortLetters().equals("#")
				|| another.getSortLetters().equals("@")) {
			return 1;
		} else {
			return this.getSortLetters().compareTo(another.getSortLetters());
		}
	}
}
