/*
 * Converts dp to pixels, rounding to the nearest pixel (1.5 dp at density 2 gives 3), and reads
 * the status bar height, or 0 when no such dimen exists.
 */
package com.jalmeria.utils;

import android.content.Context;

public class DensityUtil {

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
