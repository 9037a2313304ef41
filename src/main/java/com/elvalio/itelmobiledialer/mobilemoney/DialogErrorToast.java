/*
 * Runnable that shows the short connection-closed toast on a BalanceListener's activity. It needs
 * to run on a Looper thread such as the main thread.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.widget.Toast;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class DialogErrorToast implements Runnable
{
	final  BalanceListener task;

	 DialogErrorToast(BalanceListener task) {
		this.task=task;
	}

	@Override
	public final void run() {
		Toast.makeText(task.activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
	}
	

}
