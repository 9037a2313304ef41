/*
 * Loads bitmaps into ImageViews in the background, with a memory cache in front and an optional
 * fade-in. A subclass supplies processBitmap to turn a data key into a bitmap. loadImage first
 * tries the ImageCache. On a miss it starts a BitmapWorkerTask and puts an AsyncDrawable into the
 * view that holds both the placeholder and that task, so a later call for the same view can find
 * the task and keep or cancel it. init must run before caching works, because it creates
 * imageCache; until then, and after destroyCache, each cache call is skipped. pauseWork is changed
 * only while holding pauseLock.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

public abstract class ImageWorker
{
    /**
     * Null until init runs and again after destroyCache; each method here that calls into it
     * checks for null first.
     */
    ImageCache imageCache;
    Drawable alternateDrawable;
    Bitmap placeholderBitmap;
    boolean useAlternate = false;
    /**
     * Fade length in milliseconds; setSlowFade raises it from 200 to 400.
     */
    protected int fadeDuration = 200;
    boolean fadeEnabled = true;
    boolean exitTasksEarly = false;
    protected boolean pauseWork = false;
    final Object pauseLock = new Object();
    protected Resources resources;
    private ImageCacheConfig cacheConfig;

    protected ImageWorker(Context context)
    {
        resources = context.getResources();
    }

    /**
     * Returns the worker task bound to the view's current drawable. It returns null when the view
     * is null or its drawable is not an AsyncDrawable, meaning no load is pending for that view.
     */
    private static BitmapWorkerTask getBitmapWorkerTask(ImageView imageView)
    {
        if (imageView != null)
        {
            Drawable drawable = imageView.getDrawable();
            if (drawable instanceof AsyncDrawable)
            {
                final AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
                return asyncDrawable.getBitmapWorkerTask();
            }
        }
        return null;
    }

    // Fades the loaded image in over the alternate drawable or the placeholder bitmap
    private void setImageDrawable(ImageView imageView, Drawable drawable)
    {
        if (fadeEnabled)
        {
            // The transition starts from a transparent layer, so the background set below shows
            // through while the new image fades in over fadeDuration ms.
            final TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{new ColorDrawable(Color.TRANSPARENT),
                    drawable});
            Log.d("ImageWorker", " use alternate ? " + useAlternate + " alternate null ? " + alternateDrawable);
            // The alternate drawable is used only after enableAlternate and once
            // loadDefaultDrawable has set it; otherwise the placeholder bitmap is wrapped as the
            // background.
            if (useAlternate && alternateDrawable != null)
            {
                Log.d("ImageWorker", "alternate used as background");
                imageView.setBackgroundDrawable(alternateDrawable);
            }
            else
            {
                Log.d("ImageWorker", "placeholder used as background");
                imageView.setBackgroundDrawable(new BitmapDrawable(resources, placeholderBitmap));
            }
            imageView.setImageDrawable(transitionDrawable);
            transitionDrawable.startTransition(fadeDuration);
        }
        else
        {
            imageView.setImageDrawable(drawable);
        }
    }

    protected abstract Bitmap processBitmap(Object data);

    public final void enableAlternate()
    {
        useAlternate = true;
    }

    public final void setPlaceholderBitmap(Bitmap bitmap)
    {
        placeholderBitmap = bitmap;
    }

    /**
     * Stores the config, obtains the ImageCache from ImageCache.getInstance, then starts an
     * ImageLoaderTask with argument 1; reload and preload start the same task type with 2 and 3.
     */
    public final void init(android.support.v4.app.FragmentManager fragmentManager, ImageCacheConfig imageCacheConfig)
    {
        cacheConfig = imageCacheConfig;
        imageCache = ImageCache.getInstance(fragmentManager, cacheConfig);
        new ImageLoaderTask(this).execute(1);
    }

    /**
     * The cache key is String.valueOf(data), while the pending-task check uses equals, so data
     * objects need a toString that agrees with their equality.
     */
    public final void loadImage(Object data, ImageView imageView, boolean ignoreCache)
    {
        // Eviction runs before the null check, so with ignoreCache set a null data evicts the key
        // "null" and then returns.
        if(ignoreCache && imageCache != null)
        {
            imageCache.removeFromMemCache(String.valueOf(data));
        }

        if (data == null)
        {
        	return;
        }

        BitmapDrawable bitmapdrawable = null;
        
        if(imageCache != null)
        	bitmapdrawable = imageCache.getBitmapFromMemCache(String.valueOf(data));
        
        // Cache hit: the drawable is set directly, with no fade and no task.
        if (bitmapdrawable != null)
        {
            imageView.setImageDrawable(bitmapdrawable);
            return;
        }
        boolean cancelPotentialWork = true;
        BitmapWorkerTask bitmapWorkerTask = getBitmapWorkerTask(imageView);
        // If the view already has a task for equal data, that task keeps running and no new one
        // starts; a task for other data is cancelled before the replacement starts.
        if (bitmapWorkerTask != null)
        {
            final Object bitmapData = bitmapWorkerTask.data;
            if (bitmapData == null || !bitmapData.equals(data))
            {
                bitmapWorkerTask.cancel();
            }
            else
            {
                cancelPotentialWork = false;
            }
        }
        if (cancelPotentialWork)
        {
            BitmapWorkerTask task = new BitmapWorkerTask(this, imageView);
            // The AsyncDrawable shows the placeholder and ties the view to the task, which is how
            // getBitmapWorkerTask finds it on the next call for this view.
            imageView.setImageDrawable(new AsyncDrawable(resources,placeholderBitmap,task));
            task.executeOnExecutor(AsyncTask.DEFAULT_EXECUTOR, data);
        }
    }

    /**
     * Also clears pauseWork, so any thread waiting on pauseLock is woken and can see the new exit
     * flag.
     */
    public final void setExitTasksEarly(boolean exitTasksEarly)
    {
        this.exitTasksEarly = exitTasksEarly;
        setPauseWork(false);
    }

    public final void loadDefaultDrawable()
    {
    	alternateDrawable = resources.getDrawable(R.drawable.phonebook_contact_image_back);
    }
    
    /**
     * Setting false calls notifyAll under pauseLock, waking every thread waiting on it; setting
     * true wakes none.
     */
    public final void setPauseWork(boolean pauseWork)
    {
        synchronized (pauseLock)
        {
            this.pauseWork = pauseWork;
            if (!this.pauseWork)
            {
                pauseLock.notifyAll();
            }
        }
    }

    public final void enableFade()
    {
        fadeEnabled = true;
    }

    public final void setSlowFade()
    {
        fadeDuration = 400;
    }

    protected final ImageCache getImageCache()
    {
        return imageCache;
    }

    public final void flush()
    {
        if (imageCache != null)
        {
            imageCache.flush();
        }
    }

    public final void close()
    {
        if (imageCache != null)
        {
            imageCache.close();
        }
    }

    protected final void clearCache()
    {
        if (imageCache != null)
        {
            imageCache.clearCache();
        }
    }

    /**
     * Nulls imageCache after destroy, so later flush, close, clearCache and loadImage skip the
     * cache until init runs again.
     */
    protected final void destroyCache()
    {
        if (imageCache != null)
        {
            imageCache.destroy();
            imageCache = null;
        }
    }

    public final void reload()
    {
        new ImageLoaderTask(this).execute(2);
    }

    public final void preload()
    {
        new ImageLoaderTask(this).execute(3);
    }
}
