/*
 * Serves a view pager from a fixed list of fragments. Position n returns the n-th element, which
 * must be a Fragment or the cast fails. The count follows the list's size, and the list is shared
 * rather than copied.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One page for each call log fragment, in the order of the list.
 */
final class CallLogPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList fragments;

    CallLogPagerAdapter(FragmentManager fragmentManager, ArrayList fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public final Fragment getItem(int position) {
        return (Fragment) this.fragments.get(position);
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }
}
