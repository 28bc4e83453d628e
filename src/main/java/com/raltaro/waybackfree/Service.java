/*
 * Runs as a foreground service that polls GPS at one of three periods, chosen from recent speeds,
 * and keeps a ten-entry rolling history of each fix. It uses that history to detect when a moving
 * device has stopped. onLocationChanged and two timers share the motion flags: deplacementFlag,
 * arretFlag, confirmPoa and nouveauPoa. A detected stop calls confirmPOA, which halts GPS and
 * posts a notification; the 10-second timer later calls nouveauPOA when a client answers or four
 * minutes pass. nouveauPOA picks a history index, averages nearby positions and sends them to
 * FaireGeocoderService, and onReceiveResult stores the record through PoaDAO. Bound clients talk
 * to the service only through Messenger messages.
 */
package com.raltaro.waybackfree;

import android.Manifest;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.splunk.mint.Mint;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements LocationListener to receive GPS fixes and MyResultReceiver.Receiver to receive
 * geocoder results.
 */
public class Service extends android.app.Service implements LocationListener, MyResultReceiver.Receiver
{
    private static final String TAG="DEBUG";

    /**
     * Polling periods in ms, passed to requestLocationUpdates.
     */
    private static final int UpdateRalenti = 30000;
    private static final int UpdateCirculation = 60000;
    private static final int UpdateArrêt = 180000;

    /**
     * deplacementFlag=1 with arretFlag=0 means moving; the 10-second timer sets this, and
     * nouveauPOA restores stopped. confirmPoa is 1 while a detected stop waits for an answer, and
     * nouveauPoa is 1 while nouveauPOA runs.
     */
    public int deplacementFlag = 0;
    public int arretFlag = 1;
    public int confirmPoa = 0;
    public int nouveauPoa = 0;

    /**
     * time1 runs the minute-based no-fix checks and time2 runs the 10-second motion checks, each
     * on its timer's own thread, not the main thread.
     */
    Timer time1 = new Timer();
    Timer time2 = new Timer();

    NotificationManager notificationManager;
    NotificationCompat.Builder notification;
    NotificationCompat.Builder notificationAlerte;

    public MyResultReceiver myResultReceiver;

    LocationManager locationManager;
    Handler handler;
    Intent intent;

    public SQLiteDatabase base=null;

    /**
     * Opened in nouveauPOA and onReceiveResult; onReceiveResult closes it after adding a record.
     */
    PoaDAO poadao = new PoaDAO(this);
    Cursor c= null;

    /**
     * Rolling histories with index 0 as the newest fix. All six arrays shift together in
     * onLocationChanged, so one index names the same fix in each. Speeds are in km/h.
     */
    private float[] tabVitesse = new float[10];
    private double[] tabLongitude = new double[10];
    private double longitudePOA = 0.0;
    private float vitessePOA = 0;
    private double[] tabLatitude = new double[10];
    private double latitudePOA = 0.0;
    private double[] tabPrecision = new double[10];
    private String[] tabDate = new String[10];
    private String[] tabHeure = new String[10];

    public int pMode;

    /**
     * Give the date and time strings stored with each fix and copied into the saved record.
     */
    SimpleDateFormat sdfDate = new SimpleDateFormat("dd/MM/yyyy");
    SimpleDateFormat sdfHeure = new SimpleDateFormat("HH:mm");

    /**
     * TpsUpdate is the current polling period, or 0 once updates are removed. TpsUpdateOld is the
     * period at the previous fix and decides whether a new fix enters the history.
     */
    private int TpsUpdate = UpdateArrêt;
    private int TpsUpdateOld = UpdateArrêt;
    // The period when a stop was marked for confirmation, read by nouveauPOA once GPS is stopped.
    private int TpsUpdateConfirm = 0;
    private boolean connecte;

    ArrayList<Messenger> mClients = new ArrayList<Messenger>(); // Keeps track of all current registered clients.
    /**
     * Status code built by Bind: 10/11 stopped, 20/21 moving, 30/31 slow period. The second value
     * of each pair is used once onStartCommand has run.
     */
    int mValue = 0;
    /**
     * Message codes: register and unregister a client's replyTo, ask for status, and send commands
     * to the service.
     */
    static final int MSG_REGISTER_CLIENT = 1;
    static final int MSG_UNREGISTER_CLIENT = 2;
    static final int MSG_SET_VALUE_FRAGMENT = 3;
    static final int MSG_SET_VALUE_SERVICE = 4;

