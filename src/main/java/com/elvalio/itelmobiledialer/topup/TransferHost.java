package com.elvalio.itelmobiledialer.topup;

import android.view.View;

/**
 * The confirm screen's request button: sends the request string built from the request code with
 * the operator chosen in the spinner.
 */
final class TransferHost implements View.OnClickListener {
	final ConfirmTopUpActivity owner;

	TransferHost(ConfirmTopUpActivity owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View button) {
		new SubmitSelectedTopUpTask(this).execute();
	}
}
