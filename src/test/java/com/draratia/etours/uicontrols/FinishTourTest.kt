package com.draratia.etours.uicontrols

import android.content.Intent
import android.widget.Button
import com.draratia.etours.AppDriver
import com.draratia.etours.EToursApp
import com.draratia.etours.EtState
import com.draratia.etours.R
import com.draratia.etours.StateManager
import com.draratia.etours.startTour
import com.draratia.etours.stayAt
import com.draratia.etours.utils.Preferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The user walks the whole tour, reading each stop without closing it, and finishes at the last. */
@RunWith(RobolectricTestRunner::class)
class FinishTourTest {
    @Test
    fun dwellAtTheLastStopFinishesTheTour() {
        val activity = AppDriver.startToMap().get()
        AppDriver.startTour(activity, 0)
        // Entering the next stop closes the open details of the one before, so each stop's details show.
        listOf(40.189 to 44.5153, 40.1872 to 44.5149, 40.1858 to 44.515, 40.1843 to 44.517).forEach { (lat, lng) -> AppDriver.stayAt(lat, lng) }

        val details = activity.mCurrentStopDetailsDialog!!
        assertEquals(listOf("4/4", "Swan Lake", "Report", "Done"), AppDriver.texts(details.window!!.decorView))
        assertEquals(EtState.IN_AREA_MAP, StateManager.getState())
        assertNull(EToursApp.instance.mDataManager.currentTour)
        assertNull(Preferences.getLastActiveTourId())

        details.findViewById<Button>(R.id.dialog_active_stops_close_action).performClick()
        AppDriver.idle()
        val finish = AppDriver.shownDialogs().single()
        assertEquals(listOf("Email us", "Rate us"), AppDriver.texts(finish.window!!.decorView).takeLast(2))
        finish.findViewById<Button>(R.id.button_email_us).performClick()
        assertEquals(Intent.ACTION_SENDTO, shadowOf(AppDriver.app).nextStartedActivity.action)
    }
}
