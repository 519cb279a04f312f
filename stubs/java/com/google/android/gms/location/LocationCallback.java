// Stand-in for Play services' LocationCallback (no Google Play services here): receives location results and availability.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability availability) {
    }
}
