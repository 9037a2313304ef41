/*
 * Runnable that MobileTopUpTask posts to the activity handler after failing to connect; it shows
 * the not_connected_to_server message as a long toast.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class MobileTopUpFailureToast implements Runnable {
	
	final MobileTopUpTask owner;

	MobileTopUpFailureToast(MobileTopUpTask owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		
        Toast.makeText(owner.owner, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
	}
}
