package com.elvalio.itelmobiledialer.mobilemoney;

import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;

/**
 * A chosen country fetches its transaction types, with a new loader each time.
 */
final class CountrySelectionListener implements AdapterView.OnItemSelectedListener {
	final MoneyTransferInputFragment fragment;

	CountrySelectionListener(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onItemSelected(AdapterView<?> spinner, View item, int position, long id) {
		// With no countries (the server was not reached) the loader still runs, and ends the wait.
		int countryId = position < MoneyTransferActivity.transactionList.size()
				? ((TransactionTypeItem) MoneyTransferActivity.transactionList.get(position)).getId() : fragment.selectedCountryId;
		// A spinner may report the same selection again while that country's types are under way.
		if (countryId == fragment.selectedCountryId && fragment.transactionTypeLoader.getStatus() == AsyncTask.Status.RUNNING)
			return;
		fragment.selectedCountryId = countryId;
		fragment.transactionTypeLoader = new CountryListLoader(fragment);
		fragment.startTransactionTypeLoader();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> spinner) {
	}
}
