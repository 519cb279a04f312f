// Stand-in for the Google Maps SDK's Circle (no Google Play services here): a circle kept on a GoogleMap stand-in.
package com.google.android.gms.maps.model;

public final class Circle {
    private final CircleOptions options;

    /** Made by GoogleMap.addCircle. */
    public Circle(CircleOptions options) {
        this.options = options;
    }
}
