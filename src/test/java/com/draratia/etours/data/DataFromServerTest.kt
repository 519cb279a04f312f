/*
 * Checks walking_tours.json parsing in DataFromServer through its private
 * parseWalkingTourCollection step, which is reached by reflection. The tour and collection helpers
 * build JSON text with one stop, and optional extra keys or an optional route. A debug-only tour
 * is left out when debug mode is off. A stop with no route key makes the call return false and
 * keep the tours stored before.
 */
package com.draratia.etours.data

import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * One DataFromServer is shared by all steps of a test, so a second parse can be checked against
 * the first.
 */
@RunWith(RobolectricTestRunner::class)
class DataFromServerTest {
    private val data = DataFromServer()

    /** The step of loadWalkingTours that reads a walking_tours.json body. */
    private fun parse(json: String) = DataFromServer::class.java
        .getDeclaredMethod("parseWalkingTourCollection", JSONObject::class.java)
        .apply { isAccessible = true }.invoke(data, JSONObject(json)) as Boolean

    /**
     * extra is spliced in before the stops, and route = "" removes the next_stop_route key from
     * the stop.
     */
    private fun tour(id: String, extra: String = "", route: String = "\"next_stop_route\":[],") =
        """{"walking_tour":{"tour_ID":"$id","tour_title":"Tour $id","tour_image_url":"","tour_description":"",
           "is_circular":false,$extra"walking_tour_stops":[{"stop_ID":"s","title":"S","google_place_ID":"","content_url":"",
           "coordinate_lat":40.18,"coordinate_long":44.51,"radius":30,"directions_to_next_stop":"",$route"image_url":""}]}}"""

    private fun collection(vararg tours: String) = """{"version":1,"walking_tours_collection":[${tours.joinToString(",")}]}"""

    @Test
    fun debugOnlyToursAreLeftOutOfTheListOutsideDebugMode() {
        // Three tours: a plain one, one marked debug_only, and one with a tour_info_url.
        assertTrue(parse(collection(tour("a"), tour("b", "\"debug_only\":true,"), tour("c", "\"tour_info_url\":\"http://x/c.html\","))))

        // Tour b is dropped, and a tour with no tour_info_url gets an empty string.
        assertEquals(listOf("a" to "", "c" to "http://x/c.html"), data.getTours().map { it.tourId to it.tourInfoUrl })
    }

    @Test
    fun aStopWithoutItsRouteRejectsTheCollectionAndKeepsThePreviousOne() {
        parse(collection(tour("a")))

        // Tour c's stop lacks next_stop_route, so the whole collection is rejected, b included.
        assertFalse(parse(collection(tour("b"), tour("c", route = ""))))
        // The failed parse leaves the list from the first call in place.
        assertEquals(listOf("a"), data.getTours().map { it.tourId })
    }

    /**
     * Reads the parsed tours by index, from 0 up to walkingTourListSize.
     */
    private fun DataFromServer.getTours() = List(walkingTourListSize) { getWalkingTour(it) }
}
