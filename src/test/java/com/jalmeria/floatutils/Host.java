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
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.android.volley.toolbox.VolleyTool;
import com.baidu.location.LocationClient;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import replacement.ReplacementServer;

/**
 * The host's and Android's part, as the start example and the tests play it: the replacement
 * server behind the proxy properties, a phone with a home app and the network up.
 */
final class Host extends ExternalResource {

	static final String LAUNCHER = "com.example.launcher";

	final Application app = RuntimeEnvironment.getApplication();

	ReplacementServer server;

	@Override
	protected void before() throws IOException {
		server = ReplacementServer.startAsProxy();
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

	@Override
	protected void after() {
		VolleyTool.getInstance(app).release();
		server.stop();
		System.clearProperty(LocationClient.CITY_PROPERTY);
	}

	/** Writes one of the app's cache files. */
	void cache(String name, String data) throws IOException {
		Files.write(new File(app.getFilesDir(), name).toPath(), data.getBytes(StandardCharsets.UTF_8));
	}

	static String data(String name) throws IOException {
		return new String(Files.readAllBytes(Paths.get("stubs", "server", "data", name)), StandardCharsets.UTF_8);
	}

	/** The statistics of that action the server got. */
	List<Map<String, String>> statistics(String action) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> fields : server.statistics) {
			if (action.equals(fields.get("action"))) {
				found.add(fields);
			}
		}
		return found;
	}

	/** Puts an app of that package in front. */
	void front(String packageName) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
	}

	/**
	 * Starts FloatService from the intent the library sent, then shows the home screen. Robolectric
	 * runs the first home check inside create(), before startCommand has made the float.
	 */
	ServiceController<FloatService> startService() {
		front("com.example.other");
		Intent intent = shadowOf(app).getNextStartedService();
		ServiceController<FloatService> service = Robolectric.buildService(FloatService.class, intent).create().startCommand(0, 1);
		front(LAUNCHER);
		waitFor(() -> floatView() != null);
		return service;
	}

	/** Taps the float and starts the activity the tap asked for. */
	ActivityController<ContentActivity> tapFloat() {
		floatView().performClick();
		return openPopup(shadowOf(app).getNextStartedActivity());
	}

	static ActivityController<ContentActivity> openPopup(Intent intent) {
		ActivityController<ContentActivity> activity = Robolectric.buildActivity(ContentActivity.class, intent).setup();
		waitFor(() -> shown(ContentFloat.LOCATE_TEXT_ID) != null);
		return activity;
	}

	/** The first view under root that shows that text. */
	static TextView withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (TextView) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				TextView found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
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
		waitFor(condition, 200);
	}

	/** Lets the main thread and the network work for a while. */
	static void settle() {
		waitFor(() -> false, 10);
	}

	private static void waitFor(BooleanSupplier condition, int rounds) {
		for (int i = 0; i < rounds && !condition.getAsBoolean(); i++) {
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
	}
}
