package com.elvalio.itelmobiledialer.phonebook;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Touching the side index, or sliding along it, jumps to the section under the finger.
 */
final class ContactGestureListener extends GestureDetector.SimpleOnGestureListener {
    final ContactListFragment fragment;

    ContactGestureListener(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onDown(MotionEvent event) {
        this.fragment.scrollToSection();
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent down, MotionEvent event, float distanceX, float distanceY) {
        this.fragment.scrollToSection();
        return true;
    }
}
