/*
 * Runnable that fills one call-log row's contact picture. It looks the number up in the adapter's
 * shared image cache, queries the contact photo on a miss and stores the result, then shows the
 * bitmap or a placeholder drawable.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import com.elvalio.itelmobiledialer.util.ContactUtils;

final class AdapterImageUpdater implements Runnable {
    private final String number;
    private final CallLogViewHolder holder;
    final CallLogAdapter adapter;

    AdapterImageUpdater(CallLogAdapter adapter, String number, CallLogViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    public final void run() {
        Bitmap bitmap;
        // This uses containsKey instead of a null check because a miss is stored as null too, so a
        // number without a photo is queried only once.
        if (this.adapter.imageCache.containsKey(this.number)) {
            bitmap = (Bitmap) this.adapter.imageCache.get(this.number);
        } else {
            bitmap = ContactUtils.getContactPhoto(this.adapter.fragment.getActivity(), this.number);
            this.adapter.imageCache.put(this.number, bitmap);
        }
        if (bitmap == null) {
            this.holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
        } else {
            this.holder.contactImage.setImageBitmap(bitmap);
        }
    }
}
