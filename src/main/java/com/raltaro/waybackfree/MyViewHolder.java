/*
 * Binds one MyObject to a row's text views and card, and keeps the ID, mode, mois and Heure of the
 * last bound object so the row's click listeners can pass them to the hosting activity. Tapping
 * the image opens an alert dialog through DialogueActivityInterface, and tapping the address opens
 * the map for that ID. Both listeners cast the view's context to that interface on each click, so
 * the row must sit in an activity that implements it.
 */
package com.raltaro.waybackfree;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class MyViewHolder extends RecyclerView.ViewHolder{

    private static final String TAG = "DEBUG";
    private TextView Jour;
    private TextView Heure;
    private TextView Adresse;
    private TextView Precision;
    private ImageView imageView;
    private TextView IDrecycler;
    private TextView modeRecycler;
    private TextView Espace;
    private TextView PremierJour;
    private CardView CardJour;
    /**
     * Filled by bind and 0 until the first bind. Each rebind of a recycled holder overwrites it,
     * so clicks use the row currently shown.
     */
    private int ID = 0;
    private int mode;
    private int mois;
    private String sHeure;
    private int BoutonClick = 0;

    private int premierjour;


    DialogueActivityInterface DialogueActivity = null;



    public MyViewHolder(View itemView){
        super(itemView);

        Jour = (TextView) itemView.findViewById(R.id.Jour);
        Heure = (TextView) itemView.findViewById(R.id.Heure);
        Adresse = (TextView) itemView.findViewById(R.id.Adresse);
        Precision = (TextView) itemView.findViewById(R.id.Precision);
        imageView = (ImageView) itemView.findViewById(R.id.imageRecycler);
        IDrecycler = (TextView) itemView.findViewById(R.id.ID);
        modeRecycler = (TextView) itemView.findViewById(R.id.Mode);
        PremierJour = (TextView) itemView.findViewById(R.id.PremierJour);
        CardJour = (CardView) itemView.findViewById(R.id.CardJour);


        imageView.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                //Initialisation de l'interface d'activité
                try {
                    DialogueActivity = (DialogueActivityInterface) v.getContext();
                } catch (ClassCastException e) {
                    // Rethrown with a message naming the missing interface. The toString here is
                    // the click listener's.
                    throw new ClassCastException(toString() + " must implement DialogueActivityInterface");
                }

                DialogueActivity.ActiveAlertDialogueFragment(new AlertDialogueFragment(),ID,mode,mois,sHeure);

            }

        });

        Adresse.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                //Initialisation de l'interface d'activité
                try {
                    DialogueActivity = (DialogueActivityInterface) v.getContext();
                } catch (ClassCastException e) {
                    throw new ClassCastException(toString() + " must implement DialogueActivityInterface");
                }

                // Passing true puts the map on the back stack, so Back returns to this list.
                DialogueActivity.ActiveMapFragment(ID,true);

            }

        });

    }


    public void bind(MyObject myObject){

        Jour.setText(myObject.getJour());
        Heure.setText(myObject.getHeure());
        Adresse.setText(myObject.getAdresse());
        Precision.setText(myObject.getPrecision());
        IDrecycler.setText(myObject.getID());
        modeRecycler.setText(String.valueOf(myObject.getMode()));
        PremierJour.setText(String.valueOf(myObject.getPremierJour()));
        premierjour = myObject.getPremierJour();

        // For example, PremierJour 1 shows the card with size 18 day text, and 0 hides the card
        // and sets the day text size to 0. Any other value keeps whatever the recycled view last
        // had.
        if (premierjour == 1){

            CardJour.setVisibility(View.VISIBLE);
            Jour.setTextSize(18);

        }

        if (premierjour == 0){

            CardJour.setVisibility(View.INVISIBLE);
            Jour.setTextSize(0);

        }



        // Throws NumberFormatException if the ID text is not a decimal integer.
        ID = Integer.parseInt(myObject.getID());
        mode = myObject.getMode();
        mois = myObject.getMois();
        sHeure = myObject.getHeure();

    }

}
