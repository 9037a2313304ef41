package com.elvalio.itelmobiledialer.dialer;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TabHost;

import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.ims.IMSHomeActivity;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.itelmobiledialer.topup.MobileTopUpActivity;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

/**
 * The launcher: one tab for each top-level screen. The screens in the tabs reach it through
 * getParent().
 */
public class RootActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		tabHost.addTab(tabHost.newTabSpec("calllog").setIndicator(getString(R.string.call_history))
				.setContent(new Intent(this, CallLogActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("phonebook").setIndicator(getString(R.string.phone_book))
				.setContent(new Intent(this, PhoneBookContainerActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("chat").setIndicator(getString(R.string.chat_tab))
				.setContent(new Intent(this, IMSHomeActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("mobilemoney").setIndicator(getString(R.string.mobile_money))
				.setContent(new Intent(this, MoneyTransferActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("topup").setIndicator(getString(R.string.topup))
				.setContent(new Intent(this, MobileTopUpActivity.class)));
	}

	/** Asks the dialer engine to call the number. */
	public void makeCall(String number) {
		Intent intent = new Intent("com.elvalio.itelmobiledialer.dialerguiintent");
		intent.putExtra("startcall", number);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}

	/** Back in a tab's screen is back on the whole app. */
	public void handleBackPressed() {
		onBackPressed();
	}

	/** Back in a tab's screen that has nothing left to close. */
	public void onChildBackPressed() {
		handleBackPressed();
	}

	/** Brings the first tab back to the front. */
	public void returnToDialer() {
		getTabHost().setCurrentTab(0);
	}
}
