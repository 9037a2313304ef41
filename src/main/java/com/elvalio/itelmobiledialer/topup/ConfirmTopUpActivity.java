package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

/**
 * Confirms a top-up, opened with the extras number, index (the operator's place in the server's
 * table), detail (the amount) and operators (the operators' names, in the table's order). Top up
 * sends the selected operator, number and details; Request sends the request string (the prefix,
 * the request code and the suffix) with the operator chosen in the spinner. The answers show as
 * the status image and the info text.
 */
public class ConfirmTopUpActivity extends Activity implements TopUpSession.Listener {
	TopUpSession session;
	TopUpSession secondarySession;
	Spinner itemSpinner;
	int selectedIndex;
	String selectedNumber;
	Handler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mtu_confirm);
		handler = new Handler();
		selectedNumber = getIntent().getStringExtra("number");
		selectedIndex = getIntent().getIntExtra("index", 0);
		((TextView) findViewById(R.id.info)).setText(selectedNumber);
		itemSpinner = (Spinner) findViewById(R.id.operator);
		itemSpinner.setAdapter(new ArrayAdapter<String>(this, R.layout.simple_spinner_item, getIntent().getStringArrayExtra("operators")));
		if (SharedState.progressDialog == null)
			SharedState.progressDialog = new ProgressDialog(this);
		session = new TopUpSession(this, this, new ConnectionListener(this, handler));
		secondarySession = new TopUpSession(this, this, new ConnectionListener(this, handler));
		secondarySession.details.detail = getIntent().getStringExtra("detail");
		findViewById(R.id.send_selected).setOnClickListener(new TopUpRetryHost(this));
		findViewById(R.id.send_request).setOnClickListener(new TransferHost(this));
	}

	@Override
	public void onOperators() {
	}

	@Override
	public void onAnswer(String[] answer) {
		SharedState.progressDialog.dismiss();
		handler.post(new ConfirmTopUpStatusRunnable(this, answer[0].equals("OK") ? R.drawable.active : R.drawable.inactive));
		handler.post(new ConfirmTopUpInfoRunnable(this, answer[1]));
	}

	@Override
	protected void onDestroy() {
		session.disconnect();
		secondarySession.disconnect();
		super.onDestroy();
	}
}
