// Stand-in for Google Play services maps (the Play services app is on no host here, and a map is a renderer): nothing to initialise.
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {
    public static void initialize(Context context) {
    }
}
