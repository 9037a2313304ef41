/*
 * Returns from the confirm page to the input page through the host, which must be a
 * MoneyTransferActivity or the cast fails.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Back returns to the input page.
 */
final class BackClickListener implements View.OnClickListener {
	final MoneyTransferConfirmFragment fragment;

	BackClickListener(MoneyTransferConfirmFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		((MoneyTransferActivity) fragment.getActivity()).showInputPage();
	}
}
