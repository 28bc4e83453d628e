/*
 * Shows a yes/no confirmation dialog for one saved row, whose ID, mode, mois and heure come from
 * the argument bundle the host sets before show. On yes it opens a PoaDAO and calls supprimer with
 * the ID. It then asks the host activity, which must implement DialogueActivityInterface, to
 * rebuild the recycler list for the same mode and mois.
 */
package com.raltaro.waybackfree;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class AlertDialogueFragment extends DialogFragment {
    private String heure;
    private int mois;
    private int mode;
    private int ID;

    DialogueActivityInterface DialogueActivity=null;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The arguments are read here, so the fragment must be created with a bundle; a missing
        // int key gives 0 and a missing heure gives null, which the message then prints as the
        // text null.
        ID=getArguments().getInt("ID");
        mode=getArguments().getInt("mode");
        mois=getArguments().getInt("mois");
        heure = getArguments().getString("heure");
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.salertedialogue1_1)
                .setMessage(getResources().getString(R.string.salertedialogue1_2)+heure+getResources().getString(R.string.salertedialogue1_3))
                .setPositiveButton(R.string.salertedialogue1_Y,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                PoaDAO PoaDAO=new PoaDAO(getActivity());
                                PoaDAO.open();
                                PoaDAO.supprimer(ID);
                                try {
                                    DialogueActivity = (DialogueActivityInterface) getActivity();
                                } catch (ClassCastException e) {
                                    throw new ClassCastException(toString() + " must implement DialogueActivityInterface");
                                }
                                // Passing false replaces the current fragment without a back-stack
                                // entry, so Back does not return to the list that still showed the
                                // deleted row.
                                DialogueActivity.ActiveRecyclerFragment(mode,mois,false);
                                PoaDAO.close();
                            }
                        }
                )
                .setNegativeButton(R.string.salertedialogue1_N,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                )
                .create();
    }
}
