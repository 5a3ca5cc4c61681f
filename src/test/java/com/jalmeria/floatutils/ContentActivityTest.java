/*
 * Drives the popup activity and its float views end to end under Robolectric, with the Host rule
 * supplying the replacement server, a fake home screen and helpers that find views in the window
 * stack. Each test either seeds the app's cache files and opens the popup directly, or starts the
 * float service, waits for server data and taps the float. It then checks on-screen text, started
 * intents, broadcasts, saved preferences and the statistics the server recorded. Checks wait
 * through Host.waitFor or Host.settle because loading and network replies finish only as the main
 * looper is idled.
 */
package com.jalmeria.floatutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalmeria.utils.ImageUtils;
import com.jalmeria.utils.PreferenceUtils;

import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContentActivityTest {

	/**
	 * Today's date field also holds the 9℃ current reading shown as the temperature, pm25 is 62,
	 * and a second day follows so the forecast page gets one more row.
	 */
	private static final String WEATHER = "{\"results\":[{\"currentCity\":\"上海\",\"pm25\":62,"
			+ "\"index\":[{\"title\":\"洗车\",\"des\":\"不宜\"},{\"title\":\"穿衣\",\"des\":\"建议着棉服\"}],\"weather_data\":["
			+ "{\"date\":\"周四 12月17日 (实时：9℃)\",\"weather\":\"多云\",\"wind\":\"东北风3-4级\",\"temperature\":\"11 ~ 5℃\"},"
			+ "{\"date\":\"周五\",\"weather\":\"小雨\",\"wind\":\"东风微风\",\"temperature\":\"10 ~ 6℃\"}]}]}";

	/**
	 * Compared exactly, so any wording change in the app's no-data toast must be mirrored here.
	 */
	private static final String NO_DATA_TOAST = "数据出错，请稍后重试。请确保您已允许我们获取您的地理位置，否则请点击右上角选择城市。谢谢。";

	@Rule
	public final Host host = new Host();

	/**
	 * The manager's start call must come first: it sends the service intent that Host.startService
	 * then pulls and runs.
	 */
	private ServiceController<FloatService> startService() {
		FloatManager.startFloat(host.app);
		return host.startService();
	}

	private List<String> broadcasts() {
		List<String> actions = new ArrayList<String>();
		for (Intent intent : shadowOf(host.app).getBroadcastIntents()) {
			actions.add(intent.getAction());
		}
		return actions;
	}

	private static void dismissPopup() {
		// The popup is the last window added, so the outside touch goes to it; settling lets the
		// dismissal reach the activity.
		List<View> windows = Host.windows();
		windows.get(windows.size() - 1).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_OUTSIDE, 0, 0, 0));
		Host.settle();
	}

	@Test
	public void tapOnTheFloatOpensThePopupAndDismissEndsIt() {
		startService();
		ActivityController<ContentActivity> activity = host.tapFloat();
		assertNotNull(Host.shown(ContentFloat.NEWS_ID));
		// The click statistic goes out over the network, so it is polled for; device-1 is the id
		// Host gives the fake telephony service.
		Host.waitFor(() -> host.statistics("event_clicked").size() == 1);
		assertEquals("device-1", host.statistics("event_clicked").get(0).get("device_id"));
		assertFalse(activity.get().isFinishing());
		dismissPopup();
		assertTrue(activity.get().isFinishing());
	}

	@Test
	public void todaysWeatherComesFromTheCache() throws IOException {
		host.cache("weather_data", WEATHER);
		Host.openPopup(null);
		assertEquals("上海", Host.text(ContentFloat.LOCATE_TEXT_ID));
		// Temperature, weekday and date are all split out of today's single date string in the
		// cached data.
		assertEquals("9℃", Host.text(ContentFloat.TEMPERATURE_ID));
		assertEquals("多云", Host.text(ContentFloat.WEATHER_ID));
		assertEquals("东北风3-4级", Host.text(ContentFloat.WIND_ID));
		assertEquals("周四", Host.text(ContentFloat.WEEKDAY_ID));
		assertEquals("12月17日", Host.text(ContentFloat.DATE_ID));
		// A pm25 of 62 is expected to show as the 良 grade.
		assertEquals("良", Host.text(ContentFloat.AIR_ID));
		assertEquals("建议着棉服", Host.text(ContentFloat.DRESS_CONTENT_ID));
	}

	@Test
	public void noCacheAsksForWeatherAndBadDataBlanksTheCity() throws IOException {
		// With no weather_data cache file, opening the popup must broadcast requests for weather,
		// navigation and news and show the toast.
		Host.openPopup(null);
		assertTrue(broadcasts().containsAll(List.of(ContentActivity.ACTION_GET_WEATHER,
				ContentActivity.ACTION_GET_NAVI, ContentActivity.ACTION_GET_NEWS)));
		assertEquals(NO_DATA_TOAST, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// A city with no weather_data or index counts as bad data: the city label stays empty and
		// the same toast appears again.
		host.cache("weather_data", "{\"results\":[{\"currentCity\":\"上海\"}]}");
		Host.openPopup(null);
		assertEquals("", Host.text(ContentFloat.LOCATE_TEXT_ID));
		assertEquals(NO_DATA_TOAST, ShadowToast.getTextOfLatestToast());
	}

	private static Bitmap icon(TextView text) {
		return ((BitmapDrawable) text.getCompoundDrawables()[0]).getBitmap();
	}

	@Test
	public void navigationShowsThreeLinksARowWithFaviconsAndOpensThem() {
		startService();
		// Tapping waits until the navi_data cache file exists, so the popup has navigation data to
		// draw.
		Host.waitFor(() -> host.app.getFileStreamPath("navi_data").exists());
		host.tapFloat();
		LinearLayout navi = Host.shown(ContentFloat.NAVI_ID);
		// The navigation data fills two rows, the second holding three links, and the first link
		// of the first row is 搜索.
		assertEquals(2, navi.getChildCount());
		assertEquals(3, ((ViewGroup) navi.getChildAt(1)).getChildCount());
		TextView first = (TextView) ((ViewGroup) navi.getChildAt(0)).getChildAt(0);
		assertEquals("搜索", first.getText().toString());
		Bitmap defaultIcon = ImageUtils.getImageFromAssets(host.app, "default_favicon.png");
		// The favicon starts as the bundled default bitmap and is swapped when its download
		// finishes; the identity check relies on getImageFromAssets returning one shared Bitmap
		// per name.
		Host.waitFor(() -> icon(first) != defaultIcon);
		assertNotSame(defaultIcon, icon(first));
		first.performClick();
		Intent opened = shadowOf(host.app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://search.example/", opened.getDataString());
		Host.waitFor(() -> host.statistics("content_clicked").size() == 1);
		assertEquals("搜索", host.statistics("content_clicked").get(0).get("content"));
	}

	/**
	 * Children of the news list alternate a non-text view and an item; an item is either a bare
	 * TextView or a layout holding its title under FRESH_LINE_NEWS_ID.
	 */
	private static List<String> news() {
		List<String> titles = new ArrayList<String>();
		ViewGroup news = Host.shown(ContentFloat.NEWS_ID);
		for (int i = 0; i < news.getChildCount(); i += 2) {
			assertFalse(news.getChildAt(i) instanceof TextView);
			View item = news.getChildAt(i + 1);
			TextView title = item instanceof TextView ? (TextView) item : (TextView) item.findViewById(ContentFloat.FRESH_LINE_NEWS_ID);
			titles.add(title.getText().toString());
		}
		return titles;
	}

	@Test
	public void newsShowFourAPageAndPagingWraps() throws IOException {
		// The fixture is read from the stub server's data folder and written straight into the
		// cache, so the list is drawn without a network fetch.
		host.cache("news_data", Host.data("news.json"));
		Host.openPopup(null);
		List<String> first = news();
		assertEquals(4, first.size());
		assertEquals("全国大部迎来新一轮降温", first.get(0));
		// Each press of 换一批 shows the next page of four, and the second press wraps back to the
		// first page.
		Host.withText(Host.shown(ContentFloat.NEWS_ID), "换一批").performClick();
		assertEquals("多地空气质量出现轻度污染", news().get(0));
		assertEquals("冬至将至 饺子汤圆怎么选", news().get(3));
		Host.withText(Host.shown(ContentFloat.NEWS_ID), "换一批").performClick();
		assertEquals(first, news());
		Host.withText(Host.shown(ContentFloat.NEWS_ID), "全国大部迎来新一轮降温").performClick();
		assertEquals("http://news.example/1.html", shadowOf(host.app).getNextStartedActivity().getDataString());
	}

	@Test
	public void forecastListsEachDayFromToday() throws IOException {
		host.cache("weather_data", WEATHER);
		// The forecast header shows the saved last location, set here to match the cached city.
		PreferenceUtils.setLastLocation(host.app, "上海");
		Host.openPopup(null);
		Host.shown(ContentFloat.MORE_ID).performClick();
		Host.settle();
		assertEquals("上海", Host.text(ContentFloat.MORE_LOCATION_ID));
		ViewGroup days = (ViewGroup) Host.shown(ContentFloat.MORE_LOCATION_ID).getParent();
		// Three children: the location header, then one row per weather_data entry, with today's
		// row labelled 今天 instead of its weekday.
		assertEquals(3, days.getChildCount());
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DAY_OF_MONTH, 1);
		View second = days.getChildAt(2);
		assertEquals("今天", ((TextView) days.getChildAt(1).findViewById(ContentFloat.MORE_WEEKDAY_ID)).getText().toString());
		assertEquals("周五", ((TextView) second.findViewById(ContentFloat.MORE_WEEKDAY_ID)).getText().toString());
		// The second row's date is computed from the device clock as tomorrow, with month + 1
		// because Calendar months start at 0.
		assertEquals((tomorrow.get(Calendar.MONTH) + 1) + "月" + tomorrow.get(Calendar.DAY_OF_MONTH) + "日",
				((TextView) second.findViewById(ContentFloat.MORE_DATE_ID)).getText().toString());
		assertEquals("小雨", ((TextView) second.findViewById(ContentFloat.MORE_WEATHER_ID)).getText().toString());
		assertEquals("10 ~ 6℃", ((TextView) second.findViewById(ContentFloat.MORE_TEMPERATURE_ID)).getText().toString());
		assertEquals("东风微风", ((TextView) second.findViewById(ContentFloat.MORE_WIND_ID)).getText().toString());
		Host.shown(ContentFloat.BACK_ID).performClick();
		Host.settle();
		assertNull(Host.shown(ContentFloat.MORE_LOCATION_ID));
	}

	/**
	 * Types the key, presses search and waits for a first result row; for a key that adds no rows,
	 * the wait runs its full ten seconds before returning.
	 */
	private static ViewGroup search(String key) {
		((EditText) Host.shown(ContentFloat.MORE_EDIT_ID)).setText(key);
		Host.shown(ContentFloat.MORE_SEARCH_ID).performClick();
		ViewGroup result = Host.shown(ContentFloat.MORE_RESULT_ID);
		Host.waitFor(() -> result.getChildCount() > 0);
		return result;
	}

	@Test
	public void citySearchListsMatchesAndPickingOrLocatingFetchesWeather() {
		PreferenceUtils.setLastLocation(host.app, "上海");
		startService();
		host.tapFloat();
		Host.waitFor(() -> "上海".equals(Host.text(ContentFloat.LOCATE_TEXT_ID)));
		Host.shown(ContentFloat.LOCATE_TEXT_ID).performClick();
		Host.settle();

		ViewGroup result = search("州");
		// One character lists every city containing it: 15 for 州, led by 广州 with the match at
		// index 1 coloured red.
		assertEquals(15, result.getChildCount());
		Spanned first = (Spanned) ((TextView) result.getChildAt(0)).getText();
		assertEquals("广州", first.toString());
		ForegroundColorSpan red = first.getSpans(0, first.length(), ForegroundColorSpan.class)[0];
		assertEquals(Color.RED, red.getForegroundColor());
		assertEquals(1, first.getSpanStart(red));
		// An empty key leaves the list empty, while a key with no match, whether 市 or a city
		// outside the list, shows a single 未找到结果 row.
		assertEquals(0, search("").getChildCount());
		assertEquals("未找到结果", ((TextView) search("市").getChildAt(0)).getText().toString());
		assertEquals("未找到结果", ((TextView) search("纽约").getChildAt(0)).getText().toString());

		// Picking a result saves it as the last location and fetches its weather, which the label
		// shows once the reply arrives.
		search("广").getChildAt(0).performClick();
		assertEquals("广州", PreferenceUtils.getLastLocation(host.app));
		Host.waitFor(() -> "广州".equals(Host.text(ContentFloat.LOCATE_TEXT_ID)));
		assertEquals("广州", Host.text(ContentFloat.LOCATE_TEXT_ID));

		System.setProperty("location.city", "成都");
		Host.shown(ContentFloat.LOCATE_TEXT_ID).performClick();
		Host.settle();
		Host.shown(ContentFloat.MORE_SEARCH_LOCATE_ID).performClick();
		// While locating, the city label is hidden and the progress view shown; they swap back
		// once 成都 arrives.
		assertEquals(View.GONE, Host.shown(ContentFloat.LOCATE_TEXT_ID).getVisibility());
		assertEquals(View.VISIBLE, Host.shown(ContentFloat.LOCATE_PROGRESS_ID).getVisibility());
		Host.waitFor(() -> "成都".equals(Host.text(ContentFloat.LOCATE_TEXT_ID)));
		assertEquals(View.VISIBLE, Host.shown(ContentFloat.LOCATE_TEXT_ID).getVisibility());
		assertEquals(View.GONE, Host.shown(ContentFloat.LOCATE_PROGRESS_ID).getVisibility());
	}

	/** The theme tiles in order, the checked one marked with a leading *. */
	private static List<String> themeTiles() {
		List<String> tiles = new ArrayList<String>();
		ViewGroup content = Host.shown(ContentFloat.MORE_CONTENT_ID);
		// Rows 1 to 3 of the settings content hold the theme blocks and row 0 is skipped; each
		// image's tag is its asset name.
		for (int row = 1; row <= 3; row++) {
			ViewGroup blocks = (ViewGroup) content.getChildAt(row);
			for (int i = 0; i < blocks.getChildCount(); i++) {
				View block = blocks.getChildAt(i);
				boolean checked = block.findViewById(ContentFloat.THEME_BLOCK_CHECK_ID).getVisibility() == View.VISIBLE;
				tiles.add((checked ? "*" : "") + block.findViewById(ContentFloat.THEME_BLOCK_IMAGE_ID).getTag());
			}
		}
		return tiles;
	}

	/**
	 * Theme images carry their asset file name as a view tag, which is how a tile is found and
	 * tapped.
	 */
	private static void tapTheme(String name) {
		View content = Host.shown(ContentFloat.MORE_CONTENT_ID);
		content.findViewWithTag(name).performClick();
	}

	@Test
	public void themeIsSavedOnConfirmAndKeptOnCancel() throws IOException {
		host.cache("weather_data", WEATHER);
		Host.openPopup(null);
		Host.shown(ContentFloat.SETTING_ID).performClick();
		Host.settle();
		// With no saved theme, bg0.png is checked; tapping a tile moves the check at once, but the
		// preference changes only after 确定.
		assertEquals(List.of("*bg0.png", "bg1.png", "bg2.png", "bg3.png", "bg4.png", "bg5.png"), themeTiles());
		tapTheme("bg3.png");
		assertEquals(List.of("bg0.png", "bg1.png", "bg2.png", "*bg3.png", "bg4.png", "bg5.png"), themeTiles());
		assertEquals("bg0.png", PreferenceUtils.getThemeName(host.app));
		Host.withText(Host.shown(ContentFloat.MORE_CONTENT_ID), "确定").performClick();
		Host.settle();
		assertEquals("bg3.png", PreferenceUtils.getThemeName(host.app));
		assertSame(ImageUtils.getImageFromAssets(host.app, "bg3.png"),
				((BitmapDrawable) Host.shown(ContentFloat.WEATHER_CONTENT_ID).getBackground()).getBitmap());

		Host.shown(ContentFloat.SETTING_ID).performClick();
		Host.settle();
		assertEquals("*bg3.png", themeTiles().get(3));
		tapTheme("bg5.png");
		Host.withText(Host.shown(ContentFloat.MORE_CONTENT_ID), "取消").performClick();
		Host.settle();
		assertEquals("bg3.png", PreferenceUtils.getThemeName(host.app));
	}

	@Test
	public void closeWritesTheSwitchStopsTheServiceAndIsCounted() throws IOException {
		ServiceController<FloatService> service = startService();
		ActivityController<ContentActivity> activity = host.tapFloat();
		Host.shown(ContentFloat.SETTING_ID).performClick();
		Host.settle();
		// Hiding asks for confirmation; confirming writes the close text to the switch file on
		// external storage, stops the service, finishes the popup, stamps the last push time and
		// reports event_closed.
		Host.shown(ContentFloat.MORE_SETTING_HIDE_ID).performClick();
		Host.settle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals(FloatFactory.FLOAT_CLOSE_TEXT, new String(Files.readAllBytes(
				Environment.getExternalStorageDirectory().toPath().resolve(FloatFactory.FLOAT_SWITCHER_NAME))));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertTrue(activity.get().isFinishing());
		assertTrue(PreferenceUtils.getLastPush(host.app) > 0);
		Host.waitFor(() -> host.statistics("event_closed").size() == 1);
		assertEquals(1, host.statistics("event_closed").size());
	}
}
