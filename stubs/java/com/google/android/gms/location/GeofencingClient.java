// Stand-in for Play services' GeofencingClient (no Google Play services here): keeps geofences and fires them from platform locations.
package com.google.android.gms.location;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Geofences are evaluated on the main looper against every fix of the platform GPS provider
 * (listened to while any geofence is kept) and, when added, against the last known location:
 * ENTER when a fix is inside and the one before was not, EXIT the other way, DWELL once the
 * loitering delay has passed after an entry with no exit. For the position at add time only the
 * request's initial trigger is reported. Each event sends the geofence's PendingIntent with
 * extras that GeofencingEvent.fromIntent reads. A disabled GPS provider drops every geofence and
 * sends GEOFENCE_NOT_AVAILABLE; expired geofences are dropped.
 */
public class GeofencingClient {

    private static final String TAG = "GeofencingClient";
    private static final int ALL = Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT
            | Geofence.GEOFENCE_TRANSITION_DWELL;

    private final Context context;
    private final LocationManager locationManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, Fence> fences = new LinkedHashMap<>();
    private boolean listening;

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            evaluate(new ArrayList<>(fences.values()), location);
        }

        @Override
        public void onProviderDisabled(String provider) {
            dropAllNotAvailable();
        }
    };

    private static final class Fence {
        final Geofence geofence;
        final PendingIntent pendingIntent;
        final int initialTrigger;
        final long expiresAt;
        Boolean inside;
        Runnable dwell;

        Fence(Geofence geofence, PendingIntent pendingIntent, int initialTrigger) {
            this.geofence = geofence;
            this.pendingIntent = pendingIntent;
            this.initialTrigger = initialTrigger;
            expiresAt = geofence.expirationDuration < 0 ? Long.MAX_VALUE
                    : SystemClock.elapsedRealtime() + geofence.expirationDuration;
        }
    }

    GeofencingClient(Context context) {
        this.context = context.getApplicationContext();
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A geofence with the request id of a kept one replaces it. Needs ACCESS_FINE_LOCATION. */
    public Task<Void> addGeofences(GeofencingRequest request, PendingIntent pendingIntent) {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("ACCESS_FINE_LOCATION is needed to add geofences");
        }
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        handler.post(() -> {
            List<Fence> added = new ArrayList<>();
            // This stub keeps any number of geofences and PendingIntents. Play services fails an
            // add past 100 geofences per app with GEOFENCE_TOO_MANY_GEOFENCES, and past 5
            // PendingIntents with GEOFENCE_TOO_MANY_PENDING_INTENTS.
            for (Geofence geofence : request.geofences) {
                remove(geofence.requestId);
                Fence fence = new Fence(geofence, pendingIntent, request.initialTrigger);
                fences.put(geofence.requestId, fence);
                added.add(fence);
            }
            listen();
            result.setResult(null);
            Location last = FusedLocationProviderClient.lastKnownLocation(locationManager);
            if (last != null) {
                evaluate(added, last);
            }
        });
        return result.getTask();
    }

    public Task<Void> removeGeofences(List<String> requestIds) {
        TaskCompletionSource<Void> result = new TaskCompletionSource<>();
        handler.post(() -> {
            for (String id : requestIds) {
                remove(id);
            }
            listen();
            result.setResult(null);
        });
        return result.getTask();
    }

    private void evaluate(List<Fence> candidates, Location location) {
        dropExpired();
        Map<PendingIntent, ArrayList<String>> entered = new LinkedHashMap<>();
        Map<PendingIntent, ArrayList<String>> exited = new LinkedHashMap<>();
        float[] distance = new float[1];
        for (Fence fence : candidates) {
            Geofence g = fence.geofence;
            if (fences.get(g.requestId) != fence) {
                continue;
            }
            Location.distanceBetween(g.latitude, g.longitude, location.getLatitude(), location.getLongitude(), distance);
            boolean inside = distance[0] <= g.radius;
            int report = g.transitionTypes & (fence.inside == null ? fence.initialTrigger : ALL);
            if (fence.inside != null && fence.inside == inside) {
                continue;
            }
            fence.inside = inside;
            if (inside) {
                if ((report & Geofence.GEOFENCE_TRANSITION_ENTER) != 0) {
                    entered.computeIfAbsent(fence.pendingIntent, k -> new ArrayList<>()).add(g.requestId);
                }
                if ((report & Geofence.GEOFENCE_TRANSITION_DWELL) != 0) {
                    fence.dwell = () -> {
                        fence.dwell = null;
                        dropExpired();
                        if (fences.get(g.requestId) == fence) {
                            send(fence.pendingIntent, transition(Geofence.GEOFENCE_TRANSITION_DWELL, g.requestId));
                        }
                    };
                    handler.postDelayed(fence.dwell, g.loiteringDelay);
                }
            } else {
                cancelDwell(fence);
                if ((report & Geofence.GEOFENCE_TRANSITION_EXIT) != 0) {
                    exited.computeIfAbsent(fence.pendingIntent, k -> new ArrayList<>()).add(g.requestId);
                }
            }
        }
        entered.forEach((pendingIntent, ids) -> send(pendingIntent, transition(Geofence.GEOFENCE_TRANSITION_ENTER, ids)));
        exited.forEach((pendingIntent, ids) -> send(pendingIntent, transition(Geofence.GEOFENCE_TRANSITION_EXIT, ids)));
    }

    private static Intent transition(int transition, String id) {
        ArrayList<String> ids = new ArrayList<>();
        ids.add(id);
        return transition(transition, ids);
    }

    /**
     * Only the transition and the request ids go on the intent. Play services' event also carries
     * the triggering location, which this stub never sends.
     */
    private static Intent transition(int transition, ArrayList<String> ids) {
        return new Intent()
                .putExtra(GeofencingEvent.EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, ids);
    }

    private void send(PendingIntent pendingIntent, Intent fillIn) {
        try {
            pendingIntent.send(context, 0, fillIn);
        } catch (PendingIntent.CanceledException e) {
            Log.w(TAG, "Geofence PendingIntent was cancelled", e);
        }
    }

    private void dropAllNotAvailable() {
        List<PendingIntent> targets = new ArrayList<>();
        for (Fence fence : new ArrayList<>(fences.values())) {
            if (!targets.contains(fence.pendingIntent)) {
                targets.add(fence.pendingIntent);
            }
            remove(fence.geofence.requestId);
        }
        listen();
        for (PendingIntent pendingIntent : targets) {
            send(pendingIntent, new Intent().putExtra(GeofencingEvent.EXTRA_ERROR_CODE, GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE));
        }
    }

    private void dropExpired() {
        long now = SystemClock.elapsedRealtime();
        for (Fence fence : new ArrayList<>(fences.values())) {
            if (fence.expiresAt <= now) {
                remove(fence.geofence.requestId);
            }
        }
        listen();
    }

    private void remove(String requestId) {
        Fence fence = fences.remove(requestId);
        if (fence != null) {
            cancelDwell(fence);
        }
    }

    private void cancelDwell(Fence fence) {
        if (fence.dwell != null) {
            handler.removeCallbacks(fence.dwell);
            fence.dwell = null;
        }
    }

    /** Listens to the GPS provider exactly while geofences are kept. */
    private void listen() {
        if (!fences.isEmpty() && !listening) {
            listening = true;
            // This stub watches only GPS fixes, while Play services geofencing also uses network
            // location.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, listener, Looper.getMainLooper());
        } else if (fences.isEmpty() && listening) {
            listening = false;
            locationManager.removeUpdates(listener);
        }
    }
}
