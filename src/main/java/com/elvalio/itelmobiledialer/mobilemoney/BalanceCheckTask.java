/*
 * Fetches the account balance in the background for MoneyTransferActivity. onPreExecute replaces
 * the shared static progress dialog with a cancelable "getting data" dialog. doInBackground then
 * logs in if needed and asks TransactionLogFetcher for the balance, using the manager's connection
 * and static credentials. If login fails, it dismisses the dialog and posts a BalanceErrorToast
 * through the activity's handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class BalanceCheckTask extends AsyncTask
{
	final MoneyTransferActivity activity;
	
	 BalanceCheckTask(MoneyTransferActivity activity) {
			this.activity=activity;
	}

	
	@Override
	protected final Object doInBackground(Object... params) {	
		
		// Login is tried at most once per run, and the second isLoggedIn check decides which
		// branch runs.
		if(!activity.mobileMoneyManager.isLoggedIn())
		{
			activity.mobileMoneyManager.login();
		}
	
		if(activity.mobileMoneyManager.isLoggedIn())
		{
			TransactionLogFetcher.fetchBalance(activity.mobileMoneyManager.getConnection(), MobileMoneyManager.userName, MobileMoneyManager.password);	
		}
		else
		{
			MobileMoneyManager.progressDialog.dismiss();
			// doInBackground runs off the main thread, so the toast is posted to the activity's
			// handler, which was created on the main thread.
			activity.handler.post(new BalanceErrorToast(this));
		}
		return null;
	}

	@Override
	protected final  void onPreExecute() {
		
		super.onPreExecute();
		
		// MobileMoneyManager.progressDialog must already be non-null here, because it is dismissed
		// before being replaced.
		MobileMoneyManager.progressDialog.dismiss();		
		MobileMoneyManager.progressDialog= ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
		MobileMoneyManager.progressDialog.setCancelable(true);
	}
}
