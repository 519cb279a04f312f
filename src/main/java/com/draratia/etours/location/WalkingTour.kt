package com.draratia.etours.location

import com.draratia.etours.data.DataFromServer
import com.draratia.etours.data.TourStopState
import com.draratia.etours.data.WalkingTourStopData
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.LOG_TAG
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.PolylineOptions

import org.json.JSONObject

/**
 * This class should contain all of the logic related to the tour, it should be initialized
 * with all the information coming from the server.
 */
class WalkingTour(
    val tourId: String,
    val tourTitle: String,
    val tourImageUrl: String,
    val tourInfoUrl: String,
    val tourDescription: String,
    stopListJson: JSONObject,
    val isCircular: Boolean,
    val debugOnly: Boolean
) {
    // An immutable list of stops for this tour
    val tourStops: List<WalkingTourStop>

    /**
     * The index of the stop that the tour is currently at.
     */
    var currentStopIndex: Int = 0
        set(value) {
            // Logs the index being replaced, because field still holds the old value here.
            AppLog.i(LOG_TAG, "CurrentStop index is: $field")
            field = value
        }

    // The total distance of the tour
    var totalTourDistance: Double = 0.0

    /**
     * tourStops must be assigned before calculateDistances(), which reads it.
     */
    init {
        // Fill the stop list
        tourStops = parseTourStops(stopListJson)

        // calculate the distances
        calculateDistances()
    }

    /**
     * This function will take the tour json object and create the list of tour stops.
     */
    private fun parseTourStops(resultJsonObject: JSONObject): List<WalkingTourStop> {
        val stopList = mutableListOf<WalkingTourStop>()
        // Throws JSONException if "walking_tour_stops" is absent; an empty array gives a tour with
        // no stops.
        val tourStopJSONArray = resultJsonObject.getJSONArray("walking_tour_stops")
        val totalStops = tourStopJSONArray.length()

        if (totalStops > 0) {
            for (i in 0 until totalStops) {
                // Stops keep the order of the JSON array, which drives indices and next-stop
                // distances.
                with(tourStopJSONArray.getJSONObject(i)) {
                    // Get all the core stuff from the json
                    val stopId = getString("stop_ID")
                    // optString returns an empty string when the key is missing, whereas getString
                    // throws.
                    val attractionId = optString("attraction_id")
                    val title = getString("title")
                    val googlePlaceId = getString("google_place_ID")
                    val contentUrl = getString("content_url")
                    val latitude = getDouble(DataFromServer.JSON_LAT)
                    val longitude = getDouble(DataFromServer.JSON_LONG)
                    val radiusInFeet = getDouble("radius")
                    val directions = getString("directions_to_next_stop")
                    val imageUrl = optString("image_url")
                    val briefDescription = optString("brief_description")
                    // Get the next stop route
                    val nextStopRoute = parseNextStopRoute(this)

                    val tourStopData = WalkingTourStopData(
                        stopId,
                        attractionId,
                        title,
                        googlePlaceId,
                        latitude,
                        longitude,
                        radiusInFeet,
                        imageUrl,
                        briefDescription,
                        contentUrl,
                        directions,
                        nextStopRoute
                    )

                    // Add the action tour stop data to the stop list
                    stopList.add(WalkingTourStop(this@WalkingTour, tourStopData))
                }
            }
        }

        return stopList
    }

    // Used to get the list of points that represent the route between the stops.
    private fun parseNextStopRoute(resultJsonObject: JSONObject): MutableList<RoutingStop> {
        val stopRouteList = mutableListOf<RoutingStop>()
        // Every stop needs a "next_stop_route" array, even an empty one, or parsing throws.
        val routeJSONArray = resultJsonObject.getJSONArray("next_stop_route")
        val totalPoints = routeJSONArray.length()

        if (totalPoints > 0) {
            for (pos in 0 until totalPoints) {
                with(routeJSONArray.getJSONObject(pos)) {
                    val nextStopLatitude = getDouble(DataFromServer.JSON_LAT)
                    val nextStopLongitude = getDouble(DataFromServer.JSON_LONG)
                    val nextStopRoute = RoutingStop(nextStopLatitude, nextStopLongitude)
                    stopRouteList.add(nextStopRoute)
                }
            }
        }

        return stopRouteList
    }

    /**
     * Throws NullPointerException when no stop has this id.
     */
    fun findStopById(id: String) = tourStops.firstOrNull { it.stopData.stopId == id }!!

    fun findStopByIndex(index: Int) = tourStops[index]

    /**
     * single() throws if the id matches no stop or more than one.
     */
    fun findStopIndexById(stopId: String) = tourStops.indexOf(tourStops.single { it.stopData.stopId==stopId })

    /**
     * This is used to calculate the individual distances between each stop.  After they are calculated
     * it is used to determine the total tour distance.
     * The distance from the last stop back to the first one is not counted in the total.
     */
    private fun calculateDistances() {
        var totalDistance = 0.0
        // With legs of 100 and 200 between three stops and 150 back to the start, the total is
        // 300, and the last stop's distanceTillNextStop is 150. A single stop measures to itself
        // and gives 0.
        tourStops.forEachIndexed { i, stop ->
            val distance = stop.calculateDistanceToAnotherStop(findNextStop(i))
            stop.distanceTillNextStop = distance
            // Skips the last stop's leg back to the first stop.
            totalDistance += if (i >= tourStops.lastIndex) 0.0 else distance
        }

        totalTourDistance = totalDistance
    }

    // Returns the next stop after the index passed in
    private fun findNextStop(i: Int) = when {
        // The last index wraps to the first stop, so every stop has a next stop.
        i < tourStops.lastIndex -> tourStops[i+1] // Add an offset of 1 to get next stop
        else -> tourStops[0] // Return to the first stop if it's the last stop
    }

    /**
     * Calculates the bounds that should be used on the main map for the walking tour.
     */
    fun calcTourBounds(): LatLngBounds {
        // Build a bounds for all the tour stops & route
        val boundsBuilder = LatLngBounds.Builder()
        tourStops.forEach { stop ->
            boundsBuilder.include(stop.latLng)
            stop.stopData.nextStopRoute.forEach {
                boundsBuilder.include(it.latLng)
            }
        }

        // build() throws IllegalStateException when the tour has no stops, since nothing was
        // included.
        val tourBounds = boundsBuilder.build()
        AppLog.i(LOG_TAG, "For tour $tourTitle calculated bounds is $tourBounds")
        return tourBounds
    }

    /**
     * Creates the polyline points for the route between stops.
     * The endStop is excluded from the sub list and only its own location is added at the end.
     */
    fun generatePolyLinePoints(polylineOptions: PolylineOptions, startStop: Int, endStop: Int) {
        // The subList end is exclusive and throws if startStop > endStop or endStop exceeds the
        // stop count. For example, 1 and 3 draw stops 1 and 2 with their routes, then stop 3's
        // location.
        val subStops = tourStops.subList(startStop, endStop)
        subStops.forEach { currentStop ->
            polylineOptions.add(currentStop.latLng)
            addAdditionalRoutingPoints(currentStop, polylineOptions)
        }
        // Add the end stop
        if (endStop <= tourStops.lastIndex)
            // When endStop equals the stop count there is no end stop to append.
            polylineOptions.add(tourStops[endStop].latLng)
    }

    // Stops may have additional points on the route so be sure to add them all
    private fun addAdditionalRoutingPoints(currentStop: WalkingTourStop, polylineOptions: PolylineOptions) {
        // Route points of a stop for which isLastStop() is true are not drawn.
        if (!currentStop.isLastStop) {
            currentStop.stopData.nextStopRoute.forEach {
                polylineOptions.add(LatLng(it.coordinateLat, it.coordinateLong))
            }
        }
    }

    fun getStopState(stop: WalkingTourStop): TourStopState? {
        return stop.activeTourState
    }

    fun setCurrentStop(stop: WalkingTourStop) {
        // Matches by stopId, so it throws if the stop's id is absent or duplicated in tourStops.
        currentStopIndex = findStopIndexById(stop.stopData.stopId)
    }

    fun getStop(index: Int) = tourStops[index]

}
