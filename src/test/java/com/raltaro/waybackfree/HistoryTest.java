/*
 * Tests PoaActivity against rows written straight into the database, with Service granted,
 * bindable and started before each test. The helpers drain the main looper and then force a 320 by
 * 470 layout, so that RecyclerView creates the holder for a given position before its views are
 * read. ActiveRecyclerFragment is called to switch between the lists, and the status lights are
 * checked through MainActivityTest's assertLights.
 */
package com.raltaro.waybackfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/** PoaActivity: the lists of stops, deleting one, its map, and the status lights. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private Service service;
    private PoaActivity activity;

    @Before
    public void startService() {
        service = Host.runningService();
    }

    private void history() {
        // setup runs create, start and resume, so the activity loads its list as it would on
        // screen.
        activity = Robolectric.buildActivity(PoaActivity.class).setup().get();
    }

    private RecyclerView list() {
        // Pending main-looper work runs first, so the list has its adapter and data before it is
        // looked up.
        Host.idle();
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    private View row(int position) {
        RecyclerView list = list();
        // Robolectric does no layout by itself. Scrolling, measuring and laying out at a fixed
        // size makes the holder for that position exist; without it,
        // findViewHolderForAdapterPosition can return null.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 470);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(int position, int id) {
        return ((TextView) row(position).findViewById(id)).getText().toString();
    }

    private int header(int position) {
        return row(position).findViewById(R.id.CardJour).getVisibility();
    }

    @Test
    public void historyListsTodaysStopsUnderADayHeader() {
        Host.store(Host.date(0, 0), "10:00", 45.1, 5, "A");
        Host.store(Host.date(0, 0), "11:00", 45.3, 5, "B");
        // Yesterday's stop is left out of the default list, so only today's two rows are shown.
        Host.store(Host.date(0, -1), "09:00", 45.2, 5, "C");
        history();
        assertEquals(2, list().getAdapter().getItemCount());
        assertEquals("A", text(0, R.id.Adresse));
        assertEquals("11:00", text(1, R.id.Heure));
        assertEquals(Host.date(0, 0), text(0, R.id.Jour));
        // The day header is VISIBLE on the first row of the day and INVISIBLE on the next row of
        // the same day.
        assertEquals(View.VISIBLE, header(0));
        assertEquals(View.INVISIBLE, header(1));
    }

    @Test
    public void historyWithNoStopShowsToast() {
        history();
        assertEquals(0, list().getAdapter().getItemCount());
        // The toast uses a custom view, so its text is read from the ToastText view.
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.ToastText);
        assertEquals(activity.getString(R.string.stoast5), toast.getText().toString());
    }

    @Test
    public void deleteAsksFirstThenYesDeletesAndNoKeeps() {
        Host.store(Host.date(0, 0), "10:00", 45.1, 5, "A");
        Host.store(Host.date(0, 0), "11:00", 45.3, 5, "B");
        history();
        // The row's image opens a confirmation dialog; the negative button keeps both rows.
        row(0).findViewById(R.id.imageRecycler).performClick();
        Host.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals(2, Host.rows().size());

        row(0).findViewById(R.id.imageRecycler).performClick();
        Host.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(1, Host.rows().size());
        // Rows are read in id order, so the row left is the 11:00 stop.
        assertTrue(Host.rows().get(0).endsWith("11:00 B"));
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("B", text(0, R.id.Adresse));
    }

    @Test
    public void rowAddressShowsThatStopOnTheMapOverTodaysStops() {
        Host.store(Host.date(0, 0), "10:00", 45.1, 5, "A");
        Host.store(Host.date(0, 0), "11:00", 45.3, 5, "x\nB");
        history();
        // Both of today's stops are drawn as markers when the screen loads. The address "x\nB" is
        // logged as marker B, the text after the line break.
        Host.waitFor(() -> MainActivityTest.mapLog().contains("marker A at 45.1,5.0") && MainActivityTest.mapLog().contains("marker B at 45.3,5.0"), 5);

        // Clearing the log lets the next checks see only what the tapped row draws.
        ShadowLog.reset();
        row(1).findViewById(R.id.Adresse).performClick();
        Host.idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertTrue(shown instanceof Map_Fragment);
        // The map replaces the list in main_fragment with one back-stack entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        Host.waitFor(() -> MainActivityTest.mapLog().contains("marker B at 45.3,5.0"), 5);
        // No 45.1 in the log means the other stop is not drawn with this one.
        assertFalse(MainActivityTest.mapLog().contains("45.1"));
    }

    @Test
    public void weekListMonthListAndOneMonth() {
        Host.store(Host.date(0, 0), "10:00", 45.1, 5, "today");
        Host.store(Host.date(-1, 0), "10:00", 45.1, 5, "last month");
        history();
        // Last month's stop is at least 28 days back, so the week list holds only today's stop.
        activity.ActiveRecyclerFragment(2, 0, false);
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("today", text(0, R.id.Adresse));

        activity.ActiveRecyclerFragment(-1, 0, true);
        // The twelve-month list has one row per month, so the current month sits at the zero-based
        // Calendar.MONTH position, with January at 0.
        assertEquals(12, list().getAdapter().getItemCount());
        int month = Calendar.getInstance().get(Calendar.MONTH);
        row(month).findViewById(R.id.LayoutMois).performClick();
        assertEquals(1, list().getAdapter().getItemCount());
        assertEquals("today", text(0, R.id.Adresse));
        // Each switch, first to the month list and then to one month, adds a back-stack entry,
        // giving 2.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void dayHeaderOnTheFirstRowOfEachDay() {
        // substring(2) keeps "/MM/yyyy", so the three rows fall on the 1st and 2nd of the current
        // month, both inside that month's list.
        String month = Host.date(0, 0).substring(2);
        Host.store("01" + month, "10:00", 45.1, 5, "A");
        Host.store("01" + month, "11:00", 45.1, 5, "B");
        Host.store("02" + month, "09:00", 45.1, 5, "C");
        history();
        activity.ActiveRecyclerFragment(3, 0, false);
        assertEquals(View.VISIBLE, header(0));
        assertEquals(View.INVISIBLE, header(1));
        assertEquals(View.VISIBLE, header(2));
        assertEquals("0", text(1, R.id.PremierJour));
    }

    @Test
    public void lightsFollowServiceStatus() {
        history();
        MainActivityTest.assertLights(activity, R.id.EtatR, null);
        // With deplacementFlag 1 and arretFlag 0, a 36 km/h fix lights EtatV and two 18 km/h fixes
        // then light EtatJ. The activity is rebuilt after each change so it shows the new state.
        service.deplacementFlag = 1;
        service.arretFlag = 0;
        service.onLocationChanged(Host.fix(36, 45));
        history();
        MainActivityTest.assertLights(activity, R.id.EtatV, null);
        service.onLocationChanged(Host.fix(18, 45));
        service.onLocationChanged(Host.fix(18, 45));
        history();
        MainActivityTest.assertLights(activity, R.id.EtatJ, null);

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Host.idle();
        StopFree_Fragment offer = (StopFree_Fragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // Calling communicationService(0, 0) from the tab-1 fragment leaves EtatJ lit.
        offer.communicationService(0, 0);
        MainActivityTest.assertLights(activity, R.id.EtatJ, null);
    }
}
