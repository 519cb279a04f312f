/*
 * Holds one route point, whose Gson annotations read it from the JSON keys coordinate_lat and
 * coordinate_long.
 */
package com.draratia.etours.location

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName

data class RoutingStop(
    @SerializedName("coordinate_lat") val coordinateLat: Double,
    @SerializedName("coordinate_long") val coordinateLong: Double
) {
    /**
     * Builds a new LatLng on each read instead of caching one.
     */
    val latLng: LatLng
        get() = LatLng(coordinateLat, coordinateLong)
}
