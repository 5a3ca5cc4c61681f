/*
 * Runs the helper end to end under Robolectric and prints what a person would see. It sets a
 * default device city, starts the float from a bare activity, starts the service through the host
 * rule, and waits until three data files exist in the activity's file directory. Only then does it
 * read the float's position, tap it, and print the texts of the content views.
 */
package com.jalmeria.floatutils;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: a host app starts the helper, and a person taps the float on the home screen.
 * Run it with: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

	/** Starts the replacement server behind the proxy properties; a phone with a home app. */
	@Rule
	public final Host host = new Host();

	@Test
	public void start() throws Exception {
		// The city is set only when absent, so a city given as a system property on the command
		// line takes precedence.
		if (System.getProperty(LocationClient.CITY_PROPERTY) == null) {
			System.setProperty(LocationClient.CITY_PROPERTY, "北京");
		}
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FloatManager.startFloat(activity);
		host.startService();
		// The test blocks until all three files exist together, so nothing below reads the float
		// before that data has been written.
		Host.waitFor(() -> activity.getFileStreamPath("weather_data").exists()
				&& activity.getFileStreamPath("navi_data").exists() && activity.getFileStreamPath("news_data").exists());
		// The float's layout params are window params, so x and y are its position on the screen.
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) Host.floatView().getLayoutParams();
		System.out.println("float on the home screen at " + params.x + "," + params.y);

		host.tapFloat();
		System.out.println("city: " + Host.text(ContentFloat.LOCATE_TEXT_ID));
		System.out.println("temperature: " + Host.text(ContentFloat.TEMPERATURE_ID));
		System.out.println("weather: " + Host.text(ContentFloat.WEATHER_ID) + ", " + Host.text(ContentFloat.WIND_ID));
		System.out.println("date: " + Host.text(ContentFloat.WEEKDAY_ID) + " " + Host.text(ContentFloat.DATE_ID));
		System.out.println("air quality: " + Host.text(ContentFloat.AIR_ID));
		System.out.println("dress advice: " + Host.text(ContentFloat.DRESS_CONTENT_ID));
		// The casts show a two-level layout: each child is a row, and each row's children are
		// TextViews, one per entry.
		LinearLayout navi = Host.shown(ContentFloat.NAVI_ID);
		for (int i = 0; i < navi.getChildCount(); i++) {
			LinearLayout row = (LinearLayout) navi.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				System.out.println("navigation: " + ((TextView) row.getChildAt(j)).getText());
			}
		}
		LinearLayout news = Host.shown(ContentFloat.NEWS_ID);
		for (int i = 0; i < news.getChildCount(); i++) {
			// A news child is either a TextView itself or a container holding one under
			// FRESH_LINE_NEWS_ID. If findViewById finds nothing it gives null, and that child is
			// skipped.
			TextView item = news.getChildAt(i) instanceof TextView ? (TextView) news.getChildAt(i)
					: (TextView) news.getChildAt(i).findViewById(ContentFloat.FRESH_LINE_NEWS_ID);
			if (item != null) {
				System.out.println("news: " + item.getText());
			}
		}
	}
}
