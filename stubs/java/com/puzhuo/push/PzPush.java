/*
 * Stand-in for the push SDK, whose service and server can't be had here. startPush tells the
 * listener the service started, asks PUSH_URL once with the given params as form fields, and
 * hands the answer's text to onGetPush on the main thread.
 */
package com.puzhuo.push;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.puzhuo.utils.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class PzPush {

	public static final String PUSH_URL = "http://push.example/push/get_push.php";

	private static final PzPush INSTANCE = new PzPush();

	public interface PushListener {

		void onStartService();

		void onGetPush(String res);

		void onHandlePush();

		void onCreateService();

		void onDestroyService();
	}

	public static PzPush getInstance() {
		return INSTANCE;
	}

	/** This stand-in asks once, at startPush, whatever the hour. */
	public void setPushCheckTime(int startHour, int endHour) {
	}

	public void startPush(Context context, final PushListener listener, final List<NameValuePair> params) {
		listener.onStartService();
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					StringBuilder form = new StringBuilder();
					for (NameValuePair pair : params) {
						form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(pair.getName(), "UTF-8"))
								.append('=').append(URLEncoder.encode(pair.getValue(), "UTF-8"));
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(PUSH_URL).openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					InputStream in = connection.getInputStream();
					ByteArrayOutputStream body = new ByteArrayOutputStream();
					byte[] buffer = new byte[4096];
					for (int n; (n = in.read(buffer)) > 0;) {
						body.write(buffer, 0, n);
					}
					in.close();
					final String res = body.toString("UTF-8");
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onGetPush(res);
						}
					});
				} catch (Exception e) {
					LogUtils.getInstance().log("push check failed: " + e);
				}
			}
		}.start();
	}
}
