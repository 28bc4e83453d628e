/*
 * Lists recorded points from PoaDAO in a RecyclerView for one period, or the twelve month names,
 * and polls a bound Service for a status code that drives three indicator views. Lifecycle order
 * matters: onAttach stores the host activity, onViewCreated reads the "mode" and "mois" arguments
 * and builds the tabs, onActivityCreated creates the DAO, reply messenger and recycler view, and
 * onStart queries the rows and starts a 30-second timer. Each timer tick binds to Service,
 * registers, sends SendArg1/SendArg2, and IncomingHandler stores the reply, updates the views and
 * unbinds. onStop cancels the timer, unbinds and closes the DAO.
 */
package com.raltaro.waybackfree;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.splunk.mint.Mint;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Recycler_Fragment extends Fragment {

    // Debugage
    private static final String TAG = "DEBUG";

    /**
     * Set in onAttach; every view lookup, bind, unbind and runOnUiThread call goes through it, so
     * it must not be used before onAttach.
     */
    private Activity activity;

    private TextView ToastText;
    private View LayoutToast;
    /**
     * Indicator views; UpdateVue shows exactly one of them for movement codes 1 to 3.
     */
    private View FeuV,FeuR,FeuJ;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager RecyclerManager;
    /**
     * Rows handed to MyAdapter; cleared and rebuilt on every remplireListeRecycler call.
     */
    private List<MyObject> ListePOARecycler = new ArrayList<>();

    private int nbPOA= 0 ;

    public SQLiteDatabase base = null;

    Cursor c = null;

    List<Address> AdresseList = null;

    /**
     * 1 selects today, 2 the current week, 3 one month in PoaDAO.selectionner; -1 shows the
     * month-name list instead of rows.
     */
    private int  mode = 0;

    /**
     * Month passed to PoaDAO.selectionner; 0 there means the current month.
     */
    private int  mois = 0;

    private String  Jour;
    private String  Sjour;
    private String  Smois;
    private String  Sannee;

    /**
     * Date parts of the previous row, compared with the current row to set PremierJour; they are
     * fields, so they keep their values between calls.
     */
    private String MoisOld;
    private String AnneeOld;
    private String JourOld;
    private int PremierJour = 0;

    PoaDAO PoaDAO;

    private TabLayout tabLayout;
    Messenger mService = null;
    public  int StopService = 0;
    public int SendArg1 = 0;
    public int SendArg2 = 0;
    /**
     * Packs three decimal digits: hundreds for toast, tens for movement, units for service state.
     */
    public int ReceivArg1 = 0;
    public int ReceivArg2 = 0;
    private Messenger mMessenger;
    private List<String> ListeMoisRecycler = new ArrayList<>();

    DialogueActivityInterface DialogueActivity = null;
    boolean mBound;
    private Timer time = null;


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();

        try {
            DialogueActivity = (DialogueActivityInterface) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement DialogueActivityInterface");
        }
    }

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_recycler, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getInt returns 0 for an absent key, so a missing "mois" falls back to the current month
        // in the query.
        mode = getArguments().getInt("mode");
        mois = getArguments().getInt("mois");

        // initVue needs mode already set, because it picks the initial tab from it.
        initVue();

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Mint.initAndStartSession(activity, "YOUR_MINT_API_KEY");
        Mint.enableDebug();
        PoaDAO = new PoaDAO(activity);
        // Passed as replyTo so the Service's answers reach IncomingHandler on this thread's
        // looper.
        mMessenger = new Messenger(new IncomingHandler());
        RecyclerManager = new LinearLayoutManager(activity);
        // Looked up through the activity, so the activity's layout must contain R.id.recyclerView
        // by now.
        recyclerView = (RecyclerView) activity.findViewById(R.id.recyclerView);


    }
    @Override
    public void onStart() {
        // Au démarage, on ouvre la base
        super.onStart();

        // The database is opened before the query; remplireListeRecycler closes the DAO right
        // after selectionner returns.
        base = PoaDAO.open();
        remplireListeRecycler(mode, mois);


        // Initialisation de la RecyclerView (layout linéaire)
        recyclerView.setLayoutManager(RecyclerManager);
        // The adapter type must match the list that remplireListeRecycler filled for this mode.
        if (mode == -1){
            recyclerView.setAdapter(new MyAdapterMois(ListeMoisRecycler));
        } else {
            recyclerView.setAdapter(new MyAdapter(ListePOARecycler));
        }
        time = new Timer();
        // First tick after 10 ms, then every 30 seconds; each tick starts a new bind cycle.
        time.schedule(new Bind(), 10, 30*1000);

    }

    public void remplireMoisRecycler() {
        ListeMoisRecycler.clear();
        ListeMoisRecycler.add(getString(R.string.smois1));
        ListeMoisRecycler.add(getString(R.string.smois2));
        ListeMoisRecycler.add(getString(R.string.smois3));
        ListeMoisRecycler.add(getString(R.string.smois4));
        ListeMoisRecycler.add(getString(R.string.smois5));
        ListeMoisRecycler.add(getString(R.string.smois6));
        ListeMoisRecycler.add(getString(R.string.smois7));
        ListeMoisRecycler.add(getString(R.string.smois8));
        ListeMoisRecycler.add(getString(R.string.smois9));
        ListeMoisRecycler.add(getString(R.string.smois10));
        ListeMoisRecycler.add(getString(R.string.smois11));
        ListeMoisRecycler.add(getString(R.string.smois12));
    }

    /**
     * Mode -1 only fills month names; otherwise each cursor row becomes one MyObject, or a toast
     * is shown when selectionner returned null because no row matched.
     */
    public void remplireListeRecycler(int mode, int mois){

        ListePOARecycler.clear();
        if (mode == -1) {
            remplireMoisRecycler();
        } else {

            Log.d(TAG, "mode" + mode);
            Log.d(TAG, "mois" + mois);

            //Attribuer les resultats de la requête à un pointeur "Cursor"
            c = PoaDAO.selectionner(mode ,mois);

            PoaDAO.close();

            if (c != null) {
                // Compter le nombre de POA selectionnés
                nbPOA = c.getCount();

                // Journalisation du nombre de POA
                Log.d(TAG, "Nombre de POA liste : " + c.getCount());

                // On pointe sur le premier élement de la liste
                c.moveToFirst();

                // Tous les éléments de la liste sont remplis à la suite pour être envoyés à la RecyclerView
                for (int n = 1; n <= nbPOA; n++) {
                    // Column indexes follow PoaDAO.TABLE_CREATE: 0 id, 1 date, 2 heure, 6
                    // precision, 7 adresse. PremierJour defaults to 1, which holds for the very
                    // first row, while AnneeOld is still null.
                    PremierJour = 1;
                    // Extraction des valeurs à afficher dans la ligne de la RecyclerView à partir de la Cursor
                    Jour = c.getString(1);
                    // On décompose la date en jour, mois et annnée
                    int debut = Jour.indexOf("/");
                    // The second slash is searched after the first, so a date of the form
                    // dd/mm/yyyy gives debut 2, millieu 5 and fin 10.
                    int millieu = Jour.indexOf("/", debut + 1);
                    int fin = Jour.length();

                    // With those indexes the parts are characters 0-1, 3-4 and 6-9, with the
                    // slashes excluded.
                    Sjour = Jour.substring(0, debut);
                    Smois = Jour.substring(debut + 1, millieu);
                    Sannee = Jour.substring(millieu + 1, fin);


                    //Si on a deja stocker le valeur d'une date
                    if (AnneeOld != null) {
                        // Si c'est le premier élément ou une date plus récente
                        if ((n == 1) |
                                (Integer.parseInt(AnneeOld) < Integer.parseInt(Sannee)) |
                                (Integer.parseInt(MoisOld) < Integer.parseInt(Smois)) |
                                (Integer.parseInt(JourOld) < Integer.parseInt(Sjour))) {
                            // Set to 1 for the first row or when any one of year, month or day is
                            // greater than the previous row's, each compared on its own; a
                            // previous day 10 of month 02 followed by day 11 of month 01 gives 1
                            // from the day test alone. Every test runs, because | does not
                            // short-circuit.
                            PremierJour = 1;
                        } else {
                            // Same date, or lower in every part, so the row continues the previous
                            // day's group.
                            PremierJour = 0;
                        }
                    }
                    // Chaque élément de la liste accueille les données à afficher
                    ListePOARecycler.add(new
                            MyObject(c.getString(1),
                            c.getString(2),
                            c.getString(7),
                            getString(R.string.sprecision) + " "
                                    + c.getDouble(6) + getString(R.string.sunite),
                            " ",
                            c.getString(0),
                            mode,
                            mois,
                            PremierJour));


                    // Passage à l'élément suivant de la liste
                    if (n != nbPOA) {
                        // Not advanced after the last row, so the loop reads exactly nbPOA rows.
                        c.moveToNext();
                    }

                    // Sauvegarde des valeurs pour la prochaine comparaison
                    MoisOld = Smois;
                    // Saved after the row is added, so the next row is compared with this one.
                    AnneeOld = Sannee;
                    JourOld = Sjour;
                }

                // Fermeture du pointeur "Cursor
                c.close();

            } else {
                // Si aucune POA ne correspond à la période voulue, on informe l'utilisateur
                ToastText.setText(R.string.stoast5);
                // Uses the custom layout inflated in initVue, whose text was just set.
                Toast toast = new Toast(getContext());
                toast.setDuration(Toast.LENGTH_LONG);
                toast.setView(LayoutToast);
                toast.show();
            }
        }


    }

    /**
     * Adds the three tabs and selects one from mode; both 3 and -1 select the third tab. The
     * listener is attached only after that selection, so the initial select does not trigger a
     * fragment switch.
     */
    public void initVue() {

        FeuV= activity.findViewById(R.id.EtatV);
        FeuJ= activity.findViewById(R.id.EtatJ);
        FeuR= activity.findViewById(R.id.EtatR);


        // Init du Toast
        LayoutInflater inflater = activity.getLayoutInflater();
        LayoutToast = inflater.inflate(R.layout.toastview, (ViewGroup) activity.findViewById(R.id.ToastView));
        ToastText = (TextView) LayoutToast.findViewById(R.id.ToastText);
        tabLayout = (TabLayout) activity.findViewById(R.id.tab_layout);

        tabLayout.addTab(tabLayout.newTab().setText(R.string.saujourdhui));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.ssemaine));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.sparmois));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);



        switch (mode){
            case 1 :
                tabLayout.getTabAt(0).select();
                break;
            case 2 :
                tabLayout.getTabAt(1).select();
                break;
            case -1 :
                tabLayout.getTabAt(2).select();
                break;
            case 3 :
                tabLayout.getTabAt(2).select();
                break;
        }

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {


            @Override
            public void onTabSelected(final TabLayout.Tab tab) {

                // Tab 0 reopens this fragment in day mode with month 0; tabs 1 and 2 both open
                // StopFree_Fragment.
                int pos = tab.getPosition();
                switch (pos){
                    case 0 :
                        DialogueActivity.ActiveRecyclerFragment(1, 0, false);
                        tab.select();
                        break;
                    case 1 :
                        DialogueActivity.ActiveSimpleFragment(new StopFree_Fragment(), false);
                        tab.select();
                        break;
                    case 2 :
                        DialogueActivity.ActiveSimpleFragment(new StopFree_Fragment(), false);
                        tab.select();
                        break;
                }

            }

            @Override
            public void onTabUnselected(final TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(final TabLayout.Tab tab) {

            }
        });

    }

    @Override
    public void onStop() {
        // Cancelled first, so no tick can start a new bind after the unbind below.
        time.cancel();
        super.onStop();
        if (mBound) {
            doUnbindService();
            mBound = false;
        }
        PoaDAO.close();

    }
    /**
     * Stores the arguments that onServiceConnected sends later; binding is asynchronous, so the
     * logged values come from the previous reply.
     */
    public void communicationService(int SendArg1, int SendArg2){
        this.SendArg1 = SendArg1;
        this.SendArg2 = SendArg2;
        doBindService();
        Log.d(TAG,"toast : "+(ReceivArg1/100));
        Log.d(TAG,"deplacement : "+(ReceivArg1/10)%10);
        Log.d(TAG,"actif : "+ReceivArg1%10);
    }
    public void UpdateVue(){

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // For ReceivArg1 = 123: toast 1, Deplacement 2, ServiceActif 3.
                int toast = ReceivArg1/100;
                int Deplacement = (ReceivArg1/10)%10;
                int ServiceActif = ReceivArg1%10;

                // 1 shows FeuR, 2 shows FeuV, 3 shows FeuJ; any other value leaves visibility
                // unchanged.
                switch (Deplacement) {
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
                switch (ServiceActif){

                }



            }
        });
    }
    /**
     * Runs on the Timer thread, which is why UpdateVue switches to the UI thread before touching
     * views.
     */
    class Bind extends TimerTask {

        @Override
        public void run() {
            communicationService(StopService ,0);
        }
    }
    /**
     * mBound is set at request time, before the connection arrives, so doUnbindService also
     * unbinds a connection that is still pending.
     */
    void doBindService() {
        activity.bindService(new Intent(activity, Service.class), mConnection, Context.BIND_AUTO_CREATE);
        mBound = true;
    }

    /**
     * Unregisters through the messenger before unbinding, so the Service stops replying to this
     * client.
     */
    void doUnbindService() {
        if (mBound) {
            // If we have received the service, and hence registered with it, then now is the time to unregister.
            if (mService != null) {
                try {
                    // 2 : désinscription du client
                    Message msg = Message.obtain(null, Service.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e) {
                }
            }
            // Detach our existing connection.
            activity.unbindService(mConnection);
            mBound = false;
        }
    }
    /**
     * Handler of incoming messages from the service.
     */
    class IncomingHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // 3 : valeur renvoyée par le service
                case Service.MSG_SET_VALUE_FRAGMENT:
                    // Stored before UpdateVue reads them.
                    ReceivArg1 = msg.arg1;
                    ReceivArg2 = msg.arg2;


                    break;
                default:
                    super.handleMessage(msg);
            }
            // Any incoming message, including unexpected ones, refreshes the views and ends the
            // bind cycle, so each tick expects one reply.
            UpdateVue();
            doUnbindService();
        }
    }

    /**
     * On connect it registers mMessenger as the reply target, then sends MSG_SET_VALUE_FRAGMENT
     * with SendArg1 and SendArg2.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = new Messenger(service);
            try {
                // 1 : inscription du client, 3 : envoi des valeurs
                Message msg = Message.obtain(null, Service.MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                mService.send(msg);

                msg = Message.obtain(null, Service.MSG_SET_VALUE_FRAGMENT, SendArg1, SendArg2);
                mService.send(msg);
            } catch (RemoteException e) {
            }
        }
        // Clearing mService makes doUnbindService skip the unregister message and only unbind.
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

}
