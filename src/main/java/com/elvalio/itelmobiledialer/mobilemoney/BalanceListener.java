package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.DialogInterface;

/**
 * Giving up the wait for the server closes the connection, with the connection-closed toast.
 */
final class BalanceListener implements DialogInterface.OnCancelListener {
	final MoneyTransferActivity activity;

	BalanceListener(MoneyTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		MoneyTransferActivity.mobileMoneyManager.disconnect();
		activity.handler.post(new DialogErrorToast(this));
	}
}
