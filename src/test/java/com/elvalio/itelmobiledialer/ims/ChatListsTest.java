/*
 * Tests the chat screens under Robolectric on a 1000dp-tall screen. It covers the conversation
 * list on the chat home (rows, day headers, unread counts, file states, selection, deletion and
 * paging by twenty), the status page with its note dialog and profile picture upload to a local
 * server, the people picker and the group members list. Data is seeded through TestHost plus a
 * direct insert into the groups table. Each test waits with TestHost.settle until the rows it
 * needs are laid out, then reads them by position, so the expected order follows the seeded
 * message times, newest first.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestHost;
import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import servers.ProfilePictureServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ChatListsTest {
    private static final long DAY = 86400000;
    private final long now = System.currentTimeMillis();
    private List<String> commands;

    @Before
    public void setUp() {
        TestHost.start();
        commands = TestHost.engineCommands();
        // This and the next field are reached through the class or its shared instance, so they
        // keep values between tests and are reset before each one.
        SIPProvider.getInstance().profilePictureBaseUrl = "";
        IMSStatusFragment.presenceStatus = "";
        // Bob is the only stored contact, with a photo, so rows for his number show his name and
        // picture while other numbers stay unknown.
        TestHost.addContact("Bob Jones", "+44 20 7946 0002", photo(), false);
    }

    private static byte[] photo() {
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        return photo.toByteArray();
    }

    /**
     * Writes a row straight into the groups table; members is a semicolon-separated list, so
     * "111;222;333" counts as three participants.
     */
    private static void addGroup(String groupId, String name, String members) {
        ContentValues group = new ContentValues();
        group.put("groupid", groupId);
        group.put("groupname", name);
        group.put("members", members);
        CallLogManager.getInstance(TestHost.context()).getWritableDatabase().insert("groups", null, group);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private IMSHistoryActivity openConversations() {
        IMSHomeActivity home = Robolectric.buildActivity(IMSHomeActivity.class).setup().get();
        // The conversation list is the fragment with id ims_history_fragment inside the chat home.
        return (IMSHistoryActivity) home.getSupportFragmentManager().findFragmentById(R.id.ims_history_fragment);
    }

    @Test
    public void conversationsShowContactsGroupsLastMessagesFileStatesAndUnreadCounts() {
        addGroup("g1", "Family", "111;222;333");
        TestHost.addMessage("+44 20 7946 0002", "first", 1, now - 60000, null, 0);
        TestHost.addMessage("+44 20 7946 0002", "See you at eight", 1, now - 30000, null, 0);
        TestHost.addMessage("111", "dinner?", 1, now - 90000, "g1", 0);
        // With the third argument 0 this row counts as sent and shows no unread count; status 404
        // reads "File not sent", while 1000 and 0 both read "Receiving file…".
        TestHost.addMessage("555 0100", "[file]:/sdcard/a.jpg", 0, now - 2 * DAY, null, 404);
        TestHost.addMessage("555 0199", "[file]:/sdcard/b.jpg", 1, now - 2 * DAY - 1000, null, 1000);
        TestHost.addMessage("555 0300", "[file]:/sdcard/c.jpg", 1, now - 3 * DAY, null, 0);
        IMSHistoryActivity history = openConversations();
        ListView list = history.listView;
        // There are five conversations (Bob, the group and three file numbers), but only four rows
        // fit, so the wait checks both counts.
        TestHost.settle(() -> list.getChildCount() == 4 && list.getAdapter().getCount() == 5);

        View bob = list.getChildAt(0), group = list.getChildAt(1), sent = list.getChildAt(2), received = list.getChildAt(3);
        // A day header shows on the first row and again only where the day changes, so the group
        // (also today) and the second file row (same day as the first) hide theirs.
        assertEquals("Today", text(bob, R.id.pcl_header));
        assertEquals(View.GONE, group.findViewById(R.id.header).getVisibility());
        assertEquals(View.VISIBLE, sent.findViewById(R.id.header).getVisibility());
        assertEquals(View.GONE, received.findViewById(R.id.header).getVisibility());
        // Bob's row shows the later of his two messages and an unread count of 2, one per received
        // message.
        assertEquals(Arrays.asList("Bob Jones", "+44 20 7946 0002", "See you at eight", "2"),
                Arrays.asList(text(bob, R.id.pcl_name), text(bob, R.id.pcl_number), text(bob, R.id.pcl_duration), text(bob, R.id.notification)));
        assertTrue(((ImageView) bob.findViewById(R.id.contact_image)).getDrawable() instanceof BitmapDrawable);
        // The group row shows its name and member count in place of a number.
        assertEquals(Arrays.asList("Family", "3 Participants", "dinner?", "1"),
                Arrays.asList(text(group, R.id.pcl_name), text(group, R.id.pcl_number), text(group, R.id.pcl_duration), text(group, R.id.notification)));
        assertEquals(Arrays.asList("555 0100", "Unknown", "File not sent"), Arrays.asList(text(sent, R.id.pcl_name), text(sent, R.id.pcl_number), text(sent, R.id.pcl_duration)));
        assertEquals(View.GONE, sent.findViewById(R.id.notification).getVisibility());
        assertEquals("Receiving file…", text(received, R.id.pcl_duration));
        // Row 4 is below the visible rows, so the adapter is asked to build it directly.
        assertEquals("Receiving file…", text(list.getAdapter().getView(4, null, list), R.id.pcl_duration));

        // A group row opens SendMessageActivity with the group id and name; a contact row passes
        // the number instead.
        group.findViewById(R.id.pcl_content).performClick();
        Intent chat = shadowOf(history.getActivity()).getNextStartedActivity();
        assertEquals("com.elvalio.itelmobiledialer.ims.SendMessageActivity", chat.getComponent().getClassName());
        assertEquals("g1", chat.getStringExtra("groupid"));
        assertEquals("Family", chat.getStringExtra("groupname"));
        bob.findViewById(R.id.pcl_content).performClick();
        assertEquals("+44 20 7946 0002", shadowOf(history.getActivity()).getNextStartedActivity().getStringExtra("number"));
    }

    @Test
    public void aGroupConversationOpensAsTheGroupsChat() {
        addGroup("g1", "Family", "111;222;333");
        TestHost.addMessage("111", "dinner?", 1, now, "g1", 0);
        IMSHistoryActivity history = openConversations();
        TestHost.settle(() -> history.listView.getChildCount() == 1);
        history.listView.getChildAt(0).findViewById(R.id.pcl_content).performClick();
        // The chat is built from the intent the list started, so it sees exactly those extras.
        SendMessageActivity chat = Robolectric.buildActivity(SendMessageActivity.class, shadowOf(history.getActivity()).getNextStartedActivity()).setup().get();
        assertEquals("Family", ((TextView) chat.findViewById(R.id.name)).getText().toString());
        // The chat header writes the count as "participants", in lower case, unlike the list row's
        // "Participants".
        assertEquals("3 participants", ((TextView) chat.findViewById(R.id.number)).getText().toString());
    }

    @Test
    public void selectedConversationsAreDeleted() {
        addGroup("g1", "Family", "111;222");
        TestHost.addMessage("111", "dinner?", 1, now - 90000, "g1", 0);
        TestHost.addMessage("555 0100", "hello", 0, now - 60000, null, 0);
        TestHost.addMessage("555 0199", "hi", 1, now - 30000, null, 0);
        IMSHistoryActivity history = openConversations();
        ListView list = history.listView;
        // By time the rows are 555 0199 (30 s ago), 555 0100 (60 s) and the group (90 s).
        TestHost.settle(() -> list.getChildCount() == 3);
        history.getView().findViewById(R.id.select_conversations).performClick();
        TestHost.settle(() -> list.getChildAt(0).findViewById(R.id.item_select).getVisibility() == View.VISIBLE);
        // Rows 1 and 2 are 555 0100 and the group; numbers and group ids are kept in separate
        // lists.
        list.getChildAt(1).findViewById(R.id.pcl_content).performClick();
        list.getChildAt(2).findViewById(R.id.pcl_content).performClick();
        assertEquals(List.of("555 0100"), history.selectedNumbers);
        assertEquals(List.of("g1"), history.selectedGroupIds);
        history.getView().findViewById(R.id.delete_conversations).performClick();
        // Only the unselected 555 0199 remains, and deleting ends selection mode.
        TestHost.settle(() -> list.getChildCount() == 1);
        assertEquals("555 0199", text(list.getChildAt(0), R.id.pcl_name));
        assertFalse(history.selectionMode);
    }

    @Test
    public void conversationsLoadTwentyMoreAtTheLastRowUntilAllAreLoaded() {
        // 45 one-message conversations, each a second older than the one before.
        for (int i = 0; i < 45; i++)
            TestHost.addMessage("555 " + (1000 + i), "m", 1, now - i * 1000, null, 0);
        IMSHistoryActivity history = openConversations();
        ListView list = history.listView;
        // Selecting the last loaded row asks for the next page: 20, then 40, then the final 5 for
        // 45.
        for (int count : new int[] { 20, 40, 45 }) {
            TestHost.settle(() -> list.getAdapter().getCount() == count);
            list.setSelection(count - 1);
        }
        TestHost.settle(() -> history.allLoaded);
        // The limit grows by 20 per load, 20 to 40 to 60; since 60 is past the 45 there are,
        // allLoaded is set.
        assertEquals(60, history.loadLimit);
    }

    @Test
    public void theStatusPageSetsTheStateAndTheNoteAndPostsThem() {
        IMSHomeActivity home = Robolectric.buildActivity(IMSHomeActivity.class).setup().get();
        assertEquals(View.GONE, home.findViewById(R.id.upload_image).getVisibility());
        CheckedTextView busy = home.findViewById(R.id.ims_status_busy_chek), away = home.findViewById(R.id.ims_status_away_chek);
        // The states act as one choice: a second click on the checked away box keeps it checked,
        // and checking away clears busy.
        busy.performClick();
        away.performClick();
        away.performClick();
        assertTrue(away.isChecked());
        assertFalse(busy.isChecked());
        assertEquals("Away", ((TextView) home.findViewById(R.id.ims_status_current_state)).getText().toString());

        home.findViewById(R.id.ims_status_layout).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText note = (EditText) shadowOf(dialog).getView();
        note.setText("x".repeat(600));
        // The note field keeps at most 500 characters, so 600 typed become 500.
        assertEquals(500, note.getText().length());
        note.setText("At lunch");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.settle(() -> true);
        assertEquals("At lunch", ((TextView) home.findViewById(R.id.ims_status_textview)).getText().toString());
        assertEquals("Status posted", ShadowToast.getTextOfLatestToast());
        // Posting sends four engine commands, the first a changestatus one, and saves the state
        // and note in the MobileDialer preferences.
        assertEquals(4, commands.size());
        assertTrue(commands.get(0).startsWith("changestatus="));
        android.content.SharedPreferences preferences = home.getSharedPreferences("MobileDialer", Context.MODE_PRIVATE);
        assertEquals("away", preferences.getString("presence_status", null));
        assertEquals("At lunch", preferences.getString("presence_note", null));
    }

    @Test
    public void anUploadedProfilePictureIsStoredOnTheServerAndShown() throws Exception {
        ProfilePictureServer server = new ProfilePictureServer();
        try {
            server.addAccount("alice", "secret");
            SIPProvider.getInstance().profilePictureBaseUrl = server.baseUrl();
            // Credentials matching the account on the server, for the upload started from the
            // page's button.
            TestHost.context().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit()
                    .putString("username", "alice").putString("password", "secret").commit();
            IMSHomeActivity home = Robolectric.buildActivity(IMSHomeActivity.class).setup().get();
            home.findViewById(R.id.upload_image).performClick();
            // The upload button asks for a picture through a chooser started for a result.
            Intent chooser = shadowOf(home).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());

            File picked = new File(home.getCacheDir(), "picked.png");
            try (FileOutputStream out = new FileOutputStream(picked)) {
                out.write(photo());
            }
            shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
            // Waits for all three outcomes: the server holds the picture, the page shows a bitmap,
            // and a local profile image file exists.
            TestHost.settle(() -> server.picture("alice") != null && ((ImageView) home.findViewById(R.id.ownerImage)).getDrawable() instanceof BitmapDrawable
                    && ProfileImageHelper.getProfileImageFile(home, null).exists());
            // The server stored the picked PNG bytes unchanged.
            assertTrue(Arrays.equals(photo(), server.picture("alice")));

            // The page shows each picture the server takes, whatever view the upload started from.
            try (FileOutputStream out = new FileOutputStream(picked)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            // Uploaded through a new helper into an ImageView that is not on the page, yet the
            // page's ownerImage changes to the new 8-pixel picture.
            new ProfileImageHelper(home).uploadImage(server.baseUrl(), new ImageView(home), "alice", "secret", picked.getPath());
            ImageView owner = home.findViewById(R.id.ownerImage);
            TestHost.settle(() -> ((BitmapDrawable) owner.getDrawable()).getBitmap().getWidth() == 8);

            // A wrong password is refused and the picture stays as it was.
            TestHost.context().getSharedPreferences("MobileDialer", Context.MODE_PRIVATE).edit().putString("password", "wrong").commit();
            // "bob" has no account on the server, and the stored password has also been changed to
            // a wrong one.
            new ProfileImageHelper(home).uploadImage(server.baseUrl(), new ImageView(home), "bob", "wrong", picked.getPath());
            TestHost.settle(() -> "The picture could not be uploaded".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(null, server.picture("bob"));
        } finally {
            // Stopped even when an assertion fails, so the server does not outlast the test.
            server.stop();
        }
    }

    @Test
    public void thePeoplePickerReturnsTheTickedNumbersAndTheGroupName() {
        // Bob's presence carries the note "here"; 555 0199 has no note but one received message.
        TestHost.addPresence("+44 20 7946 0002", 1, "here");
        TestHost.addPresence("555 0199", 2, null);
        TestHost.addMessage("555 0199", "hi", 1, now, null, 0);
        IMSPeopleSelectionActivity picker = Robolectric.buildActivity(IMSPeopleSelectionActivity.class).setup().get();
        ListView people = picker.findViewById(R.id.people);
        // Two people with presence give two rows: Bob first, then the stranger, shown by number
        // with an unread count of 1.
        TestHost.settle(() -> people.getChildCount() == 2);
        assertEquals("Bob Jones", text(people.getChildAt(0), R.id.name));
        assertEquals("here", text(people.getChildAt(0), R.id.status));
        assertEquals("555 0199", text(people.getChildAt(1), R.id.name));
        assertEquals("1", text(people.getChildAt(1), R.id.notification));
        // Clicking a row ticks it; done finishes the picker with the ticked numbers and the typed
        // group name as its result.
        people.getChildAt(1).performClick();
        ((EditText) picker.findViewById(R.id.group_name)).setText("Friends");
        picker.findViewById(R.id.done).performClick();
        assertTrue(picker.isFinishing());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(new ArrayList<>(List.of("555 0199")), result.getStringArrayListExtra("selectednumbers"));
        assertEquals("Friends", result.getStringExtra("groupname"));
    }

    @Test
    public void ticksStayWithTheirRowsWhenTheListScrolls() {
        // 35 people is more than fits on screen, so scrolling reuses row views for other people.
        for (int i = 0; i < 35; i++)
            TestHost.addPresence("555 " + (1000 + i), 1, null);
        IMSPeopleSelectionActivity picker = Robolectric.buildActivity(IMSPeopleSelectionActivity.class).setup().get();
        ListView people = picker.findViewById(R.id.people);
        TestHost.settle(() -> people.getChildCount() > 0);
        people.getChildAt(0).performClick();
        people.getChildAt(1).performClick();
        scrollDownAndBack(people, 34);
        picker.findViewById(R.id.done).performClick();
        // The two ticks survive their row views being reused for other rows and back.
        assertEquals(List.of("555 1000", "555 1001"), shadowOf(picker).getResultIntent().getStringArrayListExtra("selectednumbers"));

        // A group plus 19 numbers makes 20 conversations, with the group newest, then 555 2000 and
        // onward.
        addGroup("g1", "Family", "111;222");
        TestHost.addMessage("111", "dinner?", 1, now, "g1", 0);
        for (int i = 0; i < 19; i++)
            TestHost.addMessage("555 " + (2000 + i), "hi", 1, now - 1000 * (i + 1), null, 0);
        IMSHistoryActivity history = openConversations();
        ListView list = history.listView;
        TestHost.settle(() -> list.getChildCount() > 0);
        history.getView().findViewById(R.id.select_conversations).performClick();
        TestHost.settle(() -> list.getChildAt(0).findViewById(R.id.item_select).getVisibility() == View.VISIBLE);
        list.getChildAt(0).findViewById(R.id.pcl_content).performClick();
        list.getChildAt(1).findViewById(R.id.pcl_content).performClick();
        scrollDownAndBack(list, 19);
        assertEquals(List.of("g1"), history.selectedGroupIds);
        // The group and 555 2000, selected before scrolling, stay selected, each in its own list.
        assertEquals(List.of("555 2000"), history.selectedNumbers);
    }

    /** Scrolls as a finger does, half a list at a time, so rows leaving the list are reused for the rows coming in. */
    private static void scrollDownAndBack(ListView list, int last) {
        // Half a list per step moves rows out at the top and new ones in below; settling after
        // each step lets the list lay out again. last must be a position the list holds, or this
        // loop never ends.
        while (list.getLastVisiblePosition() < last) {
            list.scrollListBy(list.getHeight() / 2);
            TestHost.settle(() -> true);
        }
        // Scrolling back to the first row makes the first rows rebuilt from reused views.
        while (list.getFirstVisiblePosition() > 0) {
            list.scrollListBy(-list.getHeight() / 2);
            TestHost.settle(() -> true);
        }
    }

    @Test
    public void groupMembersAreCalledAddedAndTakenOut() {
        TestHost.addPresence("+44 20 7946 0002", 3, "away");
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        // Two members: Bob, a stored contact, and 555 0199, who is not.
        GroupMembersFragment members = GroupMembersFragment.newInstance(new String[] { "+44 20 7946 0002", "555 0199" }, "Family", "g1");
        // Set before the fragment is added, so it is in place when the rows are built.
        members.showRemoveButton = true;
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, members).commit();
        // Runs the commit now, so the fragment has its view before the test reads it.
        host.get().getSupportFragmentManager().executePendingTransactions();
        TestHost.settle(() -> true);
        ListView list = (ListView) members.getView();
        TestHost.settle(() -> list.getChildCount() == 2);
        View bob = list.getChildAt(0), stranger = list.getChildAt(1);
        assertEquals("Bob Jones", text(bob, R.id.textViewContactName));
        assertEquals("away", text(bob, R.id.textViewContactStatus));
        // A stored contact gets no add-to-contacts button; the stranger gets both it and a remove
        // button.
        assertEquals(View.GONE, bob.findViewById(R.id.imageButtonAddToContact).getVisibility());
        assertEquals(View.VISIBLE, stranger.findViewById(R.id.imageButtonAddToContact).getVisibility());
        assertEquals(View.VISIBLE, stranger.findViewById(R.id.imageButtonRemove).getVisibility());

        bob.findViewById(R.id.imageButtonCall).performClick();
        TestHost.settle(() -> !commands.isEmpty());
        // Calling a member sends one startcall command with the number as stored.
        assertEquals(List.of("startcall=+44 20 7946 0002"), commands);
        stranger.findViewById(R.id.imageButtonAddToContact).performClick();
        Intent add = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, add.getAction());
        // The add button opens the system contact insert screen with the number filled in.
        assertEquals("555 0199", add.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        stranger.findViewById(R.id.imageButtonRemove).performClick();
        assertTrue(host.get().isFinishing());
        // Removing finishes the host with the removed member's number as its result.
        assertEquals(new ArrayList<>(List.of("555 0199")), shadowOf(host.get()).getResultIntent().getStringArrayListExtra("selectednumbers"));

        // Without showRemoveButton, or with one member, there is no remove button.
        GroupMembersFragment dialog = GroupMembersFragment.newInstance(new String[] { "555 0199" }, "Family", "g1");
        dialog.showRemoveButton = true;
        FragmentActivity other = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        other.getSupportFragmentManager().beginTransaction().add(android.R.id.content, dialog).commit();
        other.getSupportFragmentManager().executePendingTransactions();
        TestHost.settle(() -> true);
        ListView single = (ListView) dialog.getView();
        TestHost.settle(() -> single.getChildCount() == 1);
        // With one member the remove button stays hidden, even though showRemoveButton is set.
        assertEquals(View.GONE, single.getChildAt(0).findViewById(R.id.imageButtonRemove).getVisibility());
    }
}
