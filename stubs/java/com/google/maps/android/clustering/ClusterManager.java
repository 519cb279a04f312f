// Stand-in for android-maps-utils' ClusterManager (the library needs the real map SDK): clusters its items and has the renderer draw them.
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Clustering and drawing run at once on the calling thread. The manager does not listen to the
 * map itself: its owner passes on camera idles and marker taps.
 */
public class ClusterManager<T extends ClusterItem> {
    private final GoogleMap map;
    private final MarkerCollection itemMarkers;
    private final MarkerCollection clusterMarkers;
    private NonHierarchicalDistanceBasedAlgorithm<T> algorithm = new NonHierarchicalDistanceBasedAlgorithm<>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterItemClickListener<T> clusterItemClickListener;
    private Float lastIdleZoom;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        itemMarkers = new MarkerCollection(map);
        clusterMarkers = new MarkerCollection(map);
        renderer = new DefaultClusterRenderer<>(context, map, this);
    }

    public void addItems(Collection<T> items) {
        algorithm.addItems(items);
    }

    public void clearItems() {
        algorithm.clearItems();
    }

    public NonHierarchicalDistanceBasedAlgorithm<T> getAlgorithm() {
        return algorithm;
    }

    /** The new algorithm takes over the items, and they are clustered again. */
    public void setAlgorithm(NonHierarchicalDistanceBasedAlgorithm<T> newAlgorithm) {
        newAlgorithm.addItems(algorithm.getItems());
        algorithm = newAlgorithm;
        cluster();
    }

    /** The old renderer's markers are removed and the new one draws the items. */
    public void setRenderer(DefaultClusterRenderer<T> newRenderer) {
        itemMarkers.clear();
        clusterMarkers.clear();
        renderer = newRenderer;
        cluster();
    }

    /** The markers of items drawn on their own. */
    public MarkerCollection getMarkerCollection() {
        return itemMarkers;
    }

    public MarkerCollection getClusterMarkerCollection() {
        return clusterMarkers;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        clusterItemClickListener = listener;
    }

    /** Clusters the items at the map's current zoom and redraws them. */
    public void cluster() {
        renderer.onClustersChanged(algorithm.getClusters(map.getCameraPosition().zoom));
    }

    /** Clusters again when the zoom differs from the one at the previous idle. */
    public void onCameraIdle() {
        float zoom = map.getCameraPosition().zoom;
        if (lastIdleZoom == null || lastIdleZoom != zoom) {
            lastIdleZoom = zoom;
            cluster();
        }
    }

    /** Passes a tap on one of this manager's markers to its listener; false for other markers. */
    public boolean onMarkerClick(Marker marker) {
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null) {
            return clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
        }
        T item = renderer.getClusterItem(marker);
        return item != null && clusterItemClickListener != null && clusterItemClickListener.onClusterItemClick(item);
    }

    public interface OnClusterClickListener<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);
    }

    public interface OnClusterItemClickListener<T extends ClusterItem> {
        boolean onClusterItemClick(T item);
    }

    /** A group of markers on the map that can be taken off together. */
    public static final class MarkerCollection {
        private final GoogleMap map;
        private final List<Marker> markers = new ArrayList<>();

        MarkerCollection(GoogleMap map) {
            this.map = map;
        }

        public Marker addMarker(MarkerOptions options) {
            Marker marker = map.addMarker(options);
            markers.add(marker);
            return marker;
        }

        public void remove(Marker marker) {
            markers.remove(marker);
            marker.remove();
        }

        public void clear() {
            for (Marker marker : markers) {
                marker.remove();
            }
            markers.clear();
        }
    }
}
