package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * OK in the password dialog runs the payment.
 */
final class PasswordOkClickListener implements View.OnClickListener {
	final MoneyTransferConfirmFragment fragment;

	PasswordOkClickListener(MoneyTransferConfirmFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.startPayment();
	}
}
