package de.fenvonia.flinkster.api.utils;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * In-memory LRU cache for bitmaps, sized by the bytes the bitmaps occupy.
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    /**
     * Creates a new LRU cache.
     *
     * @param maxSize the maximum sum of the sizes of the entries in this cache.
     */
    public BitmapLruCache(int maxSize) {
        // maxSize is in the same unit that sizeOf returns, so it is a byte budget rather than an
        // entry count.
        super(maxSize);
    }

    /**
     * Measures the size of the given entry in bytes.
     */
    @Override
    protected int sizeOf(String url, Bitmap bitmap) {
        // Bytes per row times row count. Example: a 100 x 50 bitmap with 4 bytes per pixel takes
        // 400 * 50 = 20000 bytes.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
