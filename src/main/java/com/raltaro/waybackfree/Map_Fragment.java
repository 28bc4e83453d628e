/*
 * Shows stored POAs as markers on a Google map and frames the camera around them and the user's
 * last known location. The flow is onCreateView, then getMapAsync, then onMapReady, which connects
 * a GoogleApiClient whose onConnected callback calls PlacementCamera, so the map and the location
 * client are both ready before anything is drawn. When the selection returns no cursor and no
 * location is known, a geocoding service is started and its answer arrives in onReceiveResult.
 * Status messages from Service are packed into ReceivArg1; each one updates the lights, re-frames
 * the camera and ends the binding.
 */
package com.raltaro.waybackfree;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.splunk.mint.Mint;

/**
 * Implements the map, Play services connection and result-receiver callbacks itself, so each of
 * them is registered by passing this.
 */
public class Map_Fragment extends Fragment implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, MyResultReceiver.Receiver {
    MapView mMapView;
    /**
     * Assigned in onMapReady; PlacementCamera and onReceiveResult move its camera.
     */
    private GoogleMap GoogleMap;

    PoaDAO PoaDAO;

    /**
     * Holds the handle returned by PoaDAO.open() during PlacementCamera, which closes it again at
     * its end.
     */
    public SQLiteDatabase base = null;                                                                                                              // Base de données

    private static final String TAG = "DEBUG";                                                                                                      // DEBUG

    /**
     * Light views switched by UpdateVue; for codes 1 to 3 exactly one of them is made visible.
     */
    private View FeuJ, FeuV, FeuR;
    private View LayoutToast;
    private TextView ToastText;

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected; doUnbindService sends the
     * unregister message only while it is non-null.
     */
    Messenger mService = null;                                                                                                                      // Messenger d'envoi
    /**
     * Passed as replyTo, so messages coming back from the service land in IncomingHandler.
     */
    private Messenger mMessenger = null;                                                                                                            // Messenger de réception

    /**
     * Gates doUnbindService; it is reset to false after each unbind so the connection is never
     * unbound twice.
     */
    boolean mBound;                                                                                                                                 // Boolean de variable pour savoir si le service est connecté ou non

    /**
     * SendArg1 and SendArg2 travel as arg1 and arg2 of the MSG_SET_VALUE_FRAGMENT message sent in
     * onServiceConnected.
     */
    public int StopService = 0, SendArg1 = 0, SendArg2 = 0;                                                                                         // Permet d'envoyer une instruction et un argument
    /**
     * ReceivArg1 packs three decimal digits: hundreds for the toast, tens for the light, units for
     * the service state.
     */
    public int ReceivArg1 = 0, ReceivArg2 = 0;                                                                                                      // Permet de recevoir une résponse et un autre argument

    private Activity activity;

    public MyResultReceiver myResultReceiver;

    /**
     * Opened anew on each PlacementCamera call and closed there only when the query returned a
     * cursor.
     */
    private Cursor c = null;                                                                                                                        // Cursor pour contenir les valeur de la base de données
    private int nbPOA=0;                                                                                                                            // Nombre de POA

    private GoogleApiClient mGoogleApiClient;                                                                                                       // Google Api client
    private Location mLastLocation;                                                                                                                 // Dernière localisation

