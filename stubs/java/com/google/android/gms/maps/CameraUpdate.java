// Stand-in for the Google Maps SDK's CameraUpdate (no Google Play services here): a camera change that GoogleMap applies.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    /** Each part that is set is applied: bounds first, then target, zoom, and zoomBy added last. */
    final LatLngBounds bounds;
    final int padding;
    final LatLng target;
    final Float zoom;
    final float zoomBy;

    CameraUpdate(LatLngBounds bounds, int padding, LatLng target, Float zoom, float zoomBy) {
        this.bounds = bounds;
        this.padding = padding;
        this.target = target;
        this.zoom = zoom;
        this.zoomBy = zoomBy;
    }
}
