package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactUtils;

/**
 * The star in the details pane stars the contact, or takes its star away.
 */
final class FavoriteClickListener implements View.OnClickListener {
    final ShowDetailsFragment fragment;

    FavoriteClickListener(ShowDetailsFragment fragment) {
        this.fragment = fragment;
    }

    public final void onClick(View view) {
        String id = "" + this.fragment.contactId;
        ContactUtils.setFavorite(this.fragment.getActivity(), id, !ContactUtils.isFavorite(this.fragment.getActivity(), id));
        this.fragment.refreshFavoriteIcon();
    }
}
