/*
 * Fills a call-log row's name and number fields from the contact name for its number, using the
 * adapter's name cache so each number is looked up once.
 */
package com.elvalio.itelmobiledialer.calllog;

import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

final class VoipContactNameLoader implements Runnable
{
	final VoipCallLogAdapter adapter;
	private final String number;
	private final CallLogItemHolder holder;
	
	VoipContactNameLoader(VoipCallLogAdapter adapter, String number, CallLogItemHolder holder) 
	{
		this.adapter = adapter;
		this.number = number;
		this.holder = holder;
	}
	
	@Override
	public final void run()
	{
		String contactName = "";

		if(!adapter.nameCache.containsKey(number))
		{
			contactName = ContactUtils.getContactName(adapter.fragment.getActivity(), number);
			adapter.nameCache.put(number, contactName);
		}
		else
			contactName=(String)adapter.nameCache.get(number);

		// With no name found, the name field shows the number's digits and the number field shows
		// the unknown string; an empty cached name is handled the same way.
		if(contactName == null||contactName.equals(""))
		{
			holder.nameText.setText(number);
			holder.numberText.setText(adapter.fragment.getString(R.string.unknown));
		}
		else
		{
			holder.nameText.setText(contactName);
			holder.numberText.setText(number);
		}
		
	}
}
