package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.ims.ProfileImageHelper;

/**
 * Loads the pictures of numbers, size by size pixels, for the chat lists.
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
        return ProfileImageHelper.getContactImage(context, String.valueOf(data), size, size);
    }
}
