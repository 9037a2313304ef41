/*
 * Drives the call log tab inside RootActivity, with rows written as the engine would write them.
 * It checks the three pages (all, VoIP and call-through) shown when both services are on: their
 * headers, names, type icons and durations. It also covers calling back on a tap, deleting ticked
 * rows in edit mode, select all, the context menu, selecting pages by tab and by swipe, paging by
 * fifty, and select all after loads that end out of order. setUp gives each test a fresh TestHost
 * device and root activity; open() starts the tab and waits for the all page's first cursor.
 */
package com.elvalio.itelmobiledialer.calllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.TestHost;
import com.elvalio.itelmobiledialer.dialer.RootActivity;
import com.elvalio.itelmobiledialer.signalling.SIPProvider;
import com.elvalio.mobiledialer.digivoice_international_inc.media_call.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CallLogTest {
    /**
     * One day in milliseconds, for calls dated yesterday and three days back.
     */
    private static final long DAY = 86400000;
    /**
     * Taken once per test, so the dates written and the headers expected in the assertions come
     * from the same instant.
     */
    private final long now = System.currentTimeMillis();
    private RootActivity root;
    private CallLogActivity activity;

    @Before
    public void setUp() {
        TestHost.start();
        // With both services on the screen has three pages and the tab strip; the single-page test
        // turns call-through off after this.
        SIPProvider.getConfig().VOIP = true;
        SIPProvider.getConfig().CALLTHROUGH = true;
        root = Robolectric.buildActivity(RootActivity.class).setup().get();
    }

    private void open() {
        activity = TestHost.startTab(root, CallLogActivity.class);
        // The cursor can arrive before the list binds its rows, which is why reads go through
        // settledRows.
        TestHost.settle(() -> activity.allFragment.cursor != null);
    }

    /** The name, number and header texts of each row of a page, in list order. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only a row that begins a day group shows its header, so each other row reads just
            // name|number|duration.
            String header = row.findViewById(R.id.header_spec).getVisibility() == View.VISIBLE
                    ? ((TextView) row.findViewById(R.id.header)).getText() + "|" : "";
            rows.add(header + text(row, R.id.pcl_name) + "|" + text(row, R.id.pcl_number) + "|" + text(row, R.id.pcl_duration));
        }
        return rows;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static List<String> settledRows(ListView list, int count) {
        // Waits for both the adapter count and the laid-out children, since the adapter can hold
        // the rows before the list has laid them out.
        TestHost.settle(() -> list.getAdapter().getCount() == count && list.getChildCount() == count);
        return rows(list);
    }

    /**
     * Types 1, 2, 3 and 0 show, by the icon check below, as incoming, missed, call-through and
     * outgoing. 95 s reads 1:35 and 0 s reads 0:00. On the call-through page 300 s reads 5 min.
     * 4000 s reads 1:06:40 (4000/3600 = 1, 4000/60 % 60 = 6, 4000 % 60 = 40).
     */
    private void addCalls() {
        TestHost.addCallLog("+44 20 7946 0001", 95, 1, now - 60000);
        TestHost.addCallLog("555 0199", 0, 2, now - 120000);
        TestHost.addCallLog("+44 20 7946 0001", 300, 3, now - DAY);
        TestHost.addCallLog("555 0100", 4000, 0, now - 3 * DAY);
    }

    @Test
    public void openShowsEachPageWithHeadersContactsTypesAndDurations() {
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, photo);
        // The contact's number is stored with brackets and a dash; the rows still expect Alice's
        // name for the engine's plain number.
        TestHost.addContact("Alice Smith", "+44 (20) 7946-0001", photo.toByteArray(), false);
        addCalls();
        open();

        // Calls older than yesterday are headed by their date in this pattern.
        String older = new SimpleDateFormat("dd, MMM yyyy").format(new Date(now - 3 * DAY));
        // Newest first. For a number with no contact the name column shows the number and the
        // number column shows Unknown.
        assertEquals(List.of("Today|Alice Smith|+44 20 7946 0001|1:35", "555 0199|Unknown|0:00",
                "Yesterday|Alice Smith|+44 20 7946 0001|5 min", older + "|555 0100|Unknown|1:06:40"),
                settledRows(activity.allFragment.listView, 4));
        ListView all = activity.allFragment.listView;
        // Alice's 4-pixel photo is shown at its own width, and the unknown number's row gets a
        // different picture.
        assertEquals(4, ((BitmapDrawable) ((ImageView) all.getChildAt(0).findViewById(R.id.contact_image)).getDrawable()).getBitmap().getWidth());
        assertNotSame(((ImageView) all.getChildAt(0).findViewById(R.id.contact_image)).getDrawable().getConstantState(),
                ((ImageView) all.getChildAt(1).findViewById(R.id.contact_image)).getDrawable().getConstantState());
        // In row order, matching the types 1, 2, 3 and 0 written by addCalls.
        int[] icons = { android.R.drawable.sym_call_incoming, android.R.drawable.sym_call_missed,
                R.drawable.outgoing_callthrough, android.R.drawable.sym_call_outgoing };
        for (int i = 0; i < 4; i++)
            assertSame(activity.getDrawable(icons[i]).getConstantState(), all.getChildAt(i).findViewById(R.id.pcl_type).getBackground().getConstantState());

        // With both services on, the tab strip shows and the plain call_history title is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calllog_tabs).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.call_history).getVisibility());
        activity.findViewById(R.id.voip_call_tab).performClick();
        TestHost.settle(() -> activity.voipFragment.cursor != null);
        // The VoIP page leaves out the type 3 call, and the call-through page holds only that
        // call, headed Yesterday.
        assertEquals(List.of("Today|Alice Smith|+44 20 7946 0001|1:35", "555 0199|Unknown|0:00", older + "|555 0100|Unknown|1:06:40"),
                settledRows(activity.voipFragment.listView, 3));
        activity.findViewById(R.id.access_number_tab).performClick();
        TestHost.settle(() -> activity.callThroughFragment.cursor != null);
        assertEquals(List.of("Yesterday|Alice Smith|+44 20 7946 0001|5 min"), settledRows(activity.callThroughFragment.listView, 1));
    }

    @Test
    public void withoutBothServicesThereIsOnePageAndThePlainTitle() {
        SIPProvider.getConfig().CALLTHROUGH = false;
        open();
        assertEquals(1, activity.fragments.size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.call_history).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.calllog_tabs).getVisibility());
    }

    @Test
    public void tappingARowCallsItsNumberBack() {
        addCalls();
        open();
        // Registered before the tap, so the broadcast the tap sends lands in this list.
        List<String> started = TestHost.engineCommands();
        settledRows(activity.allFragment.listView, 4);
        activity.allFragment.listView.getChildAt(1).findViewById(R.id.log_item).performClick();
        TestHost.settle(() -> !started.isEmpty());
        // Row 1 is the missed call from 555 0199.
        assertEquals(List.of("startcall=555 0199"), started);
    }

    @Test
    public void tickedRowsAreDeletedAndEditModeNeedsRows() {
        open();
        // With no rows, the delete button does not enter edit mode.
        activity.findViewById(R.id.delete_call_log).performClick();
        assertFalse(activity.allFragment.editMode);

        addCalls();
        ListView list = activity.allFragment.listView;
        settledRows(list, 4);
        activity.findViewById(R.id.delete_call_log).performClick();
        assertTrue(activity.allFragment.editMode);
        // One pass of the looper rebinds the rows with their tick boxes shown.
        TestHost.settle(() -> true);
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.item_select).getVisibility());
        // Rows 0 and 2 end up ticked (both of Alice's calls); row 3 is ticked and then unticked,
        // so it stays.
        list.getChildAt(0).findViewById(R.id.log_item).performClick();
        list.getChildAt(3).findViewById(R.id.log_item).performClick();
        list.getChildAt(3).findViewById(R.id.log_item).performClick();
        list.getChildAt(2).findViewById(R.id.log_item).performClick();
        activity.allFragment.getView().findViewById(R.id.take_action).performClick();

        assertFalse(activity.allFragment.editMode);
        String older = new SimpleDateFormat("dd, MMM yyyy").format(new Date(now - 3 * DAY));
        // 555 0199 is now the first row, so it takes the Today header.
        assertEquals(List.of("Today|555 0199|Unknown|0:00", older + "|555 0100|Unknown|1:06:40"), settledRows(list, 2));

        // Each edit mode starts with nothing ticked: a tick left by closing edit mode is not deleted.
        activity.findViewById(R.id.delete_call_log).performClick();
        // Ticked, then edit mode is closed and opened again; only the row ticked afterwards, 555
        // 0100, is deleted.
        list.getChildAt(0).findViewById(R.id.log_item).performClick();
        activity.findViewById(R.id.delete_call_log).performClick();
        activity.findViewById(R.id.delete_call_log).performClick();
        list.getChildAt(1).findViewById(R.id.log_item).performClick();
        activity.allFragment.getView().findViewById(R.id.take_action).performClick();
        assertEquals(List.of("Today|555 0199|Unknown|0:00"), settledRows(list, 1));
    }

    @Test
    public void selectAllDeletesEveryLogOfThePageKindWhateverIsTicked() {
        addCalls();
        open();
        activity.findViewById(R.id.access_number_tab).performClick();
        TestHost.settle(() -> activity.callThroughFragment.cursor != null);
        ListView callThrough = activity.callThroughFragment.listView;
        settledRows(callThrough, 1);
        activity.findViewById(R.id.delete_call_log).performClick();
        // Select all on the call-through page deletes its one row, and the all page drops from
        // four rows to three.
        activity.callThroughFragment.getView().findViewById(R.id.edit_option_select_all).performClick();
        activity.callThroughFragment.getView().findViewById(R.id.take_action).performClick();
        settledRows(callThrough, 0);
        assertEquals(3, settledRows(activity.allFragment.listView, 3).size());

        activity.findViewById(R.id.voip_call_tab).performClick();
        TestHost.settle(() -> activity.voipFragment.cursor != null);
        ListView list = activity.voipFragment.listView;
        settledRows(list, 3);
        activity.findViewById(R.id.delete_call_log).performClick();
        // Row 1 is ticked before select all; the count of 3 shows that select all does not untick
        // it.
        list.getChildAt(1).findViewById(R.id.log_item).performClick();
        activity.voipFragment.getView().findViewById(R.id.edit_option_select_all).performClick();
        assertEquals(3, activity.voipFragment.selectedIds.size());
        activity.voipFragment.getView().findViewById(R.id.take_action).performClick();
        settledRows(list, 0);
        // Deleting every VoIP row empties the all page too, since the call-through row was already
        // gone.
        settledRows(activity.allFragment.listView, 0);
    }

    @Test
    public void theContextMenuDeletesTheLongPressedRow() {
        addCalls();
        open();
        ListView list = activity.allFragment.listView;
        settledRows(list, 4);
        // The long press is expected to be handled; the menu's first item deletes that row.
        assertTrue(list.getChildAt(1).findViewById(R.id.log_item).performLongClick());
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(0);
        assertEquals(3, settledRows(list, 3).size());
        assertFalse(rows(list).toString().contains("555 0199"));
    }

    @Test
    public void tabsSelectTheirPageAndLeavingAPageEndsItsEditMode() {
        addCalls();
        open();
        settledRows(activity.allFragment.listView, 4);
        activity.findViewById(R.id.delete_call_log).performClick();
        assertTrue(activity.allFragment.editMode);

        TextView allTab = activity.findViewById(R.id.all_tab);
        TextView voipTab = activity.findViewById(R.id.voip_call_tab);
        ViewPager pager = activity.findViewById(R.id.viewPager);
        voipTab.performClick();
        // The pager scrolls in animation frames, which the device draws.
        TestHost.settle(() -> { pager.computeScroll(); return !activity.allFragment.editMode; });
        assertEquals(1, pager.getCurrentItem());
        // The selected middle tab takes its selected background and white text, while the
        // unselected left tab keeps its plain background and black text.
        assertSame(activity.getDrawable(R.drawable.viewpager_tab_background_middle_selected).getConstantState(), voipTab.getBackground().getConstantState());
        assertSame(activity.getDrawable(R.drawable.viewpager_tab_background_left).getConstantState(), allTab.getBackground().getConstantState());
        assertEquals(activity.getResources().getColor(R.color.white), voipTab.getCurrentTextColor());
        assertEquals(activity.getResources().getColor(R.color.black), allTab.getCurrentTextColor());

        pager.beginFakeDrag();
        // Dragging 250 px to the left moves from page 1 to page 2, the call-through page, whose
        // tab takes the right selected background.
        pager.fakeDragBy(-250);
        pager.endFakeDrag();
        TestHost.settle(() -> { pager.computeScroll(); return pager.getCurrentItem() == 2; });
        TextView callThroughTab = activity.findViewById(R.id.access_number_tab);
        assertSame(activity.getDrawable(R.drawable.viewpager_tab_background_right_selected).getConstantState(), callThroughTab.getBackground().getConstantState());
    }

    @Test
    public void pagesLoadFiftyMoreAtTheLastRowUntilALoadBringsNothingNew() {
        // 120 calls one second apart, so the list order matches i.
        for (int i = 0; i < 120; i++)
            TestHost.addCallLog("555 " + (1000 + i), 10, 0, now - i * 1000);
        open();
        ListView list = activity.allFragment.listView;
        // Each load brings 50 more rows, up to the 120 there are; selecting the last row asks for
        // the next load.
        for (int count : new int[] { 50, 100, 120 }) {
            TestHost.settle(() -> list.getAdapter().getCount() == count);
            list.setSelection(count - 1);
        }
        // Waits until a load has brought no new rows.
        TestHost.settle(() -> activity.allFragment.cursorUnchanged);
        android.support.v4.content.Loader loader = activity.allFragment.getLoaderManager().getLoader(0);
        list.setSelection(0);
        list.setSelection(119);
        TestHost.settle(() -> true);
        // After that load, reaching the last row again starts no further load: the loader is the
        // same instance and the count stays at 120.
        assertSame(loader, activity.allFragment.getLoaderManager().getLoader(0));
        assertEquals(120, list.getAdapter().getCount());
    }

    @Test
    public void selectAllReadsTheDeliveredRowsWhenAReplacedLoadEndsLast() throws Exception {
        // 60 rows, so the first load shows 50 of them.
        for (int i = 0; i < 60; i++)
            TestHost.addCallLog("555 " + (1000 + i), 10, 0, now - i * 1000);
        open();
        ListView list = activity.allFragment.listView;
        TestHost.settle(() -> list.getAdapter().getCount() == 50);
        // The engine writes a call: the page's loader starts a load, held here on its way.
        Loader replaced = activity.allFragment.getLoaderManager().getLoader(0);
        List<Runnable> held = new ArrayList<>();
        // Loads this loader starts go into the list instead of running.
        ReflectionHelpers.setField(replaced, "mExecutor", (Executor) held::add);
        TestHost.addCallLog("555 0001", 10, 0, now);
        // Delivering the change notification makes the loader queue one load, which stays held.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, held.size());
        // Binding the last row replaces the loader; the new load ends first, the replaced one
        // after it, and its rows are dropped.
        list.getAdapter().getView(49, null, list);
        Loader next = activity.allFragment.getLoaderManager().getLoader(0);
        ((Future<?>) ReflectionHelpers.getField(ReflectionHelpers.getField(next, "mTask"), "mFuture")).get();
        held.get(0).run();
        // 60 rows plus the new call, from the newer load.
        TestHost.settle(() -> list.getAdapter().getCount() == 61);

        activity.findViewById(R.id.delete_call_log).performClick();
        activity.allFragment.getView().findViewById(R.id.edit_option_select_all).performClick();
        // Select all counts the 61 rows the list holds, not the rows of the held load.
        assertEquals(61, activity.allFragment.selectedIds.size());
    }

    @Test
    public void aRowUntickedAfterSelectAllIsKeptWhenTheRestAreDeleted() {
        addCalls();
        open();
        ListView list = activity.allFragment.listView;
        settledRows(list, 4);
        activity.findViewById(R.id.delete_call_log).performClick();
        activity.allFragment.getView().findViewById(R.id.edit_option_select_all).performClick();
        TestHost.settle(() -> true);
        // Unticks the newest row after select all, so it is the only row left; it was added with
        // no contact, so it shows the number and Unknown.
        list.getChildAt(0).findViewById(R.id.log_item).performClick();
        activity.allFragment.getView().findViewById(R.id.take_action).performClick();
        assertEquals(List.of("Today|+44 20 7946 0001|Unknown|1:35"), settledRows(list, 1));
    }
}
