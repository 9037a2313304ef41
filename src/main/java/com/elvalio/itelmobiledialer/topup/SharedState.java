package com.elvalio.itelmobiledialer.topup;

import android.app.ProgressDialog;

/**
 * What the top-up screens share: the dialog of the request in progress (each screen gives it one,
 * not shown, before its first request), the account's request code and the end of a request.
 */
final class SharedState {
	static ProgressDialog progressDialog;
	static String requestCode = "";
	static String requestSuffix = "#";
}
