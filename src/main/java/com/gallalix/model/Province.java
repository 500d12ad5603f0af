/*
 * Holds a single province name, which is fixed at construction because there is no setter.
 */
package com.gallalix.model;

/**
 * 学校列表页的一个省份（assets/getProvinceList.json）。
 */
public class Province {
	private String provinceName;

	public Province(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getProvinceName() {
		return provinceName;
	}
}
