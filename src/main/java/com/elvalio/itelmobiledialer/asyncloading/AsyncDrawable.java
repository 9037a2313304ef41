package com.elvalio.itelmobiledialer.asyncloading;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * The placeholder an image view shows while its image loads; it ties the view to the task that
 * loads the image.
 */
public class AsyncDrawable extends BitmapDrawable {
    private final WeakReference<BitmapWorkerTask> task;

    public AsyncDrawable(Resources resources, Bitmap placeholder, BitmapWorkerTask task) {
        super(resources, placeholder);
        this.task = new WeakReference<BitmapWorkerTask>(task);
    }

    public BitmapWorkerTask getBitmapWorkerTask() {
        return task.get();
    }
}
