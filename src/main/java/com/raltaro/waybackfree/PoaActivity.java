/*
 * Hosts the app's main screen: a toolbar with a navigation drawer, a main_fragment container and a
 * back_fragment container. It implements DialogueActivityInterface so that rows and fragments can
 * ask it to swap fragments or show dialogs. onCreate reads the FirstUse flag and asks for fine
 * location permission; once that permission is granted on first use, it starts Service and clears
 * the flag, either right away or later in onRequestPermissionsResult. Each time the activity
 * becomes visible, onStart fills main_fragment with a Recycler_Fragment and back_fragment with a
 * Map_Fragment. The drawer and the toolbar menu open other activities or fragments.
 */
package com.raltaro.waybackfree;

import android.Manifest;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

@SuppressLint("ClickableViewAccessibility")
public class PoaActivity extends AppCompatActivity implements DialogueActivityInterface {

    private static final String TAG = "DEBUG";
    TextView texte = null;
    public SQLiteDatabase base = null ;
    PoaDAO PoaDAO = new PoaDAO(PoaActivity.this) ;
    Messenger mService = null;
    boolean mBound;
    static final int MY_PERMISSIONS_REQUEST_COARSE_LOCATION = 1;
    static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION = 2;
    public int retour = 0;
    private Toolbar myToolbar;
    private DrawerLayout mDrawerLayout;
    private NavigationView navigationView;

    /**
     * Holds the default shared preferences once onCreate runs. FirstUse is read from and written
     * to them.
     */
    private SharedPreferences Preferences;
    private FragmentManager fragmentManager = getSupportFragmentManager();
    private Boolean FirstUse;
    private Intent I ;

    @Override
    public void ActiveRecyclerFragment(int mode, int mois, boolean back) {

        Log.d("DEBUG", "interface Main");

        Recycler_Fragment newFragment = new Recycler_Fragment();


        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putInt("mois", mois);
        newFragment.setArguments(args);


        if(back) {
            fragmentManager.beginTransaction().replace(R.id.main_fragment, newFragment,"Recycler_Fragment").addToBackStack(null).commit();
        }

        else {
            fragmentManager.beginTransaction().replace(R.id.main_fragment,newFragment,"Recycler_Fragment").commit();
        }



    }

    @Override
    public void ActiveMapFragment(int ID, boolean back) {

        Log.d("DEBUG", "interface Main map");

        Map_Fragment newFragment = new Map_Fragment();

        Bundle args = new Bundle();
        args.putInt("ID", ID);
        newFragment.setArguments(args);

        if (back){
            fragmentManager.beginTransaction().replace(R.id.main_fragment, newFragment).addToBackStack(null).commit();
        }

        else {
            fragmentManager.beginTransaction().replace(R.id.main_fragment, newFragment).commit();
        }

    }

    @Override
    public void ActiveSimpleFragment(Fragment fragment, boolean back) {

        Log.d("DEBUG", "interface fragment " + fragment);

        if (back){
            fragmentManager.beginTransaction().replace(R.id.main_fragment,fragment).addToBackStack(null).commit() ;
        }

        else {
            fragmentManager.beginTransaction().replace(R.id.main_fragment,fragment).commit() ;
        }


    }

    @Override
    public void ActiveBackFragment(Fragment fragment, boolean back) {

        Bundle args = new Bundle();
        args.putInt("ID", -1);
        fragment.setArguments(args);
        fragmentManager.beginTransaction().replace(R.id.back_fragment,fragment).commit() ;
    }


    @Override
    public void ActiveAlertDialogueFragment(DialogFragment fragment, int ID, int mode, int mois, String heure) {

        DialogFragment DialogueFragment = new AlertDialogueFragment();

        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putInt("mois", mois);
        args.putString("heure",heure);
        args.putInt("ID", ID);
        DialogueFragment.setArguments(args);

        DialogueFragment.show(fragmentManager, "Dialog Fragment");
    }

    @Override
    public void ActiveAlertDialogueFragmentMAJPlayStore(DialogFragment fragment) {
        DialogFragment DialogueFragment=new AlertDialogueFragmentMajPlayStore();
        DialogueFragment.show(fragmentManager,"Dialog Fragment");
    }


    /**
     * Starts with empty methods, so calls through it do nothing until the Menu4 handler points it
     * at this activity.
     */
    DialogueActivityInterface DialogueActivity = new DialogueActivityInterface() {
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


    @Override
    public void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Preferences = getSharedPreferences("Preferences", Context.MODE_PRIVATE);
        // Replaces the named file fetched on the line above, so only the default preferences are
        // used. FirstUse defaults to true when it has never been written.
        Preferences = PreferenceManager.getDefaultSharedPreferences(this);
        FirstUse = Preferences.getBoolean("FirstUse", true);


        // The request is asynchronous. If permission is missing, the check below fails now, and
        // the first-use start happens later in onRequestPermissionsResult.
        VerifPermission(Manifest.permission.ACCESS_FINE_LOCATION);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            if (FirstUse){

                Intent I = new Intent(this, Service.class);
                I.putExtra("CreateService",1);
                startService(I);

                // Clearing the flag with apply makes later launches skip starting the service,
                // both here and in onRequestPermissionsResult.
                SharedPreferences.Editor edit = Preferences.edit();
                edit.putBoolean("FirstUse", false);
                edit.apply();

            }

        }

