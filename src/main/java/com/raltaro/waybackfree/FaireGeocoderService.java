package com.raltaro.waybackfree;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Each request runs on the IntentService worker thread and always answers the caller's
 * ResultReceiver with code 1.
 */
public class FaireGeocoderService extends IntentService {
    private static final String TAG = "DEBUG"; // Etiquette de debogage

    String errorMessage = null;
    private double Lat;
    private double Long;

    //Le serveur s'endort si pas d'activitée
    public FaireGeocoderService() {
        super("FaireGeocoderService");
    }


    List<Address> AdresseList = null;
    public String adresse;
    @Override
    protected void onHandleIntent(Intent intent) {
        // Default text sent back when there is no network, no match or a geocoder error.
        adresse = getString(R.string.spasadresse);
        //RECEPTION DES INTENT (On recycle le code donc larg a une differenciation par le boolean Mode)
        final ResultReceiver rec=intent.getParcelableExtra("receiverTag");
        // Missing extras default to 0.0, which is a valid coordinate and gets geocoded as one.
        final double Longitude=intent.getDoubleExtra("Longitude",0.0);
        final double Latitude=intent.getDoubleExtra("Latitude",0.0);
        final Boolean Mode=intent.getBooleanExtra("Mode",false);
        //SOLUTION EN CAS NO INTERNET
        ConnectivityManager connectivityManager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE); //invoque la class gestion du réseau
        NetworkInfo connectivityInfo = connectivityManager.getActiveNetworkInfo(); //Récup les informations liés au réseau
        // Without an active connection nothing is looked up and the default address with zero
        // coordinates is returned.
        if (connectivityInfo != null && connectivityInfo.isConnected()) {//Si Non nulle et connecté
            Geocoder geocoder = new Geocoder(this, Locale.getDefault()); //new geocoder et Locale par pays
            if(!Mode) {//InversGeocode
                try {
                    AdresseList = geocoder.getFromLocation(Latitude, Longitude, 1);//Requette
                    boolean b = AdresseList != null;//Def du boolean Dispo si AdresseList pas nul
                    b = b && AdresseList.size() > 0;//Si et size > 0;
                    if (b) {
                        adresse = AdresseList.get(0).getAddressLine(0);
                        // Locality or postal code can be null and then appear as the text "null".
                        adresse += "\n" + AdresseList.get(0).getLocality();
                        adresse += " " + AdresseList.get(0).getPostalCode();
                    }
                } catch (IOException ioException) {
                    errorMessage = "service not available";
                    Log.e(TAG, errorMessage, ioException);
                } catch (IllegalArgumentException illegalArgumentException) {
                    errorMessage = "Invalide";
                }
            }
            else{//Geocode
                try {
                    // Looks up the device country code, not a name from the intent, so the result
                    // ignores the caller's input.
                    AdresseList = geocoder.getFromLocationName(Locale.getDefault().getCountry(), 1);
                    boolean b = AdresseList != null;
                    b = b && AdresseList.size() > 0;
                    if (b) {
                        adresse = AdresseList.get(0).getAddressLine(0);
                        // Lat and Long are only set in this branch; in reverse mode they stay 0.0
                        // or keep values from an earlier request.
                        Lat=AdresseList.get(0).getLatitude();
                        Long=AdresseList.get(0).getLongitude();
                    }
                } catch (IOException ioException) {
                    errorMessage = "service not available";
                    Log.e(TAG, errorMessage, ioException);
                } catch (IllegalArgumentException illegalArgumentException) {
                    errorMessage = "Invalide";
                }            }
        }
        //RENOVOI DES INFORMATIONS
        Bundle bundle = new Bundle();//NOUVEAU BUNDLE POUR ENVOYER L'INFORMATION
        bundle.putString("Adresse", adresse);//ON INSERT L'ADRESSE DANS LE BUNDLE
        bundle.putDouble("Lat",Lat);
        bundle.putDouble("Long",Long);
        Log.d(TAG,"rec = "+rec+"bundle = "+bundle);
        // rec must be present in the intent or this throws a NullPointerException.
        rec.send(1, bundle);//RENVOIE AU RECEPTEUR
    }
}
