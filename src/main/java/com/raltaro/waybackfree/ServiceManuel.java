/*
 * Takes one GPS fix when started, keeps its speed in km/h, coordinates, accuracy, local date and
 * time and network state, then starts a geocoding service that reports back to this service's own
 * result receiver. When the address comes back, it stores one MyPoa record through PoaDAO, sends
 * GPSFaible=false to the caller's receiver and stops. A timer started in onCreate checks every 2 s
 * and, once 20 s pass since the last start time, sends GPSFaible=true and stops instead. The
 * caller must pass a ResultReceiver under "receiverTag", and both replies use result code 1.
 */
package com.raltaro.waybackfree;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.Toast;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class ServiceManuel extends android.app.Service implements LocationListener, MyResultReceiver.Receiver
{
    private static final String TAG = "DEBUG";


    /**
     * Given to the geocoding service, which answers through onReceiveResult; the Handler built in
     * onStartCommand delivers that answer on the main thread.
     */
    private MyResultReceiver myResultReceiver;


    private int cpt = 0;

    /**
     * Runs its task on the Timer's own thread; once cancelled, a Timer cannot take new tasks.
     */
    Timer time1 = new Timer();


    public SQLiteDatabase base = null;
    PoaDAO poadao = new PoaDAO(this);
    Cursor c = null;


    /**
     * These hold the fix from onLocationChanged until onReceiveResult builds the record, because
     * the record needs the address first.
     */
    private double vitessePOA = 0.00;
    private double longitudePOA = 0.00;
    private double latitudePOA = 0.00;
    private double precisionPOA = 0.00;

    private String adresse;
    private boolean connecte;

    /**
     * Both formats use the default locale, and "HH" gives a 24-hour clock from 00 to 23.
     */
    private String datePOA = null;  // jj/mm/aaaa;
    private String heurePOA = null;  // hh:mm;
    SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat sdfHeure = new SimpleDateFormat("HH:mm");

    ArrayList<android.os.Messenger> mClients = new ArrayList<android.os.Messenger>();
    int mValue = 0;

    /**
     * Both the timeout and the success path send code 1, so the caller can tell them apart only by
     * the GPSFaible boolean.
     */
    private ResultReceiver rec = null;

    @Override

    public void onCreate()
    {
        Log.d(TAG, "Service En Creation");

        adresse = getString(R.string.spasadresse);

        // Gives the timer a starting point before onStartCommand runs; onStartCommand resets it.
        TpsRecuperationGPS = System.currentTimeMillis();

        // Gives up and reports a weak GPS signal when no position arrives within 20 s
        time1.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {

                // Example: the clock starts at 0 ms and checks run at 2000, 4000 and so on, so the
                // check at 20000 ms is the first where 20000 >= 20000 holds.
                if ((System.currentTimeMillis() - TpsRecuperationGPS) >= 20000)
                {

                    Bundle b = new Bundle();
                    b.putBoolean("GPSFaible", true);
                    // This runs on the timer thread, not the main thread.
                    rec.send(1, b);
                    stopSelf();
                }
            }
        }, 2000, 2000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        myResultReceiver = new MyResultReceiver(new Handler());
        myResultReceiver.setReceiver(this);
        rec = intent.getParcelableExtra("receiverTag");

        Log.d(TAG, "Service En Start");

        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Asks for exactly one GPS fix, delivered to onLocationChanged; a null looper means the
        // calling thread's looper.
        lm.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);

        // The timeout counts from the moment of the request, and each new start command pushes it
        // back.
        TpsRecuperationGPS = System.currentTimeMillis();

        // Not sticky: restarted without the caller's intent, there would be no receiver to answer.
        return START_NOT_STICKY;
    }

    /**
     * Milliseconds since the epoch; the main thread writes it and the timer thread reads it.
     */
    private long TpsRecuperationGPS = 0;

    @Override
    public void onLocationChanged(Location location)
    {
        // Speed in m/s times 3.6 gives km/h, so 10 m/s becomes 36.0.
        vitessePOA = (float) (location.getSpeed() * 3.6);
        longitudePOA = location.getLongitude();
        latitudePOA = location.getLatitude();
        // Accuracy radius in metres.
        precisionPOA = location.getAccuracy();

        // The date and time are those at which the fix arrived, not the Location's own timestamp.
        Date date = new Date(System.currentTimeMillis());

        datePOA = sdfDate.format(date);
        heurePOA = sdfHeure.format(date);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        // With no active network, the state counts as not connected.
        if (networkInfo != null)
            connecte = networkInfo.isConnected();
        else
            connecte = false;

        // The fix is not saved here; it is saved in onReceiveResult once the address comes back,
        // so the 20 s timeout no longer applies.
        time1.cancel();
        FaireGeocoder(latitudePOA, longitudePOA);
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {

    }

    @Override
    public void onProviderEnabled(String provider)
    {

    }

    @Override
    public void onProviderDisabled(String provider)
    {
        // Only warns the user; the service keeps running, so the timer still ends it.
        Context context = getApplicationContext();
        CharSequence text = getString(R.string.stoast1);
        int duration = Toast.LENGTH_LONG;

        Toast toast = Toast.makeText(context, text, duration);
        toast.show();
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        // Start-only service, so binding is refused.
        return null;
    }// fin onBind

    public void FaireGeocoder(double Latitude, double Longitude)
    {
        Intent geocoderone = new Intent(this, FaireGeocoderService.class);
        geocoderone.putExtra("Longitude", Longitude);
        geocoderone.putExtra("Latitude", Latitude);
        geocoderone.putExtra("receiverTag", myResultReceiver);
        startService(geocoderone);

    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData)
    {
        // The result code is not checked; only the "Adresse" string is used.
        adresse = resultData.getString("Adresse");
        MyPoa poa = new MyPoa(1, datePOA, heurePOA, longitudePOA, latitudePOA, vitessePOA, precisionPOA, adresse, 0, 0);

        // The row is written and the database closed before the caller is told, so the caller sees
        // the new record when the reply arrives.
        base = poadao.open();
        poadao.ajouter(poa);
        poadao.close();
        Bundle b = new Bundle();
        b.putBoolean("GPSFaible",false);
        rec.send(1,b);

        stopSelf();
    }

    @Override
    public void onDestroy()
    {
        // Stops the timeout task so it cannot send or call stopSelf after the service is
        // destroyed, and the location request, which a timeout leaves pending.
        time1.cancel();
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }
}
