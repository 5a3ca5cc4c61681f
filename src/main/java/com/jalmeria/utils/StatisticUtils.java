/*
 * Reports install, uninstall, click, close and content-click events by POSTing a parameter map to
 * one fixed endpoint through the shared Volley queue. Every request carries the action name and
 * the device id. Install reports also add the package and app name, and content reports add the
 * content string. Nothing in this class handles the response or any error, so each report is
 * queued and then left alone.
 */
package com.jalmeria.utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.VolleyTool;

import java.util.HashMap;

public class StatisticUtils {

	private static final String FLOAT_URL = "http://data.example/float_statistic/send_data.php";

	private static final String ACT_INSTALL = "app_install";
	private static final String ACT_UNINSTALL = "app_uninstall";
	private static final String ACT_CLICKED = "event_clicked";
	private static final String ACT_CLOSED = "event_closed";
	private static final String ACT_CONTENT_CLICKED = "content_clicked";

	private static final String PARAM_ACT = "action";
	private static final String PARAM_DEVICE_ID = "device_id";
	private static final String PARAM_APP_NAME = "app_name";
	private static final String PARAM_PACKAGE_NAME = "package_name";
	private static final String PARAM_CONTENT = "content";

	private static String mDeviceId;

	public static void sendInstall(Context context, boolean install) {
		HashMap<String, String> params = new HashMap<String, String>();
		// true sends "app_install" and false sends "app_uninstall". The device, package and app
		// name are the same in both cases.
		params.put(PARAM_ACT, install ? ACT_INSTALL : ACT_UNINSTALL);
		params.put(PARAM_DEVICE_ID, getDeviceId(context));
		params.put(PARAM_PACKAGE_NAME, context.getPackageName());
		params.put(PARAM_APP_NAME, Utils.getAppName(context));
		Utils.showLog("sendInstall", "params : " + params.toString());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, FLOAT_URL, null, null, null, params);
		VolleyTool.getInstance(context).addRequest(request);
	}

	public static void sendClick(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(PARAM_ACT, ACT_CLICKED);
		params.put(PARAM_DEVICE_ID, getDeviceId(context));
		Utils.showLog("sendClick", "params : " + params.toString());
		// Click and close reports carry only the action and the device id.
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, FLOAT_URL, null, null, null, params);
		VolleyTool.getInstance(context).addRequest(request);
	}

	public static void sendClose(Context context) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(PARAM_ACT, ACT_CLOSED);
		params.put(PARAM_DEVICE_ID, getDeviceId(context));
		Utils.showLog("sendClose", "params : " + params.toString());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, FLOAT_URL, null, null, null, params);
		VolleyTool.getInstance(context).addRequest(request);
	}

	public static void sendContent(Context context, String content) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(PARAM_ACT, ACT_CONTENT_CLICKED);
		params.put(PARAM_DEVICE_ID, getDeviceId(context));
		// The caller's content string is sent as given, under the "content" key.
		params.put(PARAM_CONTENT, content);
		Utils.showLog("sendContent", "params : " + params.toString());
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, FLOAT_URL, null, null, null, params);
		VolleyTool.getInstance(context).addRequest(request);
	}

	/**
	 * Looks up the id once and caches it in a static field. A null or empty result is not kept as
	 * a value, so it is looked up again on the next call.
	 */
	private static String getDeviceId(Context context) {
		if (TextUtils.isEmpty(mDeviceId)) {
			// TelephonyManager.getDeviceId needs the phone-state permission on Android.
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			mDeviceId = telephonyManager.getDeviceId();
		}
		return mDeviceId;
	}
}
