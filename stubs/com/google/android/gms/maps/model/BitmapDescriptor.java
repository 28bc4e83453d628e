// Stand-in for Google Play services maps (the Play services app is on no host here, and a map is a renderer): a marker image.
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
}
