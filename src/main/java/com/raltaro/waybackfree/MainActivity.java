package com.raltaro.waybackfree;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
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

//POUR CHECK SI LA PERMISSION FONCTIONNE ALORS L'ON CREER LE SERVICE
@SuppressLint("ClickableViewAccessibility")
public class MainActivity extends AppCompatActivity implements DialogueActivityInterface {
    // CONSTANTE ET VARIABLE
    /////////////////////////
    TextView texte=null;
    private static final String TAG = "DEBUG"; //ETIQUETTE DE DEBUTAGE
    public SQLiteDatabase base = null;//SQL
    /**
     * The DAO is built with the activity as context before onCreate has run.
     */
    PoaDAO PoaDAO =new PoaDAO(this);//SQL DAO
    private Intent I; //ON DEF UN INTEN
    Messenger mService=null;
    static final int MY_PERMISSIONS_REQUEST_COARSE_LOCATION = 1;
    static final int MY_PERMISSIONS_REQUEST_FINE_LOCATION=2;
    public int retour=0;
    private DrawerLayout mDrawerLayout;
    private NavigationView navigationView;
    private Boolean FirstUse;
    private SharedPreferences Preferences;
    private Toolbar myToolbar;




    /**
     * The fragment manager is read when the activity object is created and reused for every
     * transaction.
     */
    private FragmentManager fragmentManager = MainActivity.this.getSupportFragmentManager();
    boolean mBound;

    DialogueActivityInterface DialogueActivity=this;
    @Override
    public void ActiveRecyclerFragment(int mode,int mois,boolean back) {
        Log.d(TAG, "interface Main");
        Recycler_Fragment newFragment = new Recycler_Fragment();
        Bundle args = new Bundle();
        args.putInt("mode",mode);
        args.putInt("mois",mois);
        newFragment.setArguments(args);
        if(back==true) {
            // The tag lets the list fragment be found again by name.
            fragmentManager.beginTransaction().replace(R.id.main_fragment, newFragment, "Recycler_Fragment").addToBackStack(null).commit();
        }
        else{
            fragmentManager.beginTransaction().replace(R.id.main_fragment, newFragment, "Recycler_Fragment").commit();
        }
    }

    @Override
    public void ActiveAlertDialogueFragment(DialogFragment Fragment , int ID,int mode, int mois, String heure) {
        DialogFragment DialogueFragment=new AlertDialogueFragment();
        Bundle args = new Bundle();
        args.putInt("mode",mode);
        args.putInt("mois",mois);
        args.putString("heure",heure);
        args.putInt("ID",ID);
        DialogueFragment.setArguments(args);
        // Both dialogs use the same tag, so a lookup by tag cannot tell them apart.
        DialogueFragment.show(fragmentManager,"Dialog Fragment");
    }

    @Override
    public void ActiveAlertDialogueFragmentMAJPlayStore(DialogFragment Fragment ) {
        DialogFragment DialogueFragment=new AlertDialogueFragmentMajPlayStore();
        DialogueFragment.show(fragmentManager,"Dialog Fragment");
    }


    public void ActiveMapFragment(int ID,boolean back) {
        Log.d(TAG, "interface Main map");
        Map_Fragment newFragment = new Map_Fragment();
        Bundle args = new Bundle();
        args.putInt("ID",ID);
        newFragment.setArguments(args);
        if(back==true) {
            fragmentManager.beginTransaction().replace(R.id.main_fragment, newFragment).addToBackStack(null).commit();
        }
        else {
            fragmentManager.beginTransaction().replace(R.id.main_fragment, newFragment).commit();
        }
    }

    @Override
    public void ActiveSimpleFragment(Fragment Fragment,boolean back) {
        Log.d(TAG,"interface fragment "+Fragment);
        if(back==true) {
            fragmentManager.beginTransaction().replace(R.id.main_fragment, Fragment).addToBackStack(null).commit();
        }else{
            fragmentManager.beginTransaction().replace(R.id.main_fragment, Fragment).commit();
        }
    }

    @Override
    public void ActiveBackFragment(Fragment Fragment,boolean back) {
        Bundle args = new Bundle();
        // -1 as ID tells the map fragment there is no single point selected.
        args.putInt("ID",-1);
        Fragment.setArguments(args);
        // The back fragment is never put on the back stack, so Back does not change it.
        fragmentManager.beginTransaction().replace(R.id.back_fragment, Fragment).commit();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) { //OnCreate
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main); // ON VA SUR l'ACTIVITEE 1
        Preferences = getSharedPreferences("Preferences", MODE_PRIVATE);
        // Overwrites the private "Preferences" file with the default preferences; FirstUse is read
        // and written there.
        Preferences = PreferenceManager.getDefaultSharedPreferences(this);
        FirstUse = Preferences.getBoolean("FirstUse", true);

        // Asks for fine location if missing; the answer comes back in onRequestPermissionsResult.
        VerifPermission(Manifest.permission.ACCESS_FINE_LOCATION);

