package com.elvalio.itelmobiledialer.phonebook;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ContactUtils;

/**
 * The star on the contact screen stars the contact, or takes its star away.
 */
final class FavouriteClickListener implements View.OnClickListener {
    final ShowDetailsActivity activity;

    FavouriteClickListener(ShowDetailsActivity activity) {
        this.activity = activity;
    }

    public final void onClick(View view) {
        String id = "" + this.activity.contactId;
        ContactUtils.setFavorite(this.activity, id, !ContactUtils.isFavorite(this.activity, id));
        this.activity.updateFavouriteIcon();
    }
}
