/*
 * Starts the package's Service class with a plain intent carrying no extras, whenever any
 * broadcast reaches this receiver.
 */
package com.raltaro.waybackfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DeclServiceReceiver extends BroadcastReceiver {
    private static final String TAG = "DEBUG"; // Etiquette de debogage

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG,"Receiver OK");
        Intent I=new Intent(context,Service.class);
        context.startService(I);
    }
}
