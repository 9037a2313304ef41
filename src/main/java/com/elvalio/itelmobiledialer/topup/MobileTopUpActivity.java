package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.util.ArrayList;

/**
 * Mobile top-up: on start it connects, fetches the operators and asks whether the account (its
 * request code, the user name of the preferences MobileDialer) is registered; the answers show as
 * the status image and the info text. The form tops a number up with the chosen operator and
 * sub-operator, and a top-up that the server refuses opens the confirm screen to try it again with
 * the server's detail; Logs opens the number's top-up logs.
 */
public class MobileTopUpActivity extends Activity implements TopUpSession.Listener, AdapterView.OnItemSelectedListener, View.OnClickListener {
	TopUpSession session;
	Handler handler;
	EditText numberField;
	Spinner operatorSpinner;
	Spinner subItemSpinner;
	private ArrayAdapter<OperatorItem> operatorAdapter;
	private ArrayAdapter<OperatorItem> subItemAdapter;
	/** Whether the form's top-up was sent, so that the answers are its answers. */
	volatile boolean toppingUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mtu_main);
		handler = new Handler();
		numberField = (EditText) findViewById(R.id.topup_number);
		operatorSpinner = (Spinner) findViewById(R.id.operator);
		subItemSpinner = (Spinner) findViewById(R.id.sub_operator);
		operatorAdapter = new ArrayAdapter<OperatorItem>(this, R.layout.simple_spinner_item, new ArrayList<OperatorItem>());
		subItemAdapter = new ArrayAdapter<OperatorItem>(this, R.layout.simple_spinner_item, new ArrayList<OperatorItem>());
		operatorSpinner.setAdapter(operatorAdapter);
		subItemSpinner.setAdapter(subItemAdapter);
		operatorSpinner.setOnItemSelectedListener(this);
		findViewById(R.id.submit_topup).setOnClickListener(new TopUpScreen(this));
		findViewById(R.id.topup_logs).setOnClickListener(this);

		SharedState.requestCode = getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).getString("username", "");
		if (SharedState.progressDialog == null)
			SharedState.progressDialog = new ProgressDialog(this);
		session = new TopUpSession(this, this, new ConnectionListener(this, handler));
		new MobileTopUpTask(this).execute();
	}

	@Override
	public void onOperators() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				operatorAdapter.clear();
				operatorAdapter.addAll(session.operatorTable.operators);
			}
		});
	}

	/** A chosen operator offers its sub-operators. */
	@Override
	public void onItemSelected(AdapterView<?> spinner, View item, int position, long id) {
		subItemAdapter.clear();
		subItemAdapter.addAll(session.operatorTable.subOperators.get(position));
	}

	@Override
	public void onNothingSelected(AdapterView<?> spinner) {
	}

	@Override
	public void onAnswer(final String[] answer) {
		SharedState.progressDialog.dismiss();
		handler.post(new MobileTopUpStatusRunnable(this, answer[0].equals("OK") ? R.drawable.active : R.drawable.inactive));
		handler.post(new MobileTopUpInfoRunnable(this, answer[1]));
		if (toppingUp && answer[0].equals("ERR"))
			handler.post(new Runnable() {
				@Override
				public void run() {
					String[] operators = new String[operatorAdapter.getCount()];
					for (int i = 0; i < operators.length; i++)
						operators[i] = operatorAdapter.getItem(i).getName();
					startActivity(new Intent(MobileTopUpActivity.this, ConfirmTopUpActivity.class).putExtra("number", numberField.getText().toString())
							.putExtra("index", operatorSpinner.getSelectedItemPosition()).putExtra("detail", answer[1]).putExtra("operators", operators));
				}
			});
	}

	@Override
	public void onClick(View logs) {
		String number = numberField.getText().toString();
		startActivity(new Intent(this, TopUpLogReportActivity.class).putExtra("numbers", number.isEmpty() ? new String[0] : new String[] { number }));
	}

	@Override
	protected void onDestroy() {
		session.disconnect();
		super.onDestroy();
	}
}
