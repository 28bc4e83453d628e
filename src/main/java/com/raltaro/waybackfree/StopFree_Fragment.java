/*
 * Shows a card that opens an app-store page, three status lights and a three-tab bar, and hands
 * all navigation to the host activity through DialogueActivityInterface. communicationService
 * stores two ints and binds to Service. On connection, the fragment registers its Messenger and
 * sends those ints in MSG_SET_VALUE_FRAGMENT. The first reply reaches IncomingHandler, which
 * stores arg1 and arg2, redraws the lights and unbinds, so each call makes one request and gets
 * one answer. ReceivArg1 packs three decimal digits: hundreds, tens for the movement light and
 * units for the service state.
 */
package com.raltaro.waybackfree;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.sqlite.SQLiteDatabase;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.splunk.mint.Mint;

public class StopFree_Fragment extends Fragment
{

    private static final String TAG = "DEBUG";
    private Activity activity;
    private CardView Telechargement;
    private CardView Telechargement1;
    private CardView Telechargement2;
    private TabLayout tabLayout;

    private LocationManager locationManager;
    /**
     * Status lights; UpdateVue makes one of the three visible for each known movement state.
     */
    private View FeuV,FeuR,FeuJ;

    public SQLiteDatabase base = null;
    /**
     * Null until the connection completes and again after a disconnect; doUnbindService checks it
     * before sending.
     */
    Messenger mService = null;
    public int StopService = 0;
    /**
     * Set as soon as the bind is requested, not when the connection completes.
     */
    boolean mBound;

    /**
     * Values to send once connected; communicationService sets them just before binding.
     */
    public int SendArg1 = 0;
    public int SendArg2 = 0;
    /**
     * Last values the service sent back; UpdateVue decodes ReceivArg1.
     */
    public int ReceivArg1 = 0;
    public int ReceivArg2 = 0;
    Intent I = null;

    PoaDAO PoaDAO;

    /**
     * Reply address for the service; it is created in onActivityCreated, so a bind must come after
     * that for replies to reach IncomingHandler.
     */
    private Messenger mMessenger = null;

    /**
     * The host activity, set in onAttach; every tab and card action goes through it.
     */
    DialogueActivityInterface DialogueActivity = null;

    /**
     * Monitor the state of the connection to the service.
     */
    private ServiceConnection mConnection = new ServiceConnection()
    {
        public void onServiceConnected(ComponentName className, IBinder service)
        {
            mService = new Messenger(service);
            try
            {
                // Register this client, then send the arguments
                Message msg = Message.obtain(null, Service.MSG_REGISTER_CLIENT);
                msg.replyTo = mMessenger;
                mService.send(msg);

                // Sends the values held when the connection completes, not those at the time of
                // the bind request.
                msg = Message.obtain(null, Service.MSG_SET_VALUE_FRAGMENT, SendArg1, SendArg2);
                mService.send(msg);
            } catch (RemoteException e)
            {
                // In this case the service has crashed before we could even do anything with it
            }
        }

        public void onServiceDisconnected(ComponentName className)
        {
            // This is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.
            mService = null;
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);

        activity = this.getActivity();
        try
        {
            // A host that does not implement the interface fails here, at attach, with a message
            // naming it.
            DialogueActivity = (DialogueActivityInterface) activity;
        } catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement DialogueActivityInterface");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_stopfree, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        activity = StopFree_Fragment.this.getActivity();

        initVue();
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Starts the crash-reporting session for the host activity.
        Mint.initAndStartSession(activity, "YOUR_MINT_API_KEY");
        Mint.enableDebug();

        // The handler is built on the main thread, so handleMessage and the view changes it starts
        // run on the UI thread.
        mMessenger = new Messenger(new StopFree_Fragment.IncomingHandler());
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }


