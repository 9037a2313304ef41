/*
 * Sets a call-log row's contact photo, looking each number up once per adapter and falling back to
 * a no-image drawable.
 */
package com.elvalio.itelmobiledialer.calllog;

import android.graphics.Bitmap;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class VoipContactImageLoader implements Runnable
{
	final VoipCallLogAdapter adapter;
	private final String number;
	private final CallLogItemHolder holder;
	
	VoipContactImageLoader(VoipCallLogAdapter adapter,
			String number, CallLogItemHolder holder) {
		
		this.adapter = adapter;
		this.number = number;
		this.holder = holder;
	}

	@Override
	public final void run() 
	{
		Bitmap bitmap = null;
		// containsKey, not get, decides whether to look up, so a number with no photo is cached as
		// null and never queried again.
		if(!adapter.imageCache.containsKey(number))
		{
			bitmap = ContactUtils.getContactPhoto(adapter.fragment.getActivity(), number);
			adapter.imageCache.put(number, bitmap);
		}
		else
		{
			bitmap = (Bitmap) adapter.imageCache.get(number);
		}
		
		if(bitmap == null)
			holder.contactImage.setImageResource(R.drawable.pic_phonebook_no_image);
		else
			holder.contactImage.setImageBitmap(bitmap);
		
	}

}
