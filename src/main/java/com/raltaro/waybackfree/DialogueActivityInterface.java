package com.raltaro.waybackfree;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;

//INTERFACE POUR ACTUALISER LE RECYCLE SI ON EST ENCORE SUR LE RECYCLER
//OU A UN AUTRE ENDROIT (MAP/DIALOGBOX)
public interface DialogueActivityInterface {
    /**
     * back true puts the change on the back stack so Back returns to the previous screen.
     */
    public void ActiveRecyclerFragment(int mode,int mois,boolean back);
    /**
     * The Fragment argument is not used by MainActivity; it builds its own dialog.
     */
    public void ActiveAlertDialogueFragment(DialogFragment Fragment , int ID,int mode,int mois,String heure);
    public void ActiveMapFragment(int ID,boolean back);
    public void ActiveSimpleFragment(Fragment Fragment,boolean back);
    public void ActiveBackFragment(Fragment Fragment,boolean back);
    public void ActiveAlertDialogueFragmentMAJPlayStore(DialogFragment Fragment);
}
