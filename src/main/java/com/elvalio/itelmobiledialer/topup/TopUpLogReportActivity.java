/*
 * Shows the top-up logs of the given numbers. A session is opened and TopUpLogTask is started. The
 * answer arrives on the session's reading thread and becomes a cursor, which is handed to the list
 * adapter on the main thread.
 */
package com.elvalio.itelmobiledialer.topup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ListView;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

/**
 * The top-up logs of the numbers in the extra numbers, newest first under their days.
 */
public class TopUpLogReportActivity extends Activity implements TopUpSession.Listener {
	TopUpSession logSession;
	String[] selectedNumbers;
	Handler handler;

	static void showNoLogs(TopUpLogReportActivity owner) {
		owner.handler.post(new TopUpLogInfoRunnable(owner, owner.getString(R.string.no_logs)));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mtu_log_report);
		handler = new Handler();
		selectedNumbers = getIntent().getStringArrayExtra("numbers");
		// Shared with the other top-up screens; created only if none exists yet.
		if (SharedState.progressDialog == null)
			SharedState.progressDialog = new ProgressDialog(this);
		logSession = new TopUpSession(this, this, new ConnectionListener(this, handler));
		new TopUpLogTask(this).execute();
	}

	@Override
	public void onOperators() {
	}

	/** Log rows come as id|number|amount|status|date, oldest first. */
	@Override
	public void onAnswer(String[] answer) {
		SharedState.progressDialog.dismiss();
		// Anything other than LOGS counts as a failure, and its info is shown.
		if (!answer[0].equals("LOGS")) {
			handler.post(new TopUpLogStatusRunnable(this, R.drawable.inactive));
			handler.post(new TopUpLogInfoRunnable(this, answer[1]));
			return;
		}
		final MatrixCursor logs = new MatrixCursor(new String[] { "_id", "number", "amount", "status", "date" });
		// An empty payload gives no rows, instead of the single empty row that split would
		// produce.
		String[] rows = answer[1].isEmpty() ? new String[0] : answer[1].split(";");
		// Added in reverse so the newest comes first: rows a;b;c are added as c, b, a.
		for (int i = rows.length - 1; i >= 0; i--)
			logs.addRow(rows[i].split("\\|"));
		handler.post(new TopUpLogStatusRunnable(this, R.drawable.active));
		if (rows.length == 0)
			showNoLogs(this);
		// Posted because onAnswer runs on the reading thread; the list is set even when it is
		// empty.
		handler.post(new Runnable() {
			@Override
			public void run() {
				((ListView) findViewById(R.id.topup_logs_list)).setAdapter(new TopUpLogAdapter(TopUpLogReportActivity.this, logs, "date"));
			}
		});
	}

	@Override
	protected void onDestroy() {
		logSession.disconnect();
		super.onDestroy();
	}
}
