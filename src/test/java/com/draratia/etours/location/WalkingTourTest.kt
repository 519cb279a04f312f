/*
 * Checks WalkingTour with three stops built from JSON, all on longitude 44.51 and 0.001 degrees of
 * latitude apart. Stop a's route goes through a bend at (40.170, 44.52). The total length follows
 * the route points and leaves out the way from the last stop back to the first. The tests then set
 * stop b as current and check the stop states, next stops and last-stop flags.
 */
package com.draratia.etours.location

import com.draratia.etours.data.TourStopState
import com.draratia.etours.data.distanceTo
import com.google.android.gms.maps.model.LatLng
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WalkingTourTest {
    /**
     * Each stop has radius 30 and longitude 44.51; route fills next_stop_route.
     */
    private fun stop(id: String, lat: Double, route: String = "") =
        """{"stop_ID":"$id","title":"Stop $id","google_place_ID":"","content_url":"","coordinate_lat":$lat,
           "coordinate_long":44.51,"radius":30,"directions_to_next_stop":"","next_stop_route":[$route]}"""

    /**
     * Only stop a has a route point, the bend east of it at longitude 44.52.
     */
    private val tour = WalkingTour("t", "Tour", "", "", "", JSONObject("""{"walking_tour_stops":[
        ${stop("a", 40.170, """{"coordinate_lat":40.170,"coordinate_long":44.52}""")},${stop("b", 40.171)},${stop("c", 40.172)}]}"""),
        false, false)

    @Test
    fun theTotalFollowsTheRoutePointsAndLeavesOutTheWayBack() {
        val (a, b, c) = listOf(LatLng(40.170, 44.51), LatLng(40.171, 44.51), LatLng(40.172, 44.51))
        val bend = LatLng(40.170, 44.52)
        // The total goes a to bend to b, then straight from b to c; the leg from c back to a is
        // not added.
        assertEquals(a.distanceTo(bend) + bend.distanceTo(b) + b.distanceTo(c), tour.totalTourDistance, 0.01)
        // The last stop's distance to the next stop is the straight line from c back to a.
        assertEquals(c.distanceTo(a), tour.tourStops[2].distanceTillNextStop, 0.01)
    }

    @Test
    fun nextStopLastStopAndStatesFollowTheCurrentStop() {
        val (a, b, c) = tour.tourStops
        tour.setCurrentStop(b)

        // Stops before the current one are VISITED and stops after it are NOT_VISITED.
        assertEquals(listOf(TourStopState.VISITED, TourStopState.CURRENT, TourStopState.NOT_VISITED), tour.tourStops.map { tour.getStopState(it) })
        // The last stop has no next stop, so c gives null.
        assertEquals(listOf(b, c, null), listOf(a.getNextStop(), b.getNextStop(), c.getNextStop()))
        assertEquals(listOf(false, false, true), tour.tourStops.map { it.isLastStop })
    }
}
