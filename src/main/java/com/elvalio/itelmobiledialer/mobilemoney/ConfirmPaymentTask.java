/*
 * Sends the PAY request for the transfer held in MoneyTransferActivity.transferDetails.
 * onPreExecute builds the request on the UI thread and doInBackground sends it through the shared
 * manager. onPostExecute then sorts the answer into no connection, a refusal or success. On
 * success the progress dialog stays open, and the receiver of money_transfer_action closes it.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

/**
 * Pays the entered transfer with the password typed in the dialog. The server's acceptance is
 * announced (money_transfer_action); its refusal is shown and changes nothing; without the server
 * the wait ends with the connection-closed toast.
 */
final class ConfirmPaymentTask extends AsyncTask<Object, Void, String[]> {
	final MoneyTransferConfirmFragment fragment;
	/**
	 * Filled in onPreExecute so that the views are read on the UI thread; doInBackground only
	 * sends it.
	 */
	private String[] request;

	ConfirmPaymentTask(MoneyTransferConfirmFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected final void onPreExecute() {
		MoneyTransferDetails details = MoneyTransferActivity.transferDetails;
		// The fields are tab-joined in this order: PAY, user, password, country, transaction type,
		// account type, number, amount, notification number.
		request = new String[] { "PAY", MobileMoneyManager.userName, fragment.passwordField.getText().toString(), details.countryId,
				details.transactionType, details.accountType, details.transactionNumber, details.amount, details.notificationNumber };
		fragment.passwordDialog.dismiss();
		fragment.showProgressDialog("Processing payment");
	}

	@Override
	protected final String[] doInBackground(Object... none) {
		return MoneyTransferActivity.mobileMoneyManager.request(request);
	}

	@Override
	protected final void onPostExecute(String[] answer) {
		// A null answer means the manager could not log in or lost the connection.
		if (answer == null) {
			MoneyTransferConfirmFragment.progressDialog.dismiss();
			fragment.handler.post(new ConfirmErrorToast(this));
		} else if (!answer[0].equals("OK")) {
			MoneyTransferConfirmFragment.progressDialog.dismiss();
			Toast.makeText(fragment.getActivity(), answer[1], Toast.LENGTH_LONG).show();
		} else {
			Intent paid = new Intent("money_transfer_action");
			paid.putExtra("number", MoneyTransferActivity.transferDetails.transactionNumber);
			paid.putExtra("amount", MoneyTransferActivity.transferDetails.amount);
			paid.putExtra("transactionid", answer[1]);
			// A success answer is read as OK, transaction id, status; a status that is not an
			// integer makes parseInt throw.
			paid.putExtra("status", Integer.parseInt(answer[2]));
			fragment.getActivity().sendBroadcast(paid);
		}
	}
}
