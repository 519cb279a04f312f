/*
 * Drives the app through starting a walking tour and checks everything the start sets up. First, a
 * rotation while the safety warning shows brings the warning back, and closing it leaves the app
 * out of tour mode. Then, ticking the agree box and closing the warning stores the do-not-show
 * choice, shows the tour in the toolbar and card, writes the stop and perimeter geofences and
 * starts the monitor service with its notification. Last, further stop geofences handed to
 * GeofenceManager each get one answer, and a denied permission gives a failure without leaving the
 * manager busy.
 */
package com.draratia.etours.activities

import android.Manifest
import android.app.AlertDialog
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.draratia.etours.*
import com.draratia.etours.location.GeofenceManager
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

/**
 * The qualifiers fix one phone-sized screen, so every run lays out the map screen at the same
 * size.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartTourTest {
    @Test
    fun startAfterTheWarningGoesIntoTourModeWithGeofencesAndTheService() {
        // controller.get() is read again after recreate, because recreate replaces the activity
        // instance the controller holds.
        val controller = AppDriver.startToMap()
        // A rotation while the warning shows brings the dialog back; closing it starts no tour.
        AppDriver.selectTour(controller.get(), 0)
        controller.get().findViewById<View>(R.id.main_start_tour).performClick()
        AppDriver.idle()
        // Recreating while the warning is up checks that the "Warning" fragment is restored by the
        // fragment manager and not rebuilt by the start button.
        controller.recreate()
        AppDriver.idle()
        ((controller.get().supportFragmentManager.findFragmentByTag("Warning") as DialogFragment).dialog as AlertDialog)
            .getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        AppDriver.idle()
        assertNotEquals(EtState.WALKING_TOUR, StateManager.getState())

        // The activity is taken after the recreate, so the views and fragments below are the live
        // ones.
        val activity = controller.get()
        AppDriver.selectTour(activity, 0)
        activity.findViewById<View>(R.id.main_start_tour).performClick()
        AppDriver.idle()
        val warning = (activity.supportFragmentManager.findFragmentByTag("Warning") as DialogFragment).dialog as AlertDialog
        warning.findViewById<CheckBox>(R.id.warning_agree_box).performClick()
        // With the agree box ticked, this same negative button is what goes on into tour mode,
        // unlike the first round.
        warning.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // The switch to WALKING_TOUR is asynchronous, so the test waits for the state before it
        // reads any views.
        AppDriver.idleUntil { StateManager.getState() == EtState.WALKING_TOUR }

        assertTrue(Preferences.getWarningDoNotShow())
        assertEquals("Tour: Cascade to Opera", activity.findViewById<TextView>(R.id.main_toolbar_status).text)
        assertEquals("Cascade Stairs", activity.findViewById<TextView>(R.id.stop_title).text)
        var records: List<GeofenceRecord>? = null
        // getAll answers through a callback off the test thread; records stays null until it
        // arrives, and idleUntil waits for that.
        GeofenceStateData.geofenceDaoAsync.getAll { records = it }
        AppDriver.idleUntil { records != null }
        // The perimeter's expected radius is computed in Float, 30 × 3.14f ≈ 94.2, and each
        // record's radius is turned into Float too, so both strings use the same Float formatting.
        assertEquals(listOf("TOUR_STOP_;stop-cascade;Cascade Stairs 30.0", "51246f65-f486-4235-83ef-75e0be38fc49-yerevan ${30 * 3.14f}"),
            records!!.map { "${it.geofenceID} ${it.radius.toFloat()}" })
        // peekNextStartedService leaves the intent queued, so runStartedService can still pick it
        // up and run the service.
        assertEquals(EtLocationMonitorService::class.java.name, shadowOf(AppDriver.app).peekNextStartedService().component!!.className)
        AppDriver.runStartedService()
        assertTrue(AppDriver.notifications().contains("eTours Yerevan: Walking tour in progress: Cascade to Opera"))

        // Each stop handed over while another is being set gets its answer; without the location
        // permission the answer is a failure, and the stops behind it aren't held up.
        val geofences = GeofenceManager.getInstance(activity)
        // Indexes 1 to 3 need a tour of at least four stops; stop 0 already has its geofence from
        // the start.
        val stops = EToursApp.instance.mDataManager.currentTour!!.tourStops.map { it.stopData }
        val answers = mutableListOf<Boolean>()
        // Two requests are queued back to back, so the second one is handed over while the first
        // is still being set.
        geofences.setWalkingTourStopGeofence(stops[1]) { answers += it }
        geofences.setWalkingTourStopGeofence(stops[2]) { answers += it }
        assertTrue(AppDriver.idleUntil { answers.size == 2 })
        assertEquals(listOf(true, true), answers)
        // The permission is revoked only after the first two answers, so just the third request
        // meets the denial.
        shadowOf(AppDriver.app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        geofences.setWalkingTourStopGeofence(stops[3]) { answers += it }
        assertTrue(AppDriver.idleUntil { answers.size == 3 })
        assertFalse(answers.last())
        // After the failure the processing flag must be clear, or later stops would wait behind a
        // request that never ends.
        assertFalse(geofences.isProcessingWalkingTourGeofences)
    }
}
