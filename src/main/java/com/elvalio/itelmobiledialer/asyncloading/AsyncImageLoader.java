package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.ims.ProfileImageHelper;

/**
 * Loads, size by size pixels, the pictures of numbers for the chat lists and the photos of files
 * (a path) for the chat.
 */
public class AsyncImageLoader extends ImageWorker {
    private final Context context;
    private final int size;

    public AsyncImageLoader(Context context, int size) {
        super(context);
        this.context = context.getApplicationContext();
        this.size = size;
    }

    @Override
    protected Bitmap processBitmap(Object data) {
        String key = String.valueOf(data);
        return key.startsWith("/") ? ProfileImageHelper.decodeImage(key, size, size) : ProfileImageHelper.getContactImage(context, key, size, size);
    }
}
