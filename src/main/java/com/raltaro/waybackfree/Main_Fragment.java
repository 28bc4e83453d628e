package com.raltaro.waybackfree;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.splunk.mint.Mint;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Screen fragment that shows the light state and speed sent by the bound service, and starts a
 * manual location run from the floating button. The host activity must implement
 * DialogueActivityInterface.
 */
public class Main_Fragment extends Fragment implements MyResultReceiver.Receiver {

    /**
     * Request code passed to requestPermissions when the fine location permission is missing. The
     * permission answer is delivered to the host activity.
     */
    static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 2;                                                                   // Gestion de la demande de permission

    private static final String TAG = "DEBUG";                                                                                                      // DEBUG

    private View FeuJ, FeuV, FeuR;

    public SQLiteDatabase base = null;                                                                                                              // Base de données
    private TextView AffVitesse;                                                                                                                    // TextView pour afficher la vitesse
    private LocationManager locationManager;                                                                                                        // Manager de localisation

    PoaDAO PoaDAO;

    private View LayoutToast;
    private TextView ToastText;

    private Activity activity;

    private FloatingActionButton FloatingButton;
    private FloatingActionButton FloatingMiniButton;

    Messenger mService = null;                                                                                                                      // Messenger d'envoi

    boolean mBound;                                                                                                                                 // Boolean de variable pour savoir si le service est connecté ou non

    /**
     * Values stored by communicationService and read back in onServiceConnected. The bind is
     * asynchronous, so these fields are how the pair reaches the service.
     */
    public int SendArg1 = 0, SendArg2 = 0;                                                                                                          // Permet d'envoyer une instruction et un argument
    /**
     * ReceivArg1 packs three decimal digits: hundreds give the toast flag, tens give the light,
     * units give the active state. For example, 132 means toast 1, light 3 (yellow), active 2.
     * ReceivArg2 is the speed shown in AffVitesse.
     */
    public int ReceivArg1 = 0, ReceivArg2 = 0;                                                                                                      // Permet de recevoir une résponse et un autre argument

    Intent I = null;                                                                                                                                // Variable qui ammene vers le service
    private Messenger mMessenger = null;                                                                                                            // Messenger de réception

    public ProgressDialog myProgressDialog;

    private Toast toast = null;
    private Context context = null;

    DialogueActivityInterface DialogueActivity = null;

    public MyResultReceiver myResultReceiver;

    private Timer time = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        // The activity is cached here because onActivityCreated, onStart and the timer callbacks
        // use it afterwards.
        activity = getActivity();

        // Fails early if the host cannot receive ActiveBackFragment, instead of failing later when
        // a result comes back.
        try {
            DialogueActivity=(DialogueActivityInterface)activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()+" must implement DialogueActivityInterface");
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // initVue looks views up through the activity rather than the inflated view, so it depends
        // on the fragment layout already being in the activity's hierarchy.
        initVue();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Mint.initAndStartSession(activity, "YOUR_MINT_API_KEY");
        Mint.enableDebug();

        context = activity.getApplicationContext();

        PoaDAO = new PoaDAO(activity);                                                      // Initialisation de PoaDAO

        // This Messenger is sent as replyTo with every message, so the service's answers reach
        // IncomingHandler.
        mMessenger = new Messenger(new IncomingHandler());                                  // Initialisation du Messenger

