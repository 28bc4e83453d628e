// Stand-in for Google Play services maps (the Play services app is on no host here, and a map is a renderer).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
