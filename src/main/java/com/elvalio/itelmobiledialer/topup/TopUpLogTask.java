/*
 * Background task that requests log data for the report activity's selected numbers over its log
 * session, connecting first if needed. A progress dialog titled getting_data is shown before it
 * starts. The dialog is dismissed here when there are no numbers to query or when the connection
 * fails; a failed connection also posts LogUpdateFailureToast.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class TopUpLogTask extends AsyncTask<Object, Object, Object> {
	
	final TopUpLogReportActivity owner;

	TopUpLogTask(TopUpLogReportActivity owner) {
		this.owner = owner;
	}
	
	@Override
	protected final void onPreExecute() {
		
        SharedState.progressDialog.dismiss();
		SharedState.progressDialog = ProgressDialog.show(owner, 
				                                         owner.getString(R.string.getting_data),
				                                         owner.getString(R.string.please_wait));
		SharedState.progressDialog.setCancelable(true);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		
		if (!owner.logSession.isConnected()) {
			owner.logSession.connect();
		}
		
		if (owner.logSession.isConnected()) {
			
			// An empty selection sends no request and shows the no-logs state instead.
			if (owner.selectedNumbers.length > 0) {
			
				TopUpRequester.sendRequest(owner.logSession.getConnection(),
			                   			   owner.selectedNumbers,
			                   			   SharedState.requestCode);
			} else {
				
                TopUpLogReportActivity.showNoLogs(owner);
                SharedState.progressDialog.dismiss();
			}
		} else {
			
            SharedState.progressDialog.dismiss();
            owner.handler.post(new LogUpdateFailureToast(this));
		}
		
		return null;
	}
}
