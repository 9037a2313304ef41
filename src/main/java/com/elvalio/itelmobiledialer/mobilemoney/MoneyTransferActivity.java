/*
 * Hosts the money-transfer screens in one container, swapping between report, input and confirm
 * fragments that are created once in onCreate, and starts on the report page. Static fields hold
 * the state shared with those fragments and tasks: manager, cost info, transfer details and
 * transaction list. A main-thread Handler lets background tasks post toasts. A TransferReceiver is
 * registered for three broadcast actions while the activity lives, and the manager is disconnected
 * in onDestroy. fetchTransactionLog and runBalanceCheck each start an AsyncTask and then attach a
 * cancel listener to the shared progress dialog.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.util.ArrayList;

public class MoneyTransferActivity extends FragmentActivity {


	/**
	 * The static fields are read by other classes through the class name. Every onCreate replaces
	 * them with fresh instances, so a new activity discards earlier values.
	 */
	public static ArrayList transactionList;
	public static MoneyTransferCostInfo costInfo;
	public static MobileMoneyManager mobileMoneyManager;
	public static MoneyTransferDetails transferDetails;
	private MoneyTransferReportFragment reportFragment;
	private MoneyTransferInputFragment inputFragment;
	private MoneyTransferConfirmFragment confirmFragment;
	
	/**
	 * Created in onCreate on the main thread. Background tasks post toast runnables to it.
	 */
	Handler handler;

	
	private BroadcastReceiver transferReceiver = new TransferReceiver(this);
	
	private ConfirmListener confirmListener=new ConfirmListener(this);
	private BalanceListener loadingListener=new BalanceListener(this);
	
	private BalanceCheckTask balanceTask;
	
	/**
	 * Each call starts a new TransactionLogTask, so repeated calls each run their own fetch.
	 * Cancelling its wait closes the connection.
	 */
	public final void fetchTransactionLog(String[] transactionIds) {
		// AsyncTask.execute runs onPreExecute synchronously before returning, so the next line
		// attaches the listener to the new dialog rather than the old one.
		new TransactionLogTask(this, transactionIds).execute("");
		MobileMoneyManager.progressDialog.setOnCancelListener(confirmListener);
	}
	

	public final void showReportPage() {
		
			// The same fragment instance is reused each time. commit() applies the replacement
			// asynchronously.
			getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, reportFragment,"MoneyTransferReportFragment").commit();
		

	}

	
	public final void showInputPage() {
		
			getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, inputFragment,"MoneyTransferInputFragment").commit();
		
	}


	public final void showConfirmPage() {
				
			getSupportFragmentManager().beginTransaction().replace(R.id.mobile_money_page_container, confirmFragment,"MoneyTransferConfirmFragment").commit();
				
	}

			

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The manager is obtained before any page is shown, because the report fragment's onResume
		// calls fetchTransactionLog, which uses it.
		mobileMoneyManager=MobileMoneyManager.getInstance(this);
		costInfo=new MoneyTransferCostInfo();
		transferDetails= new MoneyTransferDetails();
		handler=new Handler();
		transactionList=new ArrayList();
		setContentView(R.layout.money_transfer_container);
		// Action strings must match the senders exactly, including the spelling
		// "counrty_list_action". Unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("counrty_list_action");		
		filter.addAction("amount_action");
		filter.addAction("money_transfer_action");
		
		// Registered before the first page is shown, so broadcasts sent while that page starts are
		// received.
		this.registerReceiver(transferReceiver, filter);
		reportFragment=new MoneyTransferReportFragment();
		inputFragment=new MoneyTransferInputFragment();
		confirmFragment= new MoneyTransferConfirmFragment();		
		// Runs last, after every field it depends on has been initialised.
		showReportPage();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Disconnects the manager before unregistering the receiver.
		mobileMoneyManager.disconnect();
		this.unregisterReceiver(transferReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Refreshing only reruns the balance check.
	 */
	public final void refresh() {
		runBalanceCheck();
		
	}
	
	/**
	 * Runs a new BalanceCheckTask each time. Cancelling its wait closes the connection.
	 */
	public final void runBalanceCheck()
	{
		balanceTask = new BalanceCheckTask(this);
		// As in fetchTransactionLog, onPreExecute has already swapped in the new dialog when
		// execute returns, so the listener attaches to that dialog.
		balanceTask.execute();
		MobileMoneyManager.progressDialog.setOnCancelListener(loadingListener);
	}
	
}
