/*
 * Runnable that fills a call-log row's two text lines from a contact name lookup, cached per
 * number in the adapter's shared name cache.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import com.elvalio.itelmobiledialer.util.ContactUtils;

final class AdapterNameUpdater implements Runnable {
    private final String number;
    private final CallLogViewHolder holder;
    final CallLogAdapter adapter;

    AdapterNameUpdater(CallLogAdapter adapter, String number, CallLogViewHolder holder) {
        this.adapter = adapter;
        this.number = number;
        this.holder = holder;
    }

    public final void run() {
        String name;
        // A number with no contact is cached with its null or empty result, and containsKey lets
        // that cached miss skip the query next time.
        if (this.adapter.nameCache.containsKey(this.number)) {
            name = (String) this.adapter.nameCache.get(this.number);
        } else {
            name = ContactUtils.getContactName(this.adapter.fragment.getActivity(), this.number);
            this.adapter.nameCache.put(this.number, name);
        }
        // With no name, the number moves up to the name line and the second line shows the unknown
        // string; for example, an unsaved number shows itself above that label.
        if (name == null || name.equals("")) {
            this.holder.nameView.setText(this.number);
            this.holder.numberView.setText(this.adapter.fragment.getString(R.string.unknown));
            return;
        }
        this.holder.nameView.setText(name);
        this.holder.numberView.setText(this.number);
    }
}