        myToolbar = (Toolbar) findViewById(R.id.my_toolbar);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.songlet2);
        invalidateOptionsMenu();

        navigationView = (NavigationView)findViewById(R.id.navigation_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener(){

                    @Override
                    public boolean onNavigationItemSelected(MenuItem menuItem) {

                        Log.d(TAG, "item selectionné");

                        if(menuItem.isChecked()) menuItem.setChecked(false) ;
                        else menuItem.setChecked(true);

                        // mDrawerLayout is assigned further down in onCreate. It is set by the
                        // time any item can be tapped, because taps arrive only after onCreate
                        // returns.
                        mDrawerLayout.closeDrawers();

                        switch (menuItem.getItemId()) {

                            case R.id.Menu1:
                                I = new Intent(PoaActivity.this, MainActivity.class);
                                startActivity(I);
                                break;

                            case R.id.Menu3: // Bouton réglages
                                I = new Intent(PoaActivity.this, ReglageActivity.class);
                                startActivity(I);
                                break;


                            case R.id.Menu4:
                                Intent avis = new Intent();
                                avis.setAction(Intent.ACTION_VIEW);
                                avis.setData(Uri.parse("market://details?id=com.raltaro.waybackfree"));
                                // If no app can open the store URI, startActivity throws, and the
                                // store dialog is shown instead through the interface field, now
                                // pointed at this activity.
                                try {
                                    startActivity(avis);
                                }
                                catch (Exception e){

                                    DialogueActivity = PoaActivity.this ;
                                    DialogueActivity.ActiveAlertDialogueFragmentMAJPlayStore(new AlertDialogueFragmentMajPlayStore());

                                }
                                break;

                        }
                        return true;
                    }
                }
        );

        mDrawerLayout = (DrawerLayout)findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, myToolbar, R.string.drawer_open, R.string.drawer_close ) {
            @Override
            public void onDrawerClosed(View drawerView){
                super.onDrawerClosed(drawerView);
            }
            @Override
            public void onDrawerOpened(View drawerView){
                super.onDrawerOpened(drawerView);
            }
        };

        // syncState matches the toolbar's drawer icon to whether the drawer is open.
        mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
    }

    @Override
    public void onStart() {
        super.onStart();

        Log.d(TAG,"On Start");

        // Runs on every start, including a return from MainActivity or ReglageActivity. It resets
        // main_fragment to the mode 1 list and back_fragment to a fresh map with ID -1, and adds
        // neither to the back stack.
        ActiveRecyclerFragment(1,0,false);

        ActiveBackFragment(new Map_Fragment() , false);

        // Marks the Menu2 drawer entry as current, matching the list just shown.
        navigationView.setCheckedItem(R.id.Menu2) ;

    }

    /**
     * Requests the given permission only when it is not yet granted, always with the fine location
     * request code, so the answer is handled by that case in onRequestPermissionsResult.
     */
    public void VerifPermission(String Permission){

        if (ActivityCompat.checkSelfPermission(this, Permission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(PoaActivity.this,
                    new String[]{Permission},
                    MY_PERMISSIONS_REQUEST_FINE_LOCATION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_FINE_LOCATION: {

                // If the request is cancelled the results array is empty. Only a grant of the
                // first permission in the request starts the service on first use.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    if (FirstUse){

                        Intent I = new Intent(this, Service.class);
                        I.putExtra("CreateService", 1);
                        startService(I);

                        SharedPreferences.Editor edit = Preferences.edit();
                        edit.putBoolean("FirstUse", false);
                        edit.apply();

                    }

                }

                return;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu){

        Log.d(TAG,"OnCreateMenu");

        MenuInflater menuInflater = getMenuInflater() ;

        menuInflater.inflate(R.menu.toolbar,menu) ;

        return true ;

    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item){


        Log.d(TAG,"item selectionné");

        boolean result = true;

        switch (item.getItemId()){

            // Shows the help fragment on the back stack, sets the title to saide and checks the
            // second drawer item, at index 1. Any other item falls through to the default
            // handling.
            case R.id.Aide : fragmentManager.beginTransaction().replace(R.id.main_fragment,new Fonctionnement_Fragment()).addToBackStack(null).commit() ;
                getSupportActionBar().setTitle(R.string.saide);
                navigationView.getMenu().getItem(1).setChecked(true) ;
                break ;
            default: result = super.onOptionsItemSelected(item);
        }
        return result ;
    }

    @Override
    public void onStop() {
        super.onStop();

    }
}
