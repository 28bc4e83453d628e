/*
 * Tests address lookup by running FaireGeocoderService directly on an intent and reading the
 * Bundle it sends back. The platform geocoder answers from Host.Geocoding's static list and
 * failure flag, and both are reset before each test because they persist between tests. The last
 * test fills stored rows through MainActivity and RemplireAdresse, with one geocoding for each row
 * that lacks an address.
 */
package com.raltaro.waybackfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.ResultReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

/** FaireGeocoderService's answers, and RemplireAdresse that fills the rows still without one. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Geocoding.class)
public class GeocoderTest {
    /**
     * The text the app stores when no address is found, read from the app's resources.
     */
    private String noAddress;

    @Before
    public void geocoder() {
        noAddress = Host.app().getString(R.string.spasadresse);
        Host.Geocoding.fails = false;
        Host.Geocoding.addresses = Collections.singletonList(Host.address("1 rue de la Gare", "Grenoble", "38000", 46.5, 2.5));
    }

    /**
     * Runs the service synchronously and captures its result in a one-element array, because the
     * anonymous receiver can only write through an effectively final variable. The receiver has a
     * null Handler, so send calls onReceiveResult at once and answer[0] is set before this
     * returns.
     */
    private static Bundle geocode(boolean mode) {
        final Bundle[] answer = new Bundle[1];
        ResultReceiver receiver = new ResultReceiver(null) {
            @Override
            protected void onReceiveResult(int resultCode, Bundle resultData) {
                answer[0] = resultData;
            }
        };
        Intent intent = new Intent(Host.app(), FaireGeocoderService.class)
                .putExtra("Latitude", 45.19).putExtra("Longitude", 5.72).putExtra("Mode", mode).putExtra("receiverTag", receiver);
        Robolectric.buildIntentService(FaireGeocoderService.class, intent).create().handleIntent();
        return answer[0];
    }

    @Test
    public void addressJoinsLineLocalityAndPostalCode() {
        Bundle answer = geocode(false);
        assertEquals("1 rue de la Gare\nGrenoble 38000", answer.getString("Adresse"));
        // In mode false no position comes back, and getDouble gives 0 for the missing key.
        assertEquals(0, answer.getDouble("Lat"), 0);
    }

    @Test
    public void noAddressTextWithNoMatchOnErrorAndWithoutNetwork() {
        // Three failing cases, each answered with the no-address text: an empty match list, an
        // IOException from the geocoder, and no active network even though a match exists.
        Host.Geocoding.addresses = Collections.emptyList();
        assertEquals(noAddress, geocode(false).getString("Adresse"));

        Host.Geocoding.fails = true;
        assertEquals(noAddress, geocode(false).getString("Adresse"));

        Host.Geocoding.fails = false;
        Host.Geocoding.addresses = Collections.singletonList(Host.address("1 rue de la Gare", "Grenoble", "38000", 46.5, 2.5));
        shadowOf((ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(noAddress, geocode(false).getString("Adresse"));
    }

    @Test
    public void modeTrueGivesTheCountrysPosition() {
        // Mode true returns the first match's own position, 46.5 and 2.5, not the 45.19 and 5.72
        // sent in.
        Bundle answer = geocode(true);
        assertEquals(46.5, answer.getDouble("Lat"), 0);
        assertEquals(2.5, answer.getDouble("Long"), 0);
    }

    @Test
    public void mainScreenFillsTheAddressOfEachRowWithoutOne() {
        String today = Host.date(0, 0);
        Host.store(today, "10:00", 45.1, 5, noAddress);
        Host.store(today, "11:00", 45.2, 5, "Ailleurs");
        Host.store(today, "12:00", 45.3, 5, noAddress);
        // Service must be reachable by bindService before MainActivity starts.
        Host.bindableService();
        Robolectric.buildActivity(MainActivity.class).setup();
        // MainActivity starts RemplireAdresse; its start intent is picked out from the other
        // starts and run.
        Robolectric.buildService(RemplireAdresse.class, Host.nextStarted(RemplireAdresse.class)).create().startCommand(0, 1);
        // Two geocodings, one for each row holding the no-address text; the 11:00 row keeps
        // Ailleurs.
        Host.geocode();
        Host.geocode();
        String filled = " 1 rue de la Gare\nGrenoble 38000";
        assertEquals(Arrays.asList(today + " 10:00" + filled, today + " 11:00 Ailleurs", today + " 12:00" + filled), Host.rows());

        // A second start with no row left to fill makes the service stop itself.
        RemplireAdresse nothingLeft = Robolectric.buildService(RemplireAdresse.class).create().startCommand(0, 2).get();
        assertTrue(shadowOf(nothingLeft).isStoppedBySelf());
    }
}
