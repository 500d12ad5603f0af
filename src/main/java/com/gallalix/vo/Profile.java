/*
 * Describes one image to upload and is Serializable, so the whole object can be written out; id,
 * path, index and imgId are set and read through plain accessors with no checks.
 */
package com.gallalix.vo;

import java.io.Serializable;

/**
 * 一张待上传的图片：本地路径，上传后的 imgId。
 */
public class Profile implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String path;
	/**
	 * Reads 0 until setIndex runs.
	 */
	private int index;
	private String imgId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getImgId() {
		return imgId;
	}

	public void setImgId(String imgId) {
		this.imgId = imgId;
	}
}
