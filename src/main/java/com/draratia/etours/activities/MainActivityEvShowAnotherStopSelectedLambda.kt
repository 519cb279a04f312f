/*
 * Handles the choice of a different stop by saving the tour's current stop index, logging it and
 * showing the chosen stop as next.
 */
package com.draratia.etours.activities

import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.Preferences

private class MainActivityEvShowAnotherStopSelectedLambda(
        private val event: MainActivity.EvShowAnotherStopSelected,
        private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        Preferences.saveCurrentStopIndex(event.tour.currentStopIndex)
        AppLog.i("stopik", "Current tour stop index is: ${event.tour.currentStopIndex}")
        // Unlike the move-to-next path, both the stop and its tour are passed to setNextStop.
        activity.setNextStop(event.currentStop, event.tour)
    }
}

internal fun evShowAnotherStopSelectedTask(event: MainActivity.EvShowAnotherStopSelected, activity: MainActivity) =
        MainActivityEvShowAnotherStopSelectedLambda(event, activity).invoke()
