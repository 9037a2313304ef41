/*
 * Background task that connects the activity's session if needed and sends a request made of the
 * operator table prefix, the shared request code and suffix, plus the code of the operator chosen
 * in itemSpinner. Without a connection it closes the progress dialog and posts a failure toast.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class SubmitSelectedTopUpTask extends AsyncTask<Object, Object, Object> {
	
	final TransferHost owner;

	SubmitSelectedTopUpTask(TransferHost owner) {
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
		
		if (!owner.owner.session.isConnected()) {
			owner.owner.session.connect();
		}
		
		if (owner.owner.session.isConnected()) {
		
			// String.valueOf makes the whole expression a string concatenation from its first
			// operand, so a numeric or char prefix is never added arithmetically to the code. The
			// itemSpinner position must be a valid index into operators.
			TopUpRequester.sendRequest(owner.owner.session.getConnection(),
					                   String.valueOf(owner.owner.session.operatorTable.prefix) + SharedState.requestCode + SharedState.requestSuffix,
					                   owner.owner.session.operatorTable.operators.get(owner.owner.itemSpinner.getSelectedItemPosition()).getCode());
		} else {
			
            SharedState.progressDialog.dismiss();
            owner.owner.handler.post(new SubmitSelectedTopUpFailureToast(this));
		}
		
		return null;
	}
}
