package com.draratia.etours.utils

import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draratia.etours.AppDriver
import com.draratia.etours.R
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GooglePlacesHelperTest {

    private fun placesList() = AppDriver.shownDialogs().firstNotNullOfOrNull { it.findViewById<RecyclerView>(R.id.places_list) }

    @Test
    fun longPressShowsThePlacesNearThePointAndATapClearsThem() {
        Preferences.saveAppFirstRun(false)
        val activity = AppDriver.startToMap().get()
        lateinit var map: GoogleMap
        activity.findViewById<MapView>(R.id.map_view).getMapAsync { map = it }
        AppDriver.idle()

        // Two places within 110 m (the radius at the start zoom): a list whose row opens the card.
        val square = LatLng(40.1783, 44.5132)
        map.performMapLongClick(square)
        assertTrue(AppDriver.idleUntil { placesList() != null })
        val list = placesList()!!.apply { measure(0, 0); layout(0, 0, 1000, 1000) }
        val rows = (0 until list.adapter!!.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("History Museum of Armenia", "Northern Avenue Coffee"),
            rows.map { it.findViewById<TextView>(R.id.location_name).text.toString() })
        rows[0].findViewById<View>(R.id.rootView).performClick()
        assertTrue(AppDriver.idleUntil { activity.mPointMarker?.position == square })
        assertNull(placesList())
        map.performMapClick(square)
        assertFalse(map.markers.any { it.position == square })

        // One place: its card at once.
        val cinema = LatLng(40.1807, 44.5112)
        map.performMapLongClick(cinema)
        assertTrue(AppDriver.idleUntil { activity.mPointMarker?.position == cinema })
        assertNull(placesList())
        map.performMapClick(cinema)

        // At the closest zoom the radius is 10 m, and nothing lies that near the square's point.
        repeat(8) { activity.findViewById<Button>(R.id.button_zoom_in).performClick(); AppDriver.idle(50) }
        map.performMapLongClick(square)
        assertTrue(AppDriver.idleUntil { ShadowToast.getTextOfLatestToast() == "No places found here" })
        assertNull(activity.mPointMarker)
    }

    @Test
    fun noLookupWhileTheRemoteFlagIsOff() {
        FirebaseRemoteConfig.setRemoteValues(mapOf(ConfigValuesHelper.PLACES_RELATED_FEATURES_TURN_ON_FLAG to false))
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        var status: GooglePlacesHelper.PlaceRequestStatus? = null
        GooglePlacesHelper.getGooglePlaces(40.1783, 44.5132, 14f) { _, s -> status = s }
        FirebaseRemoteConfig.setRemoteValues(emptyMap<String, Any>())
        assertEquals(GooglePlacesHelper.PlaceRequestStatus.BLOCKED, status)
    }
}
