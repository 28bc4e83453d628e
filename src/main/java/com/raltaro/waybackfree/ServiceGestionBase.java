/*
 * Runs poadao.GestionBase on each start command: it opens the database through poadao, makes the
 * call, closes the returned handle and stops itself, all on the main thread inside onStartCommand.
 */
package com.raltaro.waybackfree;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.IBinder;
import android.util.Log;

public class ServiceGestionBase extends android.app.Service {
    private static final String TAG = "DEBUG";
    public SQLiteDatabase base=null;
    PoaDAO poadao=new PoaDAO(this);
    public DatabaseHandler maBase;


    @Override
    public void onCreate(){
        Log.d(TAG, "Service En Creation");
    }

    @Override
    public int onStartCommand(Intent intent,int flags , int startId) {
        base=poadao.open();
        Log.d(TAG, "Gestion Base");
        poadao.GestionBase();
        base.close();
        this.stopSelf();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
