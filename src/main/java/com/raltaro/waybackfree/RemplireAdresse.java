/*
 * Fills in addresses for stored records one row at a time. onStartCommand opens the database and
 * selects the rows to fill. Column 4 of each row goes to FaireGeocoderService as Latitude and
 * column 3 as Longitude, along with a MyResultReceiver. onReceiveResult writes the returned
 * Adresse into the row whose id is in column 0, moves on and repeats. After the last row, or when
 * none were selected, it closes the cursor and database and stops itself.
 */
package com.raltaro.waybackfree;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;

public class RemplireAdresse extends android.app.Service implements MyResultReceiver.Receiver {
    public SQLiteDatabase base = null;
    PoaDAO PoaDAO= new PoaDAO(this);
    public Cursor c=null;
    public String adresse;
    public MyResultReceiver myResultReceiver;

    public void onCreate(Bundle savedInstanceState) {
        adresse=getString(R.string.spasadresse);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The receiver's Handler is built on the main thread here, so each result is handled on
        // that thread, where the cursor is read.
        myResultReceiver = new MyResultReceiver(new Handler());
        myResultReceiver.setReceiver(this);
        base=PoaDAO.open();
        c=PoaDAO.SelectionnerRemplire();
        if(c.getCount()!=0){
            c.moveToFirst();
            FaireGeocoder(c.getDouble(4),c.getDouble(3));
        }

        else {
            c.close();
            PoaDAO.close();
            this.stopSelf();
        }

        return START_STICKY;
    }
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void FaireGeocoder(double Latitude,double Longitude) {
        Intent intent = new Intent(this, FaireGeocoderService.class);
        intent.putExtra("Longitude",Longitude);
        intent.putExtra("Latitude",Latitude);
        intent.putExtra("receiverTag",myResultReceiver);
        startService(intent);
    }
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        base=PoaDAO.open();
        adresse=resultData.getString("Adresse");
        PoaDAO.RemplacerAdresse(c.getInt(0),adresse);
        if(!c.isLast()){
            c.moveToNext();
            FaireGeocoder(c.getDouble(4),c.getDouble(3));
        }

        else {
            c.close();
            PoaDAO.close();
            this.stopSelf();
        }
    }
}
