/*
 * Serializable wrapper around one list of Pic items, exposed as all; it is null until setAll runs.
 */
package com.gallalix.model;

import com.gallalix.vo.Pic;

import java.io.Serializable;
import java.util.List;

public class PictureList implements Serializable {
	private static final long serialVersionUID = 1L;
	private List<Pic> all;

	public List<Pic> getAll() {
		return all;
	}

	public void setAll(List<Pic> all) {
		this.all = all;
	}

}
