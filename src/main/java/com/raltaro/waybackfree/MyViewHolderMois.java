/*
 * Shows one string per row and turns a tap on the row into a call to ActiveRecyclerFragment with
 * mode 3 and a number from 1 to 12. The number comes from comparing the bound string with twelve
 * resource strings, smois1 to smois12, which are read once when the holder is made; the index of
 * the match becomes the second argument. The constructor casts the hosting context to
 * DialogueActivityInterface, so the holder fails when it is created, not when it is clicked, if
 * the activity lacks that interface.
 */
package com.raltaro.waybackfree;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MyViewHolderMois extends RecyclerView.ViewHolder {

    private RelativeLayout layoutMois;
    private TextView textViewView;
    /**
     * Set by bind and compared on each click. It is null before the first bind, and null matches
     * none of the twelve strings.
     */
    private String mois = null;

    private String smois1 = null;
    private String smois2 = null;
    private String smois3 = null;
    private String smois4 = null;
    private String smois5 = null;
    private String smois6 = null;
    private String smois7 = null;
    private String smois8 = null;
    private String smois9 = null;
    private String smois10 = null;
    private String smois11 = null;
    private String smois12 = null;

    DialogueActivityInterface DialogueActivity = null;


    public MyViewHolderMois(View itemView){
        super(itemView);

        try {
            // A failed cast is rethrown with a message naming the required interface.
            DialogueActivity = (DialogueActivityInterface) itemView.getContext();
        } catch (ClassCastException e) {
            throw new ClassCastException(toString() + " must implement DialogueActivityInterface");
        }

        Resources ressource = itemView.getResources();
        layoutMois = (RelativeLayout) itemView.findViewById(R.id.LayoutMois);
        textViewView = (TextView) itemView.findViewById(R.id.textRecycler);

        smois1 = ressource.getString(R.string.smois1);
        smois2 = ressource.getString(R.string.smois2);
        smois3 = ressource.getString(R.string.smois3);
        smois4 = ressource.getString(R.string.smois4);
        smois5 = ressource.getString(R.string.smois5);
        smois6 = ressource.getString(R.string.smois6);
        smois7 = ressource.getString(R.string.smois7);
        smois8 = ressource.getString(R.string.smois8);
        smois9 = ressource.getString(R.string.smois9);
        smois10 = ressource.getString(R.string.smois10);
        smois11 = ressource.getString(R.string.smois11);
        smois12 = ressource.getString(R.string.smois12);

        layoutMois.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                // Each test stands on its own. A bound value equal to smois5, say, calls
                // ActiveRecyclerFragment(3,5,true) and adds to the back stack, while a value
                // matching none of the twelve does nothing.
                if (smois1.equals(mois)){

                    DialogueActivity.ActiveRecyclerFragment(3,1,true);

                }

                if (smois2.equals(mois)){

                    DialogueActivity.ActiveRecyclerFragment(3,2,true);

                }

                if (smois3.equals(mois)){

                    DialogueActivity.ActiveRecyclerFragment(3,3,true);

                }

                if (smois4.equals(mois)){

                    DialogueActivity.ActiveRecyclerFragment(3,4,true);

                }

                if (smois5.equals(mois)){

                    DialogueActivity.ActiveRecyclerFragment(3,5,true);

                }

                if (smois6.equals(mois)){

                    DialogueActivity.ActiveRecyclerFragment(3,6,true);

                }

                if (smois7.equals(mois)){

                    DialogueActivity.ActiveRecyclerFragment(3,7,true);

                }

                if (smois8.equals(mois)){

                    DialogueActivity.ActiveRecyclerFragment(3,8,true);

                }

                if (smois9.equals(mois)){

                    DialogueActivity.ActiveRecyclerFragment(3,9,true);

                }

                if (smois10.equals(mois)){

                    DialogueActivity.ActiveRecyclerFragment(3,10,true);

                }

                if (smois11.equals(mois)){

                    DialogueActivity.ActiveRecyclerFragment(3,11,true);

                }

                if (smois12.equals(mois)){

                    DialogueActivity.ActiveRecyclerFragment(3,12,true);

                }

            }

        });

        // Returning false leaves the touch unconsumed, so the text view's normal touch handling
        // still runs.
        textViewView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                return false;
            }
        });

    }


    /**
     * The string is both shown and stored, and the stored copy drives the click handler, so the
     * row text and the number chosen on a tap always agree.
     */
    public void bind(String myObject){

        textViewView.setText(myObject);
        mois = myObject;

    }



}
