package com.draratia.etours.activities

import android.content.Context
import android.location.LocationManager
import android.widget.TextView
import com.draratia.etours.*
import com.draratia.etours.utils.Preferences
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TourProgressTest {
    /** The interval of the app's own location updates (the geofences' listener asks for 0). */
    private fun updateInterval() = shadowOf(AppDriver.app.getSystemService(Context.LOCATION_SERVICE) as LocationManager)
        .getLocationRequests(LocationManager.GPS_PROVIDER).maxOf { it.intervalMillis }

    @Test
    fun locationUpdatesShowTheDistanceToTheStopAndThePerimeterSwitchesTheInterval() {
        Preferences.saveDistanceUnitByOrdinal(Preferences.DistanceUnit.Kilometers.ordinal)
        val controller = AppDriver.startToMap()
        val activity = controller.get()
        AppDriver.startTour(activity, 0)
        val card = activity.findViewById<TextView>(R.id.distance_till_active_stop)
        val toolbar = activity.findViewById<TextView>(R.id.main_tour_distance)

        // 111 m south of Cascade Stairs (perimeter 94 m), then the same with a poor fix.
        AppDriver.setLocation(40.1880, 44.5153)
        assertEquals("0.12 kilometers to go", card.text)
        assertEquals("Tour length: 0.6 kilometers", toolbar.text)
        AppDriver.setLocation(40.1880, 44.5153, accuracy = 31f)
        assertEquals("Your GPS position is not accurate", toolbar.text)

        // Near the stop, then in the background: updates go on; leaving the perimeter slows them.
        AppDriver.setLocation(40.1885, 44.5153)
        AppDriver.runGeofenceWork()
        controller.pause().stop()
        assertEquals(3000L, updateInterval())
        AppDriver.setLocation(40.1870, 44.5153)
        AppDriver.runGeofenceWork()
        assertEquals(60000L, updateInterval())
        AppDriver.setLocation(40.1885, 44.5153)
        AppDriver.runGeofenceWork()
        assertEquals(3000L, updateInterval())
    }
}
