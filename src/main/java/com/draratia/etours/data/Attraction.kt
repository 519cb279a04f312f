/*
 * Holds one map attraction that can be filled either by Gson through the SerializedName keys or by
 * hand from an org.json object. The companion fromJson turns a JSON array into a list by creating
 * a default instance for each element and letting the instance fromJson fill it. Through
 * ClusterItem the map clustering reads its position from the two coordinates, its title from
 * titleJson and its snippet from content_url.
 */
package com.draratia.etours.data

import com.google.android.gms.maps.model.LatLng
import com.google.gson.annotations.SerializedName
import com.google.maps.android.clustering.ClusterItem

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A single attraction, read from JSON and shown on the map as a cluster item.
 */
data class Attraction(
    @SerializedName("attraction_ID") var attraction_ID: String = "",
    @SerializedName("google_place_ID") var google_place_ID: String = "",
    @SerializedName("category") var category: String = "",
    // Named titleJson so its getter does not clash with ClusterItem.getTitle()
    @SerializedName("title") var titleJson: String = "",
    @SerializedName("coordinate_lat") var coordinate_lat: Double = 0.0,
    @SerializedName("coordinate_long") var coordinate_long: Double = 0.0,
    @SerializedName("address") var address: String = "",
    @SerializedName("content_url") var content_url: String = "",
    @SerializedName("icon_url") var icon_url: String = "",
    @SerializedName("importance") var importance: Int = 0,
) : ClusterItem {

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun fromJson(attractionsArray: JSONArray): List<Attraction> {
            val attractions: MutableList<Attraction> = mutableListOf()
            val numberOfAttractions = attractionsArray.length()

            if (numberOfAttractions > 0) {
                // Any element that is not an object, or lacks a key, throws JSONException out of
                // the loop, so no partial list is ever returned.
                for (i in 0 until numberOfAttractions) {
                    val attraction = Attraction()
                    val jsonAttraction = attractionsArray.getJSONObject(i)
                    attractions.add(attraction.fromJson(jsonAttraction))
                }
            }
            return attractions
        }
    }

    /**
     * Overwrites every field of this instance and returns it; each of the ten keys is required,
     * since the org.json get methods throw when a key is missing.
     */
    @Throws(JSONException::class)
    fun fromJson(j: JSONObject): Attraction {
        attraction_ID = j.getString("attraction_ID")
        google_place_ID = j.getString("google_place_ID")
        category = j.getString("category")
        titleJson = j.getString("title")
        coordinate_lat = j.getDouble("coordinate_lat")
        coordinate_long = j.getDouble("coordinate_long")
        address = j.getString("address")
        content_url = j.getString("content_url")
        icon_url = j.getString("icon_url")
        importance = j.getInt("importance")

        return this
    }

    /**
     * Replaces the data class toString so the title shows under the JSON name title instead of
     * titleJson.
     */
    override fun toString(): String {
        return "Attraction(attraction_ID='$attraction_ID', " +
                "google_place_ID=$google_place_ID, " +
                "category=$category, title=$titleJson, " +
                "coordinate_lat=$coordinate_lat, " +
                "coordinate_long=$coordinate_long" +
                "," +
                "address=$address" +
                "," +
                "content_url=$content_url" +
                "," +
                "icon_url=$icon_url" +
                ", " +
                "importance=$importance" +
                ")"
    }

    // Implement ClusterItem interface
    // ======================================================================================================
    override fun getTitle(): String? = titleJson

    override fun getSnippet(): String? = content_url

    /**
     * Builds a new LatLng on each call, so coordinates changed after parsing are reflected
     * wherever the position is read.
     */
    override fun getPosition(): LatLng = LatLng(coordinate_lat, coordinate_long)
    // ======================================================================================================
}
