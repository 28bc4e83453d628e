/*
 * Hosts the settings screen and implements DialogueActivityInterface, so fragments can ask it to
 * swap the main fragment, fill the background slot or show dialogs. Each start puts a new
 * Reglage_Fragment in main_fragment and a new Map_Fragment in back_fragment. A navigation drawer
 * opens MainActivity or PoaActivity, or the store page, and the toolbar menu opens a help
 * fragment. On first use, once fine location is granted, it starts Service with a CreateService
 * extra and stores FirstUse as false. The grant can already exist in onCreate or arrive later in
 * the permission callback.
 */
package com.raltaro.waybackfree;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

@SuppressLint("ClickableViewAccessibility")
public class ReglageActivity extends AppCompatActivity implements DialogueActivityInterface{
    private static final String TAG = "DEBUG";
    private Toolbar myToolbar;
    private DrawerLayout mDrawerLayout;
    private NavigationView navigationView;
    /**
     * Read in onCreate from the default preferences; a missing key counts as first use, and it
     * stays true until Service has been started once with location granted.
     */
    private Boolean FirstUse;
    private Intent I;
    private SharedPreferences Preferences;
    TextView texte = null;
    public SQLiteDatabase base = null;
    PoaDAO PoaDAO= new PoaDAO(this);
    Messenger mService =null;
    /**
     * Request codes; VerifPermission always uses 2, whatever permission it is given, and
     * onRequestPermissionsResult only reacts to 2.
     */
    static final int MY_PERMISSIONS_REQUEST_COARSE_LOCATION=1;
    static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION=2;
    boolean mBound;
    public int retour=0;


        /**
         * One support FragmentManager shared by every Active* method and the help menu, so all
         * transactions target the same container stack.
         */
        private FragmentManager fragmentManager=getSupportFragmentManager();
        /**
         * An implementation whose methods all do nothing; the drawer's store item points this
         * field at the activity itself before calling through it.
         */
        DialogueActivityInterface DialogueActivity=new DialogueActivityInterface() {
            @Override
            public void ActiveMapFragment(int ID, boolean back) {
            }

            @Override
            public void ActiveSimpleFragment(Fragment fragment, boolean back) {

            }

            @Override
            public void ActiveRecyclerFragment(int mode, int mois, boolean back) {

            }

            @Override
            public void ActiveBackFragment(Fragment fragment, boolean back) {

            }

            @Override
            public void ActiveAlertDialogueFragment(DialogFragment fragment, int ID, int mode, int mois, String heure) {

            }

            @Override
            public void ActiveAlertDialogueFragmentMAJPlayStore(DialogFragment fragment) {

            }
        };

    /**
     * Replaces the main fragment with a Recycler_Fragment carrying mode and mois, tagged
     * "Recycler_Fragment" so findFragmentByTag can locate it. With back true the replace goes on
     * the back stack and Back restores the previous fragment; with false Back cannot undo it.
     */
    @Override
    public void ActiveRecyclerFragment(int mode, int mois, boolean back) {
        Log.d(TAG, "interface Main");
        Fragment newFragment = new Recycler_Fragment();
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putInt("mois",mois);
        newFragment.setArguments(args);

        if(back){
            fragmentManager.beginTransaction().replace(R.id.main_fragment, newFragment, "Recycler_Fragment").addToBackStack(null).commit();
        }

        else {
            fragmentManager.beginTransaction().replace(R.id.main_fragment, newFragment, "Recycler_Fragment").commit();
        }

    }

    /**
     * Same pattern for Map_Fragment, passing the record in the "ID" argument and adding no tag.
     */
    @Override
    public void ActiveMapFragment(int ID, boolean back) {
        Log.d(TAG, "interface Main map");
        Fragment newFragment = new Map_Fragment();
        Bundle args = new Bundle();
        args.putInt("ID", ID);
        newFragment.setArguments(args);

        if(back){
            fragmentManager.beginTransaction().replace(R.id.main_fragment,newFragment).addToBackStack(null).commit();
        }

        else {
            fragmentManager.beginTransaction().replace(R.id.main_fragment,newFragment).commit();
        }
    }

    /**
     * Shows a fragment built by the caller in main_fragment; any arguments must already be set on
     * it before this call.
     */
    @Override
    public void ActiveSimpleFragment(Fragment fragment, boolean back) {
        Log.d(TAG, "interface fragment "+ fragment);
        if(back){
            fragmentManager.beginTransaction().replace(R.id.main_fragment, fragment).addToBackStack(null).commit();
        }

        else {
            fragmentManager.beginTransaction().replace(R.id.main_fragment, fragment).commit();
        }
    }

    /**
     * Fills back_fragment, the slot onStart gives a Map_Fragment. The fragment's arguments are
     * replaced by a new bundle holding only ID -1, and the transaction is always committed without
     * a back stack entry, whatever back is.
     */
    @Override
    public void ActiveBackFragment(Fragment fragment, boolean back) {
        Bundle args = new Bundle();
        args.putInt("ID",-1);
        fragment.setArguments(args);

        fragmentManager.beginTransaction().replace(R.id.back_fragment, fragment).commit();
    }

    /**
     * Builds a fresh AlertDialogueFragment with mode, mois, heure and ID as arguments and shows it
     * under the "Dialog Fragment" tag.
     */
    @Override
    public void ActiveAlertDialogueFragment(DialogFragment fragment, int ID, int mode, int mois, String heure) {
        DialogFragment DialogueFragment = new AlertDialogueFragment();

        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putInt("mois",mois);
        args.putString("heure",heure);
        args.putInt("ID",ID);

        DialogueFragment.setArguments(args);
        DialogueFragment.show(fragmentManager, "Dialog Fragment");
    }

