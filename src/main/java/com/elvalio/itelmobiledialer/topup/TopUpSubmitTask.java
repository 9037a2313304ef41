/*
 * Background task for the top-up screen that connects the session if needed and finds the operator
 * chosen by name in operatorSpinner. It then sends the entered number with that operator's code
 * and the code of the sub-operator chosen in subItemSpinner. Without a connection it closes the
 * progress dialog and posts a failure toast.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.util.Iterator;

final class TopUpSubmitTask extends AsyncTask<Object, Object, Object> {
	
	final TopUpScreen		owner;

	TopUpSubmitTask(TopUpScreen owner) {
		this.owner = owner;
	}
	
	@Override
	protected final void onPreExecute() {
		
        SharedState.progressDialog.dismiss();
		SharedState.progressDialog = ProgressDialog.show(owner.context, "",
						owner.context.getString(R.string.please_wait));
		SharedState.progressDialog.setCancelable(true);
	}

	@Override
	protected final Object doInBackground(Object... params) {
		
		if (!owner.context.session.isConnected()) {
			owner.context.session.connect();
		}
		
		if (owner.context.session.isConnected()) {
		
			// find the position of the operator chosen in the spinner
			int operatorIndex = 0;
			Iterator<OperatorItem> iterator = owner.context.session.operatorTable.operators.iterator();
			// The selected spinner text is matched against operator names in order. With names A,
			// B, C and B selected, A fails and raises the index to 1, then B matches and stops,
			// giving 1. With no match the index ends equal to the list size, so the selection must
			// be one of the names.
			while (iterator.hasNext() && !iterator.next().getName().equals(owner.context.operatorSpinner.getSelectedItem().toString()))
			{
				operatorIndex++;
			}
			
			TopUpRequester.sendRequest(owner.context.session.getConnection(),
					                   owner.context.numberField.getText().toString(),
					                   owner.context.session.operatorTable.operators.get(operatorIndex).getCode(),
					                   owner.context.session.operatorTable.subOperators.get(operatorIndex).get(owner.context.subItemSpinner.getSelectedItemPosition()).getCode());
		} else {
			
            SharedState.progressDialog.dismiss();
            owner.context.handler.post(new TopUpSubmitFailureToast(this));
		}
		
		return null;
	}
}
