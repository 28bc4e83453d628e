/*
 * Checks ReglageActivity's on/off switch against a Service it can bind, and the receivers that
 * start that service. Turning the switch off is expected to stop Service and leave no alarm.
 * Turning it on sends a broadcast to ServiceReceiver, sets a repeating alarm for it and starts
 * Service with CreateService set to 1. nextStart() picks that start out of any others queued for
 * Service.
 */
package com.raltaro.waybackfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** ReglageActivity's switch, and the receivers that start Service. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE));
    }

    private static Intent nextStart() {
        Intent started = Host.nextStarted(Service.class);
        // Starts of Service without the CreateService extra are passed over until one that carries
        // it turns up.
        while (!started.hasExtra("CreateService")) {
            started = Host.nextStarted(Service.class);
        }
        return started;
    }

    @Test
    public void switchFollowsServiceThenStopsAndStartsIt() {
        Host.runningService();
        ReglageActivity activity = Robolectric.buildActivity(ReglageActivity.class).setup().get();
        SwitchCompat onOff = (SwitchCompat) activity.findViewById(R.id.SwitchMarcheService);
        // The switch shows the service's state only after the activity has heard from the service,
        // so this waits for it to turn on.
        Host.waitFor(onOff::isChecked, 10);

        onOff.setChecked(false);
        assertEquals(Service.class.getName(), shadowOf(Host.app()).getNextStoppedService().getComponent().getClassName());
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        // GPS is off when the switch goes on, so the stoast1 toast is expected alongside the
        // start.
        shadowOf(Host.locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        onOff.setChecked(true);
        Host.idle();
        // Only a broadcast with an explicit component is taken; any sent without one are passed
        // over.
        Intent broadcast = shadowOf(Host.app()).getBroadcastIntents().stream().filter(i -> i.getComponent() != null).findFirst().get();
        assertEquals(ServiceReceiver.class.getName(), broadcast.getComponent().getClassName());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        // The alarm repeats every 30000 ms, that is 30 s, and fires ServiceReceiver.
        assertEquals(30000, alarm.interval);
        assertEquals(ServiceReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.ToastText);
        assertEquals(activity.getString(R.string.stoast1), toast.getText().toString());
        assertEquals(1, nextStart().getIntExtra("CreateService", 0));
    }

    @Test
    public void switchOnKeepsTheAlarmWhenTheNextPollStillReportsTheServiceOff() {
        Host.grantLocation();
        Host.bindableService(); // created by the bind alone, so it reports that it is not started
        ReglageActivity activity = Robolectric.buildActivity(ReglageActivity.class).setup().get();
        // Waits until the activity has bound the service, so that a status poll has a path back to
        // the fragment.
        Host.waitFor(() -> !shadowOf(Host.app()).getUnboundServiceConnections().isEmpty(), 10);

        SwitchCompat onOff = (SwitchCompat) activity.findViewById(R.id.SwitchMarcheService);
        onOff.setChecked(true);
        Reglage_Fragment settings = (Reglage_Fragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        // Feeds the fragment a status of 0, 0, as if a poll found the service off. The switch must
        // fall back off, while the alarm stays and no stop is sent.
        settings.communicationService(0, 0);
        Host.waitFor(() -> !onOff.isChecked(), 10);
        assertFalse(alarms().getScheduledAlarms().isEmpty());
        assertNull(shadowOf(Host.app()).getNextStoppedService());
    }

    @Test
    public void bootAndAlarmReceiversStartService() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(Host.app().getPackageName());
        // The receiver is found as the system finds it, through the manifest's BOOT_COMPLETED
        // registration, then built by reflection and checked to be DeclServiceReceiver.
        ResolveInfo registered = Host.app().getPackageManager().queryBroadcastReceivers(boot, 0).get(0);
        BroadcastReceiver receiver = (BroadcastReceiver) Class.forName(registered.activityInfo.name).newInstance();
        assertTrue(receiver instanceof DeclServiceReceiver);
        receiver.onReceive(Host.app(), boot);
        assertEquals(Service.class.getName(), shadowOf(Host.app()).getNextStartedService().getComponent().getClassName());

        new ServiceReceiver().onReceive(Host.app(), new Intent(Host.app(), ServiceReceiver.class));
        assertEquals(1, shadowOf(Host.app()).getNextStartedService().getIntExtra("CreateService", 0));
    }
}
