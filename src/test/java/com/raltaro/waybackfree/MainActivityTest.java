/*
 * Tests MainActivity with Robolectric: the first screen and location prompt, the drawer, the
 * lights that follow Service, a manual save through ServiceManuel and FaireGeocoderService, the
 * map shown with no stop, and the Aide item on each screen. Before each test the geocoder answers
 * one Grenoble address at 46.5, 2.5. Host.PostingResultReceiver posts each ResultReceiver result
 * to its Handler, so results arrive only when the main looper runs; this is why most steps idle or
 * wait. Map drawing is checked through the messages logged under the GoogleMap tag.
 */
package com.raltaro.waybackfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {Host.Geocoding.class, Host.PostingResultReceiver.class})
public class MainActivityTest {
    @Before
    public void geocoder() {
        Host.Geocoding.fails = false;
        Host.Geocoding.addresses = Collections.singletonList(Host.address("1 rue de la Gare", "Grenoble", "38000", 46.5, 2.5));
    }

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.ToastText)).getText().toString();
    }

    // Joins every message logged under the GoogleMap tag, one per line, so tests can search for
    // entries such as "marker B at 45.3,5.0" or a camera line.
    static String mapLog() {
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleMap")) {
            log.append(item.msg).append('\n');
        }
        return log.toString();
    }

    @Test
    public void firstUseStartsServiceOnceLocationIsGranted() {
        Host.bindableService();
        MainActivity activity = start();
        FragmentManager fragments = activity.getSupportFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.main_fragment) instanceof Main_Fragment);
        assertTrue(fragments.findFragmentById(R.id.back_fragment) instanceof Map_Fragment);
        assertEquals("Accueil", ((Toolbar) activity.findViewById(R.id.my_toolbar)).getTitle());
        // Before any grant, starting the screen requests fine location.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        Host.grantLocation();
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        // After the grant, Service is started once with the CreateService extra. A second launch,
        // with location already granted, starts it without that extra.
        assertEquals(1, firstUseStarts());
        start();
        assertEquals(0, firstUseStarts());
    }

    /** The starts of Service with the first-use extra (bindService shows there too, without it). */
    private static int firstUseStarts() {
        Host.idle();
        int count = 0;
        // Reading the recorded starts also removes them, so each call counts only the starts since
        // the previous call; the bind shows up with no extra and adds 0.
        for (Intent i; (i = shadowOf(Host.app()).getNextStartedService()) != null; ) {
            count += i.getIntExtra("CreateService", 0);
        }
        return count;
    }

    @Test
    public void drawerOpensHistoryAndSettings() {
        Host.bindableService();
        NavigationView drawer = (NavigationView) start().findViewById(R.id.navigation_view);
        // Menu2 and Menu3 launch PoaActivity and ReglageActivity, checked in that order from the
        // recorded starts.
        drawer.getMenu().performIdentifierAction(R.id.Menu2, 0);
        assertEquals(PoaActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
        drawer.getMenu().performIdentifierAction(R.id.Menu3, 0);
        assertEquals(ReglageActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The lights and speed that Main_Fragment shows for what Service answers. */
    static void assertLights(AppCompatActivity activity, int shown, String speed) {
        // Polls for up to 10 s, because the status arrives through the looper. VISIBLE is 0 and
        // INVISIBLE is 4, so with the expected light visible the sum is 8 when the other two
        // lights are INVISIBLE.
        Host.waitFor(() -> activity.findViewById(shown).getVisibility() == View.VISIBLE
                && activity.findViewById(R.id.EtatR).getVisibility() + activity.findViewById(R.id.EtatJ).getVisibility()
                + activity.findViewById(R.id.EtatV).getVisibility() == 2 * View.INVISIBLE, 10);
        if (speed != null) {
            assertEquals(speed, ((TextView) activity.findViewById(R.id.AffVitesse)).getText().toString());
        }
    }

    @Test
    public void lightsAndSpeedFollowServiceStatus() {
        Service service = Host.runningService();
        // A freshly started service shows EtatR and a speed of 0.
        assertLights(start(), R.id.EtatR, "0");

        // With the moving flag set, a 36 km/h fix (10 m/s in Host.fix, 36 / 3.6) shows EtatV and a
        // speed of 36.
        service.deplacementFlag = 1;
        service.arretFlag = 0;
        service.onLocationChanged(Host.fix(36, 45));
        assertLights(start(), R.id.EtatV, "36");

        // After two 18 km/h fixes the light is EtatJ and the speed shown is 18.
        service.onLocationChanged(Host.fix(18, 45));
        service.onLocationChanged(Host.fix(18, 45));
        assertLights(start(), R.id.EtatJ, "18");
    }

    @Test
    public void manualSaveStoresTheFixAndRedrawsTheMap() {
        Host.runningService();
        MainActivity activity = start();
        Fragment map = activity.getSupportFragmentManager().findFragmentById(R.id.back_fragment);
        // The floating button starts a manual save and shows a progress dialog, which stays open
        // until the result comes back.
        activity.findViewById(R.id.Floating).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        // ServiceManuel is built from the intent the activity started and given one fix at
        // latitude 45.2; the geocoding that follows supplies its address.
        android.app.Service manual = Robolectric.buildService(ServiceManuel.class, Host.nextStarted(ServiceManuel.class)).create().startCommand(0, 1).get();
        ((ServiceManuel) manual).onLocationChanged(Host.fix(0, 45.2));
        Host.geocode();

        assertEquals(1, Host.rows().size());
        assertTrue(Host.rows().get(0).endsWith(" 1 rue de la Gare\nGrenoble 38000"));
        assertFalse(progress.isShowing());
        // A new fragment replaces the old one in back_fragment, and its marker is titled with the
        // last address line, at 45.2,5.0.
        assertNotSame(map, activity.getSupportFragmentManager().findFragmentById(R.id.back_fragment));
        Host.waitFor(() -> mapLog().contains("marker Grenoble 38000 at 45.2,5.0"), 5);
    }

    @Test
    public void manualSaveWithoutFixIn20sReportsWeakSignalAndStoresNothing() throws Exception {
        Host.runningService();
        MainActivity activity = start();
        activity.findViewById(R.id.Floating).performClick();
        ServiceManuel manual = Robolectric.buildService(ServiceManuel.class).create().get();
        // Not restarted after being killed, as there would be no intent to answer to.
        assertEquals(android.app.Service.START_NOT_STICKY, manual.onStartCommand(Host.nextStarted(ServiceManuel.class), 0, 1));
        // Moving the fix-wait timestamp 20000 ms earlier makes the service see 20 s without a fix.
        // It then shows the stoast6 toast and stores no row.
        Host.ago(manual, "TpsRecuperationGPS", 20000);
        Host.waitFor(() -> activity.getString(R.string.stoast6).equals(ShadowToast.getTextOfLatestToast()), 10);
        assertTrue(Host.rows().isEmpty());
    }

    @Test
    public void manualSaveWithGpsOffShowsToast() {
        Host.runningService();
        // With GPS disabled, the button only shows the stoast4 toast and opens no progress dialog.
        shadowOf(Host.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        MainActivity activity = start();
        activity.findViewById(R.id.Floating).performClick();
        assertEquals(activity.getString(R.string.stoast4), toastText());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void mapWithNoStopAndNoLocationShowsTheCountry() {
        Host.runningService();
        start();
        // With no stored stop and no location, the map asks for a geocoding, and the camera ends
        // on the first match, 46.5,2.5, at zoom 5.
        Host.geocode();
        assertTrue(mapLog(), mapLog().endsWith("camera 46.5,2.5 zoom 5.0\n"));
    }

    @Test
    public void helpOpensFromTheToolbarOfEachScreen() {
        Host.runningService();
        // On each of the three screens, clicking Aide puts Fonctionnement_Fragment in
        // main_fragment and sets the toolbar title to Aide.
        for (Class<? extends AppCompatActivity> screen : new Class[]{MainActivity.class, PoaActivity.class, ReglageActivity.class}) {
            AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
            shadowOf(activity).clickMenuItem(R.id.Aide);
            Host.idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof Fonctionnement_Fragment);
            assertEquals("Aide", ((Toolbar) activity.findViewById(R.id.my_toolbar)).getTitle());
        }
    }
}
