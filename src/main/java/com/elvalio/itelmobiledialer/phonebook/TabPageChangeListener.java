/*
 * Restyles the three tab headers each time the pager selects a page. The tab for that page gets
 * the selected background and white text; the others get their plain background and black text.
 * The favourites page sits at index 2 when IM is on and at 1 otherwise, so the middle tab follows
 * the IM setting.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

/**
 * Styles the tab headers to match the page: all contacts (0), subscribed numbers (1, with IM
 * only) and favourites (the last page).
 */
final class TabPageChangeListener implements ViewPager.OnPageChangeListener {
    final PhoneBookFrargment fragment;

    TabPageChangeListener(PhoneBookFrargment fragment) {
        this.fragment = fragment;
    }

    private void style(TextView tab, int background, boolean selected) {
        tab.setBackgroundResource(background);
        tab.setTextColor(this.fragment.getResources().getColor(selected ? R.color.white : R.color.black));
    }

    public final void onPageSelected(int position) {
        // Example: with IM off, position 1 selects favourites and the middle tab stays plain.
        int favourites = SIPProvider.getInstance().IM ? 2 : 1;
        style(this.fragment.allTab, position == 0 ? R.drawable.viewpager_tab_background_left_selected : R.drawable.viewpager_tab_background_left, position == 0);
        // The middle tab can only show as selected when IM places favourites at 2.
        style(this.fragment.subscribedNumbersTab, position == 1 && favourites == 2 ? R.drawable.viewpager_tab_background_middle_selected
                : R.drawable.viewpager_tab_background_middle, position == 1 && favourites == 2);
        style(this.fragment.favouritesTab, position == favourites ? R.drawable.viewpager_tab_background_right_selected
                : R.drawable.viewpager_tab_background_right, position == favourites);
    }

    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public final void onPageScrollStateChanged(int state) {
    }
}
