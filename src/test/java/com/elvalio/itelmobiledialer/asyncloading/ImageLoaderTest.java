/*
 * Checks AsyncImageLoader against a contact photo stored through TestHost. While work is paused, a
 * second request for the same number on the same view keeps its placeholder AsyncDrawable, and a
 * request for another number cancels the earlier task. Once work resumes, the photo reaches the
 * view. A second view then gets the cached drawable at once, unless the call's third argument is
 * true.
 */
package com.elvalio.itelmobiledialer.asyncloading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import com.elvalio.itelmobiledialer.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {

    @Test
    public void theImageLoaderShowsCachedImagesAtOnceAndCancelsAViewsOlderRequest() {
        TestHost.start();
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // The photo is 4 pixels wide; the width of 8 asserted below expects the loader to size it
        // to the 8 given to its constructor.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        TestHost.addContact("Bob Jones", "+44 20 7946 0002", photo.toByteArray(), false);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        AsyncImageLoader loader = new AsyncImageLoader(host, 8);
        loader.init(host.getSupportFragmentManager(), new ImageCacheConfig(host, "test"));
        ImageView view = new ImageView(host);
        // Paused work keeps the task from finishing, so the view holds its placeholder while the
        // next requests are made.
        loader.setPauseWork(true);
        loader.loadImage("+44 20 7946 0002", view, false);
        AsyncDrawable first = (AsyncDrawable) view.getDrawable();
        // Waits until the task has taken its number, so the repeated request below meets a running
        // task.
        TestHost.settle(() -> first.getBitmapWorkerTask().data != null);
        loader.loadImage("+44 20 7946 0002", view, false);
        assertSame(first, view.getDrawable());
        // Another number for the same view: the task for the first number is expected to be
        // cancelled.
        loader.loadImage("555 0199", view, false);
        assertTrue(first.getBitmapWorkerTask().isCancelled());
        loader.loadImage("+44 20 7946 0002", view, false);
        loader.setPauseWork(false);
        // The second check rules out the placeholder, so the wait ends only once the loaded photo
        // is shown.
        TestHost.settle(() -> view.getDrawable() instanceof BitmapDrawable && !(view.getDrawable() instanceof AsyncDrawable));
        BitmapDrawable loaded = (BitmapDrawable) view.getDrawable();
        assertEquals(8, loaded.getBitmap().getWidth());

        ImageView other = new ImageView(host);
        loader.loadImage("+44 20 7946 0002", other, false);
        assertSame(loaded, other.getDrawable());
        // With true a new task starts, even though the photo is already cached.
        loader.loadImage("+44 20 7946 0002", other, true);
        assertTrue(other.getDrawable() instanceof AsyncDrawable);
        assertNotNull(((AsyncDrawable) other.getDrawable()).getBitmapWorkerTask());
    }

}
