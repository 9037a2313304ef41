package com.elvalio.itelmobiledialer.phonebook;

/**
 * The phone book's pages: told which list a contact was chosen in (1 the contacts, 2 the
 * favourites), so that the other list drops its highlighted row.
 */
public interface OnContactClickedListener {
    void onTabSelected(int tabId);
}