    /**
     * TpsPasDeGPS is the time of the last fix or provider enable, and the timers measure signal
     * gaps from it. TpsNotifAlerte is when the no-signal alert was shown. TpsNotifConfirm is when
     * confirmPOA ran.
     */
    private long TpsPasDeGPS = 0;
    private long TpsNotifAlerte = 0;
    private long TpsNotifConfirm = 0;

    private boolean VieGPS = false;
    /**
     * True from the first onStartCommand until onDestroy; Bind uses it to choose the second digit
     * of mValue.
     */
    private boolean ServiceCree = false;

    /**
     * Starts as a resource string and is replaced by each geocoder result before being saved.
     */
    public String adresse;

    // Target we publish for clients to send messages to IncomingHandler.
    final Messenger mMessenger = new Messenger(new IncomingHandler());

    public int StopService=0;
    public int SendArg1 =0 ;
    public int SendArg2 =0;
    public int SendArg3 =0 ;
    public int SendArg4 =0;

    /**
     * Filled by MSG_SET_VALUE_SERVICE. ReceivArg3==1 stops the service, and ReceivArg4==1 makes
     * time2 close a pending stop without recording it.
     */
    public int ReceivArg1= 0;
    public int ReceivArg2= 0;
    public int ReceivArg3= 0;
    public int ReceivArg4= 0;
    /**
     * The mode given to confirmPOA, replayed by time2 when the confirmation times out.
     */
    public int modeNouveauPOA=0;

    Messenger mService = null;
    boolean mBound;
    /**
     * ScrutationGPS is true while periodic updates are requested. dialogue is true while the
     * no-signal alert is out. GPSactif follows whether the GPS provider is enabled.
     */
    boolean ScrutationGPS =false;
    boolean dialogue = false;
    boolean GPSactif = false;
    /**
     * Android vibration pattern: wait 1000 ms, then vibrate for 2000 ms.
     */
    long[] vibration = {1000,2000};

    private AlarmManager AlarmeManager = null;


    @Override
    public void onCreate() {

        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");

        Mint.enableDebug();

        startService(new Intent(this, PushService.class));

        adresse = getString(R.string.spasadresse);

        locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);

        // The notification text differs only by whether the GPS provider is enabled. Id 1 is
        // shared with confirmPOA and nouveauPOA, so each replaces this notification rather than
        // adding another.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
        {
            intent = new Intent(this, MainActivity.class);
            PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);

