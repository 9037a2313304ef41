package com.elvalio.itelmobiledialer.phonebook;

import android.view.MotionEvent;
import android.view.View;

/**
 * Records where the side index is touched and hands the touch to the fragment's gesture detector;
 * lifting the finger hides the section letter.
 */
final class SideIndexTouchListener implements View.OnTouchListener {
    final ContactListFragment fragment;

    SideIndexTouchListener(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    public final boolean onTouch(View view, MotionEvent event) {
        ContactListFragment.touchDownX = event.getX();
        ContactListFragment.touchDownY = event.getY();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.fragment.scrollText.setVisibility(View.INVISIBLE);
        }
        return this.fragment.gestureDetector.onTouchEvent(event);
    }
}
