/*
 * Starts the app's Service with the extra CreateService set to 1 on any broadcast it receives,
 * without checking the intent's action.
 */
package com.raltaro.waybackfree;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;


public class ServiceReceiver extends BroadcastReceiver
{

    @Override
    public void onReceive(Context context, Intent intent)
    {

        Log.d("DEBUG", "Service Receiver ");
        Intent I = new Intent(context, Service.class);
        I.putExtra("CreateService", 1);
        context.startService(I);
    }
}
