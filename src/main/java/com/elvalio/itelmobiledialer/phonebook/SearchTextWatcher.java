/*
 * Hands the whole search text to the contact list fragment after each edit. The before-change and
 * on-change callbacks stay empty, so filtering runs once per change with the final text.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Filters the contact list by what is typed in the search box.
 */
final class SearchTextWatcher implements TextWatcher {
    final ContactListFragment fragment;

    SearchTextWatcher(ContactListFragment fragment) {
        this.fragment = fragment;
    }

    public final void afterTextChanged(Editable text) {
        this.fragment.filterContacts(text.toString());
    }

    public final void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    public final void onTextChanged(CharSequence text, int start, int before, int count) {
    }
}
