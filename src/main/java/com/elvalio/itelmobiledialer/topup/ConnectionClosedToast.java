/*
 * Runnable that shows a short toast with the connection_closed_alert string, using the context
 * held by its ConnectionListener; it does nothing else when run.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.Toast;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class ConnectionClosedToast implements Runnable {
	
	final ConnectionListener owner;

	ConnectionClosedToast(ConnectionListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		
		Toast.makeText(owner.context, R.string.connection_closed_alert, 
        		Toast.LENGTH_SHORT).show();
	}
}
