package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.data.CallLogManager;

/**
 * Loads every call log, newest first, 50 more for each page the fragment has reached. The
 * cursor is reloaded whenever the call log changes.
 */
final class AllCallLogCursorLoader extends CursorLoader {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private final CallLogFragment fragment;

    AllCallLogCursorLoader(CallLogFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public final Cursor loadInBackground() {
        Cursor cursor = CallLogManager.getInstance(getContext()).getCallLogs(null, this.fragment.loadCount * 50);
        cursor.registerContentObserver(this.observer);
        this.fragment.latestCount = cursor.getCount();
        return cursor;
    }
}
