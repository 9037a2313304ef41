/*
 * Background task that connects the activity's session, loads operators, and sends the shared
 * request code once connected. If the connection fails, it closes the progress dialog, posts a
 * failure toast and finishes the activity.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class MobileTopUpTask extends AsyncTask<Object, Object, Object> {
	
	final MobileTopUpActivity		owner;

	MobileTopUpTask(MobileTopUpActivity owner) {
		this.owner = owner;
	}
	
	@Override
	protected final void onPreExecute() {
		
        // The shared dialog is dismissed before it is replaced, so SharedState.progressDialog must
        // already be non-null when execute is called; the new one is cancelable and reports
        // cancellation to MobileTopUpCancelListener.
        SharedState.progressDialog.dismiss();
		SharedState.progressDialog = ProgressDialog.show(owner, "",
						owner.getString(R.string.please_wait), false, true,
						new MobileTopUpCancelListener(this));
		SharedState.progressDialog.setCancelable(true);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		
		owner.session.connect();
		owner.session.fetchOperators();
		
		if (owner.session.isConnected()) {
		
			TopUpRequester.sendRequest(owner.session.getConnection(),
					                   SharedState.requestCode);
		} else {
			
            SharedState.progressDialog.dismiss();
            owner.handler.post(new MobileTopUpFailureToast(this));
            owner.finish();
		}
		
		return null;
	}
}
