package com.draratia.etours.activities

import android.app.AlertDialog
import android.view.View
import android.widget.TextView
import com.draratia.etours.AppDriver
import com.draratia.etours.runStartedService
import com.draratia.etours.startTour
import com.draratia.etours.EtState
import com.draratia.etours.R
import com.draratia.etours.StateManager
import com.draratia.etours.location.GeofencePurpose
import com.draratia.etours.location.GeofenceRecord
import com.draratia.etours.location.GeofenceStateData
import com.draratia.etours.service.EtLocationMonitorService
import com.draratia.etours.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
    fun quittingFromTheTourBarEndsTheTourAndGoesBackToTheMap() {
        val activity = AppDriver.startToMap().get()
        AppDriver.startTour(activity, 0)
        AppDriver.runStartedService()

        activity.findViewById<View>(R.id.quit_tour).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        AppDriver.idleUntil { StateManager.getState() == EtState.IN_AREA_MAP }

        assertQuit(activity)
    }

    companion object {
        /** J17's result, whichever way the tour was quit. */
        fun assertQuit(activity: MainActivity) {
            var records: List<GeofenceRecord>? = null
            GeofenceStateData.gefenceDAOAsync.getAll(arrayOf(GeofencePurpose.TOUR_STOP, GeofencePurpose.TOUR_STOP_PERIMETER)) { records = it }
            AppDriver.idleUntil { records != null }
            assertEquals(emptyList<GeofenceRecord>(), records)
            assertEquals(EtLocationMonitorService::class.java.name, shadowOf(AppDriver.app).nextStoppedService.component!!.className)
            assertNull(Preferences.getLastActiveTourId())
            assertNull(Preferences.getLastActiveStopId())
            assertEquals(EtState.IN_AREA_MAP, StateManager.getState())
            assertEquals("eTours Yerevan: you are in the tour area", activity.findViewById<TextView>(R.id.main_toolbar_status).text)
            assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.tour_list).visibility)
            assertEquals(View.GONE, activity.findViewById<View>(R.id.active_stop_details_section).visibility)
        }
    }
}
