/*
 * Stores and reads text in the app's private files directory, with one file for each data kind
 * chosen by an int constant. saveData writes on a new background thread. For weather data it then
 * sends two refresh broadcasts. getData reads synchronously on the caller's thread. Because writes
 * run asynchronously, a getData call made right after saveData may see the older contents or
 * nothing at all.
 */
package com.jalmeria.utils;

import android.content.Context;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileUtils {

	private static final String WEATHER_FILE = "weather_data";
	private static final String NAVI_FILE = "navi_data";
	private static final String NEWS_FILE = "news_data";

	public static final int WEATHER_DATA = 0;
	public static final int NAVI_DATA = 1;
	public static final int NEWS_DATA = 2;

	/**
	 * Maps a data-kind constant to its file name. Any value other than the three constants yields
	 * an empty name.
	 */
	private static String getFileName(int dataType) {
		String fileName = "";
		switch (dataType) {
		case WEATHER_DATA:
			fileName = WEATHER_FILE;
			break;
		case NAVI_DATA:
			fileName = NAVI_FILE;
			break;
		case NEWS_DATA:
			fileName = NEWS_FILE;
			break;
		}
		return fileName;
	}

	public static void saveData(final Context context, final String data, final int dataType) {
		final String fileName = getFileName(dataType);
		new Thread() {
			@Override
			public void run() {
				try {
					File file = new File(context.getFilesDir(), fileName);
					// Removes any previous file before recreating it, so each save replaces the
					// prior contents.
					if (file.exists()) {
						file.delete();
					}
					file.createNewFile();
					OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(file));
					outputStreamWriter.write(data);
					outputStreamWriter.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The broadcasts go out even when the write threw, because the catch above only
				// logs and carries on.
				if (dataType == WEATHER_DATA) {
					context.sendBroadcast(new Intent("jalmeria.aactionction.refreshFloat"));
					context.sendBroadcast(new Intent("jalmeria.action.refreshWeather"));
				}
			}
		}.start();

	}

	public static String getData(Context context, int dataType) {
		String ret = null;
		BufferedReader bufferedReader = null;
		try {
			File file = new File(context.getFilesDir(), getFileName(dataType));
			InputStreamReader inputStreamReader = new InputStreamReader(new FileInputStream(file));
			bufferedReader = new BufferedReader(inputStreamReader);
			StringBuilder stringBuilder = new StringBuilder();
			String receiveString = "";
			// readLine strips line terminators and the lines are joined with no separator, so
			// stored "a\nb" comes back as "ab".
			while ((receiveString = bufferedReader.readLine()) != null) {
				stringBuilder.append(receiveString);
			}
			ret = stringBuilder.toString();
		} catch (Exception ex) {
			Utils.showLog("devtag", "get weather data exception");
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return ret;
	}
}
