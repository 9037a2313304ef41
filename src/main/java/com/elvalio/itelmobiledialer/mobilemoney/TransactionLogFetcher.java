package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Intent;
import android.text.TextUtils;

import com.elvalio.itelmobiledialer.data.CallLogManager;

import java.io.IOException;

/**
 * Asks the server for the state of transfers and for the balance.
 */
final class TransactionLogFetcher {

	/** Records each transfer's state as the server has it; the progress dialog then closes. */
	static void fetch(MobileMoneyManager.Connection connection, String[] transactionIds, String user, String password) {
		try {
			String[] answer = connection.request("STATUS", TextUtils.join(",", transactionIds));
			if (answer[0].equals("OK") && answer[1].length() > 0) {
				for (String state : answer[1].split(";")) {
					String[] idState = state.split("=");
					CallLogManager.getInstance(connection.context).updateTransactionStatus(idState[0], Integer.parseInt(idState[1]));
				}
			}
		} catch (IOException e) {
			MoneyTransferActivity.mobileMoneyManager.disconnect();
		}
		MobileMoneyManager.progressDialog.dismiss();
	}

	/** Announces the balance (amount_action, extra balance), or a failure (no extra). */
	static void fetchBalance(MobileMoneyManager.Connection connection, String user, String password) {
		Intent balance = new Intent("amount_action");
		try {
			String[] answer = connection.request("BALANCE", user, password);
			if (answer[0].equals("OK"))
				balance.putExtra("balance", answer[1]);
		} catch (IOException e) {
			MoneyTransferActivity.mobileMoneyManager.disconnect();
		}
		connection.context.sendBroadcast(balance);
	}
}
