/*
 * Shows the float's detail panel as a PopupWindow over a title-less activity and fills it with
 * cached weather, news and navigation data read through FileUtils. When a cache is empty it sends
 * ACTION_GET_WEATHER, ACTION_GET_NEWS or ACTION_GET_NAVI instead, and it redraws the weather view
 * when ACTION_REFRESH_WEATHER arrives. Three secondary popups (theme settings, multi-day forecast
 * and city search) are built lazily on click and shown over the same root view. Each is set back
 * to null on dismiss, so the next click rebuilds it. Dismissing the main panel finishes the
 * activity, and onDestroy dismisses any popup still showing and unregisters the receiver.
 */
package com.jalmeria.floatutils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.VolleyTool;
import com.jalmeria.entity.Entity;
import com.jalmeria.entity.NaviEntity;
import com.jalmeria.utils.FileUtils;
import com.jalmeria.utils.ImageUtils;
import com.jalmeria.utils.PreferenceUtils;
import com.jalmeria.utils.StatisticUtils;
import com.jalmeria.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContentActivity extends Activity {

	// 显示用的popupwindow
	private PopupWindow mContentWindow;
	// 切换城市用的popupwindow
	private PopupWindow mLocateWindow;
	// 未来天气详情用的popupwindow
	private PopupWindow mMoreWeatherWindow;
	// 设置用的popupwindow
	private PopupWindow mSettingWindow;
	
	/**
	 * Content view of the activity; every popup is anchored to it with showAtLocation at the
	 * center.
	 */
	private View mRoot;
	/**
	 * Containers inside the main panel that setNewsOrNaviContent clears and refills; setupContent
	 * looks them up before the first fill.
	 */
	private LinearLayout mNewsLayout;
	private LinearLayout mNaviLayout;
	
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only updates the panel while
	 * this activity exists.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Only the refresh action is handled. It reloads the cached weather.
			if (intent != null && TextUtils.equals(ACTION_REFRESH_WEATHER, intent.getAction())) {
				// 刷新今日的天气
				String data = FileUtils.getData(getApplicationContext(), FileUtils.WEATHER_DATA);
				// An unparsable cache makes the parse throw; the exception is only logged and the
				// panel keeps its previous content.
				try {
					setWeatherContent(new JSONObject(data));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	public static final String ACTION_REFRESH_FLOAT = "jalmeria.aactionction.refreshFloat";
	/**
	 * The GET actions are sent from this activity to request fresh data, and REFRESH_WEATHER is
	 * the only one it listens for.
	 */
	public static final String ACTION_GET_WEATHER = "jalmeria..getWeather";
	public static final String ACTION_REFRESH_WEATHER = "jalmeria.action.refreshWeather";
	public static final String ACTION_GET_LOCATION = "jalmeria..getLocation";
	public static final String ACTION_GET_NEWS = "jalmeria..getNews";
	public static final String ACTION_GET_NAVI = "jalmeria..getNavi";
	/**
	 * Key for the chosen city name on an ACTION_GET_WEATHER broadcast.
	 */
	public static final String EXTRA_CITY = "extra_city";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before the window's content is installed, so it stays
		// ahead of setupContent and getDecorView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Builds the main popup and wires its listeners but does not show it, since showing needs
		// an attached window.
		setupContent();
		mRoot = getWindow().getDecorView().findViewById(android.R.id.content);
		// 在消息队列处理完毕之后，显示content
		mRoot.post(new Runnable() {

			@Override
			public void run() {
				// Posting defers the show until the activity window is attached, so the anchor
				// view has a window token for showAtLocation.
				mContentWindow.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
				if (!Utils.isNetworkAvailable(getApplicationContext())) {
					Toast.makeText(getApplicationContext(), "当前没有网络连接，请检查您的网络", Toast.LENGTH_SHORT).show();
				}
			}
		});
        // Registered after setupContent, so a refresh broadcast always finds mContentWindow
        // already built.
        IntentFilter filter = new IntentFilter(ACTION_REFRESH_WEATHER);
        registerReceiver(mReceiver, filter);
	}
	
	/**
	 * Looks up views inside the main panel only, and returns null once mContentWindow has been
	 * cleared, e.g. after onDestroy.
	 */
	private View getViewFromContent(int res) {
		return mContentWindow != null ? mContentWindow.getContentView().findViewById(res) : null;
	}
	
	/**
	 * Every popup gets the same size from ContentFloat, so the secondary pages cover the main
	 * panel exactly. Focus lets the window take key and touch input, and the transparent
	 * background leaves only the view's own drawing visible.
	 */
	private PopupWindow createPopupWindow(View root) {
		PopupWindow window = new PopupWindow(root, ContentFloat.getContentWidth(this), ContentFloat.getContentHeight(this));
		window.setFocusable(true);
		window.getContentView().setFocusableInTouchMode(true);
		window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		return window;
	}
	
	/*
	 * 初始化所有的content，即第一页detail
	 */
	private void setupContent() {
		// 首先创建第一页的view，通过此view来创建popupWindow
		View root = ContentFloat.createView(this);
		// Any dismissal of the main panel ends the activity.
		mContentWindow = createPopupWindow(root);
		mContentWindow.setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss() {
				finish();
			}
		});
		// With no cache a fetch is requested and a hint is shown; the receiver redraws the panel
		// if ACTION_REFRESH_WEATHER arrives later.
		String data = FileUtils.getData(getApplicationContext(), FileUtils.WEATHER_DATA);
		Log.e("floatlog", "setupContent : " + data);
		if (!TextUtils.isEmpty(data)) {
			try {
				// 首先检验是否有缓存好的天气信息，有则显示，没有则发广播获取数据
				setWeatherContent(new JSONObject(data));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			sendBroadcast(new Intent(ACTION_GET_WEATHER));
			Toast.makeText(getApplicationContext(), "数据出错，请稍后重试。请确保您已允许我们获取您的地理位置，否则请点击右上角选择城市。谢谢。", Toast.LENGTH_SHORT).show();
		}
		// 设置新闻和导航
		mNewsLayout = (LinearLayout) root.findViewById(ContentFloat.NEWS_ID);
		// mNewsLayout is assigned first because setNewsOrNaviContent writes into it directly; the
		// same order holds for mNaviLayout below.
		getNewsOrNavi(FileUtils.NEWS_DATA);
		mNaviLayout = (LinearLayout) root.findViewById(ContentFloat.NAVI_ID);
		getNewsOrNavi(FileUtils.NAVI_DATA);
		// 设置点击setting，进入到第二页detail的逻辑
		View settings = root.findViewById(ContentFloat.SETTING_ID);
		settings.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The settings page is built only when absent, and every path that closes it nulls
				// the field, so each opening starts from the saved theme.
				if (mSettingWindow == null) {
					View settings = ContentFloat.getSecondRoot(getApplicationContext());
					final LinearLayout content = (LinearLayout) settings.findViewById(ContentFloat.MORE_CONTENT_ID);
					// Save closes the page, commits the temporary theme and repaints the weather
					// block's background with that theme's image loaded from assets.
					final OnClickListener sureListener = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (mSettingWindow != null && mSettingWindow.isShowing()) {
								mSettingWindow.dismiss();
								mSettingWindow = null;
							}
							// 点击保存之后，才缓存所选主题
							PreferenceUtils.commitTheme(getApplicationContext());
							// 并将背景换成当前主题
							View floatView = getViewFromContent(ContentFloat.WEATHER_CONTENT_ID);
							if (floatView != null) {
								Bitmap bitmap = ImageUtils.getImageFromAssets(getApplicationContext(), PreferenceUtils.getThemeName(getApplicationContext()));
								Drawable drawable = new BitmapDrawable(getResources(), bitmap);
								drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
								floatView.setBackgroundDrawable(drawable);
							}
						}
					};
					// Cancel closes the page and drops the temporary theme through
					// PreferenceUtils.cancelTheme.
					final OnClickListener cancel = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if (mSettingWindow != null && mSettingWindow.isShowing()) {
								mSettingWindow.dismiss();
								mSettingWindow = null;
							}
							// 当用户点击取消的时候，恢复成上次设置的主题
							PreferenceUtils.cancelTheme();
						}
					};
					// 关闭悬浮窗的dialog
					final OnClickListener closeListener = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// The dialog kind is passed as an argument. Confirming closes the
							// floating window and this activity, and declining does nothing.
							Bundle args = new Bundle();
							args.putInt(NotifyDialogFragment.ARGUMENT_DIALOG_ID, NotifyDialogFragment.CLOSE_ID);
							NotifyDialogFragment dialog = new NotifyDialogFragment() {
								
								@Override
								public void positiveButtonClicked() {
									FloatManager.closeFloat(ContentActivity.this.getApplicationContext());
									ContentActivity.this.finish();
								}
								
								@Override
								public void negativeButtonClicked() {
									
								}
							};
							dialog.setArguments(args);
							dialog.show(getFragmentManager(), "");
						}
					};
					// Tapping a theme block stores it as the temporary choice and rebuilds every
					// block with that theme marked; passing this keeps the same listener on the
					// new blocks.
					final OnClickListener listener = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							String theme = (String) v.getTag();
							PreferenceUtils.saveTempTheme(theme);
							content.removeAllViews();
							ContentFloat.addBlocksToContent(getApplicationContext(), content, this, sureListener, theme, cancel, closeListener);
						}
					};
					// The first build marks the theme that is currently saved.
					ContentFloat.addBlocksToContent(getApplicationContext(), content, listener, sureListener, PreferenceUtils.getThemeName(getApplicationContext()), cancel, closeListener);
					mSettingWindow = createPopupWindow(settings);
					settings.findViewById(ContentFloat.BACK_ID).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 点击返回按钮，关闭second页面
							if (mSettingWindow != null && mSettingWindow.isShowing()) {
								mSettingWindow.dismiss();
								mSettingWindow = null;
							}
						}
					});
					// Clears the field on any dismissal so the next click builds a fresh page.
					mSettingWindow.setOnDismissListener(new OnDismissListener() {
						
						@Override
						public void onDismiss() {
							mSettingWindow = null;
						}
					});
				}
				// Shown over the main panel at the same size, so it reads as a second page.
				mSettingWindow.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
			}
		});
		// 设置点击未来天气详情，进入第二页detail
		View moreWeather = root.findViewById(ContentFloat.MORE_ID);
		moreWeather.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The forecast page is rebuilt on each opening after a dismissal, so it reflects
				// the cache as it is at that moment.
				if (mMoreWeatherWindow == null) {
					View moreWeatherView = ContentFloat.getSecondMore(getApplicationContext());
					mMoreWeatherWindow = createPopupWindow(moreWeatherView);
					moreWeatherView.findViewById(ContentFloat.BACK_ID).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 点击返回按钮，关闭second页面
							if (mMoreWeatherWindow != null && mMoreWeatherWindow.isShowing()) {
								mMoreWeatherWindow.dismiss();
								mMoreWeatherWindow = null;
							}
						}
					});
					String data = FileUtils.getData(getApplicationContext(), FileUtils.WEATHER_DATA);
					// With no cached weather, a fetch is requested and the window just built is
					// dropped unshown. The click shows nothing, and the next click builds the
					// window again.
					if (TextUtils.isEmpty(data)) {
						sendBroadcast(new Intent(ACTION_GET_WEATHER));
						mMoreWeatherWindow = null;
						return;
					}
					// Must run after mMoreWeatherWindow is assigned, since setMoreContent reads
					// its content view and does nothing while the field is null.
					setMoreContent(data);
					mMoreWeatherWindow.setOnDismissListener(new OnDismissListener() {
						
						@Override
						public void onDismiss() {
							mMoreWeatherWindow = null;
						}
					});
				}
				mMoreWeatherWindow.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
			}
			
		});
		// 设置点击切换城市，进入第二页detail
		View changeLocation = root.findViewById(ContentFloat.LOCATE_TEXT_ID);
		changeLocation.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mLocateWindow == null) {
					View changeLocationView = ContentFloat.getSecondSearch(getApplicationContext());
					final ProgressBar progress = (ProgressBar) changeLocationView.findViewById(ContentFloat.MORE_SEARCH_PROGRESS_ID);
					// The spinner stays hidden until a network search starts.
					progress.setVisibility(View.GONE);
					mLocateWindow = createPopupWindow(changeLocationView);
					changeLocationView.findViewById(ContentFloat.BACK_ID).setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// 点击返回按钮，关闭second页面
							if (mLocateWindow != null && mLocateWindow.isShowing()) {
								mLocateWindow.dismiss();
								mLocateWindow = null;
							}
						}
					});
					final LinearLayout locateResultLayout = (LinearLayout) changeLocationView.findViewById(ContentFloat.MORE_RESULT_ID);
					final EditText input = (EditText) changeLocationView.findViewById(ContentFloat.MORE_EDIT_ID);
					// Only emptying the input has an effect: it clears old results, and other
					// edits leave them until the next search.
					input.addTextChangedListener(new TextWatcher() {
						
						@Override
						public void onTextChanged(CharSequence s, int start, int before, int count) {
							
						}
						
						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
							
						}
						
						@Override
						public void afterTextChanged(Editable s) {
							String content = s.toString();
							if (TextUtils.isEmpty(content)) {
								locateResultLayout.removeAllViews();
							}
						}
					});
					TextView search = (TextView) changeLocationView.findViewById(ContentFloat.MORE_SEARCH_ID);
					search.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Results are cleared on every tap, so an empty key leaves an empty
							// list.
							locateResultLayout.removeAllViews();
							final String key = input.getText().toString();
							if (TextUtils.isEmpty(key)) {
								return;
							}
							// A key that is only one of these administrative suffixes is answered
							// locally as no result, without a network request.
							if (key.equals("省") || key.equals("市") || key.equals("区") || key.equals("县") || key.equals("自治区") || key.equals("行政区")) {
								setLocateResult(locateResultLayout, "null", key);
							} else {
								progress.setVisibility(View.VISIBLE);
								try {
									// The key is URL-encoded as UTF-8, a charset every Java
									// platform must support, so the catch below is not expected to
									// run.
									String url = "http://city.example/float_statistic/getCity.php?key=" + URLEncoder.encode(key, "UTF-8");
									// Volley delivers both callbacks on the main thread, so they
									// can touch the views directly. A failed request is shown the
									// same way as an empty answer.
									StringRequest request = new StringRequest(url, new Listener<String>() {
	
										@Override
										public void onResponse(String response) {
											progress.setVisibility(View.GONE);
											setLocateResult(locateResultLayout, response, key);
										}
										
									}, new ErrorListener() {
	
										@Override
										public void onErrorResponse(VolleyError error) {
											progress.setVisibility(View.GONE);
											setLocateResult(locateResultLayout, "null", key);
										}
									});
									VolleyTool.getInstance(getApplicationContext()).addRequest(request, "search_locate");
								} catch (UnsupportedEncodingException e) {
									e.printStackTrace();
								}
							}
						}
					});
					View locate = changeLocationView.findViewById(ContentFloat.MORE_SEARCH_LOCATE_ID);
					// This view shares the result listener, which acts on the view's tag as
					// described below.
					locate.setOnClickListener(mLocateResultListener);
					// Clears the field on any dismissal so the next click rebuilds the search
					// page.
					mLocateWindow.setOnDismissListener(new OnDismissListener() {
	
						@Override
						public void onDismiss() {
							mLocateWindow = null;
						}
					});
				}
				mLocateWindow.showAtLocation(mRoot, Gravity.CENTER, 0, 0);
				
			}
		});
	}
	
	/**
	 * response is the raw server text. The literal null means no match, text without @ is a single
	 * city, and otherwise @ separates cities, of which at most eight are shown with dividers
	 * between them. For example A@B@C yields rows A, divider, B, divider, C, and any city after
	 * the eighth is dropped.
	 */
	private void setLocateResult(ViewGroup locateResultLayout, String response, final String key) {
		if (TextUtils.equals(response, "null")) {
			// No click listener is attached to the no-result row here.
			TextView locate = ContentFloat.getSearchResultText(getApplicationContext(), "未找到结果");
			locateResultLayout.addView(locate);
			return;
		}
		if (!response.contains("@")) {
			TextView locate = ContentFloat.getSearchResultText(getApplicationContext(), response, key);
			locate.setOnClickListener(mLocateResultListener);
			locateResultLayout.addView(locate);
		} else {
			String[] result = response.split("@");
			int length = Math.min(result.length, 8);
			for (int i = 0; i < length; i++) {
				String res = result[i];
				TextView locate = ContentFloat.getSearchResultText(getApplicationContext(), res, key);
				locate.setOnClickListener(mLocateResultListener);
				locateResultLayout.addView(locate);
				if (i != length - 1) {
					View divider = ContentFloat.newsDivider(getApplicationContext());
					locateResultLayout.addView(divider);
				}
			}
		}
	}
	/**
	 * Each result row's tag holds its city name. The tag 自动定位 asks for automatic location and
	 * swaps the main panel's city label for its spinner. Any other name is saved as the last
	 * location and sent with ACTION_GET_WEATHER. Both paths close the search page.
	 */
	private OnClickListener mLocateResultListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			String city = (String) v.getTag();
			if (TextUtils.equals(city, "自动定位")) {
				sendBroadcast(new Intent(ACTION_GET_LOCATION));
				// 自动定位的话设置loading圈圈转
				try {
					// A missing view is ignored by the empty catch; the location broadcast has
					// already been sent by then.
					TextView cityText = (TextView) getViewFromContent(ContentFloat.LOCATE_TEXT_ID);
					ProgressBar progress = (ProgressBar) getViewFromContent(ContentFloat.LOCATE_PROGRESS_ID);
					cityText.setVisibility(View.GONE);
					progress.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					
				}
			} else {
				// 设置用户上次选择过的城市，下次直接查询此城市
				PreferenceUtils.setLastLocation(getApplicationContext(), city);
				Intent intent = new Intent(ACTION_GET_WEATHER);
				intent.putExtra(EXTRA_CITY, city);
				sendBroadcast(intent);
			}
			mLocateWindow.dismiss();
			mLocateWindow = null;
		}
	};
	
	// 点击新闻或导航用的listener
	private OnClickListener mNewsOrNaviClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is the Entity or NaviEntity set by setNewsOrNaviContent. Its url is opened
			// in whatever app handles ACTION_VIEW, and if none does, the error is only logged.
			Entity entity = (Entity) v.getTag();
			Intent intent = new Intent();          
			intent.setAction(Intent.ACTION_VIEW);    
			Uri url = Uri.parse(entity.url);  
			intent.setData(url);
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
			// Only navigation entries are reported to StatisticUtils, by title; news taps are not.
			if(entity instanceof NaviEntity){
				StatisticUtils.sendContent(ContentActivity.this, entity.title);
			}
		}
	};
	
	/**
	 * Each element of results[0].weather_data becomes one row. The shown dates come from the
	 * device calendar rather than from the JSON, and an entry whose date contains 实时 is relabelled
	 * 今天.
	 */
	private void setMoreContent(String strJson) {
		if (mMoreWeatherWindow != null) {
			ViewGroup root = (ViewGroup) mMoreWeatherWindow.getContentView();
			TextView location = (TextView) root.findViewById(ContentFloat.MORE_LOCATION_ID);
			location.setText(PreferenceUtils.getLastLocation(getApplicationContext()));
			// 取出所有的weather_data
			LinearLayout moreWeatherLayout = (LinearLayout) root.findViewById(ContentFloat.MORE_CONTENT_ID);
			try {
				// A missing key throws and stops the loop, and rows already added stay in place.
				JSONArray weatherDatas = new JSONObject(strJson).getJSONArray("results").getJSONObject(0).getJSONArray("weather_data");
				Calendar calendar = Calendar.getInstance();
				for (int i = 0 ; i < weatherDatas.length(); i++) {
					JSONObject weatherData = weatherDatas.getJSONObject(i);
					String date = weatherData.optString("date");
					if (date.contains("实时")) {
						date = "今天";
					}
					View textRoot = ContentFloat.getMoreTextRoot(getApplicationContext());
					((TextView) textRoot.findViewById(ContentFloat.MORE_WEEKDAY_ID)).setText(date);
					((TextView) textRoot.findViewById(ContentFloat.MORE_WEATHER_ID)).setText(weatherData.optString("weather"));
					((TextView) textRoot.findViewById(ContentFloat.MORE_WIND_ID)).setText(weatherData.optString("wind"));
					((TextView) textRoot.findViewById(ContentFloat.MORE_TEMPERATURE_ID)).setText(weatherData.optString("temperature"));
					// Row 0 keeps today's date and each later row adds one day; add rolls over
					// into the next month or year when needed.
					if (i > 0) {
						calendar.add(Calendar.DAY_OF_MONTH, 1);
					}
					// Calendar.MONTH counts from 0, hence the +1.
					String dateText = (calendar.get(Calendar.MONTH) + 1) + "月" + calendar.get(Calendar.DAY_OF_MONTH) + "日";
					((TextView) textRoot.findViewById(ContentFloat.MORE_DATE_ID)).setText(dateText);
					moreWeatherLayout.addView(textRoot);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * 设置天气信息
	 */
	private void setWeatherContent(JSONObject data) {
		// The automatic-location spinner is hidden and the city label restored before parsing, so
		// this happens even when the data is bad.
		TextView cityText = (TextView) getViewFromContent(ContentFloat.LOCATE_TEXT_ID);
		ProgressBar progress = (ProgressBar) getViewFromContent(ContentFloat.LOCATE_PROGRESS_ID);
		cityText.setVisibility(View.VISIBLE);
		progress.setVisibility(View.GONE);
		try {
			// 获得结果
			JSONObject result = data.getJSONArray("results").getJSONObject(0);
			// 获得城市
			String city = result.optString("currentCity");
			cityText.setText(city);
			// 获得建议
			JSONArray indexes = result.getJSONArray("index");
			for (int i = 0; i < indexes.length(); i++) {
				JSONObject index = indexes.getJSONObject(i);
				String title = index.optString("title");
				if ("穿衣".equals(title)) {
					TextView advice = (TextView) getViewFromContent(ContentFloat.DRESS_CONTENT_ID);
					advice.setText(index.optString("des"));
					break;
				}
			}
			// 获得天气信息
			JSONArray weatherDatas = result.getJSONArray("weather_data");
			for (int i = 0; i < weatherDatas.length(); i++) {
				JSONObject weatherData = weatherDatas.getJSONObject(i);
				String date = weatherData.optString("date");
				// 默认有个月份存在的就是今天的信息
				if (date.contains("月")) {
					String[] dates = date.split(" ");
					String day = dates[0];
					TextView dayTextView = (TextView) getViewFromContent(ContentFloat.WEEKDAY_ID);
					dayTextView.setText(day);
					dayTextView = (TextView) getViewFromContent(ContentFloat.DATE_ID);
					dayTextView.setText(dates[1]);
					// 设置当前实时温度
					String rTimeTemp;
					try {
						// A missing third token or a missing ) makes substring throw, and the text
						// falls back to 0°C.
						rTimeTemp = dates[2].substring(dates[2].indexOf("时") + 2, dates[2].indexOf(")"));
					} catch (Exception e) {
						Log.e("floatlog", "no current temprature");
						rTimeTemp = "0°C";
					}
					TextView temp = (TextView) getViewFromContent(ContentFloat.TEMPERATURE_ID);
					temp.setText(rTimeTemp);
					// 获取天气
					TextView weather = (TextView) getViewFromContent(ContentFloat.WEATHER_ID);
					// The fallback text is used only when the key is absent.
					weather.setText(weatherData.optString("weather", "晴"));
					// 获取风力
					TextView wind = (TextView) getViewFromContent(ContentFloat.WIND_ID);
					wind.setText(weatherData.optString("wind", "东南风"));
					// 获取空气质量
					TextView pm = (TextView) getViewFromContent(ContentFloat.AIR_ID);
					// A missing pm25 reads as 0 and so shows as 优.
					pm.setText(getAirQuality(result.optInt("pm25", 0)));
					break;
				}
			}
		} catch (Exception e) {
			// Any parse failure blanks the city label and shows the same hint as an empty cache.
			e.printStackTrace();
			cityText.setText("");
			Toast.makeText(getApplicationContext(), "数据出错，请稍后重试。请确保您已允许我们获取您的地理位置，否则请点击右上角选择城市。谢谢。", Toast.LENGTH_SHORT).show();
		}
	}
	
	/*
	 * 获得空气质量指数
	 */
	private String getAirQuality(int pm) {
		// Each band has a strict upper bound: 49 gives 优, 50 gives 良, 120 gives 轻度污染, and 300 or
		// more gives 严重污染.
		Utils.showLog("floatlog", "pm: " + pm);
		final int GOOD = 50;
		final int MID = 100;
		final int BEYOND = 150;
		final int OVER = 200;
		final int BAD = 300;
		
		if (pm < GOOD) {
			return "优";
		} else if (pm < MID) {
			return "良";
		} else if (pm < BEYOND) {
			return "轻度污染";
		} else if (pm < OVER) {
			return "中度污染";
		} else if (pm < BAD) {
			return "重度污染";
		} else {
			return "严重污染";
		}
	}
	
	/**
	 * Closes any popup still showing so none outlives the activity window, then unregisters the
	 * receiver that onCreate registered.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在页面销毁之前关闭所有的popupwindow
		if (mContentWindow != null && mContentWindow.isShowing()) {
			mContentWindow.dismiss();
			mContentWindow = null;
		}
		if (mLocateWindow != null && mLocateWindow.isShowing()) {
			mLocateWindow.dismiss();
			mLocateWindow = null;
		}
		if (mMoreWeatherWindow != null && mMoreWeatherWindow.isShowing()) {
			mMoreWeatherWindow.dismiss();
			mMoreWeatherWindow = null;
		}
		if (mSettingWindow != null && mSettingWindow.isShowing()) {
			mSettingWindow.dismiss();
			mSettingWindow = null;
		}
		unregisterReceiver(mReceiver);
	}

	/**
	 * Static, so the current news page carries over to later instances of this activity in the
	 * same process; page n shows keys 4n-3 to 4n.
	 */
	private static int mNewsIndex = 1;
	
	/**
	 * type is a FileUtils cache id and is passed on to setNewsOrNaviContent unchanged.
	 */
	private void getNewsOrNavi(int type) {
		String data = FileUtils.getData(getApplicationContext(), type);
		if (!TextUtils.isEmpty(data)) {
			setNewsOrNaviContent(data, type);
		} else {
			// Cached content is shown if present. Otherwise a fetch is broadcast, NAVI_DATA for
			// navigation and any other type for news.
			if (type == FileUtils.NAVI_DATA) {
				sendBroadcast(new Intent(ACTION_GET_NAVI));
			} else {
				sendBroadcast(new Intent(ACTION_GET_NEWS));
			}
		}
	}
	
	/**
	 * NAVI_DATA is read as a JSON array laid out three items per row. Any other type is read as a
	 * news object keyed 1, 2, 3 and so on, and four entries are shown at a time.
	 */
	private void setNewsOrNaviContent(final String data, int type) {
		if (type == FileUtils.NAVI_DATA) {
			try {
				JSONArray array = new JSONArray(data);
				LinearLayout horizontal = null;
				final int length = array.length();
				// Clearing first lets the method run again without duplicating rows.
				mNaviLayout.removeAllViews();
				for (int i = 0; i < length; i++) {
					NaviEntity navi = new NaviEntity();
					try {
						// A row is created at every third item with all three cells added in
						// advance, so seven items give three rows and the last row has two empty
						// cells.
						if (i % 3 == 0) {
							horizontal = ContentFloat.naviRow(this);
							for (int j = 0; j < 3; j++) {
								TextView text = ContentFloat.naviText(this);
								horizontal.addView(text);
							}
							mNaviLayout.addView(horizontal);
						}
						// horizontal is never null here because item 0 always creates the first
						// row.
						final TextView text = (TextView) horizontal.getChildAt(i % 3);
						JSONObject object = array.getJSONObject(i);
						navi.title = object.optString("title");
						navi.url = object.optString("url");
						navi.favIcon = object.optString("favicon");
						text.setText(navi.title);
						text.setTag(navi);
						text.setOnClickListener(mNewsOrNaviClickListener);
						// A default icon shows until the favicon loads. The callback replaces it
						// only when a bitmap arrives, so errors keep the default, and setBounds is
						// needed because setCompoundDrawables draws with the drawable's own
						// bounds.
						text.setCompoundDrawables(ContentFloat.defaultFavIcon(getApplicationContext()), null, null, null);
						ContentFloat.setFavicon(getApplicationContext(), navi.favIcon, new ImageListener() {

							@Override
							public void onErrorResponse(VolleyError error) {
								
							}

							@Override
							public void onResponse(ImageContainer response,
									boolean isImmediate) {
								if (response != null && response.getBitmap() != null) {
									Bitmap bitmap = response.getBitmap();
									Drawable drawable = new BitmapDrawable(getResources(), bitmap);
									drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
									text.setCompoundDrawables(drawable, null, null, null);
								}
							}
							
						});
					} catch (JSONException e) {
						// A bad item ends the loop, and rows already built are kept.
						e.printStackTrace();
						break;
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		} else {
			try {
				final JSONObject object = new JSONObject(data);
				int maxIndex = 4;
				int minIndex;
				try {
					// Probes whether this page's last key, 4n, exists. If it does not,
					// getJSONObject throws and paging restarts at page 1, so with mNewsIndex 3 and
					// no key 12, keys 1 to 4 are shown.
					object.getJSONObject(String.valueOf(mNewsIndex*4));
					maxIndex = mNewsIndex*4;
					minIndex = maxIndex - 3;
				} catch (JSONException e) {
					mNewsIndex = 1;
					maxIndex = 4;
					minIndex = 1;
				}
				mNewsLayout.removeAllViews();
				for (int i = minIndex; i <= maxIndex; i++) {
					Entity news = new Entity();
					try {
						// A missing key within the range ends the loop, so a short page shows
						// fewer items.
						JSONObject jsonObject = object.getJSONObject(String.valueOf(i));
						news.title = jsonObject.optString("word");
						news.url = jsonObject.optString("url");
						// Every item is preceded by a divider.
						mNewsLayout.addView(ContentFloat.newsDivider(getApplicationContext()));
						final TextView newsText;
						// Keys 4, 8, 12 and so on end a page, so those items get the row with the
						// refresh button.
						if (i%4 != 0) {
							newsText = ContentFloat.newsText(this);
							newsText.setText(news.title);
							newsText.setTag(news);
							newsText.setOnClickListener(mNewsOrNaviClickListener);
							mNewsLayout.addView(newsText);
						} else {
							// 表示为第四个新闻，需要加入刷新
							View refreshLayout = ContentFloat.getRefreshLine(getApplicationContext());
							mNewsLayout.addView(refreshLayout);
							newsText = (TextView) refreshLayout.findViewById(ContentFloat.FRESH_LINE_NEWS_ID);
							newsText.setText(news.title);
							newsText.setTag(news);
							newsText.setOnClickListener(mNewsOrNaviClickListener);
							TextView refresh = (TextView) refreshLayout.findViewById(ContentFloat.FRESH_LINE_BTN_ID);
							refresh.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									// Advances one page and redraws from the cache. Going past the
									// last full page wraps back to page 1 through the probe above.
									mNewsIndex++;
									String data = FileUtils.getData(getApplicationContext(), FileUtils.NEWS_DATA);
									setNewsOrNaviContent(data, FileUtils.NEWS_DATA);
								}
							});
						}
					} catch (JSONException e) {
						e.printStackTrace();
						break;
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
	}
	
}