    /**
     * Shows the store dialog; the drawer reaches it when the market link cannot be opened.
     */
    @Override
    public void ActiveAlertDialogueFragmentMAJPlayStore(DialogFragment fragment) {
        DialogFragment DialogueFragment=new AlertDialogueFragmentMajPlayStore();
        DialogueFragment.show(fragmentManager,"Dialog Fragment");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Preferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        Preferences = PreferenceManager.getDefaultSharedPreferences(this);//Sert à récupérer les préférences facilement
        FirstUse=Preferences.getBoolean("FirstUse",true);
        // If fine location is missing this only opens the request, the check below then fails, and
        // onRequestPermissionsResult starts the service once the user answers.
        VerifPermission("android.permission.ACCESS_FINE_LOCATION");
        // Starting Service and writing FirstUse=false go together, so later launches skip this
        // block.
        if(ActivityCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION")==PackageManager.PERMISSION_GRANTED && FirstUse == true){
            Intent I = new Intent(this, Service.class);
            I.putExtra("CreateService", 1);
            startService(I);
            SharedPreferences.Editor edit = Preferences.edit();
            edit.putBoolean("FirstUse",false);
            edit.apply();
        }

        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.songlet5);
        invalidateOptionsMenu();

        navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                Log.d(TAG, "item selectionné");

                // The item's checked mark is flipped before it is acted on.
                if (menuItem.isChecked()) menuItem.setChecked(false);
                else menuItem.setChecked(true);

                mDrawerLayout.closeDrawers();
                // Menu1 and Menu2 start other activities on top of this one. Menu3, which onStart
                // marks as this screen, has no case, so choosing it only closes the drawer.
                switch (menuItem.getItemId()) {
                    case R.id.Menu1 :
                        I = new Intent(ReglageActivity.this, MainActivity.class);
                        startActivity(I);
                        break;

                    case R.id.Menu2 :
                        I = new Intent(ReglageActivity.this, PoaActivity.class);
                        startActivity(I);
                        break;

                    case R.id.Menu4 :
                        Intent avis = new Intent();
                        avis.setAction(Intent.ACTION_VIEW);
                        // Opens the app's page through the market: scheme. With no app to handle
                        // it, startActivity throws and the catch shows the store dialog instead.
                        avis.setData(Uri.parse("market://details?id=com.raltaro.waybackfree"));
                        try {
                            startActivity(avis);
                        }
                        catch (Exception e){
                            // The field's own implementation does nothing, so it is pointed at
                            // this activity to reach the real
                            // ActiveAlertDialogueFragmentMAJPlayStore.
                            DialogueActivity = ReglageActivity.this;
                            DialogueActivity.ActiveAlertDialogueFragmentMAJPlayStore(new AlertDialogueFragmentMajPlayStore());
                        }
                        break;

                }
                // Returning true marks the item as handled and lets the drawer show it as
                // selected.
                return true;
            }
        });

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, myToolbar, R.string.drawer_open,
                R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        // The toggle listens to the drawer so the toolbar icon follows it. syncState matches the
        // icon to the drawer's current state.
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    /**
     * Runs on every start, including on return from MainActivity or PoaActivity, so both fragments
     * are rebuilt from scratch each time. Neither replace is put on the back stack, so Back never
     * returns to the earlier instances.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG, "On Start");

        ActiveSimpleFragment(new Reglage_Fragment(), false);
        ActiveBackFragment(new Map_Fragment(), false);
        navigationView.setCheckedItem(R.id.Menu3);

    }

    /**
     * Asks for one permission only when it is not granted. The answer comes back through
     * onRequestPermissionsResult. Requests that Reglage_Fragment makes through its host activity
     * also land there when this activity hosts it.
     */
    public void VerifPermission(String Permission){
        if (ActivityCompat.checkSelfPermission(this, Permission)!= PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,new String[]{Permission},MY_PERMISSIONS_REQUEST_FINE_LOCATION);
        }
    }

    /**
     * grantResults is empty when the request was interrupted, hence the length check. Only the
     * first entry is read, matching the single permission asked for. FirstUse limits the service
     * start to first use.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_FINE_LOCATION: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED && FirstUse == true) {
                    Intent I = new Intent(this, Service.class);
                    I.putExtra("CreateService", 1);
                    startService(I);
                    SharedPreferences.Editor edit = Preferences.edit();
                    edit.putBoolean("FirstUse",false);
                    edit.apply();
                }
                return;
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG, "OnCreateMenu");
        // Inflates the toolbar menu that holds the Aide item handled in onOptionsItemSelected.
        ReglageActivity.this.getMenuInflater().inflate(R.menu.toolbar, menu);

        return true;
    }

    /**
     * Aide puts Fonctionnement_Fragment in main_fragment on the back stack, so Back returns to the
     * settings. It also sets the help title and checks the third drawer item (index 2). Any other
     * item goes to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "item selectionné");

        boolean result = true;
        switch (item.getItemId()) {
            case R.id.Aide:
                fragmentManager.beginTransaction().replace(R.id.main_fragment, new Fonctionnement_Fragment()).addToBackStack(null).commit();
                getSupportActionBar().setTitle(R.string.saide);
                navigationView.getMenu().getItem(2).setChecked(true);
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;

        }
        return result;
    }

    @Override
    public void onStop(){
        super.onStop();

    }
}
