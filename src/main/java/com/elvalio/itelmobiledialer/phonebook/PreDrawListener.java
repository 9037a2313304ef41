package com.elvalio.itelmobiledialer.phonebook;

import android.view.ViewTreeObserver;

/**
 * Before the contact list is drawn after a load, its rows are bound again, so that they show the
 * presence that loaded meanwhile.
 */
final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final ContactListFragment fragment;

    PreDrawListener(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    public final boolean onPreDraw() {
        if (ContactListFragment.needsRefresh) {
            ContactListFragment.needsRefresh = false;
            this.fragment.contactAdapter.notifyDataSetChanged();
        }
        return true;
    }
}
