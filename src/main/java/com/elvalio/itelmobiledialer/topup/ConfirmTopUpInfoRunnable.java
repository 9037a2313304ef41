/*
 * Runnable that, when run, looks up the info TextView in its ConfirmTopUpActivity and sets it to
 * the text given at construction; building it changes nothing on screen.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.TextView;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class ConfirmTopUpInfoRunnable implements Runnable {
	
    final ConfirmTopUpActivity	owner;
	private final CharSequence info;

	ConfirmTopUpInfoRunnable(ConfirmTopUpActivity owner, CharSequence info) {
		this.owner = owner;
		this.info = info;
	}

	@Override
	public final void run() {
		
        TextView infoText = (TextView) owner.findViewById(R.id.info);
        infoText.setText(info);
	}
}
