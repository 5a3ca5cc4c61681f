/*
 * Stateless helpers for a network check, debug logging, looking up the app's label, and posting a
 * notification that opens a URL when tapped.
 */
package com.jalmeria.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;

public class Utils {

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, which counts as unavailable
		// here.
		return info != null && info.isConnected();
	}

	public static void showLog(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static String getAppName(Context context) {
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * Shows a notification with the title and content; tapping it opens the url.
	 */
	public static void sendNotification(Context context, String ticker, String title, String content, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Intents with the same URL resolve to the same PendingIntent, which FLAG_UPDATE_CURRENT
		// refreshes rather than duplicating.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.ic_dialog_info)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// The URL's hash is the notification id, so a second notification for the same URL
		// replaces the first; two URLs whose hashes collide also replace each other.
		manager.notify(url.hashCode(), notification);
	}
}
