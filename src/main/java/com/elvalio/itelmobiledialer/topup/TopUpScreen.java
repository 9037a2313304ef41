package com.elvalio.itelmobiledialer.topup;

import android.view.View;

/**
 * The top-up form's submit button: sends the number with the chosen operator and sub-operator.
 */
final class TopUpScreen implements View.OnClickListener {
	final MobileTopUpActivity context;

	TopUpScreen(MobileTopUpActivity context) {
		this.context = context;
	}

	@Override
	public final void onClick(View submit) {
		context.toppingUp = true;
		new TopUpSubmitTask(this).execute();
	}
}