            notification = new NotificationCompat.Builder(this)
                    .setContentIntent(pending)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.snotif1))
                    .setSmallIcon(R.mipmap.ic_launcher);

            startForeground(1, notification.build());
        }

        else
        {
            intent = new Intent(this, MainActivity.class);
            PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);

            notification = new NotificationCompat.Builder(this)
                    .setContentIntent(pending)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText(getString(R.string.snotif1_3))
                    .setSmallIcon(R.mipmap.ic_launcher);

            startForeground(1, notification.build());
        }

        handler = new Handler();

        AlarmeManager = (AlarmManager)getSystemService(ALARM_SERVICE);

        // One fix seeds the history; periodic polling starts in onStartCommand. Without
        // fine-location permission the service stops itself.
        if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED )
        {
            locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, this, null);
        }

        else
        {
            this.stopSelf();
        }



        // First run one minute after creation, then every minute.
        time1.scheduleAtFixedRate(new TimerTask(){
            @Override
            public void run()
            {
                // If moving with no fix for at least 7 minutes (420000 ms) and nothing pending,
                // the newest fix (mode 0) is treated as the stop. For example, a fix 450000 ms ago
                // qualifies.
                if (deplacementFlag==1 & arretFlag==0 & (System.currentTimeMillis()-TpsPasDeGPS)>= 7*60*1000 & confirmPoa==0)
                {
                    confirmPOA(0);
                }

                Log.d(TAG,"Tps Pas De Gps : "+(System.currentTimeMillis()-TpsPasDeGPS));
                Log.d(TAG,"GPSactif : " + GPSactif);
                Log.d(TAG,"dialogue : " + dialogue);

                // Provider enabled but no fix for 20 minutes raises alert id 2 once; dialogue
                // blocks repeats until it is cleared below.
                if(GPSactif & dialogue == false)
                {
                    if ((System.currentTimeMillis()-TpsPasDeGPS)>= 20*60*1000)
                    {
                        dialogue = true;

                        notificationAlerte = new NotificationCompat.Builder(Service.this)
                                .setContentTitle(getString(R.string.snotif2_1))
                                .setContentText(getString(R.string.snotif2_2))
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setVibrate(vibration);

                        notificationManager.notify(2,notificationAlerte.build());
                        TpsNotifAlerte = System.currentTimeMillis();

                    }
                }

                // Fifteen minutes after the alert with the provider now disabled, a second message
                // replaces alert id 2, and clearing dialogue lets a new alert fire later.
                if(GPSactif == false & dialogue & (System.currentTimeMillis()-TpsNotifAlerte)>= 15*60*1000)
                {
                    dialogue = false;

                    notificationAlerte = new NotificationCompat.Builder(Service.this)
                            .setContentTitle(getString(R.string.snotif3_1))
                            .setContentText(getString(R.string.snotif3_2))
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setVibrate(vibration);

                    notificationManager.notify(2,notificationAlerte.build());
                }

                VieGPS = false;

            }

        },1*60*1000,1*60*1000);


        time2.scheduleAtFixedRate(new TimerTask(){
            @Override
            public void run(){

                Log.d(TAG,"confirm POA : " + confirmPoa);
                Log.d(TAG,"nouveau POA : " + nouveauPoa);
                Log.d(TAG, "receivarg" + ReceivArg4);

                // While a stop is pending, answer 1 calls nouveauPOA(-2), which resets state and
                // resumes polling without geocoding. Otherwise, after 240000 ms the stored mode is
                // used. The nouveauPoa check keeps it from running twice.
                if (confirmPoa==1)
                {
                    if(ReceivArg4==1)
                    {
                        nouveauPOA(-2);
                        Log.d(TAG, "fonction nouveau POA -2 : ");
                    }
                    else
                    {
                        if(System.currentTimeMillis()-TpsNotifConfirm > 4*60*1000) {

                            Log.d(TAG, "TpsNotif");

                            if (nouveauPoa != 1)
                            {
                                nouveauPOA(modeNouveauPOA);
                                Log.d(TAG, "fonction nouveau POA : " + modeNouveauPOA);

                            }
                        }
                    }
                }

                // Moving means at least two of the five newest speeds are at least 20 km/h. For
                // example, 25, 18, 22, 0, 0 counts 2. This block only sets moving; nouveauPOA
                // clears it.
                int flagVitesse = 0;

                for(int i=0 ; i<= 4 ; i++)
                {
                    if (tabVitesse[i] >= 20)
                    {
                        flagVitesse++;
                    }
                }

                if (flagVitesse>=2)
                {
                    arretFlag = 0;
                    deplacementFlag = 1;
                }


                // At the 30-second period all ten speeds must be below 10 km/h; at other periods
                // the five newest must be. Mode -1 tells nouveauPOA to search the history for
                // where the slowdown began.
                if (TpsUpdate == UpdateRalenti)
                {
                    if (deplacementFlag==1 & tabVitesse[9]< 10 & tabVitesse[8]< 10 & tabVitesse[7]< 10 & tabVitesse[6]< 10 & tabVitesse[5]< 10 & tabVitesse[4]< 10 & tabVitesse[3]< 10 & tabVitesse[2]< 10 & tabVitesse[1]< 10 & tabVitesse[0]< 10 & confirmPoa == 0 )
                    {

                        confirmPOA(-1);

                    }
                }
                else
                {
                    if (deplacementFlag==1 & tabVitesse[4]< 10 & tabVitesse[3]< 10 & tabVitesse[2]<10 & tabVitesse[1]<10 & tabVitesse[0]<10 & confirmPoa == 0)
                    {

                        confirmPOA(-1);

                    }
                }

            }
        },10*1000,10*1000);
    }

    /**
     * Each call creates a new result receiver, which later geocode requests carry. The foreground
     * notification is refreshed only when no stop is pending, so a pending confirmation
     * notification on id 1 is kept. GPSactif is set from the provider state.
     */
    public int onStartCommand (Intent intent, int flags, int idDemarrage){

        myResultReceiver = new MyResultReceiver(new Handler());

        Log.d(TAG,"OnStart" + ServiceCree);

        myResultReceiver.setReceiver(this);

        ServiceCree = true;

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);


        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {


            if (confirmPoa==0)
            {
                intent = new Intent(this, MainActivity.class);
                PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);

                notification = new NotificationCompat.Builder(this)
                        .setContentIntent(pending)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.snotif1))
                        .setSmallIcon(R.mipmap.ic_launcher);

                startForeground(1, notification.build());
            }

            GPSactif = true;

        } else {

            if (confirmPoa==0)
            {

                intent = new Intent(this, MainActivity.class);
                PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);

                notification = new NotificationCompat.Builder(this)
                        .setContentIntent(pending)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(getString(R.string.snotif1_3))
                        .setSmallIcon(R.mipmap.ic_launcher);

                startForeground(1, notification.build());
            }

            GPSactif = false;

        }

        Log.d(TAG,"TpsUpdate : " + TpsUpdate);
        Log.d(TAG,"ScrutationGPS : " + ScrutationGPS);
        Log.d(TAG,"deplacementFlag : " + deplacementFlag);
        Log.d(TAG,"arretFlag : " + arretFlag);


        // Polling starts only when it is not already running. The period is 60 s if moving and 180
        // s otherwise.
        if (TpsUpdate==0 | ScrutationGPS ==false )
        {
            if (deplacementFlag==1 & arretFlag==0){

                ScrutationGPS(UpdateCirculation);
                Log.d(TAG,"Scrutation Circulation");
            }
            else
            {
                ScrutationGPS(UpdateArrêt);
                Log.d(TAG,"Scrutation Arrêt");
            }
        }


        if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION ) != PackageManager.PERMISSION_GRANTED )
        {
            this.stopSelf();
        }

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    @Override
    public void onLocationChanged(Location location) {

        VieGPS = true;

        Date date = new Date(System.currentTimeMillis());

        // A fix enters the history only if the period has not changed since the previous fix.
        // After ScrutationGPS switches the period (say 180000 to 60000), the first fix sees 60000
        // != 180000 and is left out; the tests below then still read the older entries.
        if (TpsUpdate == TpsUpdateOld)
        {
            for (int i = tabVitesse.length - 1; i >= 1; i--) {
                tabVitesse[i] = tabVitesse[i - 1];
            }

            for (int i = tabLongitude.length - 1; i >= 1; i--) {
                tabLongitude[i] = tabLongitude[i - 1];
            }

            for (int i = tabLatitude.length - 1; i >= 1; i--) {
                tabLatitude[i] = tabLatitude[i - 1];
            }

            for (int i = tabPrecision.length - 1; i >= 1; i--) {
                tabPrecision[i] = tabPrecision[i - 1];
            }

            for (int i = tabDate.length - 1; i >= 1; i--) {
                tabDate[i] = tabDate[i - 1];
            }

            for (int i = tabHeure.length - 1; i >= 1; i--) {
                tabHeure[i] = tabHeure[i - 1];
            }

            // getSpeed is in m/s, so 5 m/s becomes 18 km/h.
            tabVitesse[0] = (float) (location.getSpeed() * 3.6);
            tabLongitude[0] = location.getLongitude();
            tabLatitude[0] = location.getLatitude();
            tabPrecision[0] = location.getAccuracy();
            tabDate[0] = sdfDate.format(date);
            tabHeure[0] = sdfHeure.format(date);
        }

        TpsUpdateOld = TpsUpdate;


        Log.d(TAG, "Date : " + tabDate[0]);
        Log.d(TAG, "Heure : " + tabHeure[0]);
        Log.d(TAG, "VitesseN0 : " + tabVitesse[0]);
        Log.d(TAG, "VitesseN1 : " + tabVitesse[1]);
        Log.d(TAG, "VitesseN2 : " + tabVitesse[2]);
        Log.d(TAG, "VitesseN3 : " + tabVitesse[3]);
        Log.d(TAG, "VitesseN4 : " + tabVitesse[4]);
        Log.d(TAG, "VitesseN5 : " + tabVitesse[5]);
        Log.d(TAG, "VitesseN6 : " + tabVitesse[6]);
        Log.d(TAG, "VitesseN7 : " + tabVitesse[7]);
        Log.d(TAG, "VitesseN8 : " + tabVitesse[8]);
        Log.d(TAG, "VitesseN9 : " + tabVitesse[9]);


        // The later calls win. With moving set and 10 km/h, this switches to 60 s, then the next
        // test sees 60000 != 30000 and switches to 30 s.
        if ((deplacementFlag == 1 | tabVitesse[0] >= 20) & TpsUpdate != UpdateCirculation)
        {
            ScrutationGPS(UpdateCirculation);
        }

        if (deplacementFlag == 1 & tabVitesse[0] > 5 & tabVitesse[0] < 20 & TpsUpdate != UpdateRalenti)
        {
            ScrutationGPS(UpdateRalenti);
        }

        // Return to 180 s after eight slow fixes at the 30-second period, or four at other
        // periods; both span about four minutes.
        if (TpsUpdate == UpdateRalenti)
        {

            if (tabVitesse[0] < 5 & tabVitesse[1] < 5 & tabVitesse[2] < 5 & tabVitesse[3] < 5 & tabVitesse[4] < 5 & tabVitesse[5] < 5 & tabVitesse[6] < 5 & tabVitesse[7] < 5 & TpsUpdate != UpdateArrêt)
            {
                ScrutationGPS(UpdateArrêt);
            }
        }
        else
        {
            if (tabVitesse[0] < 5 & tabVitesse[1] < 5 & tabVitesse[2] < 5 & tabVitesse[3] < 5 & TpsUpdate != UpdateArrêt)
            {
                ScrutationGPS(UpdateArrêt);
            }
        }

        // A gap of at least 3 minutes since the previous fix while moving below 8 km/h marks the
        // newest fix as the stop. This must run before TpsPasDeGPS is updated just below.
        if ((System.currentTimeMillis()-TpsPasDeGPS)>= 3*60*1000 & deplacementFlag==1 & arretFlag==0 & tabVitesse[0] <8 & confirmPoa ==0 )
        {
            confirmPOA(0);
        }

        TpsPasDeGPS = System.currentTimeMillis();


        Log.d(TAG,"FinLocationChanged ");
    }

    @Override
    public void onStatusChanged(String Provider, int statut, Bundle extras){

    }

    @Override
    public void onProviderEnabled(String provider){
        Log.d(TAG,"Provider Enable");
        GPSactif = true;
        // Restarts the gap clock so the 20-minute alert counts from enabling, not from the last
        // fix.
        TpsPasDeGPS = System.currentTimeMillis();
    }

    @Override
    public void onProviderDisabled(String provider){
        Log.d(TAG,"Provider Disable");

        // Period 0 clears TpsUpdate and ScrutationGPS, so the next onStartCommand restarts
        // polling.
        ScrutationGPS(0);
        GPSactif = false;
    }

    /**
     * Period 0 removes updates. Any other period removes the old request first, so only one is
     * active, then requests GPS updates with that minimum time and zero minimum distance; without
     * permission the service stops itself.
     */
    public void ScrutationGPS(final int Periode){


        Log.d(TAG,"ScrutationGPS");

        locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);



        if (Periode == 0) {
            Log.d(TAG,"Arret Scrutation");
            TpsUpdate = Periode;
            locationManager.removeUpdates(this);
            ScrutationGPS = false;
        }
        else
        {
            ScrutationGPS = true;
            TpsUpdate = Periode;
            locationManager.removeUpdates(this);
            if ( ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED )
            {
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, Periode, 0, this);
            }

            else
            {
                this.stopSelf();
            }

        }

    }

    static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 2;


    /**
     * The GPS stop is posted to the handler made in onCreate, so it runs on that thread rather
     * than a timer thread. Saving the time, mode and period lets time2 and nouveauPOA finish
     * later. Setting confirmPoa=1 blocks further stop triggers. Id 1 replaces the foreground
     * notification, and tapping it starts ConfirmService.
     */
    public  void confirmPOA(int mode)
    {
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                ScrutationGPS(0);
            }
        });

        TpsNotifConfirm = System.currentTimeMillis();

        modeNouveauPOA = mode;
        TpsUpdateConfirm = TpsUpdate;

        confirmPoa = 1;

        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        intent = new Intent(this, ConfirmService.class);
        PendingIntent pending = PendingIntent.getService(this, 0, intent, 0);

        notification = new NotificationCompat.Builder(this)
                .setContentIntent(pending)
                .setContentTitle(getString(R.string.snotif1_2_titre))
                .setContentText(getString(R.string.snotif1_2))
                .setVibrate(vibration)
                .setSmallIcon(R.mipmap.ic_launcher);

        notificationManager.notify(1, notification.build());

    }


    /**
     * mode 0 to 9 is a history index, -1 asks for a search, and -2 records nothing. With moving
     * unset, it only restores the notification, resumes 180-second polling and resets the flags.
     */
    public void nouveauPOA(int mode){


        Log.d(TAG, "Nouveau Poa Appelé mode :" + mode);

        nouveauPoa = 1;

        intent = new Intent(this, MainActivity.class);
        PendingIntent pending = PendingIntent.getActivity(this, 0, intent, 0);

        notification = new NotificationCompat.Builder(this)
                .setContentIntent(pending)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.snotif1))
                .setSmallIcon(R.mipmap.ic_launcher);

        startForeground(1,notification.build());


        if (deplacementFlag ==1 ){

            base = poadao.open();

            // A direct index, as given by time1 or onLocationChanged, takes that fix's position
            // unaveraged.
            if (mode != -2 & mode != -1 )
            {
                longitudePOA = tabLongitude[mode];
                latitudePOA = tabLatitude[mode];
            }
            else if (mode == -1)
                    {
                        // The scan runs from index 9 down to 1 and each match overwrites mode, so
                        // the newest matching index wins. A match is a speed lower than the older
                        // one with both newer speeds at most 7.5. For example, speeds 0, 0, 3, 12
                        // from index 0 match at 2 and then at 1, giving 1.
                        if (TpsUpdateConfirm == UpdateRalenti)
                        {
                            if (tabVitesse[9] < 5 & tabVitesse[8] <= 7.5 & tabVitesse[7] <= 7.5)
                            {
                                mode = 9;
                            }

                            if (tabVitesse[8] < tabVitesse[9] & tabVitesse[7] <= 7.5 & tabVitesse[6] <= 7.5)
                            {
                                mode = 8;
                            }

                            if (tabVitesse[7] < tabVitesse[8] & tabVitesse[6] <= 7.5 & tabVitesse[5] <= 7.5)
                            {
                                mode = 7;
                            }

                            if (tabVitesse[6] < tabVitesse[7] & tabVitesse[5] <= 7.5 & tabVitesse[4] <= 7.5)
                            {
                                mode = 6;
                            }

                            if (tabVitesse[5] < tabVitesse[6] & tabVitesse[4] <= 7.5 & tabVitesse[3] <= 7.5)
                            {
                                mode = 5;
                            }

                            if (tabVitesse[4] < tabVitesse[5] & tabVitesse[3] <= 7.5 & tabVitesse[2] <= 7.5)
                            {
                                mode = 4;
                            }

                            if (tabVitesse[3] < tabVitesse[4] & tabVitesse[2] <=7.5 & tabVitesse[1] <=7.5)
                            {
                                mode = 3;
                            }

                            if (tabVitesse[2] < tabVitesse[3] & tabVitesse[1] <=7.5 & tabVitesse[0] <=7.5)
                            {
                                mode = 2;
                            }


                            if(tabVitesse[1] < tabVitesse[2] & tabVitesse[0] <=7.5)
                            {
                                mode = 1;
                            }


                            // With no match the newest fix is used.
                            if (mode == -1)
                            {
                                mode = 0;
                            }

                            // Averages the chosen fix with its two newer ones; mode 3 averages
                            // indices 3, 2 and 1. Mode 1 averages two, and mode 0 takes one.
                            if (mode >= 2)
                            {
                                longitudePOA = (tabLongitude[mode] + tabLongitude[mode - 1] + tabLongitude[mode - 2]) / 3;
                                latitudePOA = (tabLatitude[mode] + tabLatitude[mode - 1] + tabLatitude[mode - 2]) / 3;
                            }
                            else
                            {
                                if (mode == 1)
                                {
                                    longitudePOA = (tabLongitude[mode] + tabLongitude[mode - 1]) / 2;
                                    latitudePOA = (tabLatitude[mode] + tabLatitude[mode - 1]) / 2;
                                }
                                else
                                {
                                    longitudePOA = tabLongitude[mode];
                                    latitudePOA = tabLatitude[mode];
                                }
                            }
                        }
                        else
                        {
                            // At other periods only the five newest entries are searched, and at
                            // most two fixes are averaged.
                            if (tabVitesse[4] < 5 & tabVitesse[3] <= 7.5 & tabVitesse[2] <= 7.5)
                            {
                                mode = 4;
                            }


                            if (tabVitesse[3] < tabVitesse[4] & tabVitesse[2] <= 7.5 & tabVitesse[1] <= 7.5)
                            {
                                mode = 3;
                            }

                            if (tabVitesse[2] < tabVitesse[3] & tabVitesse[1] <= 7.5 & tabVitesse[0] <= 7.5)
                            {
                                mode = 2;
                            }


                            if(tabVitesse[1] < tabVitesse[2] & tabVitesse[0] <=7.5)
                            {
                                mode = 1;
                            }


                            if (mode == -1)
                            {
                                mode = 0;
                            }

                            if (mode >= 1)
                            {
                                longitudePOA = (tabLongitude[mode] + tabLongitude[mode - 1]) / 2;
                                latitudePOA = (tabLatitude[mode] + tabLatitude[mode - 1]) / 2;
                            }
                            else
                            {
                                longitudePOA = tabLongitude[mode];
                                latitudePOA = tabLatitude[mode];
                            }
                        }
                    }

            // Mode -2 skips geocoding, so the stop is not stored.
            if (mode !=-2)
            {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo info = cm.getActiveNetworkInfo();
                if (info != null) {
                    connecte = info.isConnected();
                } else {
                    connecte = false;
                }

                // pMode is kept so the asynchronous geocoder result can take date, time and
                // accuracy from the same history index. Those entries must not shift before
                // onReceiveResult runs. The speed is kept now, as it is zeroed below.
                pMode = mode;
                vitessePOA = tabVitesse[mode];

                FaireGeocoder(false, latitudePOA, longitudePOA);
                Log.d(TAG, "faireGeocoder");

            }


            // Clears speeds 1 to 9 so old slow values cannot trigger another stop, and moving must
            // be rebuilt from fresh fixes. Index 0 is kept.
            for (int i = tabVitesse.length - 1; i >= 1; i--) {
                tabVitesse[i] = 0;
            }

        }

        // Polling resumes at 180 s through the handler, for the same thread reason as in
        // confirmPOA.
        handler.post(new Runnable() {
            @Override
            public void run()
            {
                ScrutationGPS(UpdateArrêt);
            }
        });

        // Back to the stopped state, with the answer cleared for the next stop.
        confirmPoa = 0;
        ReceivArg4 = 0;
        arretFlag = 1;
        deplacementFlag = 0;
        nouveauPoa= 0;
    }


    /**
     * The receiver is passed along so the service's result comes back to onReceiveResult. Here
     * Mode is always false.
     */
    public void FaireGeocoder(boolean Mode, double Latitude, double Longitude)
    {
        Intent FaireGeocoderService = new Intent(this, FaireGeocoderService.class);

        FaireGeocoderService.putExtra("Longitude", Longitude);
        FaireGeocoderService.putExtra("Latitude", Latitude);
        FaireGeocoderService.putExtra("Mode", Mode);
        FaireGeocoderService.putExtra("receiverTag", myResultReceiver);
        startService(FaireGeocoderService);
    }

    /**
     * Stores the geocoded stop. The position and speed come from longitudePOA/latitudePOA and
     * vitessePOA, and the other fields come from history index pMode at the time the result arrives.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        // Replaces adresse and builds the record from the saved position and speed.
        adresse = resultData.getString("Adresse");

        base=poadao.open();

        MyPoa poa = new MyPoa(1,tabDate[pMode],tabHeure[pMode], longitudePOA, latitudePOA, vitessePOA, tabPrecision[pMode], adresse, 0, 0);

        poadao.ajouter(poa);

        poadao.close();

        Log.d(TAG, "Enregistrement POA");

    }

    @Override
    public void onDestroy()
    {
        // Cancelling both timers stops their callbacks after destruction, and ScrutationGPS(0)
        // removes the location listener.
        time1.cancel();
        time2.cancel();

        ScrutationGPS(0);

        ServiceCree = false;

        Log.d(TAG,"OnDestroy"+ServiceCree);

        if (mBound)
        {
            mBound=false;
        }

    }

    /**
     * At the 30-second period the code is 30/31 whatever the flags. Otherwise, stopped gives 10/11
     * and moving gives 20/21, and any other flag mix keeps the previous mValue. It is sent plus
     * 100 with the speed truncated, so moving after start sends 121.
     */
    public void Bind(){

        if (TpsUpdate==UpdateRalenti)
        {
            if (ServiceCree==false)
            {
                mValue=30;
            }
            else
            {
                mValue=31;
            }
        }
        else
        {
            if (arretFlag == 1 & deplacementFlag==0 )
            {
                if (ServiceCree==false)
                {
                    mValue=10;
                }
                else
                {
                    mValue=11;
                }
            }

            if (arretFlag == 0 & deplacementFlag==1)
            {
                if (ServiceCree==false)
                {
                    mValue=20;
                }
                else
                {
                    mValue=21;
                }

            }
        }

        Log.d(TAG,"Remplissage mValue"+" : "+mValue+100);
        communicationFragment(mValue+100,(int)tabVitesse[0]);
    }

    /**
     * Sends status and speed to every registered client. The backward loop lets a dead client at i
     * be removed without skipping the next one.
     */
    public void communicationFragment(int SendArg1,int SendArg2)
    {
        this.SendArg1 = SendArg1;
        this.SendArg2 = SendArg2;

        Log.d(TAG,"Remplissage SendArg1 : "+SendArg1);
        Log.d(TAG,"Remplissage SendArg2 : "+SendArg2);


        for (int i = mClients.size()-1; i>=0; i--)
        {
            try
            {
                Log.d(TAG,"Envoi Aux Clients "+SendArg1);
                mClients.get(i).send(Message.obtain(null,
                        MSG_SET_VALUE_FRAGMENT, SendArg1, SendArg2));

            } catch (RemoteException e)
            {
                // The client is dead.  Remove it from the list.
                mClients.remove(i);
            }
        }
    }

    /**
     * Switches on ReceivArg3, which the handler sets to the same value as SendArg3 just before;
     * only 1 has an effect, stopping the service.
     */
    public void communicationService(int SendArg3,int SendArg4)
    {
        this.SendArg3 = SendArg3;
        this.SendArg4 = SendArg4;

        switch (ReceivArg3)
        {
            case 1:
                this.stopSelf();
                break;
            case 2:
                break;
            default:
                break;
        }
    }

    /**
     * Handles client messages on the thread whose looper it was built with. Registration stores
     * each client's replyTo for communicationFragment.
     */
    class IncomingHandler extends Handler
    {

        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_REGISTER_CLIENT:
                    mClients.add(msg.replyTo);
                    break;
                case MSG_UNREGISTER_CLIENT:
                    Log.d(TAG,"UNREGISTER");
                    mClients.remove(msg.replyTo);
                    break;
                case MSG_SET_VALUE_FRAGMENT:
                    ReceivArg1 = msg.arg1;
                    ReceivArg2 = msg.arg2;

                    Bind();
                    break;
                case MSG_SET_VALUE_SERVICE:
                    ReceivArg3 = msg.arg1;
                    ReceivArg4 = msg.arg2;
                    communicationService(msg.arg1, msg.arg2);
                    break;
                default:
                    super.handleMessage(msg);
                    break;

            }
        }
    }

    /**
     * Clients get the Messenger binder, so they reach the service only through IncomingHandler
     * messages.
     */
    @Override
    public IBinder onBind(Intent intent)

    {
        Log.d(TAG,"onBind");


        return mMessenger.getBinder();
    }







}
