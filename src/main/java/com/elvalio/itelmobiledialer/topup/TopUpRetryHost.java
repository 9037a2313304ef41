package com.elvalio.itelmobiledialer.topup;

import android.view.View;

/**
 * The confirm screen's top-up button: sends the top-up for the selected operator, number and
 * details, again each time it is tapped.
 */
final class TopUpRetryHost implements View.OnClickListener {
	final ConfirmTopUpActivity owner;

	TopUpRetryHost(ConfirmTopUpActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View button) {
		new SelectedOperatorTask(this).execute();
	}
}
