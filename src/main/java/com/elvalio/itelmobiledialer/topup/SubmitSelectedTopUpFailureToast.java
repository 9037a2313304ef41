/*
 * Runnable that SubmitSelectedTopUpTask posts when its session cannot connect; it shows
 * not_connected_to_server as a long toast on the activity reached through owner.owner.owner.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class SubmitSelectedTopUpFailureToast implements Runnable {
	
	final SubmitSelectedTopUpTask owner;

	SubmitSelectedTopUpFailureToast(SubmitSelectedTopUpTask owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		
        Toast.makeText(owner.owner.owner, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
	}
}
