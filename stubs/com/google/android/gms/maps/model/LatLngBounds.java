// Stand-in for Google Play services maps (the Play services app is on no host here, and a map is a renderer): a south-west to north-east box.
package com.google.android.gms.maps.model;

public class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    /**
     * Unlike Play services, this never checks that north lies above south.
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
