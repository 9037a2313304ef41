package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentManager;
import android.util.LruCache;

/**
 * Keeps loaded images in memory under their key, the least recently used going first once the
 * images' bytes pass the configured size.
 */
public class ImageCache {
    private final LruCache<String, BitmapDrawable> memoryCache;

    private ImageCache(ImageCacheConfig config) {
        memoryCache = new LruCache<String, BitmapDrawable>(config.memoryCacheSize) {
            @Override
            protected int sizeOf(String key, BitmapDrawable value) {
                return Math.max(1, value.getBitmap().getByteCount() / 1024);
            }
        };
    }

    public static ImageCache getInstance(FragmentManager fragmentManager, ImageCacheConfig config) {
        return new ImageCache(config);
    }

    public void addBitmapToCache(String key, BitmapDrawable drawable) {
        memoryCache.put(key, drawable);
    }

    public BitmapDrawable getBitmapFromMemCache(String key) {
        return memoryCache.get(key);
    }

    public void removeFromMemCache(String key) {
        memoryCache.remove(key);
    }

    /** The cache lives in memory only, so there is nothing to write out. */
    public void flush() {
    }

    public void clearCache() {
        memoryCache.evictAll();
    }

    public void close() {
        memoryCache.evictAll();
    }

    public void destroy() {
        memoryCache.evictAll();
    }
}
