/*
 * Snapshot of the last walking tour session as read back from Preferences. It holds the tour and
 * stop ids, the map zoom and bounds, and the start stop for circular tours.
 */
package com.draratia.etours.data

import com.draratia.etours.utils.Preferences
import com.google.android.gms.maps.model.LatLngBounds

/**
 * The private constructor means instances come only from loadFromPreferences.
 */
class WalkingTourState private constructor(
    val tourId : String?,
    val stopId : String?,
    val savedZoom : Float?,
    val savedBounds : LatLngBounds?,
    val circularTourStartStopId : String?
) {

    companion object {
        /**
         * Restores the saved state, or returns null when there is neither a tour nor a full map view saved
         */
        fun loadFromPreferences() : WalkingTourState? {
            val lastActiveTourId = Preferences.getLastActiveTourId()
            val lastZoomLevel = Preferences.getLastZoomLevel()
            val lastBounds = Preferences.getLastBounds()
            // Restoring needs a tour id, or both a zoom and bounds. For example, no tour id with
            // zoom 12 but null bounds returns null.
            if(lastActiveTourId == null && (lastZoomLevel == null || lastBounds == null)) {
                return null
            }
            // The stop ids are read only after the early return, and they may still be null here.
            val lastActiveStopId = Preferences.getLastActiveStopId()
            val circularTourStartStopId = Preferences.getCircularTourStartStopId()
            return WalkingTourState(lastActiveTourId, lastActiveStopId, lastZoomLevel, lastBounds, circularTourStartStopId)
        }
    }
}
