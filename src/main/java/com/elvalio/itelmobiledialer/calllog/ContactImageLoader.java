/*
 * Runnable that sets a call-through row's contact picture. It reads the adapter's shared image
 * cache, queries the contact photo for the number on a miss and caches the result, then shows the
 * bitmap or a placeholder image.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import com.elvalio.itelmobiledialer.util.ContactUtils;

final class ContactImageLoader implements Runnable {
    private final String number;
    private final CallThroughItemHolder holder;
    final CallThroughCallLogAdapter adapter;

    ContactImageLoader(CallThroughCallLogAdapter adapter, String number, CallThroughItemHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    public final void run() {
        Bitmap bitmap;
        // A number without a photo is cached as null, so containsKey, not a null value, tells a
        // finished lookup from a missing one and avoids repeat queries.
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
