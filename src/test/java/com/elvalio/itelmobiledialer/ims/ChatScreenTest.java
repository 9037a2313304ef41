/*
 * Robolectric tests that drive the chat screen, SendMessageActivity, through its one-to-one and
 * group modes and check what reaches the signalling engine. TestHost records each engine request
 * as a string in a shared list, such as "outgoingmessage=[number, text]". Each test opens the
 * activity with an Intent and acts on it through clicks, emoticon pad items and results fed back
 * to startActivityForResult. It then checks the newest recorded command, the latest toast or view
 * state. setUp must run first: it starts the host, marks SIP as registered and adds the contacts
 * that the picking tests address by row id.
 */
package com.elvalio.itelmobiledialer.ims;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestHost;
import com.elvalio.itelmobiledialer.afilechooser.FileChooserActivity;
import com.elvalio.itelmobiledialer.data.CallLogManager;
import com.elvalio.itelmobiledialer.dialer.ITelMobileDialerGUI;
import com.elvalio.itelmobiledialer.dialogues.ConfirmDialogue;
import com.elvalio.itelmobiledialer.phonebook.ShowDetailsActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The 1000dp screen height matters because a ListView only creates child views for rows that fit,
 * and the tests count and read message rows through getChildCount and getChildAt.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class ChatScreenTest {
    /**
     * This is the compact form of the spaced number "+44 20 7946 0002". Opening the chat with the
     * spaced form still shows and sends to this value, so assertions can compare against it
     * directly.
     */
    private static final String BOB = "+442079460002";
    /**
     * Taken once per test instance, so messages stamped now - 5000, now - 4000 and so on keep a
     * fixed order relative to each other.
     */
    private final long now = System.currentTimeMillis();
    /**
     * This is the host's live list of engine commands, not a copy. Several tests clear it right
     * after opening the chat, so sizes count only the commands caused by their own actions.
     */
    private List<String> commands;
    /**
     * Holds the activity the helpers act on; open replaces it, and one test swaps it back by hand
     * after building a second chat.
     */
    private SendMessageActivity chat;

    @Before
    public void setUp() {
        // The host starts before engineCommands is read, so the list belongs to this run.
        TestHost.start();
        commands = TestHost.engineCommands();
        // Sending is allowed only while this flag is true. The text test sets it to false to check
        // that nothing goes out.
        SIPProvider.registered = true;
        // The flag starts false here, and the group file and camera tests set it to true before
        // they open the chat.
        SIPProvider.getInstance().FILE_TRANSFER = false;
        ITelMobileDialerGUI.currentStatus = "Registered";
        // Contacts are added in a fixed order because later tests pick Carol and Dan by contact
        // ids 2 and 3.
        TestHost.addContact("Bob Jones", "+44 20 7946 0002", null, false);
        TestHost.addContact("Carol White", "555 0100", null, false);
        // The single string "111;222" later shows up as two choices in the confirm dialogue, and
        // those same two numbers are the group members.
        TestHost.addContact("Dan Brown", "111;222", null, false);
    }

    /**
     * Inserts group "g1" straight into the groups table. With admin and member both 1 the header
     * menu and the remove option are available, and with both 0 the menu, the sending layout and
     * the remove option are all hidden.
     */
    private static void addGroup(int admin, int member) {
        ContentValues group = new ContentValues();
        group.put("groupid", "g1");
        group.put("groupname", "Family");
        // Members are separated by semicolons, which matches the way the screen joins numbers in
        // the commands it sends.
        group.put("members", "111;222");
        group.put("adminstate", admin);
        group.put("memberstate", member);
        CallLogManager.getInstance(TestHost.context()).getWritableDatabase().insert("groups", null, group);
    }

    private void open(Intent extras) {
        // setClass changes the caller's Intent in place to target the chat activity. setup() runs
        // the create, start and resume steps before the activity is stored.
        chat = Robolectric.buildActivity(SendMessageActivity.class, extras.setClass(TestHost.context(), SendMessageActivity.class)).setup().get();
        // The condition is already true, so this call waits for no particular state, only for
        // whatever processing settle does before it checks.
        TestHost.settle(() -> true);
    }

    private String text(int id) {
        // The id must belong to a TextView, or the cast throws.
        return ((TextView) chat.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        chat.findViewById(id).performClick();
        TestHost.settle(() -> true);
    }

    private String lastCommand() {
        // If an older command is still in the list, the wait ends at once and that entry may be
        // returned. For that reason tests pair this call with clear() or a size check.
        TestHost.settle(() -> !commands.isEmpty());
        return commands.get(commands.size() - 1);
    }

    /**
     * The pad's first child is a row of items, and which actions they hold depends on the button
     * that opened it. Emoticon item 2 types ";)". With file transfer, item 0 is photo capture, 1
     * is video capture, 2 is the gallery and 3 is the file chooser.
     */
    private void pad(int item) {
        ((LinearLayout) chat.emoPadContainer.getChildAt(0)).getChildAt(item).performClick();
        TestHost.settle(() -> true);
    }

    @Test
    public void theConversationShowsTheContactStatusHistoryAndIncomingText() throws Exception {
        // Bob gets a presence entry before the chat opens, alongside the message history.
        TestHost.addPresence(BOB, 2, "busy");
        File photo = new File(TestHost.context().getCacheDir(), "p.png");
        // An empty file is enough, as long as the path exists for the image row.
        new FileOutputStream(photo).close();
        TestHost.addMessage(BOB, "Hi :)", 1, now - 5000, null, 0);
        TestHost.addMessage(BOB, "[file]:" + photo.getPath(), 0, now - 4000, null, 200);
        TestHost.addMessage(BOB, "[file]:/sdcard/voice.amr", 1, now - 2000, null, 200);
        // This message belongs to another number, so the list must end with only Bob's three rows.
        TestHost.addMessage("555", "not this chat", 1, now, null, 0);
        open(new Intent().putExtra("number", "+44 20 7946 0002"));
        assertEquals("Bob Jones", text(R.id.name));
        assertEquals(BOB, text(R.id.number));
        assertEquals("Registered", chat.getTitle().toString());
        ListView list = chat.messageList;
        TestHost.settle(() -> list.getChildCount() == 3);
        Spanned hi = (Spanned) ((TextView) list.getChildAt(0).findViewById(R.id.message_text)).getText();
        // The ":)" in "Hi :)" is drawn as a single ImageSpan.
        assertEquals(1, hi.getSpans(0, hi.length(), ImageSpan.class).length);
        // A "[file]:" message whose file exists shows only the file name and makes the image view
        // visible, while the plain text row keeps its image view hidden.
        assertEquals("p.png", ((TextView) list.getChildAt(1).findViewById(R.id.message_text)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.message_image).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.message_image).getVisibility());

        // A local broadcast with this action and a "newtext" extra replaces the text in the input
        // field.
        LocalBroadcastManager.getInstance(chat).sendBroadcast(new Intent("com.elvalio.itelmobiledialer.messageintent").putExtra("newtext", "typed"));
        TestHost.settle(() -> true);
        assertEquals("typed", chat.messageInput.getText().toString());
    }

    @Test
    public void textGoesOutOnlyWhenRegisteredAndNotEmpty() {
        open(new Intent().putExtra("number", "+44 20 7946 0002"));
        commands.clear();
        // The input field is still empty, so this click must add no command.
        click(R.id.button_send);
        assertTrue(commands.isEmpty());
        chat.messageInput.setText("hello");
        click(R.id.button_send);
        assertEquals("outgoingmessage=[" + BOB + ", hello]", lastCommand());
        // After a successful send the input field is cleared.
        assertEquals("", chat.messageInput.getText().toString());
        SIPProvider.registered = false;
        chat.messageInput.setText("again");
        click(R.id.button_send);
        // The count stays at 1, because only "hello" went out after the clear and the unregistered
        // send was refused with a toast.
        assertEquals(1, commands.size());
        assertEquals("Not registered: the message cannot go out", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emoticonsFilesAndVoiceNotesGoIntoTheChat() throws Exception {
        open(new Intent().putExtra("number", BOB));
        commands.clear();
        click(R.id.button_emoticon);
        pad(2);
        assertEquals(";)", chat.messageInput.getText().toString());

        click(R.id.button_filetransfer);
        pad(2);
        // Pad item 2 starts an ACTION_PICK request, and its result is fed back below.
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        File local = new File(TestHost.context().getCacheDir(), "local.jpg");
        new FileOutputStream(local).close();
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(local)));
        assertEquals("outgoingfile=[" + BOB + ", " + local.getPath() + "]", lastCommand());
        // This file URI points to a path that does not exist locally, so the result is refused
        // with a toast and the count stays at 1.
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///cloud/not-here.jpg")));
        assertEquals("The selected file is not locally stored", ShadowToast.getTextOfLatestToast());
        assertEquals(1, commands.size());

        pad(3);
        Intent chooser = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(FileChooserActivity.class.getName(), chooser.getComponent().getClassName());
        shadowOf(chat).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(local)));
        // The chooser result produces the second outgoing file, and the wait polls until it is
        // recorded.
        TestHost.settle(() -> commands.size() == 2);

        click(R.id.button_sound);
        // In sound mode the container's first child is clicked twice. After the second click a
        // voice_<digits>.amr file is sent and the pad is hidden.
        chat.emoPadContainer.getChildAt(0).performClick();
        chat.emoPadContainer.getChildAt(0).performClick();
        TestHost.settle(() -> commands.size() == 3);
        // The concatenation yields "\\+44…" in the regex, which escapes the number's leading plus
        // so it matches literally.
        assertTrue(lastCommand().matches("outgoingfile=\\[\\" + BOB + ", .*voice_\\d+\\.amr\\]"));
        assertEquals(View.GONE, chat.emoPadContainer.getVisibility());
    }

    @Test
    public void aChatKeepsItsNumberWhenAnotherChatOpensAndClosesAndAGroupsFilesGoToTheGroup() throws Exception {
        open(new Intent().putExtra("number", BOB));
        SendMessageActivity first = chat;
        // A second chat for another number is fully created and destroyed. The first chat must
        // still address Bob afterwards, so the two instances must not share the number.
        Robolectric.buildActivity(SendMessageActivity.class, new Intent(TestHost.context(), SendMessageActivity.class)
                .putExtra("number", "555 0100")).setup().pause().stop().destroy();
        chat = first;
        chat.messageInput.setText("hello");
        click(R.id.button_send);
        assertEquals("outgoingmessage=[" + BOB + ", hello]", lastCommand());

        SIPProvider.getInstance().FILE_TRANSFER = true;
        addGroup(1, 1);
        // Opening with a groupid instead of a number switches the screen to group mode.
        open(new Intent().putExtra("groupid", "g1").putExtra("selectednumbers", new String[] { "111", "222" }));
        click(R.id.button_filetransfer);
        pad(2);
        Intent gallery = shadowOf(chat).getNextStartedActivityForResult().intent;
        File local = new File(TestHost.context().getCacheDir(), "local.jpg");
        new FileOutputStream(local).close();
        shadowOf(chat).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(local)));
        // In group mode a file goes out as a group file addressed by group id, not to the member
        // numbers.
        assertEquals("outgoinggroupfile=[g1, " + local.getPath() + "]", lastCommand());
    }

    @Test
    public void aCancelledVideoKeepsTheSentPhotoAndAVideoWithoutAFileIsNotSent() {
        // Both capture actions need a resolvable activity, or the screen would have no camera to
        // start.
        for (String action : new String[] { MediaStore.ACTION_IMAGE_CAPTURE, MediaStore.ACTION_VIDEO_CAPTURE }) {
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "camera";
            camera.activityInfo.name = "camera.Capture";
            shadowOf(TestHost.context().getPackageManager()).addResolveInfoForIntent(new Intent(action), camera);
        }
        SIPProvider.getInstance().FILE_TRANSFER = true;
        open(new Intent().putExtra("number", BOB));
        commands.clear();
        click(R.id.button_filetransfer);
        pad(0);
        Intent capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        // The photo path comes from the EXTRA_OUTPUT Uri set on the capture Intent.
        File photo = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // A photo capture result without data still sends the file named in EXTRA_OUTPUT.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, null);
        assertEquals("outgoingfile=[" + BOB + ", " + photo.getPath() + "]", lastCommand());

        pad(1);
        capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        shadowOf(chat).receiveResult(capture, Activity.RESULT_CANCELED, null);
        // Cancelling the video capture must not delete the photo sent earlier.
        assertTrue(photo.exists());
        pad(1);
        capture = shadowOf(chat).getNextStartedActivityForResult().intent;
        // A content URI for the video gives the toast shown below and no command, so the count
        // stays at 1.
        shadowOf(chat).receiveResult(capture, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/1")));
        assertEquals("Something went wrong", ShadowToast.getTextOfLatestToast());
        assertEquals(1, commands.size());
    }

    @Test
    public void aGroupIsCreatedFromTheSelectedNumbers() {
        // With create_group the header shows the given name, and input stays disabled while the
        // group is being created.
        open(new Intent().putExtra("selectednumbers", new String[] { "+1 (555) 0100", "222" }).putExtra("groupname", "Team").putExtra("create_group", true));
        assertEquals("Team", text(R.id.name));
        assertFalse(chat.messageInput.isEnabled());
        // The creategroup command appears only after the main looper clock is moved forward by 100
        // ms.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        // Numbers are stripped of spaces and brackets and joined with semicolons, so "+1 (555)
        // 0100" and "222" become "+15550100;222".
        assertEquals("creategroup=[+15550100;222, Team]", lastCommand());
    }

    @Test
    public void aGroupsMenuAddsRemovesRenamesLeavesAndShowsMembers() {
        addGroup(1, 1);
        open(new Intent().putExtra("groupid", "g1").putExtra("selectednumbers", new String[] { "111", "222" }));
        assertEquals("Family", text(R.id.name));
        // The participant count here matches the two member numbers.
        assertEquals("2 participants", text(R.id.number));
        click(R.id.imageViewMenu);
        assertEquals(View.VISIBLE, chat.optionsView.getVisibility());

        click(R.id.textViewAddPeople);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(IMSPeopleSelectionActivity.class.getName(), pick.getComponent().getClassName());
        // People chosen in the selection screen come back as a list and are joined with semicolons
        // in the add command.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectednumbers", new ArrayList<>(List.of("333", "444"))));
        assertEquals("addgroupmember=[g1, 333;444]", lastCommand());

        click(R.id.textViewRemovePeople);
        Intent remove = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ShowGroupMembersActivity.class.getName(), remove.getComponent().getClassName());
        shadowOf(chat).receiveResult(remove, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selectednumbers", new ArrayList<>(List.of("222"))));
        assertEquals("removegroupmember=[g1, 222]", lastCommand());

        click(R.id.textViewChangeGroupName);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        // Pressing OK with the name field empty shows a toast and sends no command.
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.settle(() -> true);
        assertEquals("Empty string is not allowed", ShadowToast.getTextOfLatestToast());
        ((EditText) rename.findViewById(R.id.inputPassword)).setText("Kin");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestHost.settle(() -> true);
        assertEquals("changegroupname=[g1, Kin]", lastCommand());
        // A successful rename also updates the header name.
        assertEquals("Kin", text(R.id.name));

        click(R.id.textViewLeaveChat);
        // Unlike the other commands, exitgroup carries the group id without brackets.
        assertEquals("exitgroup=g1", lastCommand());

        click(R.id.contact_info_bar);
        // In group mode, tapping the info bar shows a dialog fragment tagged "dialog".
        assertNotNull(chat.getSupportFragmentManager().findFragmentByTag("dialog"));
    }

    @Test
    public void groupStatesHideTheMenuOrTheRemoveOption() {
        // Both states 0 give the restricted view checked below.
        addGroup(0, 0);
        open(new Intent().putExtra("groupid", "g1").putExtra("selectednumbers", new String[] { "111", "222" }));
        assertEquals(View.GONE, chat.menuButton.getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.message_sending_layout).getVisibility());
        assertEquals(View.GONE, chat.findViewById(R.id.textViewRemovePeople).getVisibility());
    }

    @Test
    public void aOneToOneMenuOpensTheContactAndThePickedContactOpensItsChat() {
        open(new Intent().putExtra("number", BOB));
        click(R.id.imageViewMenu);
        // In one-to-one mode the menu button starts the contact details screen instead of showing
        // group options.
        Intent details = shadowOf(chat).getNextStartedActivity();
        assertEquals(ShowDetailsActivity.class.getName(), chat.getPackageManager().resolveActivity(details, 0).activityInfo.name);
        ShowDetailsActivity contact = Robolectric.buildActivity(ShowDetailsActivity.class, details).setup().get();
        assertEquals("Bob Jones", ((TextView) contact.findViewById(R.id.display_name)).getText().toString());
        // Bob's details screen lists exactly one phone row.
        TestHost.settle(() -> ((ListView) contact.findViewById(R.id.phoneno)).getChildCount() == 1);

        click(R.id.contact_info_bar);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Uri carol = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 2);
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(carol));
        // Carol has a single number, so her chat opens at once with the spaces removed from "555
        // 0100".
        assertEquals("5550100", shadowOf(chat).getNextStartedActivity().getStringExtra("number"));

        // With several numbers the user picks one first.
        click(R.id.contact_info_bar);
        pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        // Contact id 3 is Dan, whose two numbers lead to a ConfirmDialogue titled with his name.
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 3)));
        Intent confirm = shadowOf(chat).getNextStartedActivityForResult().intent;
        ConfirmDialogue dialogue = Robolectric.buildActivity(ConfirmDialogue.class, confirm).setup().get();
        assertEquals("Dan Brown", dialogue.getTitle().toString());
        // Position 1 chooses the second number, "222". The dialogue's result code and Intent are
        // then fed back to the chat.
        dialogue.getListView().performItemClick(null, 1, 1);
        shadowOf(chat).receiveResult(confirm, shadowOf(dialogue).getResultCode(), shadowOf(dialogue).getResultIntent());
        assertEquals("222", shadowOf(chat).getNextStartedActivity().getStringExtra("number"));
    }

    @Test
    public void aMessagesOptionsCopyDeleteAndForwardIt() {
        TestHost.addMessage(BOB, "keep this", 1, now - 2000, null, 0);
        TestHost.addMessage(BOB, "drop this", 1, now - 1000, null, 0);
        open(new Intent().putExtra("number", BOB));
        ListView list = chat.messageList;
        TestHost.settle(() -> list.getChildCount() == 2);
        // A long click on a row opens the options popup for that message.
        list.getChildAt(0).performLongClick();
        assertTrue(chat.optionsPopup.isShowing());
        chat.optionsPopup.copyButton.performClick();
        assertEquals("keep this", ((ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        list.getChildAt(1).performLongClick();
        chat.optionsPopup.deleteButton.performClick();
        // Deleting the second message leaves one row, and the wait polls the adapter count.
        TestHost.settle(() -> list.getAdapter().getCount() == 1);

        list.getChildAt(0).performLongClick();
        chat.optionsPopup.forwardButton.performClick();
        TestHost.settle(() -> true);
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(ContactsContract.Contacts.CONTENT_URI, pick.getData());
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, 2)));
        // Forwarding to the picked contact starts an activity whose "compose" extra holds the
        // message text.
        assertEquals("keep this", shadowOf(chat).getNextStartedActivity().getStringExtra("compose"));
    }
}
