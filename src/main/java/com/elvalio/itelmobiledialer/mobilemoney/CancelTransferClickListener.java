/*
 * Click handler for the report page's cancel button; it finishes the hosting activity, so the
 * whole screen closes, not just the fragment.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.view.View;

/**
 * Cancel closes the mobile money screen.
 */
final class CancelTransferClickListener implements View.OnClickListener {
	final MoneyTransferReportFragment fragment;

	CancelTransferClickListener(MoneyTransferReportFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		fragment.getActivity().finish();
	}
}
