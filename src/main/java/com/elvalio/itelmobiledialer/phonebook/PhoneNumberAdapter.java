/*
 * Lists the contact's numbers with the platform one-line row layout. Every row is its own click
 * target: a tap writes the number into the detail screen's phoneNumber field before revealing the
 * options panel.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * The contact's numbers on the contact screen; tapping one offers the call, SMS and chat options
 * for it.
 */
final class PhoneNumberAdapter extends ArrayAdapter<String> implements View.OnClickListener {
    final ShowDetailsActivity activity;

    PhoneNumberAdapter(ShowDetailsActivity activity, Context context, ArrayList numbers) {
        super(context, android.R.layout.simple_list_item_1, numbers);
        this.activity = activity;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // The tag carries the number, so a recycled row always reports the item it now shows.
        row.setTag(getItem(position));
        row.setOnClickListener(this);
        return row;
    }

    public final void onClick(View row) {
        this.activity.phoneNumber = (String) row.getTag();
        this.activity.optionsLayout.setVisibility(View.VISIBLE);
        this.activity.phoneNumberList.setClickable(false);
    }
}
