/*
 * Stand-in for the location SDK (a device service that can't be had here): see LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
