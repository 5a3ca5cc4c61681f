/*
 * Requests weather for a city name with a GET to a fixed endpoint. The JSON response is saved
 * through FileUtils.saveData as weather data, which also sends the refresh broadcasts, and is then
 * passed to the caller's listener if one was given. Request errors go straight to the supplied
 * error listener.
 */
package com.jalmeria.utils;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.VolleyTool;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class WeatherUtils {

	private static final String WEATHER_URL = "http://data.example/weather/get_weather.php?city=";

	public static void getWeatherByLoc(final Context context, final Response.Listener<JSONObject> listener, Response.ErrorListener errorListener, final String city) {
		try {
			// The city is URL-encoded as UTF-8 before being appended, so a space, for example,
			// becomes "+".
			String url = WEATHER_URL + URLEncoder.encode(city, "UTF-8");
			Log.e("devtag", "getWeatherByLoc url : " + url);
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					Log.e("devtag", "getWeatherByLoc " + city + " : " + response);
					FileUtils.saveData(context, response.toString(), FileUtils.WEATHER_DATA);
					if (listener != null) {
						listener.onResponse(response);
					}
				}
			}, errorListener);
			VolleyTool.getInstance(context).addRequest(request, "get_weather");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