        // Starts Service only once, on the first launch with permission already granted; later
        // starts come from elsewhere.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED&&FirstUse) {
            Intent I = new Intent(this, Service.class);
            I.putExtra("CreateService", 1);
            startService(I);
            SharedPreferences.Editor editor = Preferences.edit();
            editor.putBoolean("FirstUse", false);
            // apply writes asynchronously; the flag is set in memory at once.
            editor.apply();
        }
            //PERMETT DE LEVER LE DRAWER NAVIGATION LOR DU CLIC SUR LE NAVIGATOR
            myToolbar = (Toolbar) findViewById(R.id.my_toolbar); //ON DEFINIS LE TOOLBAR
            setSupportActionBar(myToolbar); //ON LE REPLACE SUPACTIONBAR
            getSupportActionBar().setHomeButtonEnabled(true); // ON FAIS LE BOUTON MENU DANDGER
            getSupportActionBar().setDisplayHomeAsUpEnabled(true); //ON REPLACE LE BOUTON
            getSupportActionBar().setTitle(R.string.songlet1); //ON REDEFINIS LE TITRE INITIAL  ACTIVITY
            invalidateOptionsMenu(); //ON REMPLACE LE MENU PAR CELUI QUE ON VEUT DEFINIR DANS LE TOOLBAR
            //PERMET DE LEVER LA DESCENDANCE DU DRAWER AU CLIC
            navigationView = (NavigationView) findViewById(R.id.navigation_view);
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(MenuItem menuItem) {
                    Log.d(TAG, "item selectionné");
                    // Toggles the check state of the tapped item before handling it.
                    if (menuItem.isChecked()) menuItem.setChecked(false);
                    else menuItem.setChecked(true);
                    mDrawerLayout.closeDrawers();
                    switch (menuItem.getItemId()) {
                        case R.id.Menu2:
                            I = new Intent(MainActivity.this, PoaActivity.class);
                            startActivity(I);
                            break;
                        case R.id.Menu3:
                            I = new Intent(MainActivity.this, ReglageActivity.class);
                            startActivity(I);
                            break;
                        case R.id.Menu4:
                            Intent avis = new Intent();
                            avis.setAction(Intent.ACTION_VIEW);
                            avis.setData(Uri.parse("market://details?id=com.raltaro.waybackfree"));
                            try {
                                startActivity(avis);
                                } catch (Exception e) {
                                DialogueActivity=MainActivity.this;
                                DialogueActivity.ActiveAlertDialogueFragmentMAJPlayStore(new AlertDialogueFragmentMajPlayStore());
                                }
                            break;
                    }
                    return true;
                }
            });
            //DECLARE ET LIE LE DROWLAYOUT
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, myToolbar, R.string.drawer_open, R.string.drawer_close) {
                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                }
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }
            };
            // The toggle both syncs the hamburger icon and listens for drawer open and close.
            mDrawerLayout.setDrawerListener(actionBarDrawerToggle);
            actionBarDrawerToggle.syncState(); //DONNE UN SYC POUR LE CHANGMENT
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d(TAG,"On Start");
        navigationView.setCheckedItem(R.id.Menu1);
        // Every onStart, even after returning from another activity, rebuilds the main and map
        // fragments without back-stack entries.
        ActiveSimpleFragment(new Main_Fragment(),false);
        ActiveBackFragment(new Map_Fragment(),false);
    }
    public void VerifPermission(String Permission){
        if (ActivityCompat.checkSelfPermission(this, Permission) != PackageManager.PERMISSION_GRANTED) {
            //CheckSelfPermission checke si la permisison demandé est déjà autorisée (Manifest dans le .ml
            // Si c'est le cas sa retourne "permission_granted" et rien ne se passe
            //Si la permisison n'jest pas autorisée alors le sytème demande à l'utilisateur de l'authoriser en lui afficher un dialog box
            ActivityCompat.requestPermissions(this, new String[]{Permission}, MY_PERMISSIONS_REQUEST_FINE_LOCATION);
            //Permission REQUEST, different de 0
        }

        }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        //Pour assaurer de retour c'est unique
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_FINE_LOCATION: {
                //Si le bloc de cod est executé alors la fenetre de dialog est disparu et l'user c'est check control
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED&&FirstUse){
                    Intent I1 = new Intent(this, Service.class);
                    I1.putExtra("CreateService", 1);
                    startService(I1);
                    SharedPreferences.Editor editor = Preferences.edit();
                    editor.putBoolean("FirstUse", false);
                    editor.apply();}
                break;
            }
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        Log.d(TAG,"OnCreateMenu");
        getMenuInflater().inflate(R.menu.toolbar, menu); //LOADER L'INFLATE POUR LE MENU ET L'ACHIER
        return true; //RETOUR DE FALSE M'ENVOY PAS LE MENU
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {//LISTENER POUR LE BOUTON MENU
        Log.d(TAG, "item selectionné");
        switch(item.getItemId()){ //ON COMPARE L'ITEM AUR LES ID METTER DANS LES VALUE ET ON FAIT L'ACTION SOUHATER
            case R.id.Aide:
                // Added to the back stack so Back leaves the help screen.
                fragmentManager.beginTransaction().replace(R.id.main_fragment, new Fonctionnement_Fragment()).addToBackStack(null).commit();
                getSupportActionBar().setTitle(R.string.saide); //ON REDEFINIS LE TITRE INITIAL  ACTIVITY
                // Checks the first drawer entry while showing help.
                navigationView.getMenu().getItem(0).setChecked(true);
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;}

    @Override
    public void onStop() {
        super.onStop();
        Log.d(TAG,"StopMain");
    }
}
