/*
 * Fetches transaction records by id in the background for MoneyTransferActivity. onPreExecute
 * replaces the shared progress dialog with a cancelable one. doInBackground logs in if needed,
 * then calls TransactionLogFetcher.fetch with the ids and static credentials. With no ids it only
 * dismisses the dialog. If login fails it dismisses the dialog and posts UpdateFailedToast through
 * the activity handler.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class TransactionLogTask extends AsyncTask {
	
	private final String[] arguments;
	final MoneyTransferActivity activity;
	
	  TransactionLogTask(MoneyTransferActivity activity, String[] arguments) {		
		this.activity=activity;
		this.arguments=arguments;
	}

	@Override
	protected final Object doInBackground(Object... params) {	
		
		// Login is tried at most once, and the second check picks the branch.
		if(!activity.mobileMoneyManager.isLoggedIn())
		{
			activity.mobileMoneyManager.login();
		}
	
		if(activity.mobileMoneyManager.isLoggedIn())
		{
			// An empty id array means nothing to fetch, so the dialog is simply closed.
			if(arguments.length>0)
			{
				TransactionLogFetcher.fetch(activity.mobileMoneyManager.getConnection(), arguments, MobileMoneyManager.userName, MobileMoneyManager.password);
			}
			else
			{
				MobileMoneyManager.progressDialog.dismiss();	
			}
		}
		else
		{
			MobileMoneyManager.progressDialog.dismiss();
			// Posted to the activity's main-thread handler because this code runs in the
			// background.
			activity.handler.post(new UpdateFailedToast(this));
		}
		return null;
	}

	@Override
	protected final  void onPreExecute() {

		// MobileMoneyManager.progressDialog must already be non-null, because it is dismissed
		// before being replaced.
		MobileMoneyManager.progressDialog.dismiss();		
		MobileMoneyManager.progressDialog= ProgressDialog.show(activity, activity.getString(R.string.getting_data), activity.getString(R.string.please_wait));
		MobileMoneyManager.progressDialog.setCancelable(true);
	}
	

}
