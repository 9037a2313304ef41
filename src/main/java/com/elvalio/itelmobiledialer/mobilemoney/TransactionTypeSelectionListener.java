/*
 * Spinner listener on the input page that refills the account type choices whenever a transaction
 * type is chosen.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/**
 * A chosen transaction type fills the account types it offers.
 */
final class TransactionTypeSelectionListener implements AdapterView.OnItemSelectedListener {
	final MoneyTransferInputFragment fragment;

	TransactionTypeSelectionListener(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView<?> spinner, View item, int position, long id) {
		// The cast assumes that the spinner's adapter holds the transaction type codes as Strings.
		fragment.populateServiceTypes((String) spinner.getItemAtPosition(position));
	}

	@Override
	public final void onNothingSelected(AdapterView<?> spinner) {
	}
}
