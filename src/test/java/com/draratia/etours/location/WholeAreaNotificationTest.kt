/*
 * Checks that coming back into the tour area posts the area notification only while the main
 * activity is stopped. The test walks out to a point outside the area and back twice: first with
 * the activity in front, expecting no notification, then after pause and stop, expecting exactly
 * one.
 */
package com.draratia.etours.location

import android.view.View
import com.draratia.etours.AppDriver
import com.draratia.etours.EtState
import com.draratia.etours.R
import com.draratia.etours.StateManager
import com.draratia.etours.runGeofenceWork
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Entering the tour area notifies only while the app is not on screen. */
@RunWith(RobolectricTestRunner::class)
class WholeAreaNotificationTest {
    /**
     * Each move is followed by runGeofenceWork, because geofence transitions are handled only when
     * that call runs the enqueued GeofenceTransitionsIntentService work.
     */
    private fun walkOutAndBackIn() {
        AppDriver.setLocation(40.25, 44.60)
        AppDriver.runGeofenceWork()
        AppDriver.setLocation(AppDriver.IN_AREA_LAT, AppDriver.IN_AREA_LNG)
        AppDriver.runGeofenceWork()
    }

    @Test
    fun enteringTheAreaNotifiesInTheBackgroundOnly() {
        val controller = AppDriver.startToMap()
        controller.get().findViewById<View>(R.id.switch_mode).performClick() // closes the first-run preview
        AppDriver.idleUntil { StateManager.getState() == EtState.IN_AREA_MAP }
        walkOutAndBackIn()
        assertEquals(EtState.IN_AREA_MAP, StateManager.getState())
        assertEquals(listOf<String>(), AppDriver.notifications())

        // Pausing and stopping puts the app in the background, so the second entry into the area
        // should notify.
        controller.pause().stop()
        walkOutAndBackIn()
        assertEquals(listOf("eTours Yerevan: You are in the tour area. Open the app to take a walking tour."), AppDriver.notifications())
    }
}
