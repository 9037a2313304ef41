/*
 * Confirmation page that shows the pending transfer, read from the activity's static
 * transferDetails and costInfo. It has confirm and back buttons, plus a password dialog built up
 * front whose OK button calls PasswordOkClickListener. The views are filled once in onCreateView,
 * so later changes to transferDetails appear only when the view is recreated. startPayment
 * launches a new ConfirmPaymentTask, and showProgressDialog stores a custom-layout progress dialog
 * in the static progressDialog field.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

public final class MoneyTransferConfirmFragment extends Fragment {

	/**
	 * Static, so it is shared by every instance. Each showProgressDialog call overwrites it.
	 */
	public static ProgressDialog progressDialog;
	/**
	 * Created on the main thread in onCreateView.
	 */
	Handler handler;
	private Button okButton;
	private Button confirmButton;
	private Button backButton;
	/**
	 * Package-visible, along with passwordField, so the listeners in this package can reach them.
	 */
	Dialog passwordDialog;
	private TextView countryNameView;
	private TextView transactionTypeView;
	private TextView accountTypeView;
	private TextView transactionNumberView;
	private TextView amountView;
	private TextView costView;
	private TextView notificationNumberView;
	EditText passwordField;
	/**
	 * A new ConfirmPaymentTask is created for each payment attempt.
	 */
	private ConfirmPaymentTask passwordTask;
	
	
	final void showProgressDialog(String message)
	{
		// Title and message are left empty because the next line swaps in a custom layout. The
		// message goes into that layout's TextView, which exists only after setContentView.
		progressDialog = ProgressDialog.show(getActivity(), "", "", true);
		progressDialog.setContentView(R.layout.custom_progress_dialog_layout);
		((TextView) progressDialog.findViewById(R.id.message_progress_dialog)).setText(message);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View root =  inflater.inflate(R.layout.money_transfer_confirmation_page_layout, container, false);
		
		handler=new Handler();
		
		countryNameView=(TextView) root.findViewById(R.id.country_name);
		transactionTypeView=(TextView) root.findViewById(R.id.transaction_type);
		accountTypeView=(TextView) root.findViewById(R.id.account_type);		
		transactionNumberView=(TextView) root.findViewById(R.id.transaction_number);
		amountView=(TextView) root.findViewById(R.id.amount);
		costView=(TextView) root.findViewById(R.id.cost);
		notificationNumberView=(TextView) root.findViewById(R.id.notification_number);
		
		
		confirmButton=(Button) root.findViewById(R.id.confirm_button);
		this.confirmButton.setOnClickListener(new ConfirmClickListener(this));		
		
		backButton=(Button) root.findViewById(R.id.back_button);
		this.backButton.setOnClickListener(new BackClickListener(this));
		
		
		// A new transparent-themed dialog is built on every onCreateView. It is created here but
		// not shown.
		passwordDialog=new Dialog(getActivity(), R.style.ThemeTransparent);
		passwordDialog.setContentView(getActivity().getLayoutInflater().inflate(R.layout.money_transfer_password_verfication_layout, null));
		
		
		// Looked up in the dialog's layout, not in root, because the password field belongs to the
		// dialog.
		passwordField=(EditText) passwordDialog.findViewById(R.id.confirmation_password);

		

		okButton=(Button) passwordDialog.findViewById(R.id.ok_button);
		this.okButton.setOnClickListener(new PasswordOkClickListener(this));
		
			
		

		// Fills every label from the activity's static transfer state once, when the view is
		// created.
		transactionTypeView.setText(MoneyTransferActivity.transferDetails.transactionType);
		accountTypeView.setText(MoneyTransferActivity.transferDetails.accountType);
		transactionNumberView.setText(MoneyTransferActivity.transferDetails.transactionNumber);
		amountView.setText(MoneyTransferActivity.transferDetails.amount);
		costView.setText(MoneyTransferActivity.costInfo.cost);
		notificationNumberView.setText(MoneyTransferActivity.transferDetails.notificationNumber);
		countryNameView.setText(MoneyTransferActivity.transferDetails.countryName);
		
		return root;
	}


	/**
	 * Runs a new ConfirmPaymentTask for this attempt.
	 */
	public final void startPayment()
	{
		// A fresh task is needed for each attempt because an AsyncTask instance can be executed
		// only once.
		passwordTask = new ConfirmPaymentTask(this);
		passwordTask.execute();
	}
	
}
