// Stand-in for the Google Maps SDK's Gap (no Google Play services here): a gap of a length in pixels in a stroke pattern.
package com.google.android.gms.maps.model;

public final class Gap extends PatternItem {
    final float length;

    public Gap(float length) {
        this.length = length;
    }
}
