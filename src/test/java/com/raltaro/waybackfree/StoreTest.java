/*
 * Checks the free edition's offer card on the history screen's week and month tabs, and the Menu4
 * rating item on each screen. When a store app is present, a VIEW intent for a store page must
 * start. With checkActivities(true), Robolectric throws ActivityNotFoundException for an intent no
 * activity answers, and the AlertDialogueFragmentMajPlayStore dialog, tagged Dialog Fragment, must
 * show instead. Each test first grants location and readies a bindable Service.
 */
package com.raltaro.waybackfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The free edition's offer (week and month tabs) and Menu4, with and without a store app. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantAndBind() {
        Host.grantLocation();
        Host.bindableService();
    }

    private static void idle() {
        // Runs what is queued on the main looper, such as the fragment change that follows a tab
        // selection.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the history, then the given tab, and clicks the offer card. */
    private PoaActivity clickOfferFromTab(int tab) {
        PoaActivity activity = Robolectric.buildActivity(PoaActivity.class).setup().get();
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(tab).select();
        idle();
        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // Tabs 1 and 2 must both show StopFree_Fragment, whose card is then clicked.
        assertTrue(shown instanceof StopFree_Fragment);
        activity.findViewById(R.id.cardstopfree).performClick();
        idle();
        return activity;
    }

    private static void assertStoreDialogShown(AppCompatActivity activity) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("Dialog Fragment");
        assertTrue(String.valueOf(dialog), dialog instanceof AlertDialogueFragmentMajPlayStore);
    }

    private static void rate(AppCompatActivity activity) {
        ((NavigationView) activity.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(R.id.Menu4, 0);
        idle();
    }

    @Test
    public void weekAndMonthTabsOfferTheFullAppStorePage() {
        clickOfferFromTab(1);
        // The offer links to the full app's page, com.raltaro.wayback, while rating links to the
        // free app's own page, com.raltaro.waybackfree.
        assertEquals("market://details?id=com.raltaro.wayback", shadowOf(app).getNextStartedActivity().getDataString());
        clickOfferFromTab(2);
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void offerWithoutStoreShowsStoreDialog() {
        shadowOf(app).checkActivities(true);
        assertStoreDialogShown(clickOfferFromTab(1));
    }

    @Test
    public void rateOpensStorePage() {
        rate(Robolectric.buildActivity(MainActivity.class).setup().get());
        assertEquals("market://details?id=com.raltaro.waybackfree", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateWithoutStoreShowsStoreDialogInEachActivity() {
        shadowOf(app).checkActivities(true);
        // MainActivity, PoaActivity and ReglageActivity each carry a navigation view with Menu4,
        // and each must show the dialog in its own fragment manager.
        for (Class<? extends AppCompatActivity> screen : new Class[]{MainActivity.class, PoaActivity.class, ReglageActivity.class}) {
            AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
            rate(activity);
            assertStoreDialogShown(activity);
        }
    }
}
