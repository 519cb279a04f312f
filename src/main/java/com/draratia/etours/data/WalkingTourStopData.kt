/*
 * Holds one walking tour stop as parsed by Gson. Each property is bound to a snake_case JSON key
 * through SerializedName on its backing field. The stop carries its map position, a radius, image
 * and content links, and the route to the next stop as a list of RoutingStop.
 */
package com.draratia.etours.data

import com.draratia.etours.location.RoutingStop
import com.google.gson.annotations.SerializedName

data class WalkingTourStopData(@field:SerializedName("stop_ID") val stopId : String, @field:SerializedName("attraction_id") val attractionId : String, @field:SerializedName("title") val title : String, @field:SerializedName("google_place_ID") val googlePlaceId : String, @field:SerializedName("coordinate_lat") val coordinateLat: Double,
                               @field:SerializedName("coordinate_long") val coordinateLong: Double, @field:SerializedName("radius") val radius: Double, @field:SerializedName("image_url") val imageUrl: String, @field:SerializedName("brief_description") val description: String,
                               @field:SerializedName("content_url") val contentUrl: String, @field:SerializedName("directions_to_next_stop") val directionsToNextStop: String, @field:SerializedName("next_stop_route") val nextStopRoute: List<RoutingStop>) {

    /**
     * Returns title as stored, with no encoding or conversion applied.
     */
    val titleJson: String
        get() {
            return title
        }
}
