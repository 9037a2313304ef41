package com.elvalio.itelmobiledialer.calllog;

/**
 * Starts the page's call log loader once the page's list and adapter are in place.
 */
final class InitLoaderTask implements Runnable {
    final CallLogFragment fragment;

    InitLoaderTask(CallLogFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        this.fragment.getLoaderManager().initLoader(0, null, this.fragment);
    }
}
