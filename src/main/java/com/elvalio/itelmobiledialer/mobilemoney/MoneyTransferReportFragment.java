/*
 * Report page that lists past transfers. A TransactionLogLoader produces a cursor, and
 * onLoadFinished wraps it in a new TransactionLogAdapter keyed on the "date" column and sets it on
 * the list. Each onResume asks the activity to fetch the log for the ids returned by
 * CallLogManager, which shows a progress dialog. Two image buttons lead to the new-transfer and
 * cancel listeners.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.util.ActivityHelper;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

public final class MoneyTransferReportFragment extends Fragment implements android.support.v4.app.LoaderManager.LoaderCallbacks {


	private Handler handler;
	private CallLogManager dataManager;
	private ListView historyList;
	private ImageButton newTransferButton;
	private ImageButton cancelButton; 
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View root =  inflater.inflate(R.layout.money_transfer_log, container, false);
		
		dataManager=CallLogManager.getInstance(getActivity());
		handler=new Handler();

		// Set in onCreateView, while the loader callbacks that use it may arrive later.
		historyList = (ListView) root.findViewById(R.id.money_transfer_history);
		
		newTransferButton=(ImageButton) root.findViewById(R.id.new_money_transfer);
		this.newTransferButton.setOnClickListener(new NewTransferClickListener(this));
		cancelButton=(ImageButton) root.findViewById(R.id.cancel_money_transfer);
		this.cancelButton .setOnClickListener(new CancelTransferClickListener(this));
		
		
		return root;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Passes id 0 and this fragment. onCreateLoader ignores the id and always builds a
		// TransactionLogLoader.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public final void onLoaderReset(android.support.v4.content.Loader loader) {
		// Drops the adapter so the list stops using the cursor that is being reset.
		historyList.setAdapter(null);
	}

	@Override
	public final void onLoadFinished(android.support.v4.content.Loader loader, Object data) {
		Cursor cursor=(Cursor) data;
		// A new adapter is built for each cursor the loader delivers. "date" is the column name
		// handed to CursorAdapterBase.
		TransactionLogAdapter logAdapter = new TransactionLogAdapter(this,cursor, "date");
		historyList.setAdapter(logAdapter);
		
	}

	@Override
	public final android.support.v4.content.Loader onCreateLoader(int id, Bundle args) {
		// Ignores id and args. The loader gets both this fragment and its activity.
		return new TransactionLogLoader(this, this.getActivity());
	}

	@Override
	public final void onResume() {
		
		// Called before the fetch is started.
		ActivityHelper.activityResumed();
		((MoneyTransferActivity)getActivity()).fetchTransactionLog(CallLogManager.getInstance(getActivity()).getTransactionIds());
				
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.elvalio.itelmobiledialer.topup.TOP_UP_CHECK_STATUS");		
		// super.onResume runs after the log fetch has been started.
		super.onResume();
	}

	@Override
	public final void onPause() {
		super.onPause();
	}

}
