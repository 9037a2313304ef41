package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;

/**
 * The settings of an image cache: the size of its memory cache in kilobytes (by default an
 * eighth of the heap). The cache is in memory only, so its name is not kept.
 */
public class ImageCacheConfig {
    public int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);

    public ImageCacheConfig(Context context, String name) {
    }
}
