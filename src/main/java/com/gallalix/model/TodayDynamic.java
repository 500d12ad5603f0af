/*
 * Holds two lists for a feed: AdItem entries, each an adUrl and goUrl pair defined below, and
 * DynamicItem results. It is not Serializable, and both lists are null until set.
 */
package com.gallalix.model;

import java.util.ArrayList;

public class TodayDynamic {

	private ArrayList<AdItem> adList;
	private ArrayList<DynamicItem> resultList;

	public ArrayList<AdItem> getAdList() {
		return adList;
	}

	public void setAdList(ArrayList<AdItem> adList) {
		this.adList = adList;
	}

	public ArrayList<DynamicItem> getResultList() {
		return resultList;
	}

	public void setResultList(ArrayList<DynamicItem> resultList) {
		this.resultList = resultList;
	}

	/**
	 * A static nested class, so it can be created without a TodayDynamic instance.
	 */
	public static class AdItem {
		private String adUrl;
		private String goUrl;

		public String getAdUrl() {
			return adUrl;
		}

		public void setAdUrl(String adUrl) {
			this.adUrl = adUrl;
		}

		public String getGoUrl() {
			return goUrl;
		}

		public void setGoUrl(String goUrl) {
			this.goUrl = goUrl;
		}

	}
}
