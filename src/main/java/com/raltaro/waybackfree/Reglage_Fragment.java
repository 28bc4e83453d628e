/*
 * Shows a switch that starts or stops Service and keeps that switch in step with what Service
 * reports. From onStart, a Timer task runs after 10 ms and then every 30 s; each run binds to
 * Service, registers mMessenger and sends MSG_SET_VALUE_FRAGMENT with CreateService. The reply
 * reaches IncomingHandler, which stores the values, redraws the switch and unbinds. Turning the
 * switch on broadcasts to ServiceReceiver and sets a repeating 30 s alarm for it; turning it off
 * cancels the alarm and stops Service. onStop cancels the timer and drops any pending bind.
 */
package com.raltaro.waybackfree;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.splunk.mint.Mint;

import java.util.Timer;
import java.util.TimerTask;

public class Reglage_Fragment extends Fragment{
    private static final String TAG = "DEBUG";
    private SwitchCompat SwitchMarcheService;
    private TextView ToastText;
    private Activity activity;
    private View LayoutToast;
    private LocationManager locationManager;

    /**
     * Broadcast to ServiceReceiver, built in onStart with request code 0. The same object goes to
     * setRepeating and to cancel, which lets cancel remove the alarm.
     */
    public PendingIntent PendingService;
    boolean mBound;
    DialogueActivityInterface DialogueActivity=null;

    static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION=2;


    /**
     * Set to 1 when the switch is turned on. The next Bind run sends it as arg1 and resets it to
     * 0, so each start request goes out once.
     */
    public int CreateService=0;
    /**
     * Values for the next MSG_SET_VALUE_FRAGMENT, written by communicationService and read only
     * when the bind connects.
     */
    public int SendArg1=0;
    public int SendArg2=0;
    /**
     * Last reply from Service; UpdateVue splits ReceivArg1 into decimal digits.
     */
    public int ReceivArg1=0;
    public int ReceivArg2=0;
    /**
     * Set when the bind connects and cleared on disconnect; doUnbindService sends the unregister
     * message only while it is set.
     */
    Messenger mService=null;
    /**
     * Reply address handed to Service. Its Handler is built in onActivityCreated on the main
     * thread, so replies are handled there.
     */
    private Messenger mMessenger =null;
    public PendingIntent Pending = null;//Cet objet permet de demander au système de lancé un broadcast à une heure donné.
    private Timer time = null;
    private AlarmManager AlarmeManager=null;

