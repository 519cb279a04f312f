package com.draratia.etours.utils

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draratia.etours.*
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class GooglePlacesHelperTest {

    private fun placesList() = AppDriver.shownDialogs().firstNotNullOfOrNull { it.findViewById<RecyclerView>(R.id.places_list) }

    @Test
    fun longPressShowsThePlacesNearThePointAndATapClearsThem() {
        val (controller, map) = startToGenericMap()
        val activity = controller.get()
        // Two places within 110 m, the radius at the start zoom: a list whose row opens the card.
        val point = LatLng(40.1783, 44.5132)
        map.performMapLongClick(point)
        assertTrue(AppDriver.idleUntil { placesList() != null })
        val list = placesList()!!.apply { measure(0, 0); layout(0, 0, 1000, 1000) }
        val rows = (0..1).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("History Museum of Armenia", "Northern Avenue Coffee"),
            rows.map { it.findViewById<TextView>(R.id.location_name).text.toString() })
        rows[0].findViewById<android.view.View>(R.id.rootView).performClick()
        assertTrue(AppDriver.idleUntil { activity.mPointMarker?.position == point })
        assertNull(placesList())
        map.performMapClick(point)
        assertFalse(map.markers.any { it.position == point })

        // One place: its card at once.
        val cinema = LatLng(40.1807, 44.5112)
        map.performMapLongClick(cinema)
        assertTrue(AppDriver.idleUntil { activity.mPointMarker?.position == cinema })
        assertNull(placesList())
        map.performMapClick(cinema)

        // Five places: the four best rated, the best first.
        val saryan = LatLng(40.1766, 44.5041)
        map.performMapLongClick(saryan)
        assertTrue(AppDriver.idleUntil { placesList() != null })
        val best = placesList()!!.apply { measure(0, 0); layout(0, 0, 1000, 1000) }
        val bestRows = (0 until best.adapter!!.itemCount).map { best.findViewHolderForAdapterPosition(it)!!.itemView }
        assertEquals(listOf("Saryan Gallery", "Old Yerevan Tea House", "Kond Bakery", "Pushkin Street Books"),
            bestRows.map { it.findViewById<TextView>(R.id.location_name).text.toString() })
        bestRows[0].findViewById<android.view.View>(R.id.rootView).performClick()
        assertTrue(AppDriver.idleUntil { activity.mPointMarker?.position == saryan })
        map.performMapClick(saryan)

        // At the closest zoom the radius is 10 m, and no place lies that near the first point.
        repeat(8) { activity.findViewById<TextView>(R.id.button_zoom_in).performClick(); AppDriver.idle(50) }
        map.performMapLongClick(point)
        assertTrue(AppDriver.idleUntil { ShadowToast.getTextOfLatestToast() == "No places found here" })
        assertNull(activity.mPointMarker)
    }

    @Test
    fun anAnswerThatIsNotJsonFailsTheSearchAndFreesItForTheNext() {
        // The search is marked busy and sent as getGooglePlaces does, with a page answering in
        // place of the Places service.
        val helper = GooglePlacesHelper::class.java
        helper.getDeclaredField("isPlacefetchInProgress").apply { isAccessible = true }.setBoolean(GooglePlacesHelper, true)
        var status: GooglePlacesHelper.PlaceRequestStatus? = null
        helper.getDeclaredMethod("startGetPlaces", String::class.java, Function2::class.java).apply { isAccessible = true }
            .invoke(GooglePlacesHelper, "http://127.0.0.1:8765/content/yerevan/en/pages/stop-opera.html",
                { _: Any?, s: GooglePlacesHelper.PlaceRequestStatus -> status = s })
        assertTrue(AppDriver.idleUntil { status != null })
        assertEquals(GooglePlacesHelper.PlaceRequestStatus.FAILED, status)
        status = null
        GooglePlacesHelper.getGooglePlaces(40.1783, 44.5132, 14f) { _, s -> status = s }
        assertTrue(AppDriver.idleUntil { status != null })
        assertNotEquals(GooglePlacesHelper.PlaceRequestStatus.BUSY, status)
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
