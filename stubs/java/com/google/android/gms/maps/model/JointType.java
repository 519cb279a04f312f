// Stand-in for the Google Maps SDK's JointType (no Google Play services here): how a polyline's segments join.
package com.google.android.gms.maps.model;

public final class JointType {
    public static final int BEVEL = 1;

    private JointType() {
    }
}
