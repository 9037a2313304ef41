/*
 * Handles the bank_list_action broadcast: it closes the input page's progress dialog, saves the
 * entered transfer into the shared MoneyTransferActivity.transferDetails, adds the notification
 * number and the chosen country's name, then switches the activity to the confirm page.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * With the cost known (bank_list_action), the entered transfer is kept and the confirm page
 * shows it.
 */
final class BankListReceiver extends BroadcastReceiver {
	final MoneyTransferInputFragment fragment;

	BankListReceiver(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		MoneyTransferInputFragment.dismissProgressDialog();
		fragment.saveTransferInfo();
		MoneyTransferActivity.transferDetails.notificationNumber = fragment.notificationNumberField.getText().toString();
		// A linear scan over the countries; if no id matches, countryName keeps whatever it held
		// before.
		for (Object item : MoneyTransferActivity.transactionList) {
			if (((TransactionTypeItem) item).getId() == fragment.selectedCountryId)
				MoneyTransferActivity.transferDetails.countryName = ((TransactionTypeItem) item).getName();
		}
		((MoneyTransferActivity) fragment.getActivity()).showConfirmPage();
	}
}
