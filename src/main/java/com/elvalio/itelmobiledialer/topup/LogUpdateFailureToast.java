/*
 * Runnable that TopUpLogTask posts when its log session cannot connect; it shows the
 * update_failed_alert string as a long toast on the task's activity.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class LogUpdateFailureToast implements Runnable {
	
	final TopUpLogTask owner;

	LogUpdateFailureToast(TopUpLogTask owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		
        Toast.makeText(owner.owner, R.string.update_failed_alert, Toast.LENGTH_LONG).show();
	}
}
