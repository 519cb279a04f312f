/*
 * Starts tour 1, then uses a marker's skip action to move it on from the nearest stop to Moscow
 * Cinema. It then destroys the screen and launches the app again. The relaunch must return to the
 * walking-tour state with the saved tour, its stops looped from the nearest one, and the current
 * stop restored.
 */
package com.draratia.etours.activities

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.draratia.etours.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class ResumeTourTest {
    @Test
    fun aRestartInTheAreaResumesTheSavedTourAtItsStopInTheCircularOrder() {
        val first = AppDriver.startToMap()
        AppDriver.startTour(first.get(), 1)
        // The loop starts at Northern Avenue (nearest); the user goes on to Moscow Cinema.
        val map = first.get().map()
        map.performMarkerClick(map.markers.first { it.title == "Moscow Cinema" })
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.nav_skip_to_stop).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppDriver.idle()

        // Finishing and running the whole lifecycle down to destroy means the second launch gets a
        // new activity. The new activity can only rely on what was saved.
        first.get().finish()
        first.pause().stop().destroy()
        val activity = AppDriver.launch().get()
        // The resume is given a limit of 30000 rather than idleUntil's default.
        AppDriver.idleUntil(30000) { StateManager.getState() == EtState.WALKING_TOUR }
        AppDriver.idle()

        val tour = EToursApp.instance.mDataManager.currentTour!!
        assertEquals("tour-republic-square", tour.tourId)
        assertEquals(listOf("stop-northern-avenue", "stop-moscow-cinema", "stop-history-museum"), tour.tourStops.map { it.stopData.stopId })
        // Index 1 in the order above is stop-moscow-cinema, the stop the user skipped to.
        assertEquals(1, tour.currentStopIndex)
        assertEquals("Tour: Around the Square", activity.findViewById<TextView>(R.id.main_toolbar_status).text)
        assertEquals("Moscow Cinema", activity.findViewById<TextView>(R.id.stop_title).text)
    }
}
