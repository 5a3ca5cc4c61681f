/*
 * Stand-in for the push SDK's log switch (the push SDK can't be had here): see PzPush.
 */
package com.puzhuo.utils;

import android.util.Log;

public class LogUtils {

	private static final LogUtils INSTANCE = new LogUtils();

	private boolean mShowLog;

	public static LogUtils getInstance() {
		return INSTANCE;
	}

	public void setShowLog(boolean showLog) {
		mShowLog = showLog;
	}

	public void log(String msg) {
		if (mShowLog) {
			Log.d("PzPush", msg);
		}
	}
}
