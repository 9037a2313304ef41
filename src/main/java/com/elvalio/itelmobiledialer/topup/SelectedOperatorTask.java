/*
 * Background task that makes sure the secondary session of the retry host's activity is connected.
 * It then sends a request built from the operator code at selectedIndex, the selected number and
 * the session details. If the connection fails, it closes the shared progress dialog and posts a
 * failure toast, leaving the activity open.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class SelectedOperatorTask extends AsyncTask<Object, Object, Object> {
	
	final TopUpRetryHost owner;

	SelectedOperatorTask(TopUpRetryHost owner) {
		this.owner = owner;
	}
	
	@Override
	protected final void onPreExecute() {
		
        SharedState.progressDialog.dismiss();
		SharedState.progressDialog = ProgressDialog.show(owner.owner, "",
                							owner.owner.getString(R.string.please_wait));
		SharedState.progressDialog.setCancelable(true);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		
		// Connect is tried only when the session is not already connected, and the result is
		// checked again below before anything is sent.
		if (!owner.owner.secondarySession.isConnected()) {
			owner.owner.secondarySession.connect();
		}
		
		if (owner.owner.secondarySession.isConnected()) {
			
			TopUpRequester.sendRequest(owner.owner.secondarySession.getConnection(),
                    owner.owner.secondarySession.operatorTable.operators.get(owner.owner.selectedIndex).getCode(),
                    owner.owner.selectedNumber,
                    owner.owner.secondarySession.details.detail);
		} else {
			
            SharedState.progressDialog.dismiss();
            owner.owner.handler.post(new SelectedOperatorFailureToast(this));
		}
		
		return null;
	}
}
