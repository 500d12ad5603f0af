/*
 * An immutable pair of a drawable resource id and its text code, both fixed by the constructor.
 */
package com.gallalix.model;

/**
 * 一个表情：图片的资源 id 和它在文字里的代码，如 "[微笑]"。drableId 为 -1 的是删除键。
 */
public class Expression {
	private int drableId;
	private String code;

	public Expression(int drableId, String code) {
		this.drableId = drableId;
		this.code = code;
	}

	public int getDrableId() {
		return drableId;
	}

	public String getCode() {
		return code;
	}
}
