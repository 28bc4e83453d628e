/*
 * Checks the purge that ServiceGestionBase runs on a start command. Stored stops up to a cut-off
 * are deleted, newer ones stay, and Host.rows() must list just the survivors in order. In one test
 * the main screen queues the start; in the other the date is fixed.
 */
package com.raltaro.waybackfree;

import static org.junit.Assert.assertEquals;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockito.MockedStatic;
import org.mockito.Mockito;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class PurgeTest {
    @Test
    public void mainScreenPurgesLastYearUpToThisMonth() {
        String lastYear = Host.date(-12, 0), thisMonth = Host.date(0, 0), nextMonthLastYear = Host.date(-11, 0);
        Host.store(lastYear, "10:00", 45, 5, "a");
        Host.store(thisMonth, "10:00", 45, 5, "b");
        Host.store(nextMonthLastYear, "10:00", 45, 5, "c");
        Host.bindableService();
        Robolectric.buildActivity(MainActivity.class).setup();

        Robolectric.buildService(ServiceGestionBase.class, Host.nextStarted(ServiceGestionBase.class)).create().startCommand(0, 1);

        assertEquals(Arrays.asList(thisMonth + " 10:00 b", nextMonthLastYear + " 10:00 c"), Host.rows());
    }

    @Test
    public void purgeInMarchReachesBackPastJanuary() {
        Host.store("10/12/2024", "10:00", 45, 5, "a");
        Host.store("10/03/2024", "10:00", 45, 5, "b");
        Host.store("10/04/2025", "10:00", 45, 5, "d");
        // Only Calendar.getInstance is faked, and a Mockito static mock acts only on the thread
        // that made it, so the service's start has to run here, inside this block.
        try (MockedStatic<Calendar> clock = Mockito.mockStatic(Calendar.class, Mockito.CALLS_REAL_METHODS)) {
            clock.when(Calendar::getInstance).thenAnswer(call -> new GregorianCalendar(2026, Calendar.MARCH, 15));
            Robolectric.buildService(ServiceGestionBase.class).create().startCommand(0, 1);
        }
        // With the date at 15 March 2026, the March 2024 and December 2024 rows go and April 2025
        // stays, so the cut-off reaches back across January into earlier years.
        assertEquals(Collections.singletonList("10/04/2025 10:00 d"), Host.rows());
    }
}
