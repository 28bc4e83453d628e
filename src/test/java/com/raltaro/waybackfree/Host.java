package com.raltaro.waybackfree;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** The system's part that Robolectric leaves out, and the test data. */
class Host {
    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The user granted fine location at the prompt. */
    static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Creates Service as BIND_AUTO_CREATE would, and lets bindService reach it. */
    static Service bindableService() {
        Service service = Robolectric.buildService(Service.class).create().get();
        // Robolectric's bindService reaches only a service registered here, and hands back the
        // binder given by onBind.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), Service.class), service.onBind(null));
        return service;
    }

    /** Location granted, Service created, bindable and started. */
    static Service runningService() {
        grantLocation();
        Service service = bindableService();
        service.onStartCommand(new Intent(app(), Service.class), 0, 1);
        return service;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, as the app's timers run on real time. */
    static void waitFor(BooleanSupplier condition, int seconds) {
        // Long arithmetic for the deadline: 15 seconds gives 15000 ms.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            // Runs posted work before each check, so results sent to the main looper count.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                // Real time has to pass for the app's timers, hence a sleep rather than a bare
                // loop.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The next start of that service, passing over the starts of others. */
    static Intent nextStarted(Class<?> service) {
        final Intent[] found = new Intent[1];
        waitFor(() -> {
            // getNextStartedService consumes each start, so starts of other services passed over
            // here are gone for later calls.
            for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(service.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 15);
        return found[0];
    }

    /** Runs the geocoding the app asked for last, and hands its result back. */
    static void geocode() {
        // The intent service runs on the test thread; idling afterwards delivers the result it
        // posted to the main looper.
        Robolectric.buildIntentService(FaireGeocoderService.class, nextStarted(FaireGeocoderService.class)).create().handleIntent();
        idle();
    }

    /** The clock moves on: a timestamp that the app keeps is set that much earlier. */
    static void ago(Object owner, String field, long millis) throws Exception {
        // getDeclaredField sees only fields declared by the owner's own class, not inherited ones.
        Field f = owner.getClass().getDeclaredField(field);
        f.setAccessible(true);
        // Moving the timestamp back by, say, 20000 ms makes 20 s look elapsed without waiting.
        f.setLong(owner, f.getLong(owner) - millis);
    }

    static Location fix(double kmh, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // Location speed is in m/s: 36 km/h is stored as 10.
        location.setSpeed((float) (kmh / 3.6));
        location.setLatitude(latitude);
        // Longitude is always 5, so map logs read "at latitude,5.0".
        location.setLongitude(5);
        location.setAccuracy(12);
        location.setTime(System.currentTimeMillis());
        return location;
    }

    static LocationManager locationManager() {
        return (LocationManager) app().getSystemService(android.content.Context.LOCATION_SERVICE);
    }

    /** The stored date of a day so many months and days from today. */
    static String date(int months, int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, months);
        cal.add(Calendar.DAY_OF_MONTH, days);
        // The same text as the stored date; months are added before days, e.g. (-1, 0) on
        // 15/03/2025 gives 15/02/2025.
        return new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime());
    }

    static void store(String date, String heure, double latitude, double longitude, String adresse) {
        PoaDAO dao = new PoaDAO(app());
        dao.open();
        // Longitude before latitude, as MyPoa takes them; speed 0 and precision 10 for every
        // stored stop.
        dao.ajouter(new MyPoa(1, date, heure, longitude, latitude, 0, 10, adresse, 0, 0));
        dao.close();
    }

    /** Each stored row as "date heure adresse". */
    static List<String> rows() {
        PoaDAO dao = new PoaDAO(app());
        // Ordered by id, which is insertion order, so rows come back as stored.
        Cursor c = dao.open().rawQuery("select date, heure, adresse from POA order by id", null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            // E.g. "15/03/2025 10:00 A".
            rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
        }
        c.close();
        dao.close();
        return rows;
    }

    static Address address(String line, String locality, String postalCode, double latitude, double longitude) {
        Address address = new Address(Locale.FRANCE);
        address.setAddressLine(0, line);
        address.setLocality(locality);
        address.setPostalCode(postalCode);
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return address;
    }

    /** The platform's geocoder, answering from a list, or failing as a geocoder with no service. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        static List<Address> addresses = Collections.emptyList();
        static boolean fails;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
            return answer();
        }

        @Implementation
        protected List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
            return answer();
        }

        private static List<Address> answer() throws IOException {
            if (fails) {
                // Thrown as the platform's geocoder throws an IOException when it cannot reach its
                // service.
                throw new IOException("no geocoder service");
            }
            return addresses;
        }
    }

    /** ResultReceiver.send as Android does it: the result runs on the receiver's Handler. */
    @Implements(ResultReceiver.class)
    public static class PostingResultReceiver {
        @RealObject
        private ResultReceiver receiver;

        @Implementation
        protected void send(int resultCode, Bundle resultData) {
            // Posting to the receiver's own Handler means the result only arrives once that looper
            // runs, so tests must idle to see it.
            Handler handler = ReflectionHelpers.getField(receiver, "mHandler");
            handler.post(() -> ReflectionHelpers.callInstanceMethod(receiver, "onReceiveResult",
                    ReflectionHelpers.ClassParameter.from(int.class, resultCode),
                    ReflectionHelpers.ClassParameter.from(Bundle.class, resultData)));
        }
    }
}
