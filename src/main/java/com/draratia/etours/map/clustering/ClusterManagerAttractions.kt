/*
 * Sets up one clustering manager for attractions on a map, with a distance-based algorithm, an
 * AttractionRenderer and the caller's click callbacks, and exposes calls to add, clear and forward
 * map events. Items added with cluster set to false are not drawn until a later cluster() or
 * camera-idle pass.
 */
package com.draratia.etours.map.clustering

import com.draratia.etours.EToursApp
import com.draratia.etours.data.Attraction
import com.draratia.etours.utils.dpToPx
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm

class ClusterManagerAttractions( googleMap: GoogleMap, itemClickListener: (Attraction) -> Boolean, clusterClickListener: (Cluster<Attraction>) -> Boolean)
{
	private val mClusterManager: ClusterManager<Attraction>

    init
	{
        mClusterManager = ClusterManager(EToursApp.appContext(), googleMap)
        val algorithm = NonHierarchicalDistanceBasedAlgorithm<Attraction>()
        val clusterMaxDistanceDp = 8
        // The 8 dp limit goes through dpToPx, so the value given to the algorithm is in this
        // screen's pixels.
        algorithm.setMaxDistanceBetweenClusteredItems(clusterMaxDistanceDp.dpToPx())
        mClusterManager.setAlgorithm(algorithm)

        mClusterManager.setRenderer(AttractionRenderer(EToursApp.appContext(), googleMap, mClusterManager))

        mClusterManager.setOnClusterItemClickListener( { itemClickListener(it) })
        mClusterManager.setOnClusterClickListener { clusterClickListener(it) }
    }

    fun addItems(attractions: List<Attraction>, cluster: Boolean = true)
    {
        mClusterManager.addItems(attractions)
        if(cluster)
        {
            mClusterManager.cluster()
        }
    }

    fun onCameraIdle() { mClusterManager.onCameraIdle() }

    fun onMarkerClick(marker: Marker)
    {
        mClusterManager.onMarkerClick(marker)
    }

    /**
     * Clears the algorithm's items as well as the manager's; the map is redrawn only when
     * forceUpdate is true, otherwise the old markers stay until the next clustering.
     */
    fun removeAttractions(forceUpdate: Boolean)
    {
        mClusterManager.algorithm.clearItems()
        mClusterManager.clearItems()

        if(forceUpdate)
            mClusterManager.cluster()
    }

    /**
     * Clears the items without calling cluster(), so markers already on the map are not removed
     * here.
     */
    fun cleanup()
    {
        mClusterManager.clearItems()
    }
}
