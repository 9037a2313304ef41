package com.elvalio.itelmobiledialer.phonebook;

import android.view.GestureDetector;

/**
 * The contact list's fling gestures, which it leaves to the list.
 */
final class ContactFlingListener extends GestureDetector.SimpleOnGestureListener {
    final ContactListFragment fragment;

    ContactFlingListener(ContactListFragment fragment) {
        this.fragment = fragment;
    }
}
