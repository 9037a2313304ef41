/*
 * Runnable that shows the long update-failed toast on a TransactionLogTask's activity. The task
 * posts it when login fails.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class UpdateFailedToast implements Runnable {
	final TransactionLogTask task;

	 UpdateFailedToast(TransactionLogTask task) {
		this.task=task;
	}

	@Override
	public final void run() {
		Toast.makeText(task.activity, R.string.update_failed_alert, Toast.LENGTH_LONG).show();
	}
	

}
