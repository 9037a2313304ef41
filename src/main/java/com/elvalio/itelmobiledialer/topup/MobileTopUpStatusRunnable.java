/*
 * Runnable that, when run, sets the background of the top-up activity's registration_status
 * ImageView to the drawable resource id passed in, looked up at run time.
 */
package com.elvalio.itelmobiledialer.topup;

import android.widget.ImageView;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class MobileTopUpStatusRunnable implements Runnable {
	
    final MobileTopUpActivity	owner;
	private final int image;

	MobileTopUpStatusRunnable(MobileTopUpActivity owner, int image) {
		this.owner = owner;
		this.image = image;
	}

	@Override
	public final void run() {
		
        ImageView pic = (ImageView) owner.findViewById(R.id.registration_status);
        pic.setBackgroundResource(image);
	}
}
