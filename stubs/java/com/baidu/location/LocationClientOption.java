/*
 * Stand-in for the location SDK (a device service that can't be had here): see LocationClient.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	LocationMode mMode;

	boolean mNeedAddress;

	int mScanSpan;

	public void setLocationMode(LocationMode mode) {
		mMode = mode;
	}

	public void setIsNeedAddress(boolean needAddress) {
		mNeedAddress = needAddress;
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
