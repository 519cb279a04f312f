/*
 * Robolectric tests that makeTourCircular rotates a three-stop tour to begin at the stop nearest a
 * given location, keeps the stops' cyclic order, and stores that stop's id in Preferences; a null
 * location leaves the order as built.
 */
package com.draratia.etours.utils

import com.draratia.etours.location.WalkingTour
import com.google.android.gms.maps.model.LatLng
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TourCircularMakerTest {

    private fun stop(id: String, lat: Double) =
        """{"stop_ID":"$id","title":"Stop $id","google_place_ID":"","content_url":"","coordinate_lat":$lat,
           "coordinate_long":44.51,"radius":30,"directions_to_next_stop":"","next_stop_route":[]}"""

    private fun tour() = WalkingTour("t", "Tour", "", "", "A circular tour",
        JSONObject("""{"walking_tour_stops":[${stop("a", 40.170)},${stop("b", 40.175)},${stop("c", 40.180)}]}"""),
        true, false)

    @Test
    fun circularTourStartsAtTheStopNearestTheUserAndKeepsTheOrder() {
        val tour = tour()
        // The user is at latitude 40.1751 and all stops are on longitude 44.51, so b is 0.0001°
        // away, c is 0.0049° and a is 0.0051°. That makes b the nearest, and the rotation gives b,
        // c, a.
        TourCircularMaker.makeTourCircular(tour, LatLng(40.1751, 44.51))
        assertEquals(listOf("b", "c", "a"), tour.tourStops.map { it.stopData.stopId })
        assertEquals("b", Preferences.getCircularTourStartStopId())
    }

    @Test
    fun withoutALocationTheFirstStopStays() {
        val tour = tour()
        TourCircularMaker.makeTourCircular(tour, null)
        assertEquals(listOf("a", "b", "c"), tour.tourStops.map { it.stopData.stopId })
    }
}
