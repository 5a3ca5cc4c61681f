/*
 * Stand-in for the location SDK, which reads the device's position and can't be had here.
 * The device's city is the system property "location.city": after start(), each registered
 * listener gets, on the main thread, a location in that city, again every scan span until
 * stop(). Without the property no location is handed out.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	public static final String CITY_PROPERTY = "location.city";

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();

	private LocationClientOption mOption = new LocationClientOption();

	private boolean mStarted;

	private final Runnable mLocate = new Runnable() {

		@Override
		public void run() {
			String city = System.getProperty(CITY_PROPERTY);
			if (!mStarted || city == null || city.isEmpty()) {
				return;
			}
			for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
				listener.onReceiveLocation(new BDLocation(city));
			}
			if (mStarted && mOption.mScanSpan >= 1000) {
				mHandler.postDelayed(this, mOption.mScanSpan);
			}
		}
	};

	public LocationClient(Context context) {
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void start() {
		mStarted = true;
		mHandler.removeCallbacks(mLocate);
		mHandler.post(mLocate);
	}

	public void stop() {
		mStarted = false;
		mHandler.removeCallbacks(mLocate);
	}
}
