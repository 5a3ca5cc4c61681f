/*
 * Starts and stops the overlay service, offers to reopen it, and polls a push SDK for
 * notifications. startFloat starts FloatService only when its separate process is not running and
 * the switch file on external storage does not hold the close marker. Otherwise, once at least
 * three days have passed since the last stamp, it shows a dialog offering to reopen. closeFloat
 * writes the marker, broadcasts the close action and writes that stamp, while openFloat deletes
 * the file. Every startFloat call also registers a push listener that shows at most one
 * notification newer than the stored push time.
 */
package com.jalmeria.floatutils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.puzhuo.push.PzPush;
import com.puzhuo.utils.LogUtils;
import com.jalmeria.utils.PreferenceUtils;
import com.jalmeria.utils.StatisticUtils;
import com.jalmeria.utils.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FloatManager {
	
	/**
	 * Three days in milliseconds is 259,200,000, which still fits in int arithmetic before
	 * widening to long.
	 */
	private static final long TIME_TO_PUSH = 3 * 24 * 60 * 60 * 1000;
	
	/**
	 * 启动悬浮窗
	 * @param context be used to start {@link FloatService}
	 */
	public static void startFloat(Context context) {
		boolean processRunning = checkProcess(context);
		// This branch is reached when the process already runs or the switch file holds the close
		// marker.
		if(!processRunning && checkSwitcher(context)) {
			Intent intent = new Intent(context, FloatService.class);
			context.startService(intent);
		} else {
			long nowTime = System.currentTimeMillis();
			long lastPush = PreferenceUtils.getLastPush(context);
			// A stamp of 0 means no close and no dialog has been recorded yet, so nothing is
			// shown. Example: a close four days ago gives 345,600,000 ms, which is at least
			// 259,200,000, so the dialog appears.
			if(lastPush != 0 && nowTime - lastPush >= TIME_TO_PUSH) {
				Bundle args = new Bundle();
				args.putInt(NotifyDialogFragment.ARGUMENT_DIALOG_ID, NotifyDialogFragment.OPEN_ID);
				NotifyDialogFragment dialogFragment = new NotifyDialogFragment() {

					@Override
					public void positiveButtonClicked() {
						// Deleting the switch file first means later startFloat calls will start
						// the service again.
						openFloat(context);
						Intent intent = new Intent(context, FloatService.class);
						context.startService(intent);
					}

					@Override
					public void negativeButtonClicked() {
					}
				};
				dialogFragment.setArguments(args);
				// The cast requires the caller's context to be an Activity; any other context
				// throws ClassCastException here.
				dialogFragment.show(((Activity) context).getFragmentManager(), "");
				// Restamping now means the next offer waits another three days, whichever button
				// is pressed.
				PreferenceUtils.setLastPush(context, System.currentTimeMillis());
			}
		}
		LogUtils.getInstance().setShowLog(true);
		PzPush.getInstance().setPushCheckTime(19, 21);
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		list.add(new BasicNameValuePair("package", "com.push_table"));
		list.add(new BasicNameValuePair("type", "float"));
		PzPush.getInstance().startPush(context, new PzPush.PushListener() {

			@Override
			public void onStartService() {
			}

			@Override
			public void onGetPush(String res) {
				try {
					Log.e("floatlog", "onGetPush : " + res);
					JSONObject j = new JSONObject(res);
					int code = j.optInt("error_code");
					// A missing error_code reads as 0. A response whose data is not an array is
					// ignored.
					if (code != 0 || !(j.get("data") instanceof JSONArray)) {
						return;
					}
					JSONArray array = j.getJSONArray("data");
					int len = array.length();
					long lastTime = PreferenceUtils.getLastPushTime(context);
					// Entries are checked in array order, and the first one newer than the stored
					// time is notified and stored. Example: stored 100 and times 90, 150, 200 give
					// a notice for 150 and store 150; 200 waits for a later response.
					for(int i=0; i<len; i++) {
						JSONObject jo = array.getJSONObject(i);
						// A missing time reads as 0, so that entry cannot beat a stored time of 0
						// or more.
						long time = jo.optLong("time");
						if(time > lastTime) {
							String title = jo.optString("title");
							String des = jo.optString("des");
							String url = jo.optString("url");
							Utils.sendNotification(context, title, title, des, url);
							PreferenceUtils.setLastPushTime(context, time);
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onHandlePush() {}
			
			@Override
			public void onCreateService() {}
			
			@Override
			public void onDestroyService() {}
			
		}, list);
	}
	
	/**
	 * 检查{@link FloatService}所在进程是否存在
	 * @param context used to find the process
	 * @return true if the process exists
	 */
	private static boolean checkProcess(Context context) {
		// True if any running process carries the service's process name.
		boolean res = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> lp = am.getRunningAppProcesses();
		for(ActivityManager.RunningAppProcessInfo rpi : lp) {
			if(TextUtils.equals(rpi.processName, FloatFactory.FLOAT_PROCESS_NAME)) {
				res = true;
			}
		}
		return res;
	}
	
	/**
	 * 检查开关文件，内容为关闭标记时返回false
	 */
	private static boolean checkSwitcher(Context context) {
		// The switch counts as on when the file is missing or cannot be read.
		boolean res = true;
		File switcher = new File(Environment.getExternalStorageDirectory(), 
				FloatFactory.FLOAT_SWITCHER_NAME);
		if(switcher.exists()) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new FileReader(switcher));
				String line = null;
				StringBuffer sb = new StringBuffer();
				// Lines are joined with no separator, so "NO!" followed by a newline still matches
				// the marker.
				while((line = br.readLine()) != null) {
					sb.append(line);
				}
				if(FloatFactory.FLOAT_CLOSE_TEXT.equals(sb.toString())) {
					res = false;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if(br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return res;
	}
	
	/**
	 * Deleting the file only turns the switch on; it does not start the service.
	 */
	public static void openFloat(Context context) {
		File switcher = new File(Environment.getExternalStorageDirectory(), 
				FloatFactory.FLOAT_SWITCHER_NAME);
		if(switcher.exists()) {
			switcher.delete();
		}
	}
	
	/**
	 * 关闭悬浮窗
	 */
	public static void closeFloat(Context context) {
		File switcher = new File(Environment.getExternalStorageDirectory(), 
				FloatFactory.FLOAT_SWITCHER_NAME);
		if(!switcher.exists()) {
			try {
				switcher.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		OutputStreamWriter osw = null;
		try {
			// FileOutputStream truncates the file, so it ends up holding only the marker.
			osw = new OutputStreamWriter(new FileOutputStream(switcher));
			osw.write(FloatFactory.FLOAT_CLOSE_TEXT);
			osw.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(osw != null) {
				try {
					osw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Receivers registered for this action, such as one in the service's own process, hear the
		// close request.
		Intent closeIntent = new Intent(FloatFactory.FLOAT_CLOSE_ACTION);
		context.sendBroadcast(closeIntent);
		StatisticUtils.sendClose(context);
		// This stamp starts the three-day wait before startFloat offers to reopen.
		PreferenceUtils.setLastPush(context, System.currentTimeMillis());
	}

}
