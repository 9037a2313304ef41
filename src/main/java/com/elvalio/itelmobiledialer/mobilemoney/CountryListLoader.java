package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Intent;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Fetches the transaction types of the chosen country, each with its account types, into the
 * input page, and announces them (counrty_list_action). Without the server the wait ends with the
 * connection-closed toast.
 */
final class CountryListLoader extends AsyncTask<Object, Void, String[]> {
	final MoneyTransferInputFragment fragment;
	private final String countryId;

	CountryListLoader(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
		this.countryId = String.valueOf(fragment.selectedCountryId);
	}

	@Override
	protected final String[] doInBackground(Object... none) {
		return MoneyTransferActivity.mobileMoneyManager.request("TYPES", countryId);
	}

	@Override
	protected final void onPostExecute(String[] answer) {
		if (answer == null || !answer[0].equals("OK")) {
			MoneyTransferInputFragment.dismissProgressDialog();
			fragment.handler.post(new ReportErrorToast(this));
			return;
		}
		fragment.transactionTypeCodes.clear();
		fragment.serviceTypesByTransaction.clear();
		for (String type : answer[1].split(";")) {
			String[] typeAccounts = type.split("=", 2);
			fragment.transactionTypeCodes.add(typeAccounts[0]);
			fragment.serviceTypesByTransaction.add(new ArrayList<String>(Arrays.asList(typeAccounts[1].split(","))));
		}
		fragment.getActivity().sendBroadcast(new Intent("counrty_list_action"));
	}
}
