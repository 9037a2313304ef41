/*
 * Robolectric tests for the phone book tab hosted in RootActivity, run on a 1000dp-high screen so
 * every row of a short list is laid out as a child view. setUp stores four contacts through
 * TestHost: one with a 4x4 PNG photo, one without a number, and two with the flag that puts them
 * on the favourites tab. It then builds the root activity, and each test opens the tab with
 * open(). Calls and SMS are checked through the engine commands TestHost records, and list
 * contents through the views that names() waits for. Statics on SIPProvider switch the IM tab and
 * the app-contact marks, so they are reset here before each test.
 */
package com.elvalio.itelmobiledialer.phonebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestHost;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.itelmobiledialer.util.ContactUtils;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class PhoneBookTest {
    private RootActivity root;
    private PhoneBookContainerActivity activity;
    private List<String> commands;

    @Before
    public void setUp() {
        TestHost.start();
        // The list filled with the commands sent to the engine; tests assert on it, e.g.
        // "startcall=...".
        commands = TestHost.engineCommands();
        // Both switches start off; single tests turn them on before opening the tab.
        SIPProvider.getInstance().IM = false;
        SIPProvider.appContactsEnabled = false;
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        // A 4x4 image whose width the contacts page test reads back from Bob's row.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        // The lower-case name checks that sorting puts "carol White" after "Bob Jones". The
        // contact without a number appears only among the favourites.
        TestHost.addContact("carol White", "+1 555 0100", null, false);
        TestHost.addContact("Alice Smith", "+44 20 7946 0001", null, true);
        TestHost.addContact("Bob Jones", "+44 (20) 7946-0002", photo.toByteArray(), false);
        TestHost.addContact("Dan No Number", null, null, true);
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
    }

    private void open() {
        // Opens the phone book as a tab of the root activity and returns its screen.
        activity = TestHost.startTab(root, PhoneBookContainerActivity.class);
    }

    private TabPagerAdapter pages() {
        return (TabPagerAdapter) ((ViewPager) activity.findViewById(R.id.viewPager)).getAdapter();
    }

    private static List<String> names(ListView list, int count) {
        // Waits until the adapter holds exactly count rows and all of them are laid out, so the
        // names read below are complete.
        TestHost.settle(() -> list.getAdapter() != null && list.getAdapter().getCount() == count && list.getChildCount() == count);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            names.add(((TextView) list.getChildAt(i).findViewById(R.id.tvName)).getText().toString());
        return names;
    }

    @Test
    public void theContactsPageListsNamedContactsWithNumbersPhotosAppUsersAndPresence() {
        SIPProvider.appContactsEnabled = true;
        // The presence is stored under the digits-only form of Bob's "+44 (20) 7946-0002", and
        // Bob's row shows it.
        TestHost.addPresence("+442079460002", 2, "in a meeting");
        open();
        ListView list = activity.findViewById(android.R.id.list);
        // Dan has no number and is left out; the order ignores case.
        assertEquals(List.of("Alice Smith", "Bob Jones", "carol White"), names(list, 3));
        View alice = list.getChildAt(0), bob = list.getChildAt(1);
        // Bob starts a new letter, so his row shows the "B" section header.
        assertEquals("B", ((TextView) bob.findViewById(R.id.header)).getText().toString());
        assertEquals(View.VISIBLE, bob.findViewById(R.id.header).getVisibility());
        assertEquals(4, ((android.graphics.drawable.BitmapDrawable) ((ImageView) bob.findViewById(R.id.contact_image)).getDrawable()).getBitmap().getWidth());
        assertSame(activity.getDrawable(R.drawable.ic_phonebook_inaani).getConstantState(), ((ImageView) bob.findViewById(R.id.callfree)).getDrawable().getConstantState());
        assertSame(activity.getDrawable(R.drawable.ic_phonebook_transparent).getConstantState(), ((ImageView) alice.findViewById(R.id.callfree)).getDrawable().getConstantState());
        TestHost.settle(() -> bob.findViewById(R.id.presence).getVisibility() == View.VISIBLE);
        // Presence status 2 shows as the busy icon, while Alice, who has no presence record, has
        // her indicator hidden.
        assertSame(activity.getDrawable(android.R.drawable.presence_busy).getConstantState(), ((ImageView) bob.findViewById(R.id.presence)).getDrawable().getConstantState());
        assertEquals(View.INVISIBLE, alice.findViewById(R.id.presence).getVisibility());

        // Adding a contact goes to the system contacts app with an insert intent.
        activity.findViewById(R.id.add_contact).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, add.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_URI, add.getData());
    }

    @Test
    public void typingFiltersTheListAndAnUnchangedFilterLoadsNothing() {
        open();
        ListView list = activity.findViewById(android.R.id.list);
        names(list, 3);
        ContactListFragment contacts = (ContactListFragment) pages().getItem(0);
        android.support.v4.content.Loader loader = contacts.getLoaderManager().getLoader(0);
        // Filtering with the same, still empty, text keeps the current loader instead of creating
        // a new one.
        contacts.filterContacts("");
        assertSame(loader, contacts.getLoaderManager().getLoader(0));

        EditText search = activity.findViewById(R.id.searchText);
        search.setText("jo");
        // "jo" matches only "Bob Jones".
        assertEquals(List.of("Bob Jones"), names(list, 1));
        loader = contacts.getLoaderManager().getLoader(0);
        // Repeating the current filter again leaves the loader untouched.
        contacts.filterContacts("jo");
        assertSame(loader, contacts.getLoaderManager().getLoader(0));
        search.setText("");
        assertEquals(3, names(list, 3).size());
    }

    @Test
    public void touchingTheSideIndexJumpsToThatSectionAndShowsItsLetter() {
        open();
        ListView list = activity.findViewById(android.R.id.list);
        names(list, 3);
        View index = activity.findViewById(R.id.side_index);
        TextView letter = activity.findViewById(R.id.scroll_text);
        // Three initials (A, B, C) split the index height into three equal sections.
        float sectionHeight = index.getHeight() / 3f;
        long now = SystemClock.uptimeMillis();
        // y at 1.5 sections falls in the middle section, which belongs to "B".
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, sectionHeight * 1.5f, 0));
        // An always-true condition just lets pending UI work run once.
        TestHost.settle(() -> true);
        assertEquals(View.VISIBLE, letter.getVisibility());
        assertEquals("B", letter.getText().toString());
        // Below the last section the last one is taken.
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 5, index.getHeight() + 50, 0));
        TestHost.settle(() -> true);
        assertEquals("C", letter.getText().toString());
        // Lifting the finger hides the letter again.
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, index.getHeight() + 50, 0));
        assertEquals(View.INVISIBLE, letter.getVisibility());
    }

    @Test
    public void tabsSelectTheFavouritesAndTheSubscribedNumbers() {
        // With IM on, the pager holds three pages: contacts, subscribed numbers and favourites.
        SIPProvider.getInstance().IM = true;
        // Carol's number in digits-only form, so it appears on the subscribed list.
        TestHost.addPresence("+15550100", 1, "at work");
        open();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        assertEquals(3, pages().getCount());
        TextView subscribedTab = activity.findViewById(R.id.subscribed_numbers_tab);
        subscribedTab.performClick();
        // computeScroll advances the pager's scroll until the subscribed page is current.
        TestHost.settle(() -> { pager.computeScroll(); return pager.getCurrentItem() == 1; });
        // The selected tab's text turns white; after the next tab switch it returns to black.
        assertEquals(activity.getResources().getColor(R.color.white), subscribedTab.getCurrentTextColor());
        ListView subscribed = ((SubscribedNumbersFragment) pages().getItem(1)).getListView();
        TestHost.settle(() -> subscribed.getChildCount() == 1);
        assertEquals("+15550100", ((TextView) subscribed.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());
        // Status 1 with its note is shown as "Online · at work".
        assertEquals("Online · at work", ((TextView) subscribed.getChildAt(0).findViewById(android.R.id.text2)).getText().toString());

        TextView favouritesTab = activity.findViewById(R.id.favourites_tab);
        favouritesTab.performClick();
        TestHost.settle(() -> { pager.computeScroll(); return pager.getCurrentItem() == 2; });
        assertSame(activity.getDrawable(R.drawable.viewpager_tab_background_right_selected).getConstantState(), favouritesTab.getBackground().getConstantState());
        assertEquals(activity.getResources().getColor(R.color.black), subscribedTab.getCurrentTextColor());
        // Favourites include Dan even though he has no number.
        assertEquals(List.of("Alice Smith", "Dan No Number"), names(activity.findViewById(R.id.favorite), 2));
    }

    @Test
    public void theFavouritesTabOpensStraightFromTheContactsPage() {
        SIPProvider.getInstance().IM = true;
        open();
        ListView contacts = pages().getItem(0).getView().findViewById(android.R.id.list);
        TestHost.settle(() -> contacts.getChildCount() == 3);
        activity.findViewById(R.id.favourites_tab).performClick();
        // The favourites list is filled on the first switch, with no extra wait for the pager.
        assertEquals(List.of("Alice Smith", "Dan No Number"), names(activity.findViewById(R.id.favorite), 2));
    }

    @Test
    public void aContactsDetailsOfferCallSmsAndChatStarAndEditAndBackStepsOut() {
        open();
        ListView list = activity.findViewById(android.R.id.list);
        names(list, 3);
        // The second row is Bob Jones.
        list.getChildAt(1).performClick();
        TestHost.settle(() -> activity.getSupportFragmentManager().findFragmentByTag("showDetailsFragment") != null
                && activity.findViewById(R.id.display_name) != null);
        ShowDetailsFragment details = (ShowDetailsFragment) activity.getSupportFragmentManager().findFragmentByTag("showDetailsFragment");
        assertEquals("Bob Jones", ((TextView) activity.findViewById(R.id.display_name)).getText().toString());
        ListView numbers = activity.findViewById(R.id.phoneno);
        TestHost.settle(() -> numbers.getChildCount() == 1);
        View options = activity.findViewById(R.id.show_options_layout);
        // The call, SMS and chat options stay hidden until a number is chosen.
        assertEquals(View.GONE, options.getVisibility());

        numbers.getChildAt(0).performClick();
        assertEquals(View.VISIBLE, options.getVisibility());
        activity.findViewById(R.id.call_button).performClick();
        TestHost.settle(() -> !commands.isEmpty());
        // The call command carries the number's digits without the plus or separators.
        assertEquals(List.of("startcall=442079460002"), commands);
        assertEquals(View.GONE, options.getVisibility());

        // The engine's dial pad news closes the options; Back closes them first, then the details.
        numbers.getChildAt(0).performClick();
        // The dialpad broadcast makes the details page hide the open options.
        LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent("com.elvalio.dialer.dialpad_intent_filter"));
        TestHost.settle(() -> true);
        assertEquals(View.GONE, options.getVisibility());
        numbers.getChildAt(0).performClick();
        // With the options open, Back only hides them and leaves the root activity running.
        activity.onBackPressed();
        assertEquals(View.GONE, options.getVisibility());
        assertFalse(root.isFinishing());

        activity.findViewById(R.id.fav).performClick();
        // The star toggles the contact's favourite flag, and its background follows the state.
        assertTrue(ContactUtils.isFavorite(activity, "" + details.contactId));
        assertSame(activity.getDrawable(android.R.drawable.btn_star_big_on).getConstantState(), activity.findViewById(R.id.fav).getBackground().getConstantState());
        activity.findViewById(R.id.fav).performClick();
        assertFalse(ContactUtils.isFavorite(activity, "" + details.contactId));
        activity.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        // Editing opens the system editor for this contact's URI.
        assertEquals(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, details.contactId), edit.getData());

        // The first Back removes the details fragment; the second, on the list, finishes the root
        // activity.
        activity.onBackPressed();
        TestHost.settle(() -> activity.getSupportFragmentManager().findFragmentByTag("showDetailsFragment") == null);
        assertNull(activity.findViewById(R.id.display_name));
        activity.onBackPressed();
        assertTrue(root.isFinishing());
    }

    @Test
    public void returningToTheDialerBringsTheFirstTabBack() {
        open();
        root.getTabHost().setCurrentTab(1);
        // Returns the root's tab host from tab 1 to the first tab.
        activity.returnToDialer();
        assertEquals(0, root.getTabHost().getCurrentTab());
    }

    @Test
    public void theContactScreenSendsTheChosenNumberAndCloses() {
        // The standalone details screen takes the contact's name, id and lookup key from the
        // intent extras.
        Intent intent = new Intent(TestHost.context(), ShowDetailsActivity.class).putExtra("name", "Bob Jones")
                .putExtra("_id", 3L).putExtra("lookup", "lookup3");
        ShowDetailsActivity screen = Robolectric.buildActivity(ShowDetailsActivity.class, intent).setup().get();
        assertEquals("Bob Jones", ((TextView) screen.findViewById(R.id.display_name)).getText().toString());
        ListView numbers = screen.findViewById(R.id.phoneno);
        TestHost.settle(() -> numbers.getChildCount() == 1);
        numbers.getChildAt(0).performClick();
        // Back with the options open only hides them, as on the tab.
        screen.onBackPressed();
        assertEquals(View.GONE, screen.optionsLayout.getVisibility());
        assertFalse(screen.isFinishing());
        numbers.getChildAt(0).performClick();
        screen.findViewById(R.id.fav).performClick();
        assertTrue(ContactUtils.isFavorite(screen, "3"));
        screen.findViewById(R.id.sms_button).performClick();
        TestHost.settle(() -> !commands.isEmpty());
        // Sending an SMS passes the number to the engine and closes the screen.
        assertEquals(List.of("startsms=442079460002"), commands);
        assertTrue(screen.isFinishing());
    }
}
