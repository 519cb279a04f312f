/*
 * Checks the "location not available" alert with GPS off on the map screen. The main looper is
 * moved forward by hand around TIME_BEFORE_REPORTING_LOCATION_OFF_MS_VALUE. The alert must not
 * show before that time, and it shows once after it. It goes away as soon as a location arrives.
 */
package com.draratia.etours.location

import android.app.AlertDialog
import android.content.Context
import android.location.LocationManager
import android.os.Looper
import com.draratia.etours.AppDriver
import com.draratia.etours.R
import com.draratia.etours.utils.ConfigValuesHelper.TIME_BEFORE_REPORTING_LOCATION_OFF_MS_VALUE
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LocationUnavailableTest {

    /**
     * Only alerts with the location-not-available message count, so other dialogs do not change
     * the counts.
     */
    private fun alerts() = AppDriver.shownDialogs().filterIsInstance<AlertDialog>()
        .filter { shadowOf(it).message == AppDriver.app.getString(R.string.main_location_not_available) }

    @Test
    fun locationUnavailableForTheSetTimeShowsAnAlertUntilItComesBack() {
        AppDriver.startToMap()
        val manager = AppDriver.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        // One second short of the time limit, no alert may show.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(TIME_BEFORE_REPORTING_LOCATION_OFF_MS_VALUE - 1000L))
        assertEquals(0, alerts().size)
        // Two seconds more puts the clock one second past the limit.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        val alert = alerts().single()
        // A new location in the area must close the alert.
        AppDriver.setLocation(AppDriver.IN_AREA_LAT, AppDriver.IN_AREA_LNG)
        assertFalse(alert.isShowing)
    }
}
