package com.draratia.etours.map

import android.widget.Button
import android.widget.TextView
import com.draratia.etours.AppDriver
import com.draratia.etours.EtState
import com.draratia.etours.R
import com.draratia.etours.StateManager
import com.draratia.etours.location.GeofenceManager
import com.draratia.etours.utils.Preferences
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingEvent
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MapScreenTest {

    @Test
    fun mapFollowsTheSettingsAndTheUsersPlaceDecidesTheArea() {
        Preferences.saveAppFirstRun(false)
        val activity = AppDriver.startToMap().get()
        var map: GoogleMap? = null
        activity.findViewById<MapView>(R.id.map_view).getMapAsync { map = it }
        AppDriver.idle()
        val status = activity.findViewById<TextView>(R.id.main_toolbar_status)
        assertEquals(EtState.IN_AREA_MAP, StateManager.getState())
        assertEquals("eTours Yerevan: you are in the tour area", status.text.toString())
        val area = LatLngBounds(LatLng(40.1720, 44.4970), LatLng(40.1930, 44.5330))
        assertTrue(area.contains(map!!.cameraPosition.target))
        assertTrue(map!!.isMyLocationEnabled && activity.mEtMap.isTracking)

        val zoomIn = activity.findViewById<Button>(R.id.button_zoom_in)
        val zoomOut = activity.findViewById<Button>(R.id.button_zoom_out)
        repeat(3) { zoomOut.performClick(); AppDriver.idle(50) }
        assertEquals(12f, map!!.cameraPosition.zoom)
        assertFalse(zoomOut.isEnabled)
        repeat(8) { zoomIn.performClick(); AppDriver.idle(50) }
        assertEquals(19f, map!!.cameraPosition.zoom)
        assertFalse(zoomIn.isEnabled)
        assertTrue(zoomOut.isEnabled)

        AppDriver.setLocation(40.25, 44.60)
        assertEquals(EtState.OUT_OF_AREA_MAP, StateManager.getState())
        assertEquals("eTours Yerevan: you are outside the tour area", status.text.toString())
        assertEquals("5.28 mi from the tour area", activity.findViewById<TextView>(R.id.main_tour_distance).text.toString())
        assertFalse(activity.mEtMap.isTracking)
        // The whole-area geofence was set: leaving the area fires its exit.
        val exit = shadowOf(AppDriver.app).broadcastIntents.map { GeofencingEvent.fromIntent(it) }
            .single { it != null && it.geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT }
        assertEquals(listOf(GeofenceManager.SPECIAL_WHOLE_CITY_GEOFENCE_GUID), exit!!.triggeringGeofences!!.map { it.requestId })
    }
}
