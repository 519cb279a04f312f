// Stand-in for the Google Maps SDK's MapView (no Google Play services here): a plain-coloured view that hands out one GoogleMap stand-in.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/** No tiles are drawn: the view shows a plain colour where the map is. */
public class MapView extends FrameLayout {
    private final List<OnMapReadyCallback> waitingCallbacks = new ArrayList<>();
    private GoogleMap map;
    private boolean started;

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xffdde5d4);
    }

    /**
     * The map is handed over on the main looper once the view is created and started, as a map
     * is ready only after its surface is up.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        waitingCallbacks.add(callback);
        handOverMap();
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap(this);
        }
    }

    public void onStart() {
        started = true;
        handOverMap();
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
        started = false;
    }

    public void onDestroy() {
        waitingCallbacks.clear();
    }

    public void onLowMemory() {
    }

    /** The camera is not kept across a restart; the app places it again. */
    public void onSaveInstanceState(Bundle outState) {
    }

    private void handOverMap() {
        if (map == null || !started) {
            return;
        }
        final GoogleMap readyMap = map;
        for (final OnMapReadyCallback callback : waitingCallbacks) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(readyMap));
        }
        waitingCallbacks.clear();
    }
}
