/*
 * Builds the window settings and the view for a small overlay button drawn over other apps.
 * floatParams fills in or creates a LayoutParams, sizes it to 36 dp square and places it at the
 * right edge, halfway down the screen. defaultFloatView wraps an image view with a fixed id in a
 * RelativeLayout whose background is the point.png asset. The string constants name the process,
 * broadcast action, switch file and close marker that FloatManager reads and writes.
 */
package com.jalmeria.floatutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jalmeria.utils.DensityUtil;
import com.jalmeria.utils.ImageUtils;

public class FloatFactory {
	public static final int FLOAT_IMAGE_ID = 15;
	public static final int FLOAT_ID_DEFAULT = 0;
	public static final String FLOAT_ID = "float_id";
	public static final String FLOAT_PROCESS_NAME = "com.process.jalmeria";
	public static final String FLOAT_CLOSE_ACTION = "com.jalmeria.close";
	public static final String FLOAT_SWITCHER_NAME = ".jalmeria";
	public static final String FLOAT_CLOSE_TEXT = "NO!";
	
	/**
	 * Passing null makes a fresh LayoutParams; otherwise the given object is changed in place and
	 * returned. Example: if dip2px gives 108 px on a 1080x1920 screen, then x = 1080 - 108 = 972
	 * and y = (1920 - 108) / 2 = 906.
	 */
	public static WindowManager.LayoutParams floatParams(Context context, WindowManager wm, WindowManager.LayoutParams floatParams) {
		floatParams = defaultParams(floatParams);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		int floatSize = DensityUtil.dip2px(context, 36);
		floatParams.height = floatSize;
		floatParams.width = floatSize;
		// Offsets count from the top-left corner because the gravity is LEFT|TOP, so this x puts
		// the button's right edge on the screen's right edge.
		floatParams.x = dm.widthPixels - floatParams.width;
		floatParams.y = (dm.heightPixels - floatParams.height) / 2;
		return floatParams;
	}
	
	private static WindowManager.LayoutParams defaultParams(WindowManager.LayoutParams floatParams) {
		if(floatParams == null) {
			floatParams = new WindowManager.LayoutParams();
		}
		// TYPE_PHONE puts the window above ordinary apps. NOT_FOCUSABLE leaves key input with the
		// app below, and NOT_TOUCH_MODAL passes touches outside the button to the windows behind
		// it.
		floatParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		floatParams.format = PixelFormat.RGBA_8888;
		floatParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE 
								| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		floatParams.gravity = Gravity.LEFT | Gravity.TOP;
		return floatParams;
	}

	public static View defaultFloatView(Context context) {
		ImageView point = new ImageView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		point.setLayoutParams(params);
		// The fixed id lets other code find the image inside the returned layout.
		point.setId(FLOAT_IMAGE_ID);
		RelativeLayout res = new RelativeLayout(context);
		res.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		Bitmap bm = ImageUtils.getImageFromAssets(context, "point.png");
		Drawable dw = new BitmapDrawable(context.getResources(), bm);
		// Bounds match the bitmap's own pixel size.
		dw.setBounds(0, 0, bm.getWidth(), bm.getHeight());
		res.setBackgroundDrawable(dw);
		res.addView(point);
		return res;
	}
}
