package com.elvalio.itelmobiledialer.asyncloading;

import java.util.concurrent.Executor;

/**
 * The image loader's background tasks; DEFAULT_EXECUTOR runs them in parallel.
 */
public abstract class AsyncTask<Params, Progress, Result> extends android.os.AsyncTask<Params, Progress, Result> {
    public static final Executor DEFAULT_EXECUTOR = THREAD_POOL_EXECUTOR;
}
