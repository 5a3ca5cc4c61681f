/*
 * Exercises the float service through Host. The float window shows only while the home app is in
 * front, and a drag moves it only past a 20-pixel threshold while a tap opens the popup. Weather
 * is fetched for the located, broadcast-chosen or saved city, with a matching float icon. Install
 * is reported once across two service starts, and the waits poll the main looper because replies
 * arrive asynchronously.
 */
package com.jalmeria.floatutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.baidu.location.LocationClient;
import com.jalmeria.utils.DensityUtil;
import com.jalmeria.utils.FileUtils;
import com.jalmeria.utils.ImageUtils;
import com.jalmeria.utils.PreferenceUtils;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatServiceTest {

	@Rule
	public final Host host = new Host();

	@Test
	public void floatShowsOnTheHomeScreenOnly() {
		FloatManager.startFloat(host.app);
		host.startService();
		assertNotNull(Host.floatView());
		// Another package in front makes the service remove the float; bringing the launcher back
		// restores it.
		host.front("com.example.other");
		Host.waitFor(() -> Host.floatView() == null);
		assertNull(Host.floatView());
		host.front(Host.LAUNCHER);
		Host.waitFor(() -> Host.floatView() != null);
		assertNotNull(Host.floatView());
	}

	/** A touch at that screen point, 10,10 inside the float, which moves with the finger. */
	private static void touch(View view, int action, int x, int y) {
		MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
		event.setLocation(10, 10);
		view.dispatchTouchEvent(event);
	}

	@Test
	public void dragMovesTheFloatOnlyPastTwentyPixels() {
		FloatManager.startFloat(host.app);
		host.startService();
		View view = Host.floatView();
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
		int x = params.x;
		int y = params.y;
		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		// A move of 20 on each axis from the down point is not past the threshold, so the window
		// stays put.
		touch(view, MotionEvent.ACTION_MOVE, 30, 30);
		Host.settle();
		assertEquals(x, params.x);
		assertEquals(y, params.y);
		// The float follows the finger with its 10,10 offset: x is 200 - 10 = 190, and y also
		// subtracts the status bar height.
		touch(view, MotionEvent.ACTION_MOVE, 200, 400);
		Host.settle();
		params = (WindowManager.LayoutParams) Host.floatView().getLayoutParams();
		assertEquals(190, params.x);
		assertEquals(400 - DensityUtil.getStatusBarHeight(host.app) - 10, params.y);
		// Lifting after a drag is not a tap; a down and up at the same point is.
		touch(view, MotionEvent.ACTION_UP, 200, 400);
		Host.settle();
		assertNull("a drag opens no popup", shadowOf(host.app).getNextStartedActivity());
		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		touch(view, MotionEvent.ACTION_UP, 10, 10);
		Host.settle();
		assertNotNull("a tap opens the popup", shadowOf(host.app).getNextStartedActivity());
	}

	private String weatherCity() {
		try {
			// Any missing file or field gives null, so waitFor keeps polling.
			return new JSONObject(FileUtils.getData(host.app, FileUtils.WEATHER_DATA))
					.getJSONArray("results").getJSONObject(0).getString("currentCity");
		} catch (Exception e) {
			return null;
		}
	}

	private Bitmap floatIcon() {
		ImageView icon = Host.floatView().findViewById(FloatFactory.FLOAT_IMAGE_ID);
		return icon.getDrawable() == null ? null : ((BitmapDrawable) icon.getDrawable()).getBitmap();
	}

	private void assertWeather(String city, String icon) {
		Bitmap expected = ImageUtils.getImageFromAssets(host.app, icon);
		Host.waitFor(() -> city.equals(weatherCity()) && floatIcon() == expected);
		assertEquals(city, weatherCity());
		assertSame(expected, floatIcon());
	}

	@Test
	public void weatherIsFetchedForTheLocatedChosenAndLastCity() {
		// The stub location client reports this city, so the first fetch uses it and saves it as
		// the last location.
		System.setProperty(LocationClient.CITY_PROPERTY, "哈尔滨");
		FloatManager.startFloat(host.app);
		host.startService();
		assertWeather("哈尔滨", "snow.png");
		assertEquals("哈尔滨", PreferenceUtils.getLastLocation(host.app));

		host.app.sendBroadcast(new Intent(ContentActivity.ACTION_GET_WEATHER).putExtra(ContentActivity.EXTRA_CITY, "广州"));
		assertWeather("广州", "rain.png");

		PreferenceUtils.setLastLocation(host.app, "成都");
		// Without the city extra, the saved last location is fetched.
		host.app.sendBroadcast(new Intent(ContentActivity.ACTION_GET_WEATHER));
		assertWeather("成都", "cloudy.png");
	}

	@Test
	public void installIsSentOnceWithItsFields() {
		FloatManager.startFloat(host.app);
		// Destroying and restarting the service checks that install is reported once, not once per
		// start.
		host.startService().destroy();
		FloatManager.startFloat(host.app);
		host.startService();
		host.tapFloat();
		Host.waitFor(() -> host.statistics("event_clicked").size() == 1);
		assertEquals(1, host.statistics("app_install").size());
		Map<String, String> install = host.statistics("app_install").get(0);
		assertEquals("device-1", install.get("device_id"));
		assertEquals("com.jalmeria.floatutils", install.get("package_name"));
		assertEquals("生活小助手", install.get("app_name"));
	}
}
