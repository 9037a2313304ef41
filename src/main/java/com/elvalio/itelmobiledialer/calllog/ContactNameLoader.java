/*
 * Runnable that fills a call-through row's name and number lines, looking the name up by number
 * through the adapter's shared name cache.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import com.elvalio.itelmobiledialer.util.ContactUtils;

final class ContactNameLoader implements Runnable {
    private final String number;
    private final CallThroughItemHolder holder;
    final CallThroughCallLogAdapter adapter;

    ContactNameLoader(CallThroughCallLogAdapter adapter, String number, CallThroughItemHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    public final void run() {
        String name;
        // Misses are cached with their null or empty result, and containsKey lets those cached
        // misses skip the contact query on later binds.
        if (this.adapter.nameCache.containsKey(this.number)) {
            name = (String) this.adapter.nameCache.get(this.number);
        } else {
            name = ContactUtils.getContactName(this.adapter.fragment.getActivity(), this.number);
            this.adapter.nameCache.put(this.number, name);
        }
        // When no name is found, the number is shown on the name line and the second line shows
        // the unknown string; a saved contact shows its name above its number.
        if (name == null || name.equals("")) {
            this.holder.nameText.setText(this.number);
            this.holder.numberText.setText(this.adapter.fragment.getString(R.string.unknown));
            return;
        }
        this.holder.nameText.setText(name);
        this.holder.numberText.setText(this.number);
    }
}
