/*
 * Tests PoaDAO's queries against the Robolectric database, opening the DAO before each test and
 * closing it after. selectionner and selectionnerID return null, not an empty cursor, when no row
 * matches, so counting goes through a helper that treats null as 0.
 */
package com.raltaro.waybackfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.database.Cursor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class PoaDAOTest {
    private final PoaDAO dao = new PoaDAO(Host.app());

    @Before
    public void open() {
        dao.open();
    }

    @After
    public void close() {
        dao.close();
    }

    private static int count(Cursor c) {
        return c == null ? 0 : c.getCount();
    }

    @Test
    public void selectionnerTodayWeekAndMonth() {
        assertNull(dao.selectionner(1, 0));
        int weekDays = 0, monthDays = 0;
        Calendar today = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        boolean inWeek = true;
        // Stores one stop on each of the last nine days. weekDays counts the days from today back
        // to the locale's first day of the week, inclusive, and monthDays counts those in the
        // current month; these are the expected results for the today, week and month selections.
        for (int back = 0; back <= 8; back++) {
            dao.ajouter(new MyPoa(1, Host.date(0, -back), "10:00", 5, 45, 0, 10, "a", 0, 0));
            weekDays += inWeek ? 1 : 0;
            inWeek &= day.get(Calendar.DAY_OF_WEEK) != day.getFirstDayOfWeek();
            monthDays += day.get(Calendar.MONTH) == today.get(Calendar.MONTH) ? 1 : 0;
            day.add(Calendar.DAY_OF_MONTH, -1);
        }
        assertEquals(1, count(dao.selectionner(1, 0)));
        assertEquals(weekDays, count(dao.selectionner(2, 0)));
        assertEquals(monthDays, count(dao.selectionner(3, 0)));
        // A 1-based month number six months away: in March, MONTH is 2, giving (2 + 6) % 12 + 1 =
        // 9, September. A nine-day span never reaches it, so the result is null.
        int otherMonth = (today.get(Calendar.MONTH) + 6) % 12 + 1;
        assertNull(dao.selectionner(3, otherMonth));
    }

    @Test
    public void selectionnerIDGivesThatRowOrNull() {
        dao.ajouter(new MyPoa(1, "01/01/2026", "10:00", 5, 45, 0, 10, "a", 0, 0));
        dao.ajouter(new MyPoa(1, "01/01/2026", "11:00", 5, 45, 0, 10, "b", 0, 0));
        Cursor c = dao.selectionnerID(2);
        c.moveToFirst();
        // In a fresh database the second insert gets id 2, and column 7 holds its address "b"; id
        // 3 does not exist, so selectionnerID gives null.
        assertEquals("b", c.getString(7));
        assertNull(dao.selectionnerID(3));
    }
}
