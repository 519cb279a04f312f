/*
 * Turns on debug mode, starts the app to the map, starts tour 0 and taps the debug trigger. It
 * then checks that the current stop's details dialog opens with the stop's place in the tour and
 * its name, and which stop the data manager reports as current afterwards.
 */
package com.draratia.etours.activities

import android.view.View
import androidx.preference.PreferenceManager
import com.draratia.etours.AppDriver
import com.draratia.etours.EToursApp
import com.draratia.etours.R
import com.draratia.etours.startTour
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** A developer in debug mode fakes the arrival at the current stop. */
@RunWith(RobolectricTestRunner::class)
class DebugTriggerTest {
    @Test
    fun triggerActsAsArrivalAtTheCurrentStop() {
        // The debug preference is written before the activity starts, so the main screen has it
        // from the outset. `commit` writes it synchronously.
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app).edit()
            .putBoolean(AppDriver.app.getString(R.string.preference_key_debug), true).commit()
        val activity = AppDriver.startToMap().get()
        AppDriver.startTour(activity, 0)

        activity.findViewById<View>(R.id.main_trigger_stop).performClick()
        // Idling runs the work the click posts, so the dialog exists before it is read.
        AppDriver.idle()

        val details = activity.mCurrentStopDetailsDialog!!
        assertTrue(details.isShowing)
        // The first two texts in the dialog's view tree are the stop's position, 1 of 4, and its
        // title.
        assertEquals(listOf("1/4", "Cascade Stairs"), AppDriver.texts(details.window!!.decorView).take(2))
        assertEquals("stop-tamanyan", EToursApp.instance.mDataManager.findCurrentStop()!!.stopData.stopId)
    }
}
