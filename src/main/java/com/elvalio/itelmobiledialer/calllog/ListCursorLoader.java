package com.elvalio.itelmobiledialer.calllog;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.data.CallLogManager;

/**
 * Loads the VoIP call logs (every type but 3, call-through), newest first, 50 more for each page
 * the fragment has reached. The cursor is reloaded whenever the call log changes.
 */
final class ListCursorLoader extends CursorLoader {
    private final ForceLoadContentObserver observer = new ForceLoadContentObserver();
    private final CallLogListFragment fragment;

    ListCursorLoader(CallLogListFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
    }

    @Override
    public final Cursor loadInBackground() {
        Cursor cursor = CallLogManager.getInstance(getContext()).getCallLogs("type <> 3", this.fragment.loadCount * 50);
        cursor.registerContentObserver(this.observer);
        this.fragment.latestCount = cursor.getCount();
        return cursor;
    }
}
