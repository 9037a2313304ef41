/*
 * Robolectric tests that drive the money transfer screens against a local MobileMoneyServer. setUp
 * gives that server one account with a balance of 1000 and the transfer types of two countries,
 * then points the app's preferences at it. Each test opens MoneyTransferActivity and clicks
 * through the report, the input page, the confirm page and the password dialog. Between steps,
 * TestHost.settle polls until the three static progress dialogs have closed. The assertions cover
 * the server's balance and transfer log, the latest toast, the local transaction ids and the
 * report rows. The last test checks CursorAdapterBase's day headers on a plain cursor, with no
 * server.
 */
package com.elvalio.itelmobiledialer.mobilemoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestHost;
import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import servers.MobileMoneyServer;

@RunWith(RobolectricTestRunner.class)
public class MobileMoneyTest {
    /**
     * A new server for every test, stopped in tearDown; some tests stop it earlier to make it
     * unreachable.
     */
    private MobileMoneyServer server;
    private MoneyTransferActivity activity;
    /**
     * Kept so a test can pause and resume the same activity instance.
     */
    private org.robolectric.android.controller.ActivityController<MoneyTransferActivity> controller;

    @Before
    public void setUp() throws Exception {
        // The host is started first because settings() below writes through TestHost.context().
        TestHost.start();
        // The screens keep their dialogs in statics, which earlier tests' screens may hold.
        MoneyTransferInputFragment.progressDialog = null;
        MoneyTransferConfirmFragment.progressDialog = null;
        // Tests depend on these counts: Kenya offers two types, and its "Send money" type has two
        // accounts (M-Pesa, Bank). Ghana has one type with one account (MTN), so choosing Ghana
        // drops the accounts spinner from 2 entries to 1.
        server = new MobileMoneyServer();
        server.addAccount("alice", "secret", 1000);
        server.addType("1", "Kenya", "Send money", "M-Pesa", "Bank");
        server.addType("1", "Kenya", "Pay bill", "Bank");
        server.addType("2", "Ghana", "Send money", "MTN");
        // The right password and the live address by default; single tests overwrite them before
        // opening the screen.
        settings("secret", server.address());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static void settings(String password, String address) {
        // commit() writes synchronously, so the activity built afterwards reads these values.
        TestHost.context().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("username", "alice")
                .putString("password", password).putString("mobile_money_server", address).commit();
    }

    private void open() {
        // setup() takes the activity through create, start and resume; the wait then lasts until
        // the report's history list is in the view tree.
        controller = Robolectric.buildActivity(MoneyTransferActivity.class).setup();
        activity = controller.get();
        TestHost.settle(() -> activity.findViewById(R.id.money_transfer_history) != null);
    }

    private static boolean showing(android.app.Dialog dialog) {
        // Tolerates null because a static dialog is unset until its screen has shown it.
        return dialog != null && dialog.isShowing();
    }

    private void waitForServer() {
        // The wait ends only once the manager's, the input page's and the confirm page's dialogs
        // are all closed, so no screen is still waiting on the server.
        TestHost.settle(() -> !showing(MobileMoneyManager.progressDialog) && !showing(MoneyTransferInputFragment.progressDialog)
                && !showing(MoneyTransferConfirmFragment.progressDialog));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** New transfer, then the spinners filled in turn from the server. */
    private void enterTransfer(String number, String amount, String notify) {
        activity.findViewById(R.id.new_money_transfer).performClick();
        // The input page replaces the report, so its views appear only after the click is
        // processed.
        TestHost.settle(() -> activity.findViewById(R.id.account_type) != null);
        Spinner accounts = activity.findViewById(R.id.account_type);
        // The spinners fill from the server one after another, so the fields are typed only when
        // accounts has entries and the input dialog is gone.
        TestHost.settle(() -> accounts.getCount() > 0 && !showing(MoneyTransferInputFragment.progressDialog));
        ((EditText) activity.findViewById(R.id.transaction_number)).setText(number);
        ((EditText) activity.findViewById(R.id.amount)).setText(amount);
        ((EditText) activity.findViewById(R.id.notification_number)).setText(notify);
    }

    @Test
    public void aTransferIsEnteredPricedPaidRecordedAndSettled() {
        open();
        waitForServer();
        enterTransfer("+254700000001", "100", "+254700000009");
        // Kenya is the first country the server lists, so it is the default selection.
        assertEquals("Kenya", ((Spinner) activity.findViewById(R.id.country_name)).getSelectedItem());
        assertEquals(List.of("M-Pesa", "Bank"), items(activity.findViewById(R.id.account_type)));
        activity.findViewById(R.id.submit_button).performClick();
        TestHost.settle(() -> activity.findViewById(R.id.confirm_button) != null);
        // The priced amount of 100 costs 2.0, which the confirm page shows next to the typed
        // values.
        assertEquals(Arrays.asList("Kenya", "Send money", "M-Pesa", "+254700000001", "100", "2.0", "+254700000009"),
                Arrays.asList(text(R.id.country_name), text(R.id.transaction_type), text(R.id.account_type), text(R.id.transaction_number),
                        text(R.id.amount), text(R.id.cost), text(R.id.notification_number)));

        // The fragment is looked up by tag so the test can reach its password dialog and field
        // directly.
        MoneyTransferConfirmFragment confirm = (MoneyTransferConfirmFragment) activity.getSupportFragmentManager().findFragmentByTag("MoneyTransferConfirmFragment");
        activity.findViewById(R.id.confirm_button).performClick();
        // Confirming does not pay at once; it first asks for the password.
        assertTrue(confirm.passwordDialog.isShowing());
        confirm.passwordField.setText("secret");
        confirm.passwordDialog.findViewById(R.id.ok_button).performClick();
        // Two children are one day header and the new transfer's row.
        TestHost.settle(() -> activity.findViewById(R.id.money_transfer_history) != null
                && ((ListView) activity.findViewById(R.id.money_transfer_history)).getChildCount() == 2);
        // 1000 minus the amount 100 and the cost 2 leaves 898.
        assertEquals(898.0, server.balance("alice"), 0.001);
        assertEquals(List.of("alice +254700000001 100"), server.transferLog());
        TestHost.settle(() -> "Balance: 898.0".equals(ShadowToast.getTextOfLatestToast()));

        // Back on the report, the transfer's state is fetched: pending, then done.
        ListView list = activity.findViewById(R.id.money_transfer_history);
        // Drawables are compared by constant state because each getDrawable call returns a new
        // instance. The wait lasts until the row's status shows the success icon.
        TestHost.settle(() -> list.getChildCount() == 2 && activity.getDrawable(R.drawable.ic_mtu_success).getConstantState()
                .equals(list.getChildAt(1).findViewById(R.id.pcl_type).getBackground().getConstantState()));
        assertEquals("Amount: 100", ((TextView) list.getChildAt(1).findViewById(R.id.pcl_duration)).getText().toString());
    }

    /**
     * Checks that a rejected password leaves the server balance and local ids untouched, and that
     * the input page reloads after Back.
     */
    @Test
    public void aWrongPasswordIsRefusedAndChangesNothingAndBackReturnsToTheInputThatLoadsAgainAndFollowsTheCountry() {
        open();
        waitForServer();
        enterTransfer("+254700000001", "100", "+254700000009");
        activity.findViewById(R.id.submit_button).performClick();
        TestHost.settle(() -> activity.findViewById(R.id.confirm_button) != null);
        MoneyTransferConfirmFragment confirm = (MoneyTransferConfirmFragment) activity.getSupportFragmentManager().findFragmentByTag("MoneyTransferConfirmFragment");
        activity.findViewById(R.id.confirm_button).performClick();
        confirm.passwordField.setText("guess");
        confirm.passwordDialog.findViewById(R.id.ok_button).performClick();
        // The refusal comes back from the server as a toast, not as a local check.
        TestHost.settle(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        waitForServer();
        assertEquals(1000.0, server.balance("alice"), 0.001);
        // No local transaction id is recorded for a refused payment.
        assertEquals(0, CallLogManager.getInstance(activity).getTransactionIds().length);
        activity.findViewById(R.id.back_button).performClick();
        TestHost.settle(() -> activity.findViewById(R.id.submit_button) != null);
        Spinner types = activity.findViewById(R.id.transaction_type), accounts = activity.findViewById(R.id.account_type);
        // Going back rebuilds the input page, which loads Kenya's two accounts again.
        TestHost.settle(() -> accounts.getCount() == 2);
        waitForServer();
        ((Spinner) activity.findViewById(R.id.country_name)).setSelection(1);
        // Choosing Ghana reloads the spinners for that country: one account instead of two.
        TestHost.settle(() -> accounts.getCount() == 1);
        waitForServer();
        assertEquals(List.of("Send money"), items(types));
        assertEquals(List.of("MTN"), items(accounts));
    }

    /** Submit, then the password on the confirm page, until the report is back. */
    private void pay(String... passwords) {
        // Each password is tried from the same confirm page, so after a refused one the confirm
        // button opens the dialog again.
        activity.findViewById(R.id.submit_button).performClick();
        TestHost.settle(() -> activity.findViewById(R.id.confirm_button) != null);
        MoneyTransferConfirmFragment confirm = (MoneyTransferConfirmFragment) activity.getSupportFragmentManager().findFragmentByTag("MoneyTransferConfirmFragment");
        for (String password : passwords) {
            activity.findViewById(R.id.confirm_button).performClick();
            confirm.passwordField.setText(password);
            confirm.passwordDialog.findViewById(R.id.ok_button).performClick();
            // Waiting after every attempt keeps the next click from landing while a request is
            // still open.
            waitForServer();
        }
        TestHost.settle(() -> activity.findViewById(R.id.money_transfer_history) != null);
    }

    @Test
    public void aSecondTransferAndAPasswordRetriedInOneSessionArePaid() {
        open();
        waitForServer();
        enterTransfer("+254700000001", "100", "+254700000009");
        // The first payment brings the balance to 898, as in the first test.
        pay("secret");
        TestHost.settle(() -> "Balance: 898.0".equals(ShadowToast.getTextOfLatestToast()));
        enterTransfer("+254700000002", "50", "+254700000009");
        // A wrong password followed by the right one within one confirm page still pays.
        pay("guess", "secret");
        // 898 minus 50 and its cost of 1 leaves 847.
        TestHost.settle(() -> "Balance: 847.0".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(List.of("alice +254700000001 100", "alice +254700000002 50"), server.transferLog());
        assertEquals(2, CallLogManager.getInstance(activity).getTransactionIds().length);
    }

    @Test
    public void anInputPageLeftAndResumedListsEachCountryOnce() {
        open();
        waitForServer();
        enterTransfer("+254700000001", "100", "+254700000009");
        // Pausing and resuming must not add the countries to the spinner a second time.
        controller.pause().resume();
        assertEquals(List.of("Kenya", "Ghana"), items(activity.findViewById(R.id.country_name)));
    }

    @Test
    public void cancellingTheLogsOrTheBalancesWaitClosesTheConnection() {
        open();
        waitForServer();
        // The manager is static on the activity, so the test reads it after the screen has opened.
        MobileMoneyManager manager = MoneyTransferActivity.mobileMoneyManager;
        assertTrue(manager.isLoggedIn());
        MobileMoneyManager.progressDialog.cancel();
        TestHost.settle(() -> "The connection to the server is closed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(manager.isLoggedIn());

        // A refresh logs in again, which the balance toast shows, and opens a new wait dialog to
        // cancel.
        activity.refresh();
        TestHost.settle(() -> "Balance: 1000.0".equals(ShadowToast.getTextOfLatestToast()));
        MobileMoneyManager.progressDialog.cancel();
        TestHost.settle(() -> "The connection to the server is closed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(manager.isLoggedIn());
    }

    @Test
    public void anEmptyFieldStopsTheSubmit() {
        open();
        waitForServer();
        // The amount is left empty to trigger the field check.
        enterTransfer("+254700000001", "", "+254700000009");
        activity.findViewById(R.id.submit_button).performClick();
        assertEquals("Please fill up all fields", ShadowToast.getTextOfLatestToast());
        // The confirm page never appears, so its button is not in the tree.
        assertEquals(null, activity.findViewById(R.id.confirm_button));
    }

    @Test
    public void aRefusedLoginOrAnUnreachableServerIsShownAndTheWaitEnds() throws Exception {
        // A wrong stored password makes the login fail when the report opens.
        settings("wrong", server.address());
        open();
        TestHost.settle(() -> "The logs could not be updated".equals(ShadowToast.getTextOfLatestToast()));
        waitForServer();

        // The address has the form host:port, so the part after the colon is the port.
        int port = Integer.parseInt(server.address().split(":")[1]);
        server.stop();
        // The same port on loopback, now with nothing listening there, so the next connection
        // attempt fails.
        settings("secret", "127.0.0.1:" + port);
        activity.findViewById(R.id.new_money_transfer).performClick();
        TestHost.settle(() -> "The connection to the server is closed".equals(ShadowToast.getTextOfLatestToast()));
        waitForServer();
    }

    /**
     * A transaction stored locally before the screen opens shows up on the report with its fetched
     * state.
     */
    @Test
    public void theReportListsTransfersUnderTheirDaysWithTheirStates() {
        // This row exists only in the local store, not in the server's log; after its state is
        // fetched it shows the failure icon.
        CallLogManager.getInstance(TestHost.context()).addTransaction("+254700000001", "50", 0, "7");
        settings("secret", server.address());
        open();
        ListView list = activity.findViewById(R.id.money_transfer_history);
        // Two children: the day header and the stored transaction.
        TestHost.settle(() -> list.getChildCount() == 2);
        assertEquals(activity.getDrawable(R.drawable.ic_mtu_failure).getConstantState(), list.getChildAt(1).findViewById(R.id.pcl_type).getBackground().getConstantState());
        // Cancel on the report closes the whole activity.
        activity.findViewById(R.id.cancel_money_transfer).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void headerOffsetsMapListPositionsToCursorRows() {
        MatrixCursor rows = new MatrixCursor(new String[] { "date" });
        // The start of a UTC day plus half a day gives UTC noon, so the gaps of 1000 ms and 5 ms
        // stay far from a UTC midnight.
        long day = 86400000L, noon = 1700000000000L / day * day + day / 2;
        // Dates fall in descending order over three days: noon and noon-1s on one day, noon-1d on
        // the next, and noon-3d and noon-3d-5ms on a third. That gives 3 headers plus 5 rows, 8
        // positions in all.
        for (long date : new long[] { noon, noon - 1000, noon - day, noon - 3 * day, noon - 3 * day - 5 })
            rows.addRow(new Object[] { date });
        // Only the position bookkeeping is tested, so getView returns nothing.
        com.elvalio.itelmobiledialer.topup.CursorAdapterBase adapter = new com.elvalio.itelmobiledialer.topup.CursorAdapterBase(rows, "date") {
            public View getView(int position, View convertView, android.view.ViewGroup parent) {
                return null;
            }
        };
        assertEquals(8, adapter.getCount());
        // Type 1 marks a header and 0 a data row; rowsAt gives the cursor row expected at each
        // data position, with -1 for headers.
        int[] types = { 1, 0, 0, 1, 0, 1, 0, 0 };
        int[] rowsAt = { -1, 0, 1, -1, 2, -1, 3, 4 };
        for (int position = 0; position < 8; position++) {
            assertEquals(types[position], adapter.getItemViewType(position));
            if (types[position] == 0)
                assertEquals(rowsAt[position], position - (Integer) headerOffsets(adapter).get(position));
        }
        // Position 3 is the second day's header, and getItem still returns an object for it.
        assertFalse(adapter.getItem(3) == null);
    }

    private static java.util.ArrayList headerOffsets(com.elvalio.itelmobiledialer.topup.CursorAdapterBase adapter) {
        // Reads the adapter's private headerOffsets list, indexed by list position, through
        // reflection.
        return org.robolectric.util.ReflectionHelpers.getField(adapter, "headerOffsets");
    }

    private static List<Object> items(Spinner spinner) {
        // Collects the adapter's entries by position, including those not shown.
        List<Object> items = new java.util.ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++)
            items.add(spinner.getItemAtPosition(i));
        return items;
    }
}
