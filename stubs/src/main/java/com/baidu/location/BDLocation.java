// Stand-in for Baidu's BDLocation: a place taken from the system properties
// gallalix.location.province/city/district/lat/lon, by default 广东省 广州市 天河区 (23.1291, 113.2644).
package com.baidu.location;

/**
 * Every instance gets the same place whatever the device, unlike Baidu's BDLocation, which carries
 * the device's actual fix.
 */
public class BDLocation {
	private final String province = System.getProperty("gallalix.location.province", "广东省");
	private final String city = System.getProperty("gallalix.location.city", "广州市");
	private final String district = System.getProperty("gallalix.location.district", "天河区");
	private final double latitude = Double.parseDouble(System.getProperty("gallalix.location.lat", "23.1291"));
	private final double longitude = Double.parseDouble(System.getProperty("gallalix.location.lon", "113.2644"));

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
