// Stand-in for Google Play services maps (the Play services app is on no host here, and a map is a renderer): it keeps
// the camera and logs each marker and camera move under the tag GoogleMap.
package com.google.android.gms.maps;

import android.util.Log;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    private static final String TAG = "GoogleMap";
    private static final float MIN_ZOOM = 2;
    private static final float MAX_ZOOM = 21;

    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), MIN_ZOOM);

    GoogleMap() {
    }

    public void addMarker(MarkerOptions options) {
        Log.i(TAG, "marker " + options.getTitle() + " at " + options.getPosition());
    }

    /**
     * Only logs; the real map throws SecurityException without location permission.
     */
    public void setMyLocationEnabled(boolean enabled) {
        Log.i(TAG, "my location " + enabled);
    }

    public void moveCamera(CameraUpdate update) {
        CameraPosition next = update.apply(camera);
        camera = new CameraPosition(next.target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom)));
        Log.i(TAG, "camera " + camera.target + " zoom " + camera.zoom);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }
}
