// Stand-in for the Google Maps SDK's GroundOverlay (no Google Play services here): an overlay kept on a GoogleMap stand-in.
package com.google.android.gms.maps.model;

public final class GroundOverlay {
    private final GroundOverlayOptions options;

    /** Made by GoogleMap.addGroundOverlay. */
    public GroundOverlay(GroundOverlayOptions options) {
        this.options = options;
    }
}
