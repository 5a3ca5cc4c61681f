/*
 * Loads bitmaps from the app's assets and caches them in a static map of soft references keyed by
 * asset path. Repeated requests reuse the decoded bitmap until the garbage collector clears it.
 * releaseImages recycles every bitmap still held and empties the cache.
 */
package com.jalmeria.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;

public class ImageUtils {

	private static HashMap<String, SoftReference<Bitmap>> mImageMap = new HashMap<String, SoftReference<Bitmap>>();

	public static Bitmap getImageFromAssets(Context context, String fileName) {
		Bitmap bitmap = null;
		SoftReference<Bitmap> bitmapReference = mImageMap.get(fileName);
		// A reference the collector has cleared falls through to a fresh decode, which replaces
		// the stale map entry.
		if (bitmapReference != null && bitmapReference.get() != null) {
			bitmap = bitmapReference.get();
		} else {
			try {
				InputStream inputStream = context.getAssets().open(fileName);
				bitmapReference = new SoftReference<Bitmap>(BitmapFactory.decodeStream(inputStream));
				inputStream.close();
				mImageMap.put(fileName, bitmapReference);
				bitmap = bitmapReference.get();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Bitmaps handed out earlier are recycled here, so callers must not draw them after this runs.
	 */
	public static void releaseImages() {
		for (SoftReference<Bitmap> softReference : mImageMap.values()) {
			if (softReference != null) {
				Bitmap bitmap = softReference.get();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
		}
		mImageMap.clear();
	}

}
