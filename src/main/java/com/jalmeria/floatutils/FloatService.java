/*
 * Keeps a draggable floating view over the home screen and keeps its weather, news and navigation
 * data fresh. One main-thread Handler drives it all: a home check that re-arms itself every 100 ms
 * adds or removes the view, timed messages re-fetch weather every 30 minutes, news every 5 hours
 * and navigation every 24 hours, and window changes are queued as messages too. A receiver
 * registered in onCreate turns close, connectivity, location, refresh and fetch broadcasts into
 * calls on the same methods. onStartCommand builds the view once, and onDestroy tears everything
 * down and ends the process.
 */
package com.jalmeria.floatutils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.VolleyTool;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jalmeria.utils.DensityUtil;
import com.jalmeria.utils.FileUtils;
import com.jalmeria.utils.ImageUtils;
import com.jalmeria.utils.PreferenceUtils;
import com.jalmeria.utils.StatisticUtils;
import com.jalmeria.utils.Utils;
import com.jalmeria.utils.WeatherUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FloatService extends Service {
	private WindowManager mWindowManager;
	private boolean isShowing = false;
	/**
	 * Handler message codes. Each case first drops any pending copies of its own code, so a burst
	 * of identical requests collapses into the one being handled.
	 */
	private static final int MESSAGE_CHECK_HOME = 10086;
	private static final int MESSAGE_SHOW_FLOAT = 10087;
	private static final int MESSAGE_HIDE_FLOAT = 10088;
	private static final int MESSAGE_UPDATE_FLOAT = 10089;
	private static final int MESSAGE_GET_WEATHER = 10012;
	private static final int MESSAGE_GET_NAVI = 10013;
	private static final int MESSAGE_GET_NEWS = 10014;
	/**
	 * Refresh periods in ms: 1,800,000 for weather, 86,400,000 for navigation, 18,000,000 for
	 * news.
	 */
	private static final long WEATHER_TIME = 30 * 60 * 1000;
	private static final long NAVI_TIME = 24 * 60 * 60 * 1000;
	private static final long NEWS_TIME = 5 * 60 * 60 * 1000;
	private static final long TIME_TO_CHECK_HOME = 100;
	private LocationClient mLocationClient = null;
	/**
	 * Time of the last fetch triggered by a connectivity change; 0 means none yet or the network
	 * was down, so the next change fetches at once.
	 */
	private long mLastChangeTime = 0;
	private static final long CHANGE_TIME = 30 * 1000;
	private View mFloatView;
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			removeMessages(msg.what);
			switch (msg.what) {
			case MESSAGE_CHECK_HOME:
				// Poll the foreground task so the float is shown only on the home screen
				boolean isHome = isHome();
				if (isHome && !isShowing) {
					showFloat();
				} else if (!isHome && isShowing) {
					hideFloat();
				}
				// Re-armed after any show or hide, so polling continues every TIME_TO_CHECK_HOME
				// ms while the service lives.
				mHandler.sendEmptyMessageDelayed(MESSAGE_CHECK_HOME,
						TIME_TO_CHECK_HOME);
				break;
			case MESSAGE_SHOW_FLOAT:
				// isShowing flips only when the window call actually runs; the show message is
				// queued ahead of the next delayed check, so that check sees the new state.
				mWindowManager.addView(mFloatView, mLayoutParams);
				isShowing = true;
				break;
			case MESSAGE_HIDE_FLOAT:
				mWindowManager.removeView(mFloatView);
				isShowing = false;
				break;
			case MESSAGE_UPDATE_FLOAT:
				mWindowManager.updateViewLayout(mFloatView, mLayoutParams);
				break;
			case MESSAGE_GET_WEATHER:
				Utils.showLog("float_debug", "get weather");
				// A null city makes getWeather fall back to the stored last location.
				getWeather(null);
				sendEmptyMessageDelayed(MESSAGE_GET_WEATHER, WEATHER_TIME);
				break;
			case MESSAGE_GET_NAVI:
				Utils.showLog("float_debug", "get navi");
				getNewsOrNavi(FileUtils.NAVI_DATA);
				sendEmptyMessageDelayed(MESSAGE_GET_NAVI, NAVI_TIME);
				break;
			case MESSAGE_GET_NEWS:
				Utils.showLog("float_debug", "get news");
				getNewsOrNavi(FileUtils.NEWS_DATA);
				sendEmptyMessageDelayed(MESSAGE_GET_NEWS, NEWS_TIME);
			}
		}

	};
	private View.OnClickListener mFloatClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			showContent();
			StatisticUtils.sendClick(FloatService.this);
		}

	};
	private WindowManager.LayoutParams mLayoutParams;
	/**
	 * Takes the first fix that carries a city: stops further updates, which would otherwise repeat
	 * every 2 s, stores the city and fetches its weather.
	 */
	private BDLocationListener mLocationListener = new BDLocationListener() {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null
					&& !TextUtils.isEmpty(location.getCity())) {
				mLocationClient.stop();
				PreferenceUtils.setLastLocation(getApplicationContext(),
						location.getCity());
				getWeather(location.getCity());
			}
		}

	};
	/**
	 * Raw screen coordinates of the last touch point that moved the view.
	 */
	private int mLastX;
	private int mLastY;
	/**
	 * Finger offset inside the view at ACTION_DOWN, so the grabbed point stays under the finger
	 * while dragging.
	 */
	private int mViewX;
	private int mViewY;
	private boolean mMoved;
	private int mStatusBarHeight;
	/**
	 * Pixels a finger must travel on either axis, from the last accepted point, before the view
	 * moves.
	 */
	private static final long DISTANCE_LIMIT = 20;
	public static final String NEWS_URL = "http://wapi.floatdata.example/plugin_news.html";
	public static final String NAVI_URL = "http://wapi.floatdata.example/plugin_navi.html";

	private View.OnTouchListener mFloatTouchListener = new View.OnTouchListener() {

		@SuppressLint("ClickableViewAccessibility")
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			int x = (int) event.getRawX();
			int y = (int) event.getRawY();
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mViewX = (int) event.getX();
				mViewY = (int) event.getY();
				mLastX = x;
				mLastY = y;
				mMoved = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Measured from the last accepted point, not from the down point: from raw x 100,
				// a move to 115 (dx 15) is ignored, a move to 125 (dx 25) moves the view and
				// becomes the new reference.
				int dx = Math.abs(mLastX - x);
				int dy = Math.abs(mLastY - y);
				if (dx > DISTANCE_LIMIT || dy > DISTANCE_LIMIT) {
					mLayoutParams.x = x - mViewX;
					// With a status bar of 50, raw y 400 and mViewY 30, y becomes 400 - 50 - 30 =
					// 320; a raw y above the bar is clamped to 50 - 30 = 20.
					mLayoutParams.y = (y < mStatusBarHeight ? mStatusBarHeight
							: y - mStatusBarHeight)
							- mViewY;
					updateFloat();
					mLastX = x;
					mLastY = y;
					mMoved = true;
				}
				break;
			case MotionEvent.ACTION_UP:
				// A drag ends here: consumed, it opens no popup.
				return mMoved;
			}
			// Down and move events are not consumed, so the view still sees them and fires
			// mFloatClickListener on a tap.
			return false;
		}
	};
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				if (FloatFactory.FLOAT_CLOSE_ACTION.equals(intent.getAction())) {
					stopSelf();
				} else if (ConnectivityManager.CONNECTIVITY_ACTION
						.equals(intent.getAction())) {
					// Throttles fetches to one per CHANGE_TIME: a change 10 s after a fetch is
					// skipped, one 30 s or more after fetches again; going offline resets the time
					// to 0 so reconnecting fetches at once.
					if (mLastChangeTime == 0
							|| System.currentTimeMillis() - mLastChangeTime >= CHANGE_TIME) {
						if (Utils.isNetworkAvailable(getApplicationContext())) {
							getData();
							mLastChangeTime = System.currentTimeMillis();
						} else {
							mLastChangeTime = 0;
						}
					}
				} else if (ContentActivity.ACTION_GET_LOCATION.equals(intent.getAction())) {
					// The location listener stops the client again once it has a city.
					mLocationClient.start();
				} else if (ContentActivity.ACTION_REFRESH_FLOAT
						.equals(intent.getAction())) {
					if (mFloatView != null) {
						try {
							// Reads results[0].weather_data[0].weather from the cached weather
							// JSON, defaulting the text when the key is absent; any missing
							// element or parse failure leaves the image unchanged.
							String last = FileUtils.getData(
									getApplicationContext(), FileUtils.WEATHER_DATA);
							Log.e("float_debug", "refresh_float : " + last);
							JSONObject jo = new JSONObject(last);
							String weather = jo
									.getJSONArray("results")
									.getJSONObject(0)
									.getJSONArray("weather_data")
									.getJSONObject(0)
									.optString("weather", "晴");
							((ImageView) mFloatView
									.findViewById(FloatFactory.FLOAT_IMAGE_ID))
									.setImageBitmap(getWeatherImage(weather));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

				} else if (ContentActivity.ACTION_GET_WEATHER.equals(intent.getAction())) {
					// An absent or empty city extra makes getWeather use the stored last location.
					getWeather(intent.getStringExtra(ContentActivity.EXTRA_CITY));
				} else if (ContentActivity.ACTION_GET_NAVI.equals(intent.getAction())) {
					getNewsOrNavi(FileUtils.NAVI_DATA);
				} else if (ContentActivity.ACTION_GET_NEWS.equals(intent.getAction())) {
					getNewsOrNavi(FileUtils.NEWS_DATA);
				}
			}
		}

	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mStatusBarHeight = DensityUtil.getStatusBarHeight(this);
		mWindowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Handled only after onCreate returns, so mLayoutParams is set by the time the first check
		// runs.
		mHandler.sendEmptyMessage(MESSAGE_CHECK_HOME);
		mLayoutParams = FloatFactory.floatParams(this, mWindowManager, null);

		IntentFilter filter = new IntentFilter(FloatFactory.FLOAT_CLOSE_ACTION);
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(ContentActivity.ACTION_GET_LOCATION);
		filter.addAction(ContentActivity.ACTION_GET_WEATHER);
		filter.addAction(ContentActivity.ACTION_GET_NEWS);
		filter.addAction(ContentActivity.ACTION_GET_NAVI);
		filter.addAction(ContentActivity.ACTION_REFRESH_FLOAT);
		registerReceiver(mReceiver, filter);
		// The install report goes out once; clearing the flag stops repeats on later starts.
		if (PreferenceUtils.getSendInstall(this)) {
			StatisticUtils.sendInstall(this, true);
			PreferenceUtils.setSendInstall(this, false);
		}

		// Created before the first weather message is handled, since getWeather may start it.
		mLocationClient = new LocationClient(getApplicationContext());
		initLocation();
		mLocationClient.registerLocationListener(mLocationListener);
		mHandler.sendEmptyMessage(MESSAGE_GET_WEATHER);
	}

	/**
	 * Returns null for null or empty text; otherwise the first matching keyword wins, so text with
	 * both 雪 and 雨 gives snow.png, 多云 is checked before 晴, and unmatched text falls back to
	 * sun.png.
	 */
	private Bitmap getWeatherImage(String weather) {
		Bitmap bitmap = null;
		if (!TextUtils.isEmpty(weather)) {
			String name;
			if (weather.contains("雪")) {
				name = "snow.png";
			} else if (weather.contains("雨")) {
				name = "rain.png";
			} else if (weather.contains("雾") || weather.contains("霾")) {
				name = "fog.png";
			} else if (weather.contains("多云")) {
				name = "cloudytosun.png";
			} else if (weather.contains("晴")) {
				name = "sun.png";
			} else if (weather.contains("阴")) {
				name = "cloudy.png";
			} else {
				name = "sun.png";
			}
			bitmap = ImageUtils.getImageFromAssets(getApplicationContext(), name);
		}
		return bitmap;
	}

	/**
	 * When neither the argument nor the stored value gives a city, it starts location instead, and
	 * the listener calls back here with the found city.
	 */
	private void getWeather(String city) {
		if (TextUtils.isEmpty(city)) {
			city = PreferenceUtils.getLastLocation(getApplicationContext());
		}
		if (TextUtils.equals(city, PreferenceUtils.LOCATION_NOT_SET)) {
			mLocationClient.start();
		} else {
			WeatherUtils.getWeatherByLoc(getApplicationContext(), null, null,
					city);
		}
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// The view is built on the first start only; later starts reuse it. A null intent, as on a
		// restart, uses the default id.
		if (mFloatView == null) {
			int id = FloatFactory.FLOAT_ID_DEFAULT;
			if (intent != null) {
				id = intent.getIntExtra(FloatFactory.FLOAT_ID, FloatFactory.FLOAT_ID_DEFAULT);
			}
			switch (id) {
			case FloatFactory.FLOAT_ID_DEFAULT:
				mFloatView = FloatFactory.defaultFloatView(this);
				mFloatView.setLayoutParams(mLayoutParams);
				break;
			}
			mFloatView.setOnClickListener(mFloatClickListener);
			mFloatView.setOnTouchListener(mFloatTouchListener);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// hideFloat also cancels pending checks, shows and updates so none runs against the
		// removed view.
		if (isShowing && mFloatView != null) {
			hideFloat();
		}
		unregisterReceiver(mReceiver);
		ImageUtils.releaseImages();
		VolleyTool.getInstance(this).release();
		mLocationClient.stop();

		 // Ends the whole process once the receiver, images, request queue and location client are
		 // released.
		 android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Window calls go through the handler so they run on the main thread in queue order.
	 */
	private void updateFloat() {
		mHandler.sendEmptyMessage(MESSAGE_UPDATE_FLOAT);
	}

	private void showContent() {
		Intent intent = new Intent(this, ContentActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	private void showFloat() {
		mHandler.sendEmptyMessage(MESSAGE_SHOW_FLOAT);
	}

	/**
	 * Cancels pending show and update messages so a queued add or layout change cannot run after
	 * the removal.
	 */
	private void hideFloat() {
		mHandler.sendEmptyMessage(MESSAGE_HIDE_FLOAT);
		mHandler.removeMessages(MESSAGE_CHECK_HOME);
		mHandler.removeMessages(MESSAGE_SHOW_FLOAT);
		mHandler.removeMessages(MESSAGE_UPDATE_FLOAT);
	}

	/**
	 * True when the package of the top running task is one of the packages that can handle the
	 * home intent.
	 */
	private boolean isHome() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		@SuppressWarnings("deprecation")
		List<ActivityManager.RunningTaskInfo> info = manager.getRunningTasks(1);
		List<String> names = getHomes();
		return names.contains(info.get(0).topActivity.getPackageName());
	}

	private List<String> getHomes() {
		List<String> names = new ArrayList<String>();
		PackageManager manager = getPackageManager();
		Intent home = new Intent(Intent.ACTION_MAIN);
		home.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> infos = manager.queryIntentActivities(home,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo info : infos) {
			names.add(info.activityInfo.packageName);
		}
		return names;
	}

	/**
	 * Queues all three fetches; each handler case then re-arms its own timer.
	 */
	private void getData() {
		mHandler.sendEmptyMessage(MESSAGE_GET_NEWS);
		mHandler.sendEmptyMessage(MESSAGE_GET_NAVI);
		mHandler.sendEmptyMessage(MESSAGE_GET_WEATHER);
	}

	private void getNewsOrNavi(int type) {
		boolean isNavi;
		String url;
		// Only NAVI_DATA picks the array request; any other type fetches news as a JSON object.
		if (type == FileUtils.NAVI_DATA) {
			isNavi = true;
			url = NAVI_URL;
		} else {
			isNavi = false;
			url = NEWS_URL;
		}
		Response.Listener<JSONArray> naviListener = new Response.Listener<JSONArray>() {
			@Override
			public void onResponse(JSONArray response) {
				FileUtils.saveData(getApplicationContext(),
						response.toString(), FileUtils.NAVI_DATA);
				// Requests each entry's favicon through the shared ImageLoader with a throwaway
				// ImageView as target; an entry that is not an object is skipped.
				for (int i = 0; i < response.length(); i++) {
					try {
						String favIcon = response.getJSONObject(i).optString(
								"favicon");
						VolleyTool
								.getInstance(getApplicationContext())
								.getImageLoader()
								.get(favIcon,
										ImageLoader.getImageListener(new ImageView(getApplicationContext()), 0, 0));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		};
		Response.Listener<JSONObject> newsListener = new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				if (response != null) {
					FileUtils.saveData(getApplicationContext(),
							response.toString(), FileUtils.NEWS_DATA);
				}
			}

		};
		if (isNavi) {
			JsonArrayRequest naviRequest = new JsonArrayRequest(url, naviListener,
					null);
			// Tagged by kind within the shared Volley queue.
			VolleyTool.getInstance(this).addRequest(naviRequest, "get_navi");
		} else {
			JsonObjectRequest newsRequest = new JsonObjectRequest(url, null,
					newsListener, null);
			VolleyTool.getInstance(this).addRequest(newsRequest, "get_news");
		}
	}

	private void initLocation() {
		LocationClientOption option = new LocationClientOption();
		// High accuracy with address lookup so the fix carries a city; the 2000 ms scan span
		// repeats fixes until the listener stops the client.
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setIsNeedAddress(true);
		option.setScanSpan(2000);
		mLocationClient.setLocOption(option);
	}

}
