package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Intent;
import android.os.AsyncTask;

/**
 * Asks the server what the entered transfer costs, keeps it in MoneyTransferActivity.costInfo
 * and announces it (bank_list_action). Without the server the wait ends with the
 * connection-closed toast.
 */
final class BankListLoader extends AsyncTask<Object, Void, String[]> {
	final MoneyTransferInputFragment fragment;
	private String[] request;

	BankListLoader(MoneyTransferInputFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected final void onPreExecute() {
		request = new String[] { "COST", String.valueOf(fragment.selectedCountryId), String.valueOf(fragment.transactionTypeSpinner.getSelectedItem()),
				String.valueOf(fragment.accountTypeSpinner.getSelectedItem()), fragment.amountField.getText().toString() };
	}

	@Override
	protected final String[] doInBackground(Object... none) {
		return MoneyTransferActivity.mobileMoneyManager.request(request);
	}

	@Override
	protected final void onPostExecute(String[] answer) {
		if (answer == null || !answer[0].equals("OK")) {
			MoneyTransferInputFragment.dismissProgressDialog();
			fragment.handler.post(new InputErrorToast(this));
			return;
		}
		MoneyTransferActivity.costInfo.cost = answer[1];
		fragment.getActivity().sendBroadcast(new Intent("bank_list_action"));
	}
}
