package com.elvalio.itelmobiledialer.asyncloading;

/**
 * The image cache's housekeeping, off the UI thread: 1 sets the cache up (a memory cache needs
 * nothing), 2 empties it so that images load afresh, 3 writes it out.
 */
public class ImageLoaderTask extends AsyncTask<Object, Void, Void> {
    private final ImageWorker worker;

    ImageLoaderTask(ImageWorker worker) {
        this.worker = worker;
    }

    @Override
    protected Void doInBackground(Object... params) {
        switch ((Integer) params[0]) {
            case 2:
                worker.clearCache();
                break;
            case 3:
                worker.flush();
                break;
            default:
                break;
        }
        return null;
    }
}