        toast = new Toast(context);                                                         // Création du Toast
    }

    @Override
    public void onStart() {
        super.onStart();

        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);                        // Récupération du service de localisation

        // The Handler is created on the calling thread, which is the main thread here, so
        // onReceiveResult runs on the UI thread.
        myResultReceiver = new MyResultReceiver(new Handler());
        myResultReceiver.setReceiver(this);

        Intent I = new Intent(activity, ServiceGestionBase.class);
        activity.startService(I);
        activity.startService(new Intent(activity, RemplireAdresse.class));

        // Opened in every onStart and closed in onStop, so the open and close calls stay paired
        // per visible period.
        base = PoaDAO.open();

        // A new Timer is needed on each start because onStop cancels the previous one, and a
        // cancelled Timer cannot be scheduled again.
        time = new Timer();                                                                             // Création du timer
        // The first bind happens 10 ms after start, then every 30000 ms. Each run binds, sends the
        // request, and unbinds once the reply arrives.
        time.schedule(new Bind(), 10, 30000);                                                           // On programme des appels au service tous les 30 secondes
    }

    public void initVue(){
        FeuV = activity.findViewById(R.id.EtatV);
        FeuJ = activity.findViewById(R.id.EtatJ);
        FeuR = activity.findViewById(R.id.EtatR);

        AffVitesse = (TextView) activity.findViewById(R.id.AffVitesse);

        FloatingButton = (FloatingActionButton) activity.findViewById(R.id.Floating);
        FloatingMiniButton = (FloatingActionButton) activity.findViewById(R.id.Refresh);
        // The refresh mini button starts hidden. Its touch listener returns false, so touches
        // still reach the default handling.
        FloatingMiniButton.setVisibility(View.INVISIBLE);

        LayoutInflater inflater = activity.getLayoutInflater();
        // The toast layout is inflated once and reused. Only the text of ToastText changes between
        // toasts.
        LayoutToast=inflater.inflate(R.layout.toastview,(ViewGroup)activity.findViewById(R.id.ToastView));
        ToastText=(TextView)LayoutToast.findViewById(R.id.ToastText);

        FloatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // requestPermissions is asynchronous, so the check right after it fails on the
                // first tap. The user has to tap again after granting the permission.
                VerifPermission(android.Manifest.permission.ACCESS_FINE_LOCATION);
                if(ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
                    if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {                      // On vérifie si le GPS est activé ou non
                        // The dialog stays open until onReceiveResult cancels it, so ServiceManuel
                        // is expected to always answer through the receiver.
                        myProgressDialog = ProgressDialog.show(v.getContext(), "", getString(R.string.stoast3), true);          // Création de la popup d'attente
                        Intent manu = new Intent(activity, ServiceManuel.class);
                        // The receiver travels inside the Intent so the service can send its
                        // result back to this fragment.
                        manu.putExtra("receiverTag", myResultReceiver);
                        activity.startService(manu);
                    }else {
                        ToastText.setText(R.string.stoast4);
                        Toast toast = new Toast(context);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setView(LayoutToast);
                        toast.show();
                    }
                }
            }
        });

        FloatingMiniButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // This assumes the dialog was shown by the button. A result that arrives without it would
        // hit a null myProgressDialog.
        myProgressDialog.cancel();
        myProgressDialog.dismiss();
        // Any result switches the host to the map screen. The boolean false is passed through
        // unchanged.
        DialogueActivity.ActiveBackFragment(new Map_Fragment(),false);
        // If the Bundle has no GPSFaible key, getBoolean returns false and no toast is shown.
        if(resultData.getBoolean("GPSFaible")){
            Toast toast =Toast.makeText(context, getString(R.string.stoast6), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public void VerifPermission(String Permission){
        if(ActivityCompat.checkSelfPermission(activity, Permission) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(activity, new String[]{Permission},
                    MY_PERMISSIONS_REQUEST_FINE_LOCATION);
        }
    }

    /**
     * Cette fonction dépend du cycle de vie de notre activité
     * Elle permet de Déconnecter le service et de clore la connexion
     */
    @Override
    public void onStop() {
        Log.d(TAG, "Stop Fragment");

        // Stops future binds first, so no timer task starts a new bind while the fragment is being
        // torn down.
        time.cancel();

        super.onStop();

        // Releases a connection still held because no reply came back. Unbinding a service that is
        // not bound would throw.
        if(mBound)
        {
            doUnbindService();
            mBound = false;
        }
        // Closes the database opened in onStart.
        PoaDAO.close();
    }

    /**
     * Cette classe boucle les communications à intervalle régulier de 30 secondes
     */
    class Bind extends TimerTask{
        /**
         * Runs on the Timer thread, not the UI thread. Only fields are set and a bind is requested
         * from here.
         */
        public void run(){
            Log.d(TAG, "Service Actif ? "+ReceivArg2);
            communicationService(0,0);
        }
    }

    /**
     * The parameters shadow the fields of the same name, so this. is needed to store them for
     * onServiceConnected.
     */
    public void communicationService(int SendArg1, int SendArg2){
        this.SendArg1 = SendArg1;
        this.SendArg2 = SendArg2;
        doBindService();
        Log.d(TAG, "BindService");
    }

    // A partir de maintenant on va s'occuper de la partie service : sa connexion et sa réception de messages.

    /**
     * Met à jour la vue à partir du message reçu
     */
    public void UpdateVue(){
        // Message handling can reach this from a non-UI context, and views may only be changed on
        // the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // On va lire l'information reçue
                final int toast = ReceivArg1/100;                                                                                          // Détermine si un Toast doit être affiché
                // The tens digit selects which single light is visible: 1 red, 2 green, 3 yellow.
                // With 0 or any other digit the current lights are left as they are.
                final int Deplacement = (ReceivArg1/10)%10;                                        // Détermine quel feu doit être allumé
                final int ServiceActif = ReceivArg1%10;                                                                                    // Détermine si le service est actif ou non.

                // On va appliquer ces données

                switch(Deplacement){
                    case 0 :                                                                                                // Si le service n'est pas actif les feux restent en V
                        break;
                    case 1 :
                        FeuR.setVisibility(View.VISIBLE);
                        FeuJ.setVisibility(View.INVISIBLE);
                        FeuV.setVisibility(View.INVISIBLE);
                        break;
                    case 2 :
                        FeuR.setVisibility(View.INVISIBLE);
                        FeuJ.setVisibility(View.INVISIBLE);
                        FeuV.setVisibility(View.VISIBLE);
                        break;
                    case 3 :
                        FeuR.setVisibility(View.INVISIBLE);
                        FeuJ.setVisibility(View.VISIBLE);
                        FeuV.setVisibility(View.INVISIBLE);
                        break;
                }

                // Every value of the units digit takes the default branch, so the speed text is
                // updated whatever the active state is.
                switch (ServiceActif){                             // On lui applique le texte correspondant
                    default:
                        AffVitesse.setText(""+ReceivArg2);
                }
            }
        });
    }

    /**
     * Handler du service
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                // Only what 3 carries a new pair of values. Any other message still triggers a
                // view refresh and an unbind, using the previous values.
                case Service.MSG_SET_VALUE_FRAGMENT:                                                      // Si on reçoit un Toast
                    ReceivArg1 = msg.arg1;
                    ReceivArg2 = msg.arg2;
                    break;
                default:
                    super.handleMessage(msg);
            }
            UpdateVue();

            Log.d(TAG, "IncomingHandlerMain");

            // Each exchange is a single round trip: bind, send the request, get one reply, unbind.
            // The next timer tick binds again.
            doUnbindService();
        }
    }

    /**
     * Essaye d'envoyer une demande à bind sur le service
     */
    void doBindService() {
        // mBound is set right after bindService without checking its return value. doUnbindService
        // relies on this flag.
        activity.bindService(new Intent(activity, Service.class), mConnection, Context.BIND_AUTO_CREATE);             // On crée la connection

        mBound = true;
    }

    /**
     * Envoie la demande de déconnection au service puis le déconnecte
     */
    void doUnbindService() {
        if (mBound) {
            if (mService != null) {
                try {
                    // Message 2 is sent before unbinding while mService is still set. If the
                    // service has already died, the send is skipped or its RemoteException is
                    // ignored.
                    Message msg = Message.obtain(null,
                            Service.MSG_UNREGISTER_CLIENT);                                                                     //On prépare l'envoi demandant la deconnection

                    msg.replyTo = mMessenger;                                                                                           //On lui donne la réponse
                    mService.send(msg);                                                                                                 //On envoie le message
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }
            // The unbind happens even when the send failed, so the connection is always released
            // when mBound is set.
            activity.unbindService(mConnection);                                                                                        // Deconnection du service
            mBound = false;
            Log.d(TAG, "mBound " + mBound);
        }
    }

    /**
     * Sert à l'initialisation de la connection
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);                                                                                                          // On crée notre objet de communication
            try {
                // Message 1 registers mMessenger with the service before message 3. Sending in
                // this order lets the service know where to reply.
                Message msg = Message.obtain(null, Service.MSG_REGISTER_CLIENT);                                                                        // On crée un message
                msg.replyTo = mMessenger;                                                                                                               // On lui donne la réponse
                mService.send(msg);                                                                                                                     // On envoie le message
                // Sends the pair stored by communicationService. Timer ticks send 0 and 0.
                msg = Message.obtain(null, Service.MSG_SET_VALUE_FRAGMENT, SendArg1, SendArg2);                                                               // On envoie une notification avec deux arguments à préciser
                mService.send(msg);                                                                                                                     // On envoie le message
            } catch (RemoteException e) {
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.
            mService = null;
        }
    };
}