    /**
     * -1 means no single POA was asked for, so PlacementCamera shows the set returned by
     * selectionner(1, 0) instead of selectionnerID.
     */
    private int ID=-1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_map, container, false);

        // Built here, before any map callback, so the receiver already exists when PlacementCamera
        // passes it to the geocoding service; its Handler is created on the main thread, so
        // results are delivered there.
        myResultReceiver = new MyResultReceiver(new Handler());
        myResultReceiver.setReceiver(this);

        mMapView = (MapView) view.findViewById(R.id.map_fragment);
        // MapView needs the fragment lifecycle forwarded to it; onResume is called at once so the
        // map starts rendering without waiting for the fragment's own onResume.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        try {
            // A failure here is only printed, and getMapAsync is still called.
            MapsInitializer.initialize(this.getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The map is delivered later through onMapReady.
        mMapView.getMapAsync(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Cached here for the later callbacks; onCreateView runs before this point, which is why
        // it calls getActivity() directly.
        activity = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts a Mint session with debug output enabled.
        Mint.initAndStartSession(activity, "YOUR_MINT_API_KEY");
        Mint.enableDebug();

        PoaDAO = new PoaDAO(activity);                                                                                                          // Initialisation de PoaDAO

        // The handler is created on the thread running this callback, the main thread, so service
        // replies are processed there.
        mMessenger = new Messenger(new IncomingHandler());                                                                                      // Initialisation du Messenger

        LayoutInflater inflater = activity.getLayoutInflater();
        // Custom toast layout, reused by onStart for the no-network warning.
        LayoutToast=inflater.inflate(R.layout.toastview,(ViewGroup)activity.findViewById(R.id.ToastView));
        ToastText=(TextView)LayoutToast.findViewById(R.id.ToastText);
    }

    @Override
    public void onStart() {
        super.onStart();

        try {
            // getInt returns 0 when the bundle has no ID key, so ID becomes 0 rather than -1; with
            // no arguments at all getArguments() is null, the exception is swallowed and ID keeps
            // its current value.
            ID = getArguments().getInt("ID");
        }  catch (Exception e) { }

        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connectivityInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active; in that case a long toast
        // is shown, but the map setup carries on.
        if(connectivityInfo != null) {
            Log.d("DEBUG","ID dans map :" + ID);
            Log.d("DEBUG","Map oncreate");
        }else {
            Context context = activity.getApplicationContext();
            ToastText.setText(R.string.stoast2);
            Toast toast = new Toast(context);
            toast.setDuration(Toast.LENGTH_LONG);
            toast.setView(LayoutToast);
            toast.show();
        }
    }

    @Override
    public void onMapReady(GoogleMap map)
    {
        Log.d("DEBUG", "Map prete" + ID);
        GoogleMap = map;

        // The client is built once and reused; onStop only disconnects it, so a later onMapReady
        // reconnects the same object.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this).addOnConnectionFailedListener(this).addApi(LocationServices.API).build();
        }

        // Connection is asynchronous; onConnected then runs PlacementCamera.
        mGoogleApiClient.connect();
    }

    /**
     * Localise la position l'utilisateur puis la place la caméra pour afficher les poas
     */
    public void PlacementCamera() {
        // The bounds start at 0 and stay there if neither POAs nor a location set them.
        double MinLat=0, MaxLat=0, MinLng=0, MaxLng=0;                                                                                        // Variable de définition des limites de la camera
        base = PoaDAO.open();                                                                                           // On va parcourir les POA

        // Without the permission the my-location layer stays off and mLastLocation keeps its
        // previous value, null at first.
        if(ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
            GoogleMap.setMyLocationEnabled(true);
            mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
        }

        if (ID == -1) {
            c = PoaDAO.selectionner(1, 0);
        } else {
            c = PoaDAO.selectionnerID(ID);
        }

        // From here the cursor is read as holding at least one row.
        if(c != null){
            nbPOA = c.getCount();
            Log.d(TAG, "Nombre de POA carte : " + c.getCount());

            // Column 4 is used as latitude and column 3 as longitude, matching the LatLng built
            // for each marker.
            c.moveToFirst();                                                                                                        // On se place sur le premier élément
            MinLat = c.getDouble(4);                                                                                                       // On initialise la latitude et la longitude
            MaxLat = c.getDouble(4);
            MinLng = c.getDouble(3);
            MaxLng = c.getDouble(3);

            // n counts rows from 1 to nbPOA, visiting each row once; the first row is compared
            // against itself, which leaves the seeded bounds unchanged.
            for (int n = 1; n <= nbPOA; n++) {
                if (MinLat > c.getDouble(4)) {                                                                                           // On vérifie à chaque fois si l'on dépasse les limites Min et Max en latitude et en longitude
                    MinLat = c.getDouble(4);
                }
                if (MaxLat < c.getDouble(4)) {
                    MaxLat = c.getDouble(4);
                }
                if (MinLng > c.getDouble(3)) {
                    MinLng = c.getDouble(3);
                }
                if (MaxLng < c.getDouble(3)) {
                    MaxLng = c.getDouble(3);
                }

                // The title is the text after the first newline of the column-7 address, and the
                // full address becomes the snippet: "A\nB" gives the title "B". With no newline,
                // indexOf returns -1, the loop starts at 0 and the title is the whole string.
                String Adresse2 = c.getString(7);															        //On prépare 2 String qui vont contenir
                String Adresse1 = "";     																			//l'adresse de la Balise

                Log.d(TAG, "affiche POA");

                for (int i = Adresse2.indexOf("\n") + 1; i < Adresse2.length(); i++) {
                    Log.d(TAG, "i= " + i);
                    Adresse1 = Adresse1.concat(String.valueOf(Adresse2.charAt(i)));
                    Log.d(TAG, "Adresse1= " + Adresse1);
                }

                GoogleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(c.getDouble(4), c.getDouble(3)))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.poa))
                        .title(Adresse1)
                        .snippet(Adresse2));

                // moveToNext is skipped on the last row, so the cursor ends positioned on that
                // row.
                if(n != nbPOA) {
                    c.moveToNext();
                }
            }

            Log.d(TAG, "fragment" + getTag());
            // Reads the location again and widens the bounds to include it, so the user stays on
            // screen with the POAs: with POAs between latitudes 48.0 and 49.0 and the user at
            // 47.5, MinLat becomes 47.5.
            if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                if(mLastLocation != null){
                    if (MinLat > mLastLocation.getLatitude()) {                                                                                           // On étend les limites pour inclure la position de l'utilisateur
                        MinLat = mLastLocation.getLatitude();
                    }
                    if (MaxLat < mLastLocation.getLatitude()) {
                        MaxLat = mLastLocation.getLatitude();
                    }
                    if (MinLng > mLastLocation.getLongitude()) {
                        MinLng = mLastLocation.getLongitude();
                    }
                    if (MaxLng < mLastLocation.getLongitude()) {
                        MaxLng = mLastLocation.getLongitude();
                    }
                }
            }
            c.close();
        }else {                                                                         // Si la requete ce SELECT est null (Aucune données de stocker)
            // With no cursor, a known location gives zero-size bounds around the user; otherwise
            // the geocoder is started in mode true with coordinates 0, and the camera is first
            // framed on the 0 bounds until onReceiveResult moves it.
            if(mLastLocation != null){
                MinLat = mLastLocation.getLatitude();
                MaxLat = mLastLocation.getLatitude();
                MinLng = mLastLocation.getLongitude();
                MaxLng = mLastLocation.getLongitude();
            }else{
                FaireGeocoder(true, 0, 0);
            }
        }

        // Min values form the south-west corner and Max values the north-east corner.
        LatLngBounds ZONE = new LatLngBounds(                                                         //On détermine les limites en longitude et en latitude en fonction des POAs
                new LatLng(MinLat, MinLng),
                new LatLng(MaxLat, MaxLng));

        // Passing the display width and height lets newLatLngBounds work even if the map has not
        // been laid out yet; 100 is the padding in pixels around the bounds.
        GoogleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(                                                //La camera prend ces limites pour les afficher
                ZONE,
                activity.getWindowManager().getDefaultDisplay().getWidth(),
                activity.getWindowManager().getDefaultDisplay().getHeight(),
                100));

        // Takes the zoom chosen for the bounds and steps out two levels for extra margin, for
        // example from 12 to 10.
        GoogleMap.moveCamera(CameraUpdateFactory.zoomTo(GoogleMap.getCameraPosition().zoom - 2));           //Dézoome de deux niveaux

        PoaDAO.close();
    }

    /**
     * Lance le service de FaireGeocoder
     *
     * @param Mode Mode de géocodage transmis au service
     * @param Latitude Latitude à traduire
     * @param Longitude Longitude à traduire
     */
    public void FaireGeocoder(boolean Mode, double Latitude, double Longitude){
        // The result receiver travels with the intent so the service can report back to
        // onReceiveResult.
        Intent intent = new Intent(activity, FaireGeocoderService.class);
        intent.putExtra("Longitude", Longitude);
        intent.putExtra("Latitude", Latitude);
        intent.putExtra("Mode", Mode);
        intent.putExtra("receiverTag", myResultReceiver);
        activity.startService(intent);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        // Bundle.getDouble returns 0.0 for a missing key, so a reply without coordinates centres
        // the map on 0, 0.
        double Lat = resultData.getDouble("Lat");
        double Long = resultData.getDouble("Long");

        GoogleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(Lat,Long)));
        // A fixed zoom of 5 is applied after centring, regardless of any POA bounds.
        GoogleMap.moveCamera(CameraUpdateFactory.zoomTo(5));
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        // Runs only once the location client is connected, so getLastLocation can be queried
        // inside PlacementCamera.
        PlacementCamera();
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    public void initVue(){

    }

    @Override
    public void onStop() {
        // The client is disconnected but kept, so onMapReady can reconnect it later.
        if(mGoogleApiClient != null){
            mGoogleApiClient.disconnect();
        }

        super.onStop();

        if (mBound)
        {
            doUnbindService();
            mBound = false;
        }
    }

    /**
     * Only stores the values that the next onServiceConnected will send and logs the decoded
     * digits of the last received code; it does not bind by itself. For ReceivArg1 = 231 the logs
     * show toast 2, deplacement 3 and actif 1.
     */
    public void communicationService(int SendArg1, int SendArg2){
        this.SendArg1 = SendArg1;
        this.SendArg2 = SendArg2;
        Log.d(TAG,"toast : " + ReceivArg1/100);
        Log.d(TAG,"deplacement : " + (ReceivArg1/10)%10);
        Log.d(TAG,"actif : " + ReceivArg1%10);
    }

    public void UpdateVue(){
        // Posts the work to the UI thread, where it runs at once if the caller is already on that
        // thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // On va lire l'information reçue
                final int toast = ReceivArg1/100;                                                                                          // Détermine si un Toast doit être affiché
                // 1 shows red, 2 green and 3 yellow; 0 or any other digit leaves the lights as
                // they are.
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

                // Reopens the database, re-reads the POAs and re-frames the camera after every
                // status update.
                PlacementCamera();
            }
        });
    }

    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case Service.MSG_SET_VALUE_FRAGMENT:                                                      // Si on reçoit un Toast
                    ReceivArg1 = msg.arg1;
                    ReceivArg2 = msg.arg2;
                    break;
                default:
                    super.handleMessage(msg);
            }
            // Runs for every message, including unknown ones, so each binding lasts for a single
            // reply.
            UpdateVue();
            doUnbindService();
        }
    }

    void doUnbindService() {
        if (mBound) {
            if (mService != null) {
                try {
                    // The unregister message goes out before unbindService so the service can drop
                    // mMessenger; it is skipped when the service has already disconnected.
                    Message msg = Message.obtain(null, Service.MSG_UNREGISTER_CLIENT);                                                      //On prépare un envoi
                    msg.replyTo = mMessenger;                                                                                           //On lui donne la réponse
                    mService.send(msg);                                                                                                 //On envoie le message
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                }
            }
            // Clearing mBound right after this keeps a second call from unbinding a connection
            // that is no longer registered.
            activity.unbindService(mConnection);                                                // Deconnection du service
            mBound = false;
        }
    }

    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been established, giving us the object we can use to interact with the service.
            mService = new Messenger(service);
            try {
                // Registration is sent first so the replyTo messenger is known to the service
                // before the value message that follows.
                Message msg = Message.obtain(null, Service.MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                mService.send(msg);
                msg = Message.obtain(null, Service.MSG_SET_VALUE_FRAGMENT, SendArg1, SendArg2);
                mService.send(msg);

            } catch (RemoteException e) {
                // In this case the service has crashed before we could even do anything with it
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // Clearing this makes doUnbindService skip the unregister send and only unbind.
            mService = null;
        }
    };
}
