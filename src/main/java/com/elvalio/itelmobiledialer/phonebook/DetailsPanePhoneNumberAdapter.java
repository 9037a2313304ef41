/*
 * An ArrayAdapter of the contact's numbers in one-line rows that also handles each row's clicks.
 * getView tags the row with its number. onClick stores that number in the fragment, shows the
 * options layout and makes the number list unclickable until DetailsPaneDialpadReceiver restores
 * it.
 */
package com.elvalio.itelmobiledialer.phonebook;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.util.ArrayList;

/**
 * The contact's numbers in the details pane; tapping one offers the call, SMS and chat options for
 * it.
 */
final class DetailsPanePhoneNumberAdapter extends ArrayAdapter<String> implements View.OnClickListener {
    final ShowDetailsFragment fragment;

    DetailsPanePhoneNumberAdapter(ShowDetailsFragment fragment, Context context, ArrayList<String> numbers) {
        super(context, android.R.layout.simple_list_item_1, numbers);
        this.fragment = fragment;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        // The tag is set on every getView, because a recycled row arrives still carrying another
        // number.
        row.setTag(getItem(position));
        row.setOnClickListener(this);
        return row;
    }

    public final void onClick(View row) {
        this.fragment.number = (String) row.getTag();
        this.fragment.getView().findViewById(R.id.show_options_layout).setVisibility(View.VISIBLE);
        this.fragment.getView().findViewById(R.id.phoneno).setClickable(false);
    }
}
