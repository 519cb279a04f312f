package com.draratia.etours.utils

import com.draratia.etours.data.distanceTo
import com.draratia.etours.location.WalkingTour
import com.google.android.gms.maps.model.LatLng
import java.util.Collections

object TourCircularMaker {

    /**
     * The chosen start id is saved before tour.tourStops is reordered in place.
     */
    fun makeTourCircular(tour : WalkingTour, userLocation : LatLng?) {
        /*
         * There can be more than one solution to getting the circular start location:
         * The approach here is to use the closest stop to user's location if available.
         * Another solution would be to start with the first stop no matter what.
         */
        val startStopId =
            findShortestDistanceStopId(tour, userLocation)
        Preferences.saveCircularTourStartStopId(startStopId)
        changeListOrder(tour, startStopId)
    }

    /**
     * Requires at least one stop. With none, the !! and the [0] lookup both throw.
     */
    private fun findShortestDistanceStopId(tour: WalkingTour, userLocation: LatLng?): String {
        var startId: String? = null

        if (userLocation != null) {
            // Picks the stop nearest to the user, by distanceTo.
            val minimum = tour.tourStops.minByOrNull {
                userLocation.distanceTo(it.latLng)
            }
            startId = minimum?.stopData?.stopId
            AppLog.i(LOG_TAG,
                "Circular tour will start at the stop ${tour.findStopById(startId!!).stopData.titleJson}")
        } else {
            AppLog.w(LOG_TAG, "No location available, circular tour will start at the first stop")
            startId = tour.tourStops[0].stopData.stopId
        }
        return startId
    }

    /*
     * Move the stop list's sequence so that the specified stop is first.
     * The previous order is maintained: elements after the pivot are
     * appended in their original order at the end of the sequence,
     * followed by the ones before the pivot, also in their original order.
     *
     * The same sequence order can appear before and after the rotation. i.e.
     * if the newest stopId argument is already the stop at the beginning of the list.
     */
    fun changeListOrder(tour: WalkingTour, newStartId: String) {
        val index = tour.findStopIndexById(newStartId)
        // Rotating by size - index moves the stop at index to position 0. For example, size 5 and
        // index 2 turn [A,B,C,D,E] into [C,D,E,A,B].
        Collections.rotate(tour.tourStops, tour.tourStops.size - index)
    }
}
