/*
 * Holds one process-wide RequestQueue and an ImageLoader backed by an in-memory bitmap cache, both
 * built lazily by getInstance. Requests enter through addRequest, optionally tagged so they can be
 * cancelled by tag later. release cancels every queued request, stops the queue and clears the
 * instance under the same class lock getInstance takes, so the next getInstance builds a fresh
 * queue.
 */
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * The app's one request queue and image loader.
 */
public class VolleyTool {

	private static VolleyTool mInstance;

	private final RequestQueue mRequestQueue;

	private final ImageLoader mImageLoader;

	private VolleyTool(Context context) {
		mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
		// LruCache's default sizeOf counts entries, so this holds at most 64 bitmaps whatever
		// their byte size.
		final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(64);
		mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {

			@Override
			public Bitmap getBitmap(String url) {
				return cache.get(url);
			}

			@Override
			public void putBitmap(String url, Bitmap bitmap) {
				cache.put(url, bitmap);
			}
		});
	}

	public static synchronized VolleyTool getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new VolleyTool(context);
		}
		return mInstance;
	}

	public void addRequest(Request<?> request, Object tag) {
		request.setTag(tag);
		addRequest(request);
	}

	public void addRequest(Request<?> request) {
		mRequestQueue.add(request);
	}

	public ImageLoader getImageLoader() {
		return mImageLoader;
	}

	/**
	 * Stops the queue; the next getInstance starts afresh.
	 */
	public void release() {
		synchronized (VolleyTool.class) {
			mRequestQueue.cancelAll(new RequestQueue.RequestFilter() {

				@Override
				public boolean apply(Request<?> request) {
					return true;
				}
			});
			mRequestQueue.stop();
			mInstance = null;
		}
	}
}
