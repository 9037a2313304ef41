/*
 * Builds the money transfer form and drives its three dependent dropdowns: country, then
 * transaction type, then account type. onResume opens a progress dialog and fills the country
 * names from MoneyTransferActivity.transactionList. Each populate step closes the dialog that the
 * step before opened, and the first two open the next one, so a single dialog follows the load
 * chain. The spinners show lists owned by this fragment; these lists are refilled in place and
 * then announced with notifyDataSetChanged. saveTransferInfo copies the choices into the
 * activity's static transferDetails.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import java.util.ArrayList;

/**
 * Input form for a money transfer: a country spinner, a transaction type spinner, an account type
 * spinner and amount/number fields. saveTransferInfo writes the choices into
 * MoneyTransferActivity.transferDetails.
 */
public final class MoneyTransferInputFragment extends Fragment {
    private Button submitButton;

    /**
     * Backing list of the country adapter. The adapter holds this same list object, so the list is
     * cleared and refilled, never replaced.
     */
    private ArrayList countryNames;
    private ArrayAdapter countryAdapter;
    private Spinner countrySpinner;
    /**
     * Read by saveTransferInfo, which stores it as its decimal string, so the default 0 is saved
     * as "0".
     */
    int selectedCountryId = 0;
    private int selectedCountryIndex = 0;

    Spinner transactionTypeSpinner;
    ArrayAdapter transactionTypeAdapter;
    private int selectedTransactionIndex = 0;

    Spinner accountTypeSpinner;
    ArrayAdapter accountTypeAdapter;

    EditText transactionNumberField;
    EditText notificationNumberField;
    EditText amountField;

    /**
     * All three strings start empty. saveTransferInfo copies the first and the last unchanged, so
     * whatever was assigned to them last is what gets saved.
     */
    String selectedTransactionNumber = "";
    String selectedAmount = "";
    String selectedNotificationNumber = "";

    ArrayList transactionTypes;
    ArrayList serviceTypes;
    ArrayList serviceTypeSelection;

    /**
     * Parallel to serviceTypesByTransaction: populateServiceTypes finds a code's position here and
     * takes the list at the same position there.
     */
    ArrayList transactionTypeCodes;

    /**
     * Each entry is itself a list of service type names for the transaction type code at the same
     * index.
     */
    ArrayList serviceTypesByTransaction;

    /**
     * Created once with the fragment and started by startTransactionTypeLoader. loadBankList, by
     * contrast, builds a new loader on every call.
     */
    CountryListLoader transactionTypeLoader = new CountryListLoader(this);
    private BankListLoader bankListLoader;
    /**
     * Registered on the activity for "bank_list_action" broadcasts in onCreateView.
     */
    private BroadcastReceiver bankListReceiver = new BankListReceiver(this);

    Handler handler;

    /**
     * Static, so one dialog reference is shared by all instances. showProgressDialog overwrites it
     * and dismissProgressDialog dismisses and nulls it, so callers dismiss before showing again.
     */
    public static ProgressDialog progressDialog;

    /**
     * Creates every backing list before the adapters that wrap them. Then it wires the three
     * spinners and the submit button and registers the bank list receiver.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.money_transfer_input_layout, container, false);

        countryNames = new ArrayList();

        transactionTypes = new ArrayList();
        serviceTypes = new ArrayList();
        serviceTypeSelection = new ArrayList();
        transactionTypeCodes = new ArrayList();
        serviceTypesByTransaction = new ArrayList();

        transactionNumberField = (EditText) view.findViewById(R.id.transaction_number);
        amountField = (EditText) view.findViewById(R.id.amount);
        notificationNumberField = (EditText) view.findViewById(R.id.notification_number);

        //----Country Spinner----//
        countrySpinner = (Spinner) view.findViewById(R.id.country_name);
        countryAdapter = new ArrayAdapter(getActivity(),
                R.layout.simple_spinner_item, countryNames);
        countrySpinner.setAdapter(countryAdapter);

        //----Transaction Spinner----//
        transactionTypeSpinner = (Spinner) view.findViewById(R.id.transaction_type);
        transactionTypeAdapter = new ArrayAdapter(getActivity(),
                R.layout.simple_spinner_item, transactionTypes);
        transactionTypeSpinner.setAdapter(transactionTypeAdapter);

        //----Account Type Spinner----//
        accountTypeSpinner = (Spinner) view.findViewById(R.id.account_type);
        accountTypeAdapter = new ArrayAdapter(getActivity(),
                R.layout.simple_spinner_item, serviceTypes);
        accountTypeSpinner.setAdapter(accountTypeAdapter);
        //----Adding listener----//
        countrySpinner.setOnItemSelectedListener(new CountrySelectionListener(this));
        transactionTypeSpinner.setOnItemSelectedListener(new TransactionTypeSelectionListener(this));
        accountTypeSpinner.setOnItemSelectedListener(new AccountTypeSelectionListener(this));

        submitButton = (Button) view.findViewById(R.id.submit_button);
        submitButton.setOnClickListener(new SubmitClickListener(this));

        IntentFilter intentFilter = new IntentFilter();
        // Paired with unregisterReceiver in onDestroyView(); keep the two in step.
        intentFilter.addAction("bank_list_action");
        getActivity().registerReceiver(bankListReceiver, intentFilter);
        return view;
    }

    public final void loadBankList() {
        bankListLoader = new BankListLoader(this);
        bankListLoader.execute();
    }

    void showProgressDialog(String message) {
        // The title and message are left empty because setContentView swaps in a custom layout,
        // whose own message view receives the text. The true flag makes the dialog indeterminate.
        progressDialog = ProgressDialog.show(getActivity(), "", "", true);
        progressDialog.setContentView(R.layout.custom_progress_dialog_layout);
        progressDialog.setCancelable(true);

        ((TextView) progressDialog.findViewById(R.id.message_progress_dialog)).setText(message);
    }

    /**
     * Lists every name from MoneyTransferActivity.transactionList, whose items are
     * TransactionTypeItem, in place of the names listed before.
     */
    private void populateCountryNames() {
        countryNames.clear();
        dismissProgressDialog();
        for (int i = 0; i < MoneyTransferActivity.transactionList.size(); i++) {
            TransactionTypeItem item = (TransactionTypeItem) MoneyTransferActivity.transactionList.get(i);
            countryNames.add(item.getName());
        }
        countryAdapter.notifyDataSetChanged();
        countrySpinner.setSelection(0);

        showProgressDialog("Fetching transaction types");
    }

