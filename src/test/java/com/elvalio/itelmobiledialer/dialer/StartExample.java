/*
 * Seeds an account's data (contacts, call logs, messages and two SIP service flags) and then walks
 * RootActivity and each tab screen. It waits until each screen shows a seeded value, then prints
 * that screen's visible texts and saves a picture of it. Two local servers back the mobile money
 * and top-up tabs. Each server's address is written into the MobileDialer preferences before its
 * tab starts, and the server is stopped once that screen has been captured. The texts helper
 * serves both as the wait condition and as the printed summary.
 */
package com.elvalio.itelmobiledialer.dialer;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestHost;
import com.elvalio.itelmobiledialer.calllog.CallLogActivity;
import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.ims.IMSHomeActivity;
import com.elvalio.itelmobiledialer.mobilemoney.MoneyTransferActivity;
import com.elvalio.itelmobiledialer.topup.MobileTopUpActivity;
import com.elvalio.itelmobiledialer.phonebook.PhoneBookContainerActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import servers.MobileMoneyServer;
import servers.TopUpServer;

/**
 * The program's start: RootActivity, then each tab's screen with RootActivity as its parent (the
 * tab host's part, which Robolectric's LocalActivityManager cannot play). Prints what each shows
 * and saves a screenshot of each under target/screens/. Run: mvn -B test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        // What the device and the engine hold: contacts, the account's services, call logs.
        TestHost.start();
        TestHost.addContact("Alice Smith", "+44 20 7946 0001", null, false);
        TestHost.addContact("Bob Jones", "+44 20 7946 0002", null, true);
        TestHost.addContact("Carol White", "+1 555 0100", null, false);
        // Both flags are set on the shared SIP configuration before any screen is built, so every
        // screen reads them already set.
        SIPProvider.getConfig().VOIP = true;
        SIPProvider.getConfig().CALLTHROUGH = true;
        // All seeded times come from one clock reading, so the offsets give fixed ages: 600000 ms
        // is 10 minutes, 3600000 is one hour, 86400000 is one day, and three times that is three
        // days.
        long now = System.currentTimeMillis();
        TestHost.addCallLog("+44 20 7946 0001", 95, 1, now - 600000);
        TestHost.addCallLog("+44 20 7946 0999", 0, 2, now - 3600000);
        TestHost.addCallLog("+44 20 7946 0001", 300, 3, now - 86400000);
        TestHost.addCallLog("+1 555 0100", 4000, 0, now - 3 * 86400000);
        TestHost.addMessage("+44 20 7946 0002", "See you at eight", 1, now - 300000, null, 0);
        TestHost.addMessage("+1 555 0100", "[file]:/sdcard/photo.jpg", 0, now - 7200000, null, 200);

        // RootActivity is built fully first; TestHost then starts each tab with it as parent.
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        show("RootActivity", root);
        CallLogActivity callLog = TestHost.startTab(root, CallLogActivity.class);
        // Each wait is for a name seeded above, so the picture is not taken before the list has
        // loaded its rows.
        TestHost.settle(() -> texts(callLog.getWindow().getDecorView()).contains("Alice Smith"));
        show("CallLogActivity", callLog);
        PhoneBookContainerActivity phoneBook = TestHost.startTab(root, PhoneBookContainerActivity.class);
        TestHost.settle(() -> texts(phoneBook.getWindow().getDecorView()).contains("Carol White"));
        show("PhoneBookContainerActivity", phoneBook);
        IMSHomeActivity chat = TestHost.startTab(root, IMSHomeActivity.class);
        TestHost.settle(() -> texts(chat.getWindow().getDecorView()).contains("Bob Jones"));
        show("IMSHomeActivity", chat);

        // The mobile money server, with the account of the engine's preferences and a transfer.
        MobileMoneyServer money = new MobileMoneyServer();
        money.addAccount("alice", "secret", 1000);
        money.addType("1", "Kenya", "Send money", "M-Pesa");
        // commit writes at once, so the money tab finds the same username, password and server
        // address as the server account when it starts.
        root.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("username", "alice")
                .putString("password", "secret").putString("mobile_money_server", money.address()).commit();
        // This transaction of 25 is what the tab shows as "Amount: 25", the text the wait below
        // looks for.
        CallLogManager.getInstance(root).addTransaction("+1 555 0100", "25", 2, "1000");
        MoneyTransferActivity mobileMoney = TestHost.startTab(root, MoneyTransferActivity.class);
        TestHost.settle(() -> texts(mobileMoney.getWindow().getDecorView()).contains("Amount: 25"));
        show("MoneyTransferActivity", mobileMoney);
        // Stopped only after the tab has shown the transaction and been captured.
        money.stop();

        TopUpServer topUpServer = new TopUpServer();
        topUpServer.addOperator("OPA", "Alpha", "A10", "Airtime 10", 10);
        topUpServer.addAccount("alice");
        root.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("topup_server", topUpServer.address()).commit();
        MobileTopUpActivity topUp = TestHost.startTab(root, MobileTopUpActivity.class);
        TestHost.settle(() -> texts(topUp.getWindow().getDecorView()).contains("alice is registered"));
        show("MobileTopUpActivity", topUp);
        topUpServer.stop();
    }

    /**
     * Prints the visible texts, then draws the decor view into a bitmap of its own size and saves
     * it as name.png in target/screens. The decor must already be laid out, since
     * Bitmap.createBitmap rejects a zero width or height. A file with the same name from an
     * earlier run is overwritten.
     */
    private static void show(String name, Activity activity) throws Exception {
        View decor = activity.getWindow().getDecorView();
        System.out.println(name + ": " + texts(decor));
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        // The result of mkdirs is ignored; it returns false when the folder already exists.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Walks the tree depth first and joins each visible TextView's text in brackets, in child
     * order. Any view that is not VISIBLE gives nothing, and neither does anything under it.
     * TextView subclasses such as buttons count too. For a visible group holding a visible "A" and
     * a gone "B", the result is "[A] ".
     */
    private static String texts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return "";
        if (view instanceof TextView)
            return "[" + ((TextView) view).getText() + "] ";
        String texts = "";
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                texts += texts(((ViewGroup) view).getChildAt(i));
        return texts;
    }
}
