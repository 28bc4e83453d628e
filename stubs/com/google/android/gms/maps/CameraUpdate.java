// Stand-in for Google Play services maps (the Play services app is on no host here, and a map is a renderer): a change of camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {
    abstract CameraPosition apply(CameraPosition current);
}
