/*
 * Holds a city name and its district names. Both stay null until their setters are called.
 */
package com.gallalix.model;

import java.util.List;

/**
 * 城市，areas 为其下的区县名（assets/city.json）。
 */
public class City {
	private List<String> areas;
	private String name;

	public List<String> getAreas() {
		return areas;
	}

	public void setAreas(List<String> areas) {
		this.areas = areas;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
