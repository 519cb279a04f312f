// Stand-in for Play services' GeofencingRequest (no Google Play services here): geofences to add and what to report for the position at add time.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {

    /** Report DWELL for geofences the device is already inside when they are added. */
    public static final int INITIAL_TRIGGER_DWELL = 4;

    final List<Geofence> geofences;
    final int initialTrigger;

    private GeofencingRequest(Builder b) {
        geofences = new ArrayList<>(b.geofences);
        initialTrigger = b.initialTrigger;
    }

    public static final class Builder {
        private final List<Geofence> geofences = new ArrayList<>();
        // ENTER and DWELL unless set
        private int initialTrigger = Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_DWELL;

        /** A mask of the transitions (ENTER 1, EXIT 2, DWELL 4) reported for the position at add time. */
        public Builder setInitialTrigger(int initialTrigger) {
            this.initialTrigger = initialTrigger;
            return this;
        }

        public Builder addGeofence(Geofence geofence) {
            geofences.add(geofence);
            return this;
        }

        public Builder addGeofences(List<Geofence> geofences) {
            this.geofences.addAll(geofences);
            return this;
        }

        public GeofencingRequest build() {
            return new GeofencingRequest(this);
        }
    }
}
