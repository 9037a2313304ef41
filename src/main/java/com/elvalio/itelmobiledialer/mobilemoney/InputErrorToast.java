/*
 * Runnable that shows the short connection-closed toast in the activity of a BankListLoader's
 * fragment. It needs to run on a Looper thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class InputErrorToast implements Runnable {
	final  BankListLoader task;

	 InputErrorToast(BankListLoader task) {
		this.task=task;
	}

	@Override
	public final void run() {
		Toast.makeText(task.fragment.getActivity(), R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
	}
	

}
