/*
 * Wraps one list of Friend objects. The setter keeps the caller's list itself, so later changes to
 * that list show through here.
 */
package com.gallalix.vo;

import java.io.Serializable;
import java.util.List;

public class Data implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Friend> all;

	public List<Friend> getAll() {
		return all;
	}

	public void setAll(List<Friend> all) {
		this.all = all;
	}

}
