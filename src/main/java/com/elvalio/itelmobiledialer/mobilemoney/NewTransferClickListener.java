/*
 * Click handler on the report page that switches the hosting MoneyTransferActivity to its input
 * page; the cast requires the fragment to sit in that activity.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * New transfer opens the input page.
 */
final class NewTransferClickListener implements View.OnClickListener {
	final MoneyTransferReportFragment fragment;

	NewTransferClickListener(MoneyTransferReportFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		((MoneyTransferActivity) fragment.getActivity()).showInputPage();
	}
}
