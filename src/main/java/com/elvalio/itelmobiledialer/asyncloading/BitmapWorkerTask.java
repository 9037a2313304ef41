/*
 * Runs on the worker's pool. doInBackground blocks on the worker's shared pauseLock while
 * pauseWork is set, then decodes through processBitmap and caches the result under
 * String.valueOf(data). onPostExecute runs on the UI thread and sets the image only if the view
 * still exists and its AsyncDrawable points back at this task.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import java.lang.ref.WeakReference;

/**
 * Loads one image in the background, waiting while the worker is paused, keeps it in the cache
 * and shows it in the view, unless the task was cancelled or the view now waits for another one.
 */
public class BitmapWorkerTask extends AsyncTask<Object, Void, BitmapDrawable> {
    private final ImageWorker worker;
    private final WeakReference<ImageView> imageView;
    /**
     * Package-visible; it is set from the first parameter when the task starts.
     */
    Object data;

    BitmapWorkerTask(ImageWorker worker, ImageView imageView) {
        this.worker = worker;
        this.imageView = new WeakReference<ImageView>(imageView);
    }

    public void cancel() {
        cancel(true);
    }

    @Override
    protected BitmapDrawable doInBackground(Object... params) {
        data = params[0];
        synchronized (worker.pauseLock) {
            // The loop checks again after each wake-up, so a notify that leaves pauseWork set goes
            // back to waiting. Cancelling ends the wait once the lock is notified or the thread is
            // interrupted, and cancel(true) interrupts it.
            while (worker.pauseWork && !isCancelled()) {
                try {
                    worker.pauseLock.wait();
                } catch (InterruptedException e) {
                    return null;
                }
            }
        }
        if (isCancelled() || worker.exitTasksEarly)
            return null;
        Bitmap bitmap = worker.processBitmap(data);
        if (bitmap == null)
            return null;
        BitmapDrawable drawable = new BitmapDrawable(worker.resources, bitmap);
        if (worker.imageCache != null)
            worker.imageCache.addBitmapToCache(String.valueOf(data), drawable);
        return drawable;
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        ImageView view = imageView.get();
        if (drawable == null || isCancelled() || worker.exitTasksEarly || view == null)
            return;
        // A reused view points at a newer task's AsyncDrawable, so this older result is dropped
        // rather than showing the wrong image.
        if (view.getDrawable() instanceof AsyncDrawable && ((AsyncDrawable) view.getDrawable()).getBitmapWorkerTask() == this)
            view.setImageDrawable(drawable);
    }
}
