package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * The phone book's pages, in the order of the list, held by the phone book fragment.
 */
final class TabPagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<Fragment> fragments;

    TabPagerAdapter(PhoneBookFrargment owner, ArrayList<Fragment> fragments) {
        super(owner.getChildFragmentManager());
        this.fragments = fragments;
    }

    @Override
    public final Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    /**
     * Adds the new pages before one becomes current: a page made visible before it is added is
     * created with no name of its own and shares the first such page's LoaderManager.
     */
    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        finishUpdate(container);
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public final int getCount() {
        return this.fragments.size();
    }
}
