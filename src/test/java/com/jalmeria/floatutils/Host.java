package com.jalmeria.floatutils;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The host's and Android's part, as the start example and the tests play it. */
final class Host {

	static final String LAUNCHER = "com.example.launcher";

	final Application app = RuntimeEnvironment.getApplication();

	Host() {
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("device-1");
		ResolveInfo home = new ResolveInfo();
		home.activityInfo = new ActivityInfo();
		home.activityInfo.packageName = LAUNCHER;
		home.activityInfo.name = LAUNCHER + ".Home";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
		front("com.example.other");
		// Android keeps the network state as a sticky broadcast.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** Puts an app of that package in front. */
	void front(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/** Starts FloatService from the intent the library sent, then shows the home screen. */
	ServiceController<FloatService> startService() {
		Intent intent = shadowOf(app).getNextStartedService();
		ServiceController<FloatService> service = Robolectric.buildService(FloatService.class, intent).create().startCommand(0, 1);
		front(LAUNCHER);
		waitFor(() -> floatView() != null);
		return service;
	}

	/** Taps the float and starts the activity the tap asked for. */
	ActivityController<ContentActivity> tapFloat() {
		floatView().performClick();
		Intent intent = shadowOf(app).getNextStartedActivity();
		ActivityController<ContentActivity> activity = Robolectric.buildActivity(ContentActivity.class, intent).setup();
		waitFor(() -> shown(ContentFloat.LOCATE_TEXT_ID) != null);
		return activity;
	}

	static List<View> windows() {
		WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
	}

	static View floatView() {
		for (View view : windows()) {
			if (view.findViewById(FloatFactory.FLOAT_IMAGE_ID) != null) {
				return view;
			}
		}
		return null;
	}

	/** The view with that id in the topmost window that has one. */
	@SuppressWarnings("unchecked")
	static <T extends View> T shown(int id) {
		List<View> windows = windows();
		for (int i = windows.size() - 1; i >= 0; i--) {
			View view = windows.get(i).findViewById(id);
			if (view != null) {
				return (T) view;
			}
		}
		return null;
	}

	static String text(int id) {
		TextView view = shown(id);
		return view == null ? null : view.getText().toString();
	}

	/** Lets the main thread and the network work until the condition holds, ten seconds at most. */
	static void waitFor(BooleanSupplier condition) {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
