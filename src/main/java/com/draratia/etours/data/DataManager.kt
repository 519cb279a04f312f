/*
 * Keeps the server data and the selected walking tour for the app's screens. It also answers
 * lookups for tours and stops by delegating to DataFromServer or to the current tour. All
 * current-stop queries read currentTour, so they return null, or fail, until a tour is assigned.
 */
package com.draratia.etours.data

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.draratia.etours.location.WalkingTour
import com.draratia.etours.location.WalkingTourStop
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.LOG_TAG
import kotlin.properties.Delegates

/**
 * Holds the data downloaded from the server and the currently selected tour
 */
class DataManager(app : Application) : AndroidViewModel(app) {

    /**
     * The observer only logs when the tour is cleared to null; assigning a non-null tour has no
     * side effect.
     */
    var currentTour : WalkingTour? by Delegates.observable<WalkingTour?>(null) { _, _, newTour ->
        if(newTour == null) AppLog.v(LOG_TAG,"currentTour set to null")
    }

    val dataFromServer = DataFromServer()

    /**
     * Builds a new list on each call by indexing from 0 up to walkingTourListSize, so a size of 0
     * yields an empty list.
     */
    fun getTours() : List<WalkingTour> = List(dataFromServer.walkingTourListSize) { dataFromServer.getWalkingTour(it) }

    fun findTourById(tourId: String) : WalkingTour? {
        return dataFromServer.findTourById(tourId)
    }

    fun findStopByIdInCurrentTour(id : String) : WalkingTourStop? {
        return currentTour?.findStopById(id)
    }

    fun findCurrentStop() : WalkingTourStop? {
        // A null currentStopIndex falls back to the first stop.
        return currentTour?.tourStops?.get(currentTour?.currentStopIndex ?: 0)
    }

    /**
     * Simple function to find a stop by name
     */
    fun findStopByNameInTour(name : String, tour : WalkingTour) : WalkingTourStop? {
        // Matches against titleJson and returns the first stop whose title equals name exactly, or
        // null if none does.
        return (tour.tourStops).find { it.stopData.titleJson == name }
    }

    /**
     * The !! makes this throw a NullPointerException when no current tour is set, so callers must
     * assign currentTour first.
     */
    fun currentTourStopCount() = currentTour?.tourStops?.size!!
}
