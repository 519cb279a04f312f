// Stand-in for the Google Maps SDK's Marker (no Google Play services here): a marker kept on a GoogleMap stand-in.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private static int sNextId;

    private final String id = "m" + sNextId++;
    private final List<Marker> mapMarkers;
    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private float anchorU;
    private float anchorV;
    private Object tag;
    private boolean infoWindowShown;

    /** Made by GoogleMap.addMarker; mapMarkers is the map's list of the markers on it. */
    public Marker(MarkerOptions options, List<Marker> mapMarkers) {
        this.mapMarkers = mapMarkers;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
        this.anchorU = options.anchorU;
        this.anchorV = options.anchorV;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public Object getTag() {
        return tag;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public void setAnchor(float u, float v) {
        this.anchorU = u;
        this.anchorV = v;
    }

    /** Only a marker with a title has an info window. */
    public void showInfoWindow() {
        infoWindowShown = title != null && mapMarkers.contains(this);
    }

    /** Takes the marker off its map; removing it again does nothing. */
    public void remove() {
        mapMarkers.remove(this);
        infoWindowShown = false;
    }
}
