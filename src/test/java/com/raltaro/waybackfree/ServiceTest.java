/*
 * Drives Service by calling onLocationChanged with fixes from Host.fix. It then reads back what
 * the service exposes: deplacementFlag and confirmPoa, notifications 1 and 2, the status sent to a
 * bound client, the interval of its newest GPS request, and the POA rows stored once Host.geocode
 * runs. Each test starts from a running Service and a geocoder that answers with one Grenoble
 * address. Tests that use both drive() and stop() call them in that order, since stop() feeds
 * fixes at rest after driving.
 */
package com.raltaro.waybackfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import java.util.List;

/** Service's stop detection, its answers to clients and its alerts. Its timers run on real time. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.Geocoding.class)
public class ServiceTest {
    private Service service;

    @Before
    public void start() {
        // The Geocoding shadow keeps its answer in static fields, which outlive a single test, so
        // both are reset before each test.
        Host.Geocoding.fails = false;
        Host.Geocoding.addresses = Collections.singletonList(Host.address("1 rue de la Gare", "Grenoble", "38000", 45, 5));
        service = Host.runningService();
    }

    private void fixes(double kmh, int count) {
        for (int i = 0; i < count; i++) {
            service.onLocationChanged(Host.fix(kmh, 45));
        }
    }

    /** Three fast fixes (one is dropped as the period changes), then the next check flags movement. */
    private void drive() {
        fixes(36, 3);
        Host.waitFor(() -> service.deplacementFlag == 1, 15);
    }

    /** Six fixes at rest after driving: five of them kept, at the 180 s period. */
    private void stop() {
        fixes(0, 6);
        Host.waitFor(() -> service.confirmPoa == 1 && service.getString(R.string.snotif1_2).equals(text(1)), 15);
    }

    private Notification notification(int id) {
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(id);
    }

    private String text(int id) {
        return shadowOf(notification(id)).getContentText().toString();
    }

    /** What a client such as Main_Fragment reads: message 1, then 3, answered by 3 with code and speed. */
    private int[] status() throws RemoteException {
        final int[] answer = new int[2];
        Messenger client = new Messenger(new Handler() {
            @Override
            public void handleMessage(Message msg) {
                answer[0] = msg.arg1;
                answer[1] = msg.arg2;
            }
        });
        Messenger to = new Messenger(service.onBind(null));
        Message register = Message.obtain(null, 1);
        register.replyTo = client;
        to.send(register);
        to.send(Message.obtain(null, 3, 0, 0));
        Message unregister = Message.obtain(null, 2);
        unregister.replyTo = client;
        to.send(unregister);
        // Messages 1, 3 and 2 are only queued up to here. Idling runs them in order, so the reply
        // to 3 goes out while the client is still registered and fills answer before it is
        // returned.
        Host.idle();
        return answer;
    }

    private long period() {
        List<android.location.LocationRequest> requests = shadowOf(Host.locationManager()).getLocationRequests(LocationManager.GPS_PROVIDER);
        // The last request in the list is the newest, so its interval is the period now in force.
        return requests.get(requests.size() - 1).getIntervalMillis();
    }

    @Test
    public void automaticStopIsStoredAfterFourMinutes() throws Exception {
        drive();
        stop();
        assertTrue(Host.rows().isEmpty());

        // TpsNotifConfirm is set 241000 ms back, which is one second past the four minutes a stop
        // waits before it is stored.
        Host.ago(service, "TpsNotifConfirm", 4 * 60 * 1000 + 1000);
        Host.geocode();

        List<String> rows = Host.rows();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0), rows.get(0).matches(Host.date(0, 0) + " \\d\\d:\\d\\d 1 rue de la Gare\nGrenoble 38000"));
        Host.waitFor(() -> service.confirmPoa == 0 && service.getString(R.string.snotif1).equals(text(1)), 5);
    }

    @Test
    public void cancelFromNotificationStoresNothingAndCommandOneStopsService() throws RemoteException {
        drive();
        stop();
        // Notification 1 must open ConfirmService, and running that service on the saved intent is
        // what the user's tap would do.
        Intent confirm = shadowOf(notification(1).contentIntent).getSavedIntent();
        assertEquals(ConfirmService.class.getName(), confirm.getComponent().getClassName());
        Robolectric.buildService(ConfirmService.class, confirm).create().startCommand(0, 1);
        Host.idle();

        Host.waitFor(() -> service.confirmPoa == 0 && service.deplacementFlag == 0, 15);
        assertTrue(Host.rows().isEmpty());
        assertEquals(service.getString(R.string.snotif1), text(1));
        // Cancelling alone must leave Service running. Only MSG_SET_VALUE_SERVICE with arg1 set to
        // 1, sent through its binder, makes it stop itself.
        assertFalse(shadowOf(service).isStoppedBySelf());

        new Messenger(service.onBind(null)).send(Message.obtain(null, Service.MSG_SET_VALUE_SERVICE, 1, 0));
        Host.idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void movementNeedsTwoFastFixesOfFiveAndSetsStatusAndPeriod() throws Exception {
        // Status codes seen in this test: 111 at rest, 121 when moving at 36 km/h, 131 at 18 km/h,
        // with the speed in arg2. The GPS period starts at 180 s, drops to 60 s after fast fixes
        // and to 30 s at 18 km/h.
        assertEquals(111, status()[0]);
        assertEquals(180000, period());

        fixes(36, 2);
        assertEquals(60000, period());
        // 10.5 s of real time lets the service's timer run, and idling runs what it posted, which
        // shows that two fast fixes are too few to flag movement.
        Thread.sleep(10500);
        Host.idle();
        assertEquals(0, service.deplacementFlag);
        assertEquals(111, status()[0]);

        fixes(36, 1);
        Host.waitFor(() -> service.deplacementFlag == 1, 15);
        assertEquals(121, status()[0]);
        assertEquals(36, status()[1]);

        fixes(18, 1);
        assertEquals(30000, period());
        assertEquals(131, status()[0]);
        assertEquals(18, status()[1]);
    }

    private static double latitude() {
        PoaDAO dao = new PoaDAO(Host.app());
        Cursor c = dao.open().rawQuery("select latitude from POA", null);
        c.moveToFirst();
        double latitude = c.getDouble(0);
        c.close();
        dao.close();
        return latitude;
    }

    @Test
    public void stopAtThirtySecondPeriodNeedsTenSlowFixesAndIsPickedFromThem() throws Exception {
        drive();
        // Kept as indices 9 to 0, but the second, dropped as the period changes.
        double[] speeds = {9, 9, 9, 6, 7, 7, 7, 7, 7, 7, 7};
        for (int i = 0; i < speeds.length; i++) {
            // Fix i lies at latitude 45 + i / 100. So the 6 km/h fix, speeds[3], sits at 45.03 and
            // the two after it at 45.04 and 45.05, whose mean of 45.04 is checked below.
            service.onLocationChanged(Host.fix(speeds[i], 45 + i / 100.0));
            // After six slow fixes, one of them dropped, the period is 30 s and a check has run,
            // yet five kept fixes must not yet confirm a stop.
            if (i == 5) {
                assertEquals(30000, period());
                Thread.sleep(10500);
                Host.idle();
                assertEquals(0, service.confirmPoa);
            }
        }
        Host.waitFor(() -> service.confirmPoa == 1, 15);

        Host.ago(service, "TpsNotifConfirm", 4 * 60 * 1000 + 1000);
        Host.geocode();
        // Index 7, where the speed dropped to 6 km/h, averaged with the two newer fixes.
        assertEquals(45.04, latitude(), 1e-9);
    }

    @Test
    public void nouveauPOAAveragesTheStopPointAndMinusTwoStoresNothing() {
        double[] speeds = {15, 12, 6, 7, 2};
        for (int i = 0; i < speeds.length; i++) {
            // Latitudes run from 45.04 for the first fix down to 45.00 for the last, so the 6 km/h
            // fix is at 45.02 and the next at 45.01, giving the mean of 45.015.
            service.onLocationChanged(Host.fix(speeds[i], 45 + (4 - i) / 100.0));
        }
        // Movement is flagged by hand rather than by drive(), so nouveauPOA works only from the
        // five fixes just fed.
        service.deplacementFlag = 1;
        service.nouveauPOA(-1);
        Host.geocode();
        // The newest fix whose later fixes stay slow is index 2 (6 km/h), averaged with index 1.
        assertEquals(45.015, latitude(), 1e-9);

        service.deplacementFlag = 1;
        service.nouveauPOA(-2);
        Host.idle();
        // With -2, no service may be started and the flag must return to 0, and the row from the
        // -1 call stays the only one.
        assertNull(shadowOf(Host.app()).getNextStartedService());
        assertEquals(0, service.deplacementFlag);
        assertEquals(1, Host.rows().size());
    }

    @Test
    public void keepAliveBindsServiceEveryTenMinutes() {
        Intent push = Host.nextStarted(PushService.class);
        Robolectric.buildService(PushService.class, push).create().startCommand(0, 1);
        // PushService runs on the intent Service queued for it. SendArg1 reaching 111, the rest
        // status, together with a live bound connection shows that the service was bound.
        Host.waitFor(() -> service.SendArg1 == 111, 70);
        assertFalse(shadowOf(Host.app()).getUnboundServiceConnections().isEmpty());
    }

    @Test
    public void noFixFor20MinutesAlertsThenGpsOffAlertsAgain() throws Exception {
        Host.waitFor(() -> notification(2) != null, 70);
        assertEquals(service.getString(R.string.snotif2_2), text(2));
        Thread.sleep(200); // the timer notes the alert's time just after posting it

        // With GPS off and the last alert made to look 15 minutes old, alert 2 must come back with
        // the GPS-off text snotif3_2 in place of snotif2_2.
        shadowOf(Host.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Host.idle();
        Host.ago(service, "TpsNotifAlerte", 15 * 60 * 1000);
        Host.waitFor(() -> service.getString(R.string.snotif3_2).equals(text(2)), 70);
    }
}
