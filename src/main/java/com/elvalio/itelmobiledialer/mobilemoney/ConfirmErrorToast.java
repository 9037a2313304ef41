package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

/**
 * Shows a short connection-closed toast in the activity of the task's fragment.
 */
final class ConfirmErrorToast implements Runnable {



	final ConfirmPaymentTask task;

	 ConfirmErrorToast(ConfirmPaymentTask arg1) {
		task=arg1;
	}

	@Override
	public final void run() {
		Toast.makeText(task.fragment.getActivity(), R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
	}
	

}
