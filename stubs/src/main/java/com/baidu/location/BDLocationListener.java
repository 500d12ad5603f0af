// Stand-in for Baidu's BDLocationListener: what LocationClient delivers a location to.
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
