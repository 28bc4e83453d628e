// Stand-in for Google Play services maps (the Play services app is on no host here, and a map is a renderer): camera changes on a
// Web Mercator map of 256 pixels a tile.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return new CameraPosition(target, current.zoom);
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                return new CameraPosition(current.target, zoom);
            }
        };
    }

    /** The camera that shows the bounds whole in width x height pixels, less padding on each side. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int width, final int height, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current) {
                double south = mercator(bounds.southwest.latitude);
                double north = mercator(bounds.northeast.latitude);
                double xFraction = (bounds.northeast.longitude - bounds.southwest.longitude) / 360;
                double yFraction = (north - south) / (2 * Math.PI);
                double zoomX = Math.log((width - 2 * padding) / (256 * xFraction)) / Math.log(2);
                double zoomY = Math.log((height - 2 * padding) / (256 * yFraction)) / Math.log(2);
                LatLng center = new LatLng(Math.toDegrees(Math.atan(Math.sinh((south + north) / 2))),
                        (bounds.southwest.longitude + bounds.northeast.longitude) / 2);
                return new CameraPosition(center, (float) Math.min(zoomX, zoomY));
            }
        };
    }

    private static double mercator(double latitude) {
        return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(latitude) / 2));
    }
}
