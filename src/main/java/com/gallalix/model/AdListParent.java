/*
 * Wraps a list of ad entries together with a tip string. The nested AdItem holds each entry's id,
 * image URL, link, shop name and two price strings.
 */
package com.gallalix.model;

import java.util.ArrayList;

public class AdListParent {

	/**
	 * Null until setAdList is called. The setter stores the given list reference.
	 */
	private ArrayList<AdItem> adList;
	private String tip;

	public ArrayList<AdItem> getAdList() {
		return adList;
	}

	public void setAdList(ArrayList<AdItem> adList) {
		this.adList = adList;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	/**
	 * Static nested class, so an AdItem can be created without an AdListParent. Prices are kept as
	 * strings with no parsing here.
	 */
	public static class AdItem {
		private String adId;
		private String adUrl;
		private String goUrl;
		private String producePrice;
		private String shopName;
		private String produceFavPrice;
		private String adName;

		public String getAdId() {
			return adId;
		}

		public void setAdId(String adId) {
			this.adId = adId;
		}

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

		public String getProducePrice() {
			return producePrice;
		}

		public void setProducePrice(String producePrice) {
			this.producePrice = producePrice;
		}

		public String getShopName() {
			return shopName;
		}

		public void setShopName(String shopName) {
			this.shopName = shopName;
		}

		public String getProduceFavPrice() {
			return produceFavPrice;
		}

		public void setProduceFavPrice(String produceFavPrice) {
			this.produceFavPrice = produceFavPrice;
		}

		public String getAdName() {
			return adName;
		}

		public void setAdName(String adName) {
			this.adName = adName;
		}
	}
}
