package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.AdapterView;

/**
 * The chosen account type is read from its spinner when the transfer is kept.
 */
final class AccountTypeSelectionListener implements AdapterView.OnItemSelectedListener {
	final MoneyTransferInputFragment fragment;

	AccountTypeSelectionListener(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView<?> spinner, View item, int position, long id) {
	}

	@Override
	public final void onNothingSelected(AdapterView<?> spinner) {
	}
}
