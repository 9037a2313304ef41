/*
 * Robolectric tests for the mobile top-up screens against a local TopUpServer. The server has two
 * operators: Alpha with one product of 10, and Beta with products of 5 and 20. Only alice is
 * registered at the start. The screens report results in their info text, share the static
 * SharedState.progressDialog (reset before each test), and show registration as an image. Each
 * test waits with settled() for an expected info text while the shared dialog is closed, then
 * checks the server's balances, the started intents or the toasts.
 */
package com.elvalio.itelmobiledialer.topup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestHost;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import servers.TopUpServer;

@RunWith(RobolectricTestRunner.class)
public class TopUpTest {
    private TopUpServer server;

    @Before
    public void setUp() throws Exception {
        TestHost.start();
        SharedState.progressDialog = null;
        server = new TopUpServer();
        // The operator spinner gets two entries, and Beta's sub-operator spinner gets two
        // products, in the order added.
        server.addOperator("OPA", "Alpha", "A10", "Airtime 10", 10);
        server.addOperator("OPB", "Beta", "B5", "Airtime 5", 5);
        server.addOperator("OPB", "Beta", "B20", "Airtime 20", 20);
        server.addAccount("alice");
        settings(server.address());
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    /**
     * Top-up needs only the username and the server address.
     */
    private static void settings(String address) {
        TestHost.context().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("username", "alice")
                .putString("topup_server", address).commit();
    }

    private static String info(Activity screen) {
        return ((TextView) screen.findViewById(R.id.info)).getText().toString();
    }

    private static void settled(Activity screen, String info) {
        // Waits for the expected text and a closed shared dialog together, so the next step never
        // starts while a request is still running.
        TestHost.settle(() -> info.equals(info(screen)) && !SharedState.progressDialog.isShowing());
    }

    private static boolean statusIs(Activity screen, int image) {
        // Drawables are compared by constant state because getDrawable returns a new instance each
        // time.
        return screen.getDrawable(image).getConstantState().equals(((ImageView) screen.findViewById(R.id.registration_status)).getBackground().getConstantState());
    }

    @Test
    public void theStartShowsTheRegistrationAndAChosenOperatorTopsANumberUp() {
        MobileTopUpActivity topUp = Robolectric.buildActivity(MobileTopUpActivity.class).setup().get();
        settled(topUp, "alice is registered");
        assertTrue(statusIs(topUp, R.drawable.active));
        Spinner operators = topUp.findViewById(R.id.operator);
        TestHost.settle(() -> operators.getCount() == 2);
        // Index 1 is Beta; once its products load, index 1 there is the product of 20.
        operators.setSelection(1);
        Spinner subOperators = topUp.findViewById(R.id.sub_operator);
        TestHost.settle(() -> subOperators.getCount() == 2);
        subOperators.setSelection(1);
        ((EditText) topUp.findViewById(R.id.topup_number)).setText("555 0100");
        topUp.findViewById(R.id.submit_topup).performClick();
        settled(topUp, "555 0100 topped up with 20.0 (Beta)");
        // The server credits the topped-up number with the product's amount.
        assertEquals(20.0, server.balance("555 0100"), 0.001);

        topUp.findViewById(R.id.topup_logs).performClick();
        // The log button opens the report with the number just used as the first entry of
        // "numbers".
        assertEquals("555 0100", shadowOf(topUp).getNextStartedActivity().getStringArrayExtra("numbers")[0]);
    }

    @Test
    public void anUnknownAccountShowsUnregisteredAndAnUnreachableServerClosesTheScreen() throws Exception {
        // Another account exists on the server, but the stored user carol does not match it.
        server.addAccount("bob");
        TestHost.context().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("username", "carol").commit();
        MobileTopUpActivity topUp = Robolectric.buildActivity(MobileTopUpActivity.class).setup().get();
        settled(topUp, "carol is not registered");
        assertTrue(statusIs(topUp, R.drawable.inactive));

        // Stopping the server is noticed by the open screen with no click, shown as a toast.
        server.stop();
        TestHost.settle(() -> "The connection to the server is closed".equals(ShadowToast.getTextOfLatestToast()));
        topUp.findViewById(R.id.submit_topup).performClick();
        // A submit without a connection is answered locally, and the wait dialog does not stay
        // open.
        TestHost.settle(() -> "Not connected to the server".equals(ShadowToast.getTextOfLatestToast()) && !SharedState.progressDialog.isShowing());

        MobileTopUpActivity again = Robolectric.buildActivity(MobileTopUpActivity.class).setup().get();
        // A new top-up screen that cannot reach the server closes itself.
        TestHost.settle(() -> again.isFinishing() && !SharedState.progressDialog.isShowing());
    }

    @Test
    public void aRefusedTopUpOpensTheConfirmScreenWhereBothButtonsReachTheServer() {
        // The limit makes the server refuse the 20 top-up; the screen shows the limit in its info
        // text and starts the confirm screen.
        server.limitTopUps(7.5);
        MobileTopUpActivity topUp = Robolectric.buildActivity(MobileTopUpActivity.class).setup().get();
        settled(topUp, "alice is registered");
        Spinner operators = topUp.findViewById(R.id.operator), subOperators = topUp.findViewById(R.id.sub_operator);
        TestHost.settle(() -> operators.getCount() == 2);
        operators.setSelection(1);
        TestHost.settle(() -> subOperators.getCount() == 2);
        subOperators.setSelection(1);
        ((EditText) topUp.findViewById(R.id.topup_number)).setText("555 0199");
        topUp.findViewById(R.id.submit_topup).performClick();
        settled(topUp, "7.5");
        TestHost.settle(() -> shadowOf(topUp).peekNextStartedActivity() != null);

        // The confirm screen is built from the intent the top-up screen started.
        ConfirmTopUpActivity confirm = Robolectric.buildActivity(ConfirmTopUpActivity.class, shadowOf(topUp).getNextStartedActivity()).setup().get();
        assertEquals("555 0199", info(confirm));
        confirm.findViewById(R.id.send_selected).performClick();
        settled(confirm, "555 0199 topped up with 7.5 (Beta)");
        assertTrue(statusIs(confirm, R.drawable.active));
        confirm.findViewById(R.id.send_selected).performClick();
        // Each send tops up 7.5, so two sends leave a balance of 15.0.
        TestHost.settle(() -> server.balance("555 0199") == 15.0 && !SharedState.progressDialog.isShowing());

        ((Spinner) confirm.findViewById(R.id.operator)).setSelection(0);
        // After switching to Alpha, the request button asks the server and shows alice's value for
        // that operator.
        confirm.findViewById(R.id.send_request).performClick();
        settled(confirm, "alice with Alpha: 0.0");
    }

    @Test
    public void theLogReportListsTheNumbersTopUpsOrSaysThereAreNone() {
        MobileTopUpActivity topUp = Robolectric.buildActivity(MobileTopUpActivity.class).setup().get();
        settled(topUp, "alice is registered");
        Spinner subOperators = topUp.findViewById(R.id.sub_operator);
        // With no selection made, Alpha and its single product of 10 are used.
        TestHost.settle(() -> subOperators.getCount() == 1);
        ((EditText) topUp.findViewById(R.id.topup_number)).setText("555 0100");
        topUp.findViewById(R.id.submit_topup).performClick();
        settled(topUp, "555 0100 topped up with 10.0 (Alpha)");

        Intent logs = new Intent(TestHost.context(), TopUpLogReportActivity.class).putExtra("numbers", new String[] { "555 0100" });
        TopUpLogReportActivity report = Robolectric.buildActivity(TopUpLogReportActivity.class, logs).setup().get();
        ListView list = report.findViewById(R.id.topup_logs_list);
        // Two children: the day header and the single top-up row.
        TestHost.settle(() -> list.getChildCount() == 2);
        assertEquals("Amount: 10.0", ((TextView) list.getChildAt(1).findViewById(R.id.pcl_duration)).getText().toString());
        assertEquals("555 0100", ((TextView) list.getChildAt(1).findViewById(R.id.pcl_name)).getText().toString());

        Intent none = new Intent(TestHost.context(), TopUpLogReportActivity.class).putExtra("numbers", new String[0]);
        TopUpLogReportActivity empty = Robolectric.buildActivity(TopUpLogReportActivity.class, none).setup().get();
        // An empty number list gives a message instead of rows, and the report stays open.
        TestHost.settle(() -> "No logs for the selected numbers".equals(info(empty)) && !SharedState.progressDialog.isShowing());
        assertFalse(empty.isFinishing());
    }
}
