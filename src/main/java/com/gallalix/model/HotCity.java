/*
 * Holds only the city name of one hot city entry.
 */
package com.gallalix.model;

/**
 * 热门城市（common/getHotCityList 的 cityList）。
 */
public class HotCity {
	private String city;

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
