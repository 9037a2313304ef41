package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.data.CallLogManager;

/**
 * Loads the call-through logs (type 3), newest first, 50 more for each page the fragment has
 * reached. The cursor is reloaded whenever the call log changes.
 */
final class CallThroughCursorLoader extends CursorLoader {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private final CallThroughLogFragment fragment;

    CallThroughCursorLoader(CallThroughLogFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public final Cursor loadInBackground() {
        Cursor cursor = CallLogManager.getInstance(getContext()).getCallLogs("type = 3", this.fragment.pageNumber * 50);
        cursor.registerContentObserver(this.observer);
        this.fragment.lastCount = cursor.getCount();
        return cursor;
    }
}
