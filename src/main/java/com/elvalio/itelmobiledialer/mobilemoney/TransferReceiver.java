package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

/**
 * The server's answers for the screen: the transaction types of the chosen country
 * (counrty_list_action) fill the input page; the balance (amount_action, extra balance) is shown;
 * a payment (money_transfer_action: number, amount, status, transactionid) is recorded and the
 * report shows it, then the balance is checked.
 */
final class TransferReceiver extends BroadcastReceiver {
	final MoneyTransferActivity activity;

	TransferReceiver(MoneyTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals("counrty_list_action")) {
			MoneyTransferInputFragment input = (MoneyTransferInputFragment) activity.getSupportFragmentManager().findFragmentByTag("MoneyTransferInputFragment");
			boolean firstTypeShown = input.transactionTypeSpinner.getSelectedItemPosition() == 0;
			input.populateTransactionTypes();
			// Choosing the type already shown reports no selection, so its account types are filled here.
			if (firstTypeShown)
				input.populateServiceTypes((String) input.transactionTypeSpinner.getItemAtPosition(0));
		} else if (intent.getAction().equals("amount_action")) {
			MobileMoneyManager.progressDialog.dismiss();
			if (intent.hasExtra("balance")) {
				Toast.makeText(activity, activity.getString(R.string.balance, intent.getStringExtra("balance")), Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(activity, R.string.connection_closed_alert, Toast.LENGTH_SHORT).show();
			}
		} else {
			CallLogManager.getInstance(activity).addTransaction(intent.getStringExtra("number"), intent.getStringExtra("amount"),
					intent.getIntExtra("status", 2), intent.getStringExtra("transactionid"));
			MoneyTransferConfirmFragment.progressDialog.dismiss();
			activity.showReportPage();
			activity.refresh();
		}
	}
}
