/*
 * Runnable that TopUpSubmitTask posts when its session cannot connect; it shows
 * not_connected_to_server as a long toast using the screen's context.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class TopUpSubmitFailureToast implements Runnable {
	
	final TopUpSubmitTask owner;

	TopUpSubmitFailureToast(TopUpSubmitTask owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		
        Toast.makeText(owner.owner.context, R.string.not_connected_to_server, Toast.LENGTH_LONG).show();
	}
}
