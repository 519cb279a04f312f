/*
 * Starts a tour and quits it three ways: the tour bar's quit confirmation, the Close action on the
 * location service's foreground notification, and a quit made before the started service ran.
 * After the first two, assertQuit checks that the app is back on the in-area map with nothing of
 * the tour left. It waits for the state, reads the stop geofences through the async DAO, and
 * checks the service stop, the cleared saved ids, the toolbar text and the hidden stop section.
 */
package com.draratia.etours.activities

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.draratia.etours.*
import com.draratia.etours.location.GeofencePurpose
import com.draratia.etours.location.GeofenceRecord
import com.draratia.etours.location.GeofenceStateData
import com.draratia.etours.service.EtLocationMonitorService
import com.draratia.etours.utils.Preferences
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class QuitTourTest {
    @Test
    fun quittingFromTheTourBarOrTheNotificationEndsTheTour() {
        val controller = AppDriver.startToMap()
        val activity = controller.get()
        AppDriver.startTour(activity, 0)
        // Robolectric records started services without creating them. Running it here makes the
        // service start and post its foreground notification.
        AppDriver.runStartedService()
        activity.findViewById<View>(R.id.quit_tour).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        assertQuit(activity)

        AppDriver.startTour(activity, 0)
        // That notification carries exactly one action, and single() fails otherwise.
        val close = shadowOf(AppDriver.runStartedService()).lastForegroundNotification.actions.single()
        assertEquals("Close", close.title)
        // MainActivity is single-top and in front, so the action's intent reaches its onNewIntent.
        controller.newIntent(shadowOf(close.actionIntent).savedIntent)
        assertQuit(activity)

        // A quit before the system created the service: the service still goes to the foreground,
        // as Android demands after startForegroundService, and then stops itself.
        AppDriver.startTour(activity, 0)
        activity.findViewById<View>(R.id.quit_tour).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // Idling first lets the quit finish before the requested service is created, so the
        // service sees an already-ended tour.
        AppDriver.idle()
        val service = shadowOf(AppDriver.runStartedService())
        assertNotNull(service.lastForegroundNotification)
        assertTrue(service.isStoppedBySelf)
    }

    private fun assertQuit(activity: MainActivity) {
        // The wait's result is not asserted. The checks below fail instead if the state never
        // arrives.
        AppDriver.idleUntil { StateManager.getState() == EtState.IN_AREA_MAP }
        var records: List<GeofenceRecord>? = null
        // Both stop purposes are queried at once. The result arrives through a callback, so
        // records stays null until the looper has run it.
        GeofenceStateData.geofenceDaoAsync.getAll(arrayOf(GeofencePurpose.TOUR_STOP, GeofencePurpose.TOUR_STOP_PERIMETER)) { records = it }
        AppDriver.idleUntil { records != null }
        assertEquals(emptyList<GeofenceRecord>(), records)
        // nextStoppedService consumes one recorded stop, so each quit needs its own.
        assertEquals(EtLocationMonitorService::class.java.name, shadowOf(AppDriver.app).nextStoppedService.component!!.className)
        // The elvis expression yields null only when both the tour id and the stop id are cleared.
        assertNull(Preferences.getLastActiveTourId() ?: Preferences.getLastActiveStopId())
        assertEquals("eTours Yerevan: you are in the tour area", activity.findViewById<TextView>(R.id.main_toolbar_status).text)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.active_stop_details_section).visibility)
    }
}