    public Reglage_Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Context context){
        super.onAttach(context);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_reglage, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // activity is kept for every later call, including those made from the Timer thread;
        // initVue needs it set first.
        activity = getActivity();
        initVue();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Starts the Mint crash-reporting session with debug output. mMessenger is then built
        // before onStart schedules the first bind.
        Mint.initAndStartSession(activity, "YOUR_MINT_API_KEY");
        Mint.enableDebug();

        mMessenger = new Messenger(new Reglage_Fragment.IncomingHandler());

    }

    @Override
    public void onStart() {
        super.onStart();
        // The managers and PendingService are fetched on each start. The Timer is also new each
        // time, and Bind runs on the Timer's own thread, not the UI thread.
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        AlarmeManager = (AlarmManager)activity.getSystemService(Context.ALARM_SERVICE);
        Intent I = new Intent(activity, ServiceReceiver.class);
        PendingService = PendingIntent.getBroadcast (activity, 0, I, 0);
        time = new Timer();
        time.schedule(new Bind(), 10, 30000);
    }

    /**
     * Finds the switch through the activity's view tree and prepares the custom toast view once;
     * the switch listener reuses LayoutToast and ToastText for every toast.
     */
    public void initVue(){
        Log.d(TAG, "initvue");

        SwitchMarcheService= (SwitchCompat) activity.findViewById(R.id.SwitchMarcheService);

        LayoutInflater inflater = activity.getLayoutInflater();
        LayoutToast = inflater.inflate(R.layout.toastview, (ViewGroup) activity.findViewById(R.id.ToastView));
        ToastText = (TextView) LayoutToast.findViewById(R.id.ToastText);
    }

    @Override
    public void onStop(){
        // Stops polling and drops a bind still waiting for its reply. The timer is recreated in
        // onStart, since a cancelled Timer cannot be reused.
        time.cancel();
        doUnbindService();
        super.onStop();
    }

    /**
     * Called from the Timer thread. It stores the two values and starts a bind; they are only sent
     * once onServiceConnected runs.
     */
    public void communicationService(int SendArg1, int SendArg2){
        this.SendArg1=SendArg1;
        this.SendArg2=SendArg2;
        doBindService();
    }

    public void UpdateVue(){
        // Posted to the UI thread because it changes views.
        activity.runOnUiThread(new Runnable() { //Demande à travailler sur l'interface Utilisateur
            @Override
            public void run() {
                // ReceivArg1 packs three decimal fields: hundreds in i, tens in Deplacement, units
                // in ServiceActif. For 121: i=1, Deplacement=2, ServiceActif=1, so the switch is
                // checked. For 120, ServiceActif is 0 and the switch is unchecked.
                int i = ReceivArg1/100;
                int Deplacement=(ReceivArg1/10)%10;
                int ServiceActif=ReceivArg1%10;
                Log.d(TAG, "ReceivArg1 : "+ReceivArg1);
                Log.d(TAG, "ServiceActif : "+ServiceActif);
                SwitchMarcheService.setOnCheckedChangeListener(null);

                switch (Deplacement){
                    case 1 :
                        break;

                    case 2 :

                        break;


                }
                // Only a units digit of 1 shows the service as running.
                switch (ServiceActif){
                    case 1:
                        SwitchMarcheService.setChecked(true);
                        break;

                    default :
                        SwitchMarcheService.setChecked(false);
                }
                // The listener is removed before setChecked and set again after it, so this
                // programmatic update does not trigger a start or stop.
                SwitchMarcheService.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        Log.d(TAG, "CheckChanged");
                        // If the permission is missing, VerifPermission only opens the request and
                        // the check below fails, so this toggle neither starts nor stops anything.
                        // The answer goes to the host activity's onRequestPermissionsResult.
                        VerifPermission("android.permission.ACCESS_FINE_LOCATION");
                        if (ActivityCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION")==PackageManager.PERMISSION_GRANTED) {
                            if (isChecked) {
                                // The broadcast fires ServiceReceiver at once. The RTC alarm, with
                                // trigger time 0, fires right away and then every 30000 ms and
                                // does not wake the device. CreateService=1 reaches Service on the
                                // next Bind run.
                                CreateService = 1;
                                Intent I = new Intent(activity, ServiceReceiver.class);
                                activity.sendBroadcast(I);
                                AlarmeManager.setRepeating(AlarmManager.RTC, 0, 30000, PendingService);

                                // Warns with the custom toast when the GPS provider is off; the
                                // start above has already gone ahead.
                                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) == false) {
                                    Context context = activity.getApplicationContext();
                                    //Creation du layout du toast personnalisé

                                    ToastText.setText(R.string.stoast1);

                                    Toast toast = new Toast(context);
                                    toast.setDuration(Toast.LENGTH_LONG); //Permet de ficer longueur de l'affichage
                                    toast.setView(LayoutToast);
                                    toast.show();
                                }
                            } else {
                                Intent I = new Intent(activity, Service.class);
                                // The alarm is cancelled so it stops firing ServiceReceiver, then
                                // Service is stopped.
                                AlarmeManager.cancel(PendingService);
                                activity.stopService(I);
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Same request as the activity's, code 2, made on the host activity, so the result reaches
     * that activity and not this fragment.
     */
    public void VerifPermission(String Permission){
        if (ActivityCompat.checkSelfPermission(activity, Permission)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(activity,new String[]{Permission},MY_PERMISSIONS_REQUEST_FINE_LOCATION);
        }
    }

    /**
     * Each run opens a new bind carrying the pending CreateService and then clears it;
     * IncomingHandler unbinds when the reply arrives.
     */
    class Bind extends TimerTask {
        @Override
        public void run() {
            communicationService(CreateService, 0);
            CreateService=0;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // replyTo is set only on the register message, which is sent before the request, so
            // Service has the reply Messenger when MSG_SET_VALUE_FRAGMENT arrives with SendArg1
            // and SendArg2 as arg1 and arg2.
            mService = new Messenger(service);
            try {
                // Register this client, then send the request
                Message msg = Message.obtain(null, Service.MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                mService.send(msg);
                msg=Message.obtain(null, Service.MSG_SET_VALUE_FRAGMENT, SendArg1, SendArg2);
                mService.send(msg);
            } catch (RemoteException e) {
                // In this case the service has crashed before we could
                // even do anything with it
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    void doBindService() {
        activity.bindService(new Intent(activity, Service.class), mConnection, Context.BIND_AUTO_CREATE);

        // Set right after the call, so doUnbindService unbinds even when the connection has not
        // yet arrived.
        mBound=true;
    }

    void doUnbindService() {
        // mBound keeps this from unbinding twice, since both IncomingHandler and onStop call it.
        if (mBound) {
            // If we have received the service, and hence registered with
            // it, then now is the time to unregister.
            if (mService != null) {
                try {
                    Message msg = Message.obtain(null,
                            Service.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                }
            }
            // Detach our existing connection.
            activity.unbindService(mConnection);
            mBound = false;
        }}

    class IncomingHandler extends Handler { // Handler of incoming messages from service.
        @Override
        public void handleMessage(Message msg) {
            // Every message, not only MSG_SET_VALUE_FRAGMENT, leads to a redraw with the last
            // stored values and an unbind, which ends the bind that the latest Bind run opened.
            switch (msg.what) {
                case Service.MSG_SET_VALUE_FRAGMENT:
                    ReceivArg1=msg.arg1;
                    ReceivArg2=msg.arg2;
                    break;
                default:
                    super.handleMessage(msg);
            }
            UpdateVue();
            doUnbindService();

        }
    }
}
