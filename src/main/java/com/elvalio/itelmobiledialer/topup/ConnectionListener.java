package com.elvalio.itelmobiledialer.topup;

import android.content.Context;
import android.os.Handler;

/**
 * Told when the server closes a session's connection: the wait ends with the connection-closed
 * toast.
 */
final class ConnectionListener {
	final Context context;
	private final Handler handler;

	ConnectionListener(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	void connectionClosed() {
		SharedState.progressDialog.dismiss();
		handler.post(new ConnectionClosedToast(this));
	}
}
