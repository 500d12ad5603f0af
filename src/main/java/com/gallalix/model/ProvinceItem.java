/*
 * Pairs a province name with its City list. flagChecked starts as false, so every group begins
 * collapsed until something sets it.
 */
package com.gallalix.model;

import java.util.List;

/**
 * 省份及其城市（assets/city.json）；flagChecked 记录分组是否展开。
 */
public class ProvinceItem {
	private String name;
	private List<City> citys;
	private boolean flagChecked;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<City> getCitys() {
		return citys;
	}

	public void setCitys(List<City> citys) {
		this.citys = citys;
	}

	public boolean getFlagChecked() {
		return flagChecked;
	}

	public void setFlagChecked(boolean flagChecked) {
		this.flagChecked = flagChecked;
	}
}
