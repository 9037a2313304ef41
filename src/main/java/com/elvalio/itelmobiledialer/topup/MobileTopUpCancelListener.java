/*
 * When the dialog it listens to is cancelled, stops the start-up task, allowing its running thread
 * to be interrupted.
 */
package com.elvalio.itelmobiledialer.topup;

import android.content.DialogInterface;

/**
 * Giving up the wait cancels the start.
 */
final class MobileTopUpCancelListener implements DialogInterface.OnCancelListener {
	final MobileTopUpTask task;

	MobileTopUpCancelListener(MobileTopUpTask task) {
		this.task = task;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		task.cancel(true);
	}
}
