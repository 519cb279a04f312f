/*
 * Advances a walking tour once a stop is visited: the last stop finishes the tour, and any other
 * stop is saved as last shown and its successor becomes the next stop.
 */
package com.draratia.etours.activities

import com.draratia.etours.utils.Preferences

private class MainActivityEvMoveToNextStopLambda(
        private val event: MainActivity.EvMoveToNextStop,
        val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        when {
            event.visitedStop.isLastStop -> activity.doneWalkingTour(event.visitedStop.walkingTour)
            else -> {
                Preferences.saveLastShownStopId(event.visitedStop.stopData.stopId)
                // Non-last stops are expected to have a successor; the !! throws if getNextStop
                // returns null.
                val nextStop = event.visitedStop.getNextStop()!!
                activity.setNextStop(nextStop)
            }
        }
    }
}

internal fun evMoveToNextStopTask(event: MainActivity.EvMoveToNextStop, activity: MainActivity) =
        MainActivityEvMoveToNextStopLambda(event, activity).invoke()
