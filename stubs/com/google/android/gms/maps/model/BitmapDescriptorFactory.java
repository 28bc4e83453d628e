// Stand-in for Google Play services maps (the Play services app is on no host here, and a map is a renderer): marker images.
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
    /**
     * Ignores the id; the real factory loads that image.
     */
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