    public void initVue()
    {
        // Views are looked up through the activity, so these ids must be unique across the host's
        // whole layout.
        Telechargement = activity.findViewById(R.id.cardstopfree);

        Telechargement1 = activity.findViewById(R.id.Telechargement);
        Telechargement2 = activity.findViewById(R.id.Telechargement2);

        tabLayout = activity.findViewById(R.id.tab_layout);

        FeuV = activity.findViewById(R.id.EtatV);
        FeuJ = activity.findViewById(R.id.EtatJ);
        FeuR = activity.findViewById(R.id.EtatR);

        tabLayout.addTab(tabLayout.newTab().setText(R.string.saujourdhui));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.ssemaine));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.sparmois));

        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        // The tabs are added and tab 1 is selected before the listener is set, so this first
        // selection does not start any navigation.
        TabLayout.Tab tab = tabLayout.getTabAt(1);
        tab.select();

        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener()
        {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                int pos = tab.getPosition();
                // Tab 0 opens the recycler fragment; tabs 1 and 2 both replace this screen with a
                // new StopFree_Fragment.
                switch (pos)
                {
                    case 0:
                        DialogueActivity.ActiveRecyclerFragment(1, 0, true);
                        tab.select();
                        break;

                    case 1:
                        DialogueActivity.ActiveSimpleFragment(new StopFree_Fragment(), false);
                        tab.select();
                        break;

                    case 2:
                        DialogueActivity.ActiveSimpleFragment(new StopFree_Fragment(), false);
                        tab.select();
                        break;
                }

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {

            }
        });

        Telechargement.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent telechargement = new Intent();
                telechargement.setAction(Intent.ACTION_VIEW);
                telechargement.setData(Uri.parse("market://details?id=com.raltaro.wayback"));

                try
                {
                    // If no activity can handle the market URI, startActivity throws and the
                    // dialog is shown instead.
                    startActivity(telechargement);
                } catch (Exception ex)
                {
                    DialogueActivity.ActiveAlertDialogueFragmentMAJPlayStore(new AlertDialogueFragmentMajPlayStore());
                }
            }
        });

    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Unbinds here in case no reply arrived to do it.
        if (mBound)
        {
            doUnbindService();
            mBound = false;
        }
    }

    public void communicationService(int SendArg1, int SendArg2)
    {
        this.SendArg1 = SendArg1;
        this.SendArg2 = SendArg2;
        // The bind is asynchronous, so the logs below show the previous reply, or 0, and not the
        // answer to this request; for example, 121 logs 1, 2 and 1.
        doBindService();

        Log.d(TAG, "toast : " + ReceivArg1 / 100);
        Log.d(TAG, "deplacement : " + ReceivArg1 / 10 % 10);
        Log.d(TAG, "actif : " + ReceivArg1 % 10);
    }


    public void UpdateVue()
    {
        // The caller is already on the main thread, so the Runnable runs at once.
        activity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                // Example: 132 gives 1, a movement of 3 that shows the yellow light, and an active
                // state of 2; a movement outside 1 to 3 leaves the lights unchanged.
                int i = ReceivArg1 / 100;
                int Deplacement = ReceivArg1/10 % 10;
                int ServiceActif = ReceivArg1 % 10;

                switch (Deplacement)
                {
                    case 1:
                        FeuR.setVisibility(View.VISIBLE);
                        FeuJ.setVisibility(View.INVISIBLE);
                        FeuV.setVisibility(View.INVISIBLE);
                        break;

                    case 2:
                        FeuR.setVisibility(View.INVISIBLE);
                        FeuJ.setVisibility(View.INVISIBLE);
                        FeuV.setVisibility(View.VISIBLE);
                        break;

                    case 3:
                        FeuR.setVisibility(View.INVISIBLE);
                        FeuJ.setVisibility(View.VISIBLE);
                        FeuV.setVisibility(View.INVISIBLE);
                        break;
                }

                switch (ServiceActif)
                {
                    case 1:
                        break;
                }
            }
        });
    }

    void doBindService()
    {
        activity.bindService(new Intent(activity, Service.class), mConnection, Context.BIND_AUTO_CREATE);
        // Set before any connection exists, so onStop still unbinds even if onServiceConnected
        // never ran.
        mBound = true;
    }

    void doUnbindService()
    {
        if (mBound)
        {
            // Unregisters only when connected, but unbinds in either case.
            if (mService != null)
            {
                try
                {
                    Message msg = Message.obtain(null, Service.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                } catch (RemoteException e)
                {
                    // There is nothing special we need to do if the service has crashed.
                }
            }

            // Detach our existing connection.
            activity.unbindService(mConnection);
            // Cleared so that the handler's unbind and a later onStop do not unbind twice.
            mBound = false;
        }
    }

    class IncomingHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Any message, not only MSG_SET_VALUE_FRAGMENT, leads to a redraw and an unbind below.
            switch (msg.what)
            {

                case Service.MSG_SET_VALUE_FRAGMENT:
                    ReceivArg1 = msg.arg1;
                    ReceivArg2 = msg.arg2;
                    break;

                default:
                    super.handleMessage(msg);
            }

            UpdateVue();
            // Unbinding after the first reply closes this exchange; a new communicationService
            // call is needed for the next one.
            doUnbindService();
        }
    }

}
