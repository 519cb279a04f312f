/*
 * Starts to the map, moves the location outside the area and closes the first-run preview with the
 * bar. It then selects tour 0 and taps start. The start is refused with a toast, the state stays
 * in tour preview, and no "Warning" fragment is shown.
 */
package com.draratia.etours.activities

import android.view.View
import com.draratia.etours.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class StartTourOutOfAreaTest {
    @Test
    fun outOfTheAreaStartIsRefusedWithAToast() {
        val activity = AppDriver.startToMap().get()
        // The location leaves the area before the preview closes, so the map that follows finds
        // the user outside.
        AppDriver.setLocation(40.1500, 44.4000)
        // The first run's preview is closed with the bar, and the map finds the user out of the area.
        activity.findViewById<View>(R.id.switch_mode).performClick()
        AppDriver.idleUntil { StateManager.getState() == EtState.OUT_OF_AREA_MAP }
        AppDriver.selectTour(activity, 0)
        activity.findViewById<View>(R.id.main_start_tour).performClick()
        AppDriver.idle()

        assertEquals("You must be in the tour area to start a tour.", ShadowToast.getTextOfLatestToast())
        assertEquals(EtState.WALKING_TOUR_PREVIEW, StateManager.getState())
        // The refusal is the toast alone, with no warning fragment added.
        assertNull(activity.supportFragmentManager.findFragmentByTag("Warning"))
    }
}
