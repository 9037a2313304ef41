package com.elvalio.itelmobiledialer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.data.CallLogManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import contacts.ContactsProvider;

/**
 * Plays the parts of the device and the dialer engine for tests and the start example: the
 * contacts provider, the rows the engine writes, and the tab host's start of a tab's screen.
 */
public final class TestHost {

    /**
     * A new device for each test: the contacts provider, and a LocalBroadcastManager of its own
     * (the support library keeps one for the process, with the receivers of earlier tests' screens).
     */
    public static void start() {
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    public static void addContact(String name, String number, byte[] photo, boolean starred) {
        ContentValues values = new ContentValues();
        values.put("display_name", name);
        values.put("number", number);
        values.put("photo", photo);
        values.put("starred", starred ? 1 : 0);
        context().getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, values);
    }

    /** A call log row as the engine writes it (duration in seconds, type 0 to 3), announced as a change. */
    public static void addCallLog(String number, long duration, int type, long date) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("duration", duration);
        values.put("type", type);
        values.put("date", date);
        CallLogManager.getInstance(context()).getWritableDatabase().insert("calllog", null, values);
        context().getContentResolver().notifyChange(CallLogManager.CALLLOG_URI, null);
    }

    /** Collects the commands the screens send the engine: each broadcast's extras, as "name=value" ("name=[a, b]" for two parts). */
    public static List<String> engineCommands() {
        List<String> commands = new ArrayList<>();
        LocalBroadcastManager.getInstance(context()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                for (String name : intent.getExtras().keySet()) {
                    Object value = intent.getExtras().get(name);
                    commands.add(name + "=" + (value instanceof String[] ? Arrays.toString((String[]) value) : value));
                }
            }
        }, new IntentFilter("com.elvalio.itelmobiledialer.dialerguiintent"));
        return commands;
    }

    /** A subscribed number's presence as the engine writes it (1 online, 2 busy, 3 away, else offline). */
    public static void addPresence(String number, int state, String note) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("presencestate", state);
        values.put("presencenote", note);
        CallLogManager.getInstance(context()).getWritableDatabase().insert("presence", null, values);
    }

    /** A chat message as the engine writes it (type 0 sent, 1 received), announced as a change. */
    public static void addMessage(String number, String content, int type, long date, String groupId, int deliveryStatus) {
        ContentValues values = new ContentValues();
        values.put("number", number);
        values.put("messagecontent", content);
        values.put("messagetype", type);
        values.put("date", date);
        values.put("groupid", groupId);
        values.put("deliverystatus", deliveryStatus);
        CallLogManager.getInstance(context()).getWritableDatabase().insert("messages", null, values);
        context().getContentResolver().notifyChange(CallLogManager.MESSAGES_URI, null);
    }

    /** Builds a tab's screen inside the root activity, as the tab host would. */
    public static <T extends Activity> T startTab(Activity root, Class<T> screen) {
        ActivityController<T> controller = Robolectric.buildActivity(screen);
        shadowOf(controller.get()).setParent(root);
        return controller.setup().get();
    }

    /** Runs the main looper, while loaders work in the background, until done holds. */
    public static void settle(BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            if (done.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        throw new AssertionError("the screen did not settle");
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }
}
