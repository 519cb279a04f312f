// Stand-in for the Google Maps SDK's CameraUpdateFactory (no Google Play services here): makes camera changes.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate(null, 0, latLng, null, 0f);
    }

    /** Centres the bounds and takes the largest zoom that shows them inside the view less padding px each side. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        if (bounds == null) {
            throw new NullPointerException("bounds");
        }
        return new CameraUpdate(bounds, padding, null, null, 0f);
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, 0, null, zoom, 0f);
    }

    public static CameraUpdate zoomIn() {
        return new CameraUpdate(null, 0, null, null, 1f);
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(null, 0, null, null, -1f);
    }
}
