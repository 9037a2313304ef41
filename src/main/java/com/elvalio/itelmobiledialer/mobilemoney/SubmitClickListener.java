/*
 * Validates the input page on click. It copies the transaction number, amount and notification
 * number into the fragment. Only if all three are non-empty does it start loading the bank list
 * and show a progress dialog; otherwise a short toast asks the user to fill in every field.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;
import android.widget.Toast;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class SubmitClickListener implements View.OnClickListener {
	
	
	final MoneyTransferInputFragment fragment;
	
	 SubmitClickListener(MoneyTransferInputFragment fragment) {
		this.fragment=fragment;
	}

	@Override
	public final void onClick(View view) {
		// Each field is stored in the fragment even when validation later fails. Only length is
		// checked, so a single space passes.
		fragment.selectedTransactionNumber = fragment.transactionNumberField.getText().toString();
		boolean validation = fragment.selectedTransactionNumber.length() != 0;
		fragment.selectedAmount = fragment.amountField.getText().toString();
		validation = validation && fragment.selectedAmount.length() != 0;
		fragment.selectedNotificationNumber = fragment.notificationNumberField.getText().toString();
		validation = validation && fragment.selectedNotificationNumber.length() != 0;
		if (validation) {
			// The bank-list load starts before the progress dialog is shown.
			fragment.loadBankList();
			fragment.showProgressDialog("Checking balance and processing amount");
		} else {
			Toast.makeText(fragment.getActivity(), fragment.getString(R.string.please_fill_up_all_fields), Toast.LENGTH_SHORT).show();
		}
		
	}

	

}
