/*
 * A CursorLoader over the transfers kept by CallLogManager. Each load registers the loader's
 * ForceLoadContentObserver on the new cursor, so a change notified on that cursor triggers a fresh
 * load.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

import com.elvalio.itelmobiledialer.data.CallLogManager;

/**
 * The transfers, newest first, reloaded whenever one is recorded or changes state.
 */
final class TransactionLogLoader extends CursorLoader {
	/**
	 * One observer serves every cursor this loader returns.
	 */
	private final ForceLoadContentObserver observer = new ForceLoadContentObserver();

	TransactionLogLoader(MoneyTransferReportFragment fragment, Context context) {
		super(context);
	}

	@Override
	public final Cursor loadInBackground() {
		Cursor cursor = CallLogManager.getInstance(getContext()).getTransactions();
		cursor.registerContentObserver(this.observer);
		return cursor;
	}
}
