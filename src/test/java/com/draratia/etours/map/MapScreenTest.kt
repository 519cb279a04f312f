/*
 * Checks the main map on a later start inside the area, then after a fix outside it. Inside the
 * area, it asserts the status text, a camera target within a box around the area, and tracking on.
 * It also checks that the zoom buttons stop at 12 and 19, each one disabled at its limit. Finally,
 * a fix at 40.25, 44.60 must switch to the out-of-area state, show the distance in miles, stop
 * tracking and fire the whole-area geofence's exit.
 */
package com.draratia.etours.map

import android.widget.Button
import android.widget.TextView
import com.draratia.etours.*
import com.draratia.etours.location.GeofenceManager
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapScreenTest {

    @Test
    fun mapFollowsTheSettingsAndTheUsersPlaceDecidesTheArea() {
        val (controller, map) = startToGenericMap()
        val activity = controller.get()
        val status = activity.findViewById<TextView>(R.id.main_toolbar_status)
        assertEquals(EtState.IN_AREA_MAP, StateManager.getState())
        assertEquals("eTours Yerevan: you are in the tour area", status.text.toString())
        assertTrue(LatLngBounds(LatLng(40.172, 44.497), LatLng(40.193, 44.533)).contains(map.cameraPosition.target))
        assertTrue(map.isMyLocationEnabled && activity.mEtMap.isTracking)

        val zoomIn = activity.findViewById<Button>(R.id.button_zoom_in)
        val zoomOut = activity.findViewById<Button>(R.id.button_zoom_out)
        // Clicking past each limit checks that the zoom stays at 12 and 19, and that only the
        // button pointing past the reached limit is disabled.
        repeat(3) { zoomOut.performClick(); AppDriver.idle(50) }
        assertEquals(12f, map.cameraPosition.zoom)
        assertFalse(zoomOut.isEnabled)
        repeat(8) { zoomIn.performClick(); AppDriver.idle(50) }
        assertEquals(19f, map.cameraPosition.zoom)
        assertFalse(zoomIn.isEnabled)
        assertTrue(zoomOut.isEnabled)

        AppDriver.setLocation(40.25, 44.60)
        assertEquals(EtState.OUT_OF_AREA_MAP, StateManager.getState())
        assertEquals("eTours Yerevan: you are outside the tour area", status.text.toString())
        assertEquals("5.28 mi from the tour area", activity.findViewById<TextView>(R.id.main_tour_distance).text.toString())
        assertFalse(activity.mEtMap.isTracking)
        // The whole-area geofence was set: leaving the area fires its exit.
        val exit = shadowOf(AppDriver.app).broadcastIntents.map { GeofencingEvent.fromIntent(it) }
            .single { it.geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT }
        // The exit event must name only the whole-area geofence, by its request id, and no stop
        // geofence.
        assertEquals(listOf(GeofenceManager.SPECIAL_WHOLE_CITY_GEOFENCE_GUID), exit.triggeringGeofences.map { it.requestId })
    }
}
