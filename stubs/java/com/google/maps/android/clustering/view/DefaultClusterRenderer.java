// Stand-in for android-maps-utils' DefaultClusterRenderer (the library needs the real map SDK): puts markers for items and clusters on the map.
package com.google.maps.android.clustering.view;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.ui.IconGenerator;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * Without animation: each clustering replaces the markers at once. An item or cluster drawn
 * before keeps its marker while that marker is still on the map, and the update hook is called.
 */
public class DefaultClusterRenderer<T extends ClusterItem> {
    private static final int MIN_CLUSTER_SIZE = 4;

    private final Context mContext;
    private final GoogleMap mMap;
    private final ClusterManager<T> mClusterManager;
    private Map<T, Marker> mItemMarkers = new HashMap<>();
    private Map<Cluster<T>, Marker> mClusterMarkers = new HashMap<>();

    public DefaultClusterRenderer(Context context, GoogleMap map, ClusterManager<T> clusterManager) {
        mContext = context;
        mMap = map;
        mClusterManager = clusterManager;
    }

    /** Draws the clusters, taking off the markers of items and clusters no longer there. */
    public void onClustersChanged(Set<? extends Cluster<T>> clusters) {
        Map<T, Marker> oldItemMarkers = mItemMarkers;
        Map<Cluster<T>, Marker> oldClusterMarkers = mClusterMarkers;
        mItemMarkers = new HashMap<>();
        mClusterMarkers = new HashMap<>();
        for (Cluster<T> cluster : clusters) {
            if (shouldRenderAsCluster(cluster)) {
                Marker marker = reusable(oldClusterMarkers.remove(cluster), mClusterManager.getClusterMarkerCollection());
                if (marker != null) {
                    onClusterUpdated(cluster, marker);
                } else {
                    MarkerOptions options = new MarkerOptions().position(cluster.getPosition());
                    onBeforeClusterRendered(cluster, options);
                    marker = mClusterManager.getClusterMarkerCollection().addMarker(options);
                }
                mClusterMarkers.put(cluster, marker);
            } else {
                for (T item : cluster.getItems()) {
                    Marker marker = reusable(oldItemMarkers.remove(item), mClusterManager.getMarkerCollection());
                    if (marker != null) {
                        onClusterItemUpdated(item, marker);
                    } else {
                        MarkerOptions options = new MarkerOptions().position(item.getPosition());
                        onBeforeClusterItemRendered(item, options);
                        marker = mClusterManager.getMarkerCollection().addMarker(options);
                    }
                    mItemMarkers.put(item, marker);
                }
            }
        }
        for (Marker marker : oldItemMarkers.values()) {
            mClusterManager.getMarkerCollection().remove(marker);
        }
        for (Marker marker : oldClusterMarkers.values()) {
            mClusterManager.getClusterMarkerCollection().remove(marker);
        }
    }

    /** The cluster drawn with marker, or null. */
    public Cluster<T> getCluster(Marker marker) {
        for (Map.Entry<Cluster<T>, Marker> entry : mClusterMarkers.entrySet()) {
            if (entry.getValue() == marker) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The item drawn with marker, or null. */
    public T getClusterItem(Marker marker) {
        for (Map.Entry<T, Marker> entry : mItemMarkers.entrySet()) {
            if (entry.getValue() == marker) {
                return entry.getKey();
            }
        }
        return null;
    }

    /** The marker drawn for item, or null. */
    public Marker getMarker(T item) {
        return mItemMarkers.get(item);
    }

    protected boolean shouldRenderAsCluster(Cluster<T> cluster) {
        return cluster.getSize() >= MIN_CLUSTER_SIZE;
    }

    protected void onBeforeClusterItemRendered(T item, MarkerOptions markerOptions) {
        markerOptions.title(item.getTitle());
    }

    /** The marker already shows this item. */
    protected void onClusterItemUpdated(T item, Marker marker) {
    }

    protected void onBeforeClusterRendered(Cluster<T> cluster, MarkerOptions markerOptions) {
        markerOptions.icon(getDescriptorForCluster(cluster));
    }

    protected void onClusterUpdated(Cluster<T> cluster, Marker marker) {
        marker.setIcon(getDescriptorForCluster(cluster));
    }

    /** The cluster's size written on the icon generator's default bubble. */
    protected BitmapDescriptor getDescriptorForCluster(Cluster<T> cluster) {
        return BitmapDescriptorFactory.fromBitmap(new IconGenerator(mContext).makeIcon(String.valueOf(cluster.getSize())));
    }

    /** A marker that something else (such as GoogleMap.clear) took off the map is dropped, not reused. */
    private Marker reusable(Marker marker, ClusterManager.MarkerCollection collection) {
        if (marker == null || mMap.getMarkers().contains(marker)) {
            return marker;
        }
        collection.remove(marker);
        return null;
    }
}
