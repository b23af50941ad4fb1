/*
 * Sets up a Volley request queue and an image loader whose bitmap cache is sized to one eighth of
 * the app's memory class.
 */
package de.fenvonia.flinkster.api;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import de.fenvonia.flinkster.BaseApp;
import de.fenvonia.flinkster.api.utils.BitmapLruCache;

import java.util.HashMap;

/**
 *  Holds a Volley image loader backed by an LRU bitmap cache.
 * 
 */
@Deprecated
public class ImageStore {

	private RequestQueue requestQueue;
	private ImageLoader imageLoader;
	protected HashMap<String, Bitmap> bitmapCache;

	/**
	 * Dependencies are injected before init builds the queue and the loader.
	 */
	public ImageStore(Context context) {
		BaseApp.getAppComponent().inject(this);
		bitmapCache = new HashMap<String, Bitmap>();
		init(context);
	}

	private void init(final Context context) {
		// Create global request queue
		requestQueue = Volley.newRequestQueue(context);
		// Calc caching Image-Size
		ActivityManager am = ((ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE));
		// getMemoryClass() is in megabytes, so a class of 64 gives 67108864 bytes and a cache of
		// 8388608 bytes.
		int largeMemory = 1048576 * am.getMemoryClass();
		int cacheSize = largeMemory / 8;

		imageLoader = new ImageLoader(this.requestQueue, new BitmapLruCache(cacheSize));
	}
}
