/*
 * Acts as a short-lived client of the package's Service class. Each start binds to it, and once
 * connected it registers this service's Messenger and sends an MSG_SET_VALUE_SERVICE message. The
 * first message that comes back through that Messenger, whatever its what value, triggers an
 * unregister message, then unbind and stopSelf, so the service ends after one round trip. mBound
 * makes a second doUnbindService call, from onDestroy or the handler, do nothing.
 */
package com.raltaro.waybackfree;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;

public class ConfirmService extends android.app.Service {

    // CONSTANTE ET VARIABLE
    /////////////////////////
    Intent intent;
    boolean mBound;
    static final int MSG_REGISTER_CLIENT = 1;
    static final int MSG_UNREGISTER_CLIENT = 2;
    final Messenger mMessenger = new Messenger(new IncomingHandler());
    ArrayList<Messenger> mClients = new ArrayList<Messenger>();
    Messenger mService = null;
    Timer time=new Timer();

    @Override
    public void onCreate() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("DEBUG" , " : start ConfirService ");
        doBindService();
        // START_STICKY asks the system to restart the service after it is killed, which runs
        // onStartCommand again and binds again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public void onDestroy() {
        time.cancel();
        if (mBound) {
            doUnbindService();
            mBound = false;
        }
    }

    class IncomingHandler extends Handler { //Nouveau Messagenger pour pouvoir recevoir les avec l'instruction MSG
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    // mClients collects reply Messengers from clients that register through
                    // onBind; it is an ArrayList, so duplicates are kept, and remove drops only
                    // the first match.
                    mClients.add(msg.replyTo);
                    break;
                case MSG_UNREGISTER_CLIENT:
                    mClients.remove(msg.replyTo);
                    break;
                default:
                    super.handleMessage(msg);
            }
            doUnbindService();
        }
    }
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            try {
                Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                mService.send(msg);
                // Inside this anonymous connection, hashCode() is the connection object's own
                // hash, sent as arg1 with arg2 set to 1.
                msg = Message.obtain(null, Service.MSG_SET_VALUE_SERVICE, hashCode(), 1);
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    void doBindService() {
        bindService(new Intent(this, Service.class), mConnection, Context.BIND_AUTO_CREATE);
        mBound = true;
    }

    void doUnbindService() {
        if (mBound) {
            if (mService != null) {
                try {
                    Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                }
            }
            unbindService(mConnection);
            mBound = false;
            // stopSelf runs only inside the mBound branch, so a later call after unbinding neither
            // unbinds nor stops again.
            stopSelf(); //Arrêt de ConfirService

        }
    }
}
