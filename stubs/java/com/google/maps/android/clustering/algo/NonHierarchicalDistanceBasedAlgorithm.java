// Stand-in for android-maps-utils' NonHierarchicalDistanceBasedAlgorithm (the library needs the real map SDK): groups items close on screen.
package com.google.maps.android.clustering.algo;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Items are projected to Web Mercator points of a world 256 * 2^zoom wide (whole zoom levels).
 * Taking items in the order they were added, each item not yet placed starts a cluster at its
 * position, and every other unplaced item no further than the maximum distance from it on either
 * axis joins that cluster.
 */
public class NonHierarchicalDistanceBasedAlgorithm<T extends ClusterItem> {
    private final Set<T> items = new LinkedHashSet<>();
    private int maxDistance = 100;

    public void addItems(Collection<T> newItems) {
        items.addAll(newItems);
    }

    public void clearItems() {
        items.clear();
    }

    public Collection<T> getItems() {
        return new ArrayList<>(items);
    }

    public void setMaxDistanceBetweenClusteredItems(int maxDistance) {
        this.maxDistance = maxDistance;
    }

    public Set<? extends Cluster<T>> getClusters(float zoom) {
        double worldSize = 256 * Math.pow(2, (int) zoom);
        List<T> unplaced = new ArrayList<>(items);
        Set<Cluster<T>> clusters = new LinkedHashSet<>();
        while (!unplaced.isEmpty()) {
            T first = unplaced.get(0);
            double[] centre = worldPoint(first.getPosition(), worldSize);
            GroupedItems<T> cluster = new GroupedItems<>(first.getPosition());
            for (Iterator<T> it = unplaced.iterator(); it.hasNext(); ) {
                T item = it.next();
                double[] point = worldPoint(item.getPosition(), worldSize);
                if (Math.abs(point[0] - centre[0]) <= maxDistance && Math.abs(point[1] - centre[1]) <= maxDistance) {
                    cluster.items.add(item);
                    it.remove();
                }
            }
            clusters.add(cluster);
        }
        return clusters;
    }

    private static double[] worldPoint(LatLng position, double worldSize) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, position.latitude))));
        double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
        return new double[] {(position.longitude / 360 + 0.5) * worldSize, y * worldSize};
    }

    /** Two clusters are equal when they hold the same items. */
    private static final class GroupedItems<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final Set<T> items = new LinkedHashSet<>();

        GroupedItems(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof GroupedItems && ((GroupedItems<?>) other).items.equals(items);
        }

        @Override
        public int hashCode() {
            return items.hashCode();
        }
    }
}
