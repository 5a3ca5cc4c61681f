/*
 * Stand-in for the location SDK (a device service that can't be had here): see LocationClient.
 */
package com.baidu.location;

public class LocationClientOption {

	public enum LocationMode {
		Hight_Accuracy
	}

	int mScanSpan;

	/** This stand-in has one accuracy. */
	public void setLocationMode(LocationMode mode) {
	}

	/** This stand-in hands out the city alone. */
	public void setIsNeedAddress(boolean needAddress) {
	}

	public void setScanSpan(int scanSpan) {
		mScanSpan = scanSpan;
	}
}
