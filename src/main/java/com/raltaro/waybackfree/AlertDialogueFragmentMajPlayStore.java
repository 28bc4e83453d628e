/*
 * Builds a one-button information dialog from string resources; MainActivity shows it when
 * starting the store view intent throws.
 */
package com.raltaro.waybackfree;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class AlertDialogueFragmentMajPlayStore extends DialogFragment {

    DialogueActivityInterface DialogueActivity=null;


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.salertedialogue2_1)
                .setMessage(getResources().getString(R.string.salertedialogue2_2))
                .setPositiveButton(R.string.salertedialogue2_Y,
                        new DialogInterface.OnClickListener() {
                            // The listener does nothing, so tapping the button only closes the
                            // dialog, as an AlertDialog button does by default.
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }
                )
                .create();
    }
}
