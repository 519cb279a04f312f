// Stand-in for Play services' FusedLocationProviderClient (no Google Play services here): locations from the platform LocationManager's GPS provider.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    private final LocationManager locationManager;
    private final Map<LocationCallback, Updates> updates = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The newest fix the platform kept, GPS first, then network; null when there is none. */
    public Task<Location> getLastLocation() {
        return Tasks.forResult(lastKnownLocation(locationManager));
    }

    static Location lastKnownLocation(LocationManager locationManager) {
        Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Asks the GPS provider for fixes no closer than the request's interval, delivered on the
     * looper (the calling thread's when null). Availability goes false when the provider is or
     * becomes disabled, and true again with the next fix.
     */
    public synchronized Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        Updates listener = new Updates(callback);
        updates.put(callback, listener);
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0f, listener, looper);
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> removeLocationUpdates(LocationCallback callback) {
        Updates listener = updates.remove(callback);
        if (listener != null) {
            locationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }

    private static final class Updates implements LocationListener {
        private final LocationCallback callback;
        private Boolean available;

        Updates(LocationCallback callback) {
            this.callback = callback;
        }

        @Override
        public void onLocationChanged(Location location) {
            setAvailable(true);
            callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
        }

        @Override
        public void onProviderDisabled(String provider) {
            setAvailable(false);
        }

        private void setAvailable(boolean now) {
            if (available == null || available != now) {
                available = now;
                callback.onLocationAvailability(new LocationAvailability(now));
            }
        }
    }
}
