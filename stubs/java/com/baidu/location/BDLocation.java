/*
 * Stand-in for the location SDK (a device service that can't be had here): see LocationClient.
 */
package com.baidu.location;

public class BDLocation {

	private final String mCity;

	public BDLocation(String city) {
		mCity = city;
	}

	public String getCity() {
		return mCity;
	}
}
