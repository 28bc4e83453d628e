package com.raltaro.waybackfree;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.database.Cursor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The system's part that Robolectric leaves out, and the test data. */
class Host {
    /** The user granted fine location at the prompt. */
    static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /** Creates Service as BIND_AUTO_CREATE would, and lets bindService reach it. */
    static Service bindableService() {
        Application app = RuntimeEnvironment.getApplication();
        Service service = Robolectric.buildService(Service.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, Service.class), service.onBind(null));
        return service;
    }

    /** The stored date of a day so many months and days from today. */
    static String date(int months, int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.MONTH, months);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("dd/MM/yyyy").format(cal.getTime());
    }

    static void store(String date, String heure, double latitude, double longitude, String adresse) {
        PoaDAO dao = new PoaDAO(RuntimeEnvironment.getApplication());
        dao.open();
        dao.ajouter(new MyPoa(1, date, heure, longitude, latitude, 0, 10, adresse, 0, 0));
        dao.close();
    }

    /** Each stored row as "date heure adresse". */
    static List<String> rows() {
        PoaDAO dao = new PoaDAO(RuntimeEnvironment.getApplication());
        Cursor c = dao.open().rawQuery("select date, heure, adresse from POA order by id", null);
        List<String> rows = new ArrayList<>();
        while (c.moveToNext()) {
            rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
        }
        c.close();
        dao.close();
        return rows;
    }
}