    static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    // Fills the transaction type spinner from the loaded transaction type list
    void populateTransactionTypes() {
        // When the code list is empty, the spinner stays empty, yet the dialog chain still moves
        // on to "Fetching account types".
        transactionTypes.clear();
        dismissProgressDialog();
        if (transactionTypeCodes != null && transactionTypeCodes.size() > 0) {
            for (int i = 0; i < transactionTypeCodes.size(); i++) {
                transactionTypes.add((String) transactionTypeCodes.get(i));
            }
        }
        transactionTypeAdapter.notifyDataSetChanged();
        transactionTypeSpinner.setSelection(0);
        showProgressDialog("Fetching account types");
    }

    // Fills the account type spinner with the service types of the given transaction type
    void populateServiceTypes(String transactionType) {
        // Both lists are cleared before the lookup, so earlier service types are dropped whatever
        // the outcome.
        serviceTypes.clear();
        serviceTypeSelection.clear();
        dismissProgressDialog();
        // Linear search for the first code equal to transactionType. For example, with codes ["A",
        // "B"] and service lists [["x"], ["y", "z"]], "B" gives index 1 and the spinner then shows
        // y and z.
        int index = -1;
        for (int i = 0; i < transactionTypeCodes.size(); i++) {
            if (((String) transactionTypeCodes.get(i)).equals(transactionType)) {
                index = i;
                break;
            }
        }
        if (index == -1) {
            Toast.makeText(getActivity(), "No service types found", Toast.LENGTH_SHORT).show();
        } else {
            if (serviceTypesByTransaction != null && serviceTypesByTransaction.size() > 0) {
                ArrayList services = (ArrayList) serviceTypesByTransaction.get(index);
                for (int i = 0; i < services.size(); i++) {
                    serviceTypes.add((String) services.get(i));
                }
            }
            accountTypeAdapter.notifyDataSetChanged();
            accountTypeSpinner.setSelection(0);
        }
    }

    // Copies the entered values into the shared transfer info of the activity
    void saveTransferInfo() {
        MoneyTransferActivity.transferDetails.countryId = String.valueOf(selectedCountryId);
        // Both spinners need a selected item: getSelectedItem returns null on an empty spinner,
        // and calling toString on it would throw.
        MoneyTransferActivity.transferDetails.accountType = accountTypeSpinner.getSelectedItem().toString();
        MoneyTransferActivity.transferDetails.transactionType = transactionTypeSpinner.getSelectedItem().toString();
        MoneyTransferActivity.transferDetails.amount = amountField.getText().toString();
        // Only the amount is read from its EditText here. The transaction number and notification
        // number are taken from the fields as they stand.
        MoneyTransferActivity.transferDetails.transactionNumber = selectedTransactionNumber;
        MoneyTransferActivity.transferDetails.selectedNotificationNumber = selectedNotificationNumber;
    }

    void startTransactionTypeLoader() {
        transactionTypeLoader.execute();
    }

    @Override
    public final void onResume() {
        super.onResume();

        handler = new Handler();

        // The dialog opens first, and populateCountryNames closes it right after filling and opens
        // the next one. This runs on every resume, so the country list is refilled each time.
        showProgressDialog("Fetching country list");
        populateCountryNames();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // Unregistering a receiver that is not registered throws IllegalArgumentException, so each
        // onCreateView registration must be matched by exactly one removal here.
        getActivity().unregisterReceiver(bankListReceiver);
    }
}
