/*
 * Wraps a clustering manager for walking tour stops, drawn by TourStopRenderer, with a
 * distance-based algorithm and the caller's click callbacks. When stops are added, it leaves out
 * the stop the data manager reports as current, except in the WALKING_TOUR_PREVIEW state.
 * removeAllStopClusters empties the algorithm and both marker collections and then clusters again,
 * so the map shows no stops.
 */
package com.draratia.etours.map.clustering

import com.draratia.etours.EToursApp
import com.draratia.etours.EtState
import com.draratia.etours.StateManager
import com.draratia.etours.location.WalkingTourStop
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.Marker
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.algo.NonHierarchicalDistanceBasedAlgorithm

class ClusterManagerTourStops( googleMap: GoogleMap, itemClickListener: (WalkingTourStop) -> Boolean, clusterClickListener: (Cluster<WalkingTourStop>) -> Boolean)
{
	/**
	 * Lazy, but first used in init, so the manager is created as soon as this object is built.
	 */
	private val mClusterManager:ClusterManager<WalkingTourStop> by lazy {
		ClusterManager<WalkingTourStop>(EToursApp.appContext(), googleMap)
	}

    init
	{
        val algorithm = NonHierarchicalDistanceBasedAlgorithm<WalkingTourStop>()
        // The 40 is passed without dpToPx, unlike the 8 dp used for attractions.
        algorithm.setMaxDistanceBetweenClusteredItems(40)
        mClusterManager.setAlgorithm(algorithm)

        mClusterManager.setRenderer(TourStopRenderer(EToursApp.appContext(), googleMap, mClusterManager))

        mClusterManager.setOnClusterItemClickListener { itemClickListener(it) }
        mClusterManager.setOnClusterClickListener { clusterClickListener(it) }
    }

    fun addItems(stops: List<WalkingTourStop>, cluster: Boolean = true)
    {
		val current = EToursApp.getInstance().mDataManager.findCurrentStop()
		// Stops are matched by stopIndex: with stops 0 to 4 and current stop 2, only stops 0, 1, 3
		// and 4 are added.
		if(current != null && StateManager.getState() != EtState.WALKING_TOUR_PREVIEW)	//Don't add the current stop to the cluster manager.
		{
			mClusterManager.addItems(stops.filter{ it.stopIndex != current.stopIndex }) //exclude current stop when adding items
		}
		else
		{
			mClusterManager.addItems(stops)
		}

        if(cluster)
        {
            mClusterManager.cluster()
        }
    }

    fun onCameraIdle() { mClusterManager.onCameraIdle() }

    fun onMarkerClick(marker: Marker) { mClusterManager.onMarkerClick(marker) }

	/**
	 * Clears both marker collections directly as well as the algorithm's items; the final
	 * cluster() redraws from the now empty algorithm.
	 */
	fun removeAllStopClusters()
	{
		mClusterManager.algorithm.clearItems()
		mClusterManager.clusterMarkerCollection.clear()
		mClusterManager.markerCollection.clear()
		mClusterManager.cluster()
	}
    /**
     * clearItems runs first, then removeAllStopClusters also empties the marker collections and
     * clusters again.
     */
    fun cleanup()
    {
        mClusterManager.clearItems()

        removeAllStopClusters()
    }
}
