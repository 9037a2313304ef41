package com.elvalio.itelmobiledialer.phonebook;

/**
 * Shows the letter of the section the side index jumped to.
 */
final class ScrollToPositionTask implements Runnable {
    final ContactListFragment fragment;
    private final String section;

    ScrollToPositionTask(ContactListFragment fragment, String section) {
        this.fragment = fragment;
        this.section = section;
    }

    public final void run() {
        this.fragment.scrollText.setText(this.section);
    }
}
