package com.raltaro.waybackfree;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Travels in an Intent to a service; each result the service sends comes back on the Handler's
 * thread to the Receiver set here.
 */
public class MyResultReceiver extends ResultReceiver {

    private Receiver mReceiver;

    public MyResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        mReceiver = receiver;
    }

    public interface Receiver {
        public void onReceiveResult(int resultCode, Bundle resultData);
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        // setReceiver must have been called before the first result, or mReceiver is null here and
        // this throws.
        mReceiver.onReceiveResult(resultCode, resultData);
    }
}
