package com.elvalio.itelmobiledialer.phonebook;

import android.os.Bundle;

/**
 * The phone book's host: shows the contact a list row stands for (name, _id and lookup).
 */
public interface OnContactSelectedListener {
    void showDetails(Bundle contact);
}
