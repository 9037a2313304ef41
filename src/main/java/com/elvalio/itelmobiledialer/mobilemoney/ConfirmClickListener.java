/*
 * Click handler on the confirm page that only opens the password dialog; the payment itself starts
 * from that dialog's OK button.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Confirm asks for the password.
 */
final class ConfirmClickListener implements View.OnClickListener {
	final MoneyTransferConfirmFragment fragment;

	ConfirmClickListener(MoneyTransferConfirmFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.passwordDialog.show();
	}
}
