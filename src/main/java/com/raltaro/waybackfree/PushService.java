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

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PushService extends android.app.Service {
    static final int MSG_REGISTER_CLIENT = 1;
    static final int MSG_UNREGISTER_CLIENT = 2;
    static final int MSG_SET_VALUE = 3;
    boolean mBound;

    
    
    /**
     * Handler of incoming messages from clients.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
        	// Service.class is a separate component, which this service binds to and can also
        	// start.
        	Intent intent = new Intent(PushService.this,Service.class);
            switch (msg.what) {
                case MSG_REGISTER_CLIENT:
                    mClients.add(msg.replyTo);
                    break;
                case MSG_UNREGISTER_CLIENT:
                    mClients.remove(msg.replyTo);
                    break;
                case MSG_SET_VALUE:
                	// Clients receive whether this service has been created (1 or 0), not the
                	// value they sent.
                	mValue=ServiceCree;
                	
                	// arg1 from the caller decides what happens next: values 1 to 3 also start
                	// Service; any other value only unbinds.
                	retour = msg.arg1;
                	
                    // Counting down means removing a dead client does not shift the indices still
                    // to be visited.
                    for (int i=mClients.size()-1; i>=0; i--) {
                        try {
                            mClients.get(i).send(Message.obtain(null, MSG_SET_VALUE, mValue, 0));
                        } catch (RemoteException e) {
                            // The client is dead.  Remove it from the list;
                            // we are going through the list from back to front
                            // so this is safe to do inside the loop.
                            mClients.remove(i);
                        }
                    }
                    switch(retour){
                    case 1 : 
                    	startService(intent);
                    	doUnbindService();
                    	return;
                    case 2 : 
                    	startService(intent);
                    	doUnbindService();
                    	return;
                    case 3 :
                    	startService(intent);
                    	doUnbindService();
                    	return;
                    default : doUnbindService();
                    	return;
                    }
                default:
                    super.handleMessage(msg);
                    break;
            }
            // Reached only for unknown messages and after register or unregister; MSG_SET_VALUE
            // returns earlier.
            doUnbindService();
        }
    }

	public void onCreate() {
		
	       
	    }
	
	public int onStartCommand(Intent intent, int flags, int startId) {
		ServiceCree=1;

		// A start while running replaces the repeating task instead of adding another.
		time.cancel();
		time = new Timer();
		// Binds to Service one minute after start and then every ten minutes. Each bind sends a
		// register message followed by a value message.
		time.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				doBindService();
			}
		}, 60*1000, 10*60*1000);
		// START_STICKY asks the system to recreate the service after it is killed; the timer is
		// scheduled again on each onStartCommand.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		 return mMessenger.getBinder();
	}
	
	public void onDestroy() {
		time.cancel();
		ServiceCree=0;

        if (mBound) {
            doUnbindService();
            mBound = false;
        }
	}

	final Messenger mMessenger = new Messenger(new IncomingHandler());
	ArrayList<Messenger> mClients = new ArrayList<>(); // Keeps track of all current registered clients.
	int mValue = 0; // Holds the service state sent back to clients.
	private int ServiceCree = 0;
	public int retour = 0;
	Messenger mService = null;
	Timer time = new Timer();
	    
	/**
	 * Class for interacting with the main interface of the service.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            try {
                Message msg = Message.obtain(null, MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                mService.send(msg);

                // The value sent is this connection object's hash code, used as arg1.
                msg = Message.obtain(null, MSG_SET_VALUE, this.hashCode(), 0);
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };
    
    void doBindService() {
        bindService(new Intent(this, Service.class), mConnection, Context.BIND_AUTO_CREATE);
        // Set as soon as the bind is requested, before the connection arrives, so an unbind may
        // run while mService is still null.
        mBound = true;
    }

    void doUnbindService() {
        if (mBound) {
            // If we have received the service, and hence registered with it, then now is the time to unregister.
            if (mService != null) {
                try {
                    Message msg = Message.obtain(null, MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                }
            }
            // Detach our existing connection.
            unbindService(mConnection);
            mBound = false;
        }
    }
}
