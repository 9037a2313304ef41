package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

/**
 * The settings of an image cache: its name and the size of its memory cache in kilobytes (by
 * default an eighth of the heap).
 */
public class ImageCacheConfig {
    public final String name;
    public int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);

    public ImageCacheConfig(Context context, String name) {
        this.name = name;
    }
}
