/*
 * Searches for places near a map position and delivers at most four of the best-rated ones to a
 * caller. getGooglePlaces is the entry point: it refuses while a fetch is in flight or when a
 * remote-config switch is off, picks a search radius from the zoom level and hands the built URL
 * to startGetPlaces. startGetPlaces queues a Volley GET, parses the JSON body through
 * parseLocations, then filters, sorts and trims the result before calling back. The single
 * isPlacefetchInProgress flag links the steps: it is set before the request and cleared on each
 * reported outcome of the request.
 */
package com.draratia.etours.utils

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.draratia.etours.BuildConfig
import com.draratia.etours.EToursApp
import com.draratia.etours.location.LocationInfo
import com.draratia.etours.location.LocationsInfoList
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlin.math.pow
import org.json.JSONException
import org.json.JSONObject

object GooglePlacesHelper {
    const val request_location_place_rating = "rating"
    private const val LOG_TAG = "GooglPlacesHelper"
    private const val urlDomain = BuildConfig.PLACES_URL
    private const val nearbySearchUrl = "nearbysearch/json?location="
    private const val placeDetailsUrl = "details/json?placeid="
    private const val requestKey = "&key="
    private const val request_locations_results = "results"
    private const val request_location_name = "name"
    private const val request_location_opening_hours = "opening_hours"
    private const val request_location_open_now = "open_now"
    private const val request_location_place_id = "place_id"
    private const val request_location_types = "types"
    private const val request_location_icon = "icon"

    /**
     * Set only in getGooglePlaces and cleared by startGetPlaces once its callback has run, so a
     * second caller gets BUSY until then.
     */
    private var isPlacefetchInProgress = false

    /**
     * Outcome passed with every callback: OK carries a list, while BUSY, BLOCKED and FAILED all
     * pass a null list.
     */
    enum class PlaceRequestStatus {
        OK,
        BUSY,
        BLOCKED,
        FAILED
    }

    /**
     * Synchronized so the check of the in-flight flag and its setting happen as one step for
     * concurrent callers.
     */
    @Synchronized
    fun getGooglePlaces(
        latitude: Double, longitude: Double, zoomLevel: Float,
        callback: (locations: LocationsInfoList?, status: PlaceRequestStatus) -> Unit
    ) {
        if (isPlacefetchInProgress) {
            callback(null, PlaceRequestStatus.BUSY)
            return
        }

        // When the switch is off the flag is never set, so a later call tries again.
        if (FirebaseRemoteConfig.getInstance().getBoolean("PLACES_RELATED_FEATURES_TURN_ON_FLAG")) {
            isPlacefetchInProgress = true
            // Calculate radius based on Zoom level
            val requestRadius = calculateRequestRadius(zoomLevel)
            AppLog.d(LOG_TAG, "requestRadius: $requestRadius for zoom: $zoomLevel")
            startGetPlaces(constructPlacesUrl(latitude, longitude, requestRadius), callback)
        } else {
            callback(null, PlaceRequestStatus.BLOCKED)
        }
    }

    private fun constructPlacesUrl(
        latitude: Double, longitude: Double, radius: Double
    ): String {
        // The coordinates are written with Double.toString and the radius is rounded to whole
        // meters, so a radius of 51.42 becomes 51.
        return urlDomain +
                nearbySearchUrl +
                latitude.toString() + "," + longitude.toString() +
                "&radius=" + Math.round(radius) +
                requestKey + "YOUR_PLACES_API_KEY"
    }

    /**
     * Public builder for the details endpoint; the place id is appended unencoded after the domain
     * from BuildConfig.
     */
    fun constructPlacesDetailsUrl(googlePlacesId: String): String {
        return urlDomain +
                placeDetailsUrl +
                googlePlacesId +
                requestKey + "YOUR_PLACES_API_KEY"
    }

    /**
     * Returns the meters in radius that should be requested depending on the current zoom level.
     * The logic here:
     * -- from Zoom level 14 (when we start showing icons) until level 18 (max zoom) the radius
     * decreases from 110m to 10m
     */
    private fun calculateRequestRadius(zoomLevel: Float): Double {
        // The curve meets both ends: at zoom 14 it gives 10 + 100 * (2 - 1) = 110, and at zoom 16
        // it gives 10 + 100 * (1.414 - 1) ≈ 51.4 meters.
        return when {
            zoomLevel <= 14 -> 110.0
            zoomLevel >= 18 -> 10.0
            else -> 10 + 100 * (2.0.pow(1 / 4.0).pow(18.0 - zoomLevel) - 1)
        }
    }

    private fun startGetPlaces(
        url: String,
        callback: (locations: LocationsInfoList?, status: PlaceRequestStatus) -> Unit
    ) {
        try {
            val request = StringRequest(Request.Method.GET, url, Response.Listener { response ->
                // A body that is not JSON, or a result that can't be read, reports FAILED as a
                // network error does.
                try {
                    // Check for error code
                    val resultJson = JSONObject(response)
                    // An error message from the service is only logged; parsing still goes ahead,
                    // and parseLocations throws if "results" is missing.
                    val errorMessage = resultJson.optString("error_message")
                    if (errorMessage?.isNotEmpty() == true) {
                        FirebaseCrashlytics.getInstance().log(errorMessage)
                        AppLog.w(LOG_TAG, errorMessage.toString())
                    }
                    val locationsInfoList = parseLocations(response)
                    // Compares against the cleaned first type, so only places whose first type is
                    // locality or route are dropped.
                    var filteredLocationsList = locationsInfoList.filterNot { location ->
                        location.type == "locality" || location.type == "route"
                    }
                    // Sort the list based on rating, in descending order, then keep the first 4
                    filteredLocationsList = filteredLocationsList.sortedWith(object :
                        Comparator<LocationInfo> {
                        // Ratings come from optInt, so a place without a rating counts as 0 and sorts
                        // last.
                        override fun compare(obj1: LocationInfo, obj2: LocationInfo): Int {
                            // sortedWith is stable, so places with equal ratings keep the order
                            // the service returned them in.
                            return (obj2.rating).compareTo(obj1.rating)
                        }
                    }).take(4)

                    // Hide the sublocality categories

                    val finalList =
                        if (filteredLocationsList.size > 1) {
                            // Drops any place that has "sublocality" among its types, not just as
                            // its first type, and may leave the list empty.
                            filteredLocationsList.filter { locations ->
                                (0..locations.jsonArrayLocationTypes.length() - 1).any {
                                    locations.jsonArrayLocationTypes.getString(
                                        it
                                    ) == "sublocality"
                                }
                                    .not()
                            }
                        } else {
                            // A single remaining place is kept even if it is a sublocality.
                            filteredLocationsList
                        }

                    callback(LocationsInfoList(finalList), PlaceRequestStatus.OK)
                } catch (e: JSONException) {
                    AppLog.e(LOG_TAG, "Could not parse the nearby search answer: $e")
                    callback(null, PlaceRequestStatus.FAILED)
                }
                // Runs after either callback in this listener, so the caller is notified before a
                // new fetch may start.
                isPlacefetchInProgress = false
            }, Response.ErrorListener { error ->
                AppLog.e(
                    LOG_TAG,
                    "Error in startGetPlaces with newtworkResponse ${error.networkResponse?.toString() ?: "null"}"
                )
                callback(null, PlaceRequestStatus.FAILED)
                isPlacefetchInProgress = false
            })

            // Any Throwable while building or queueing the request is reported as FAILED and also
            // clears the flag.
            EToursApp.volleyRequestQueue.add(request)
        } catch (t: Throwable) {
            callback(null, PlaceRequestStatus.FAILED)
            isPlacefetchInProgress = false
        }
    }

    /**
     * Builds one LocationInfo per entry of "results". Missing name, place_id or types, or an empty
     * types array, throws JSONException, which fails the whole response.
     */
    private fun parseLocations(response: String): List<LocationInfo> {
        val locations = ArrayList<LocationInfo>()
        val resultJson = JSONObject(response)
        val arrayJson = resultJson.getJSONArray(request_locations_results)
        val size = arrayJson.length()
        var i = 0
        if (size > 0) {
            do {
                val current = arrayJson.getJSONObject(i)
                val strName = current.getString(request_location_name)
                val strGooglePlacesId = current.getString(request_location_place_id)
                // optInt yields 0 when the rating is absent and drops the fraction, so 4.6 is
                // stored as 4.
                val rating = current.optInt(request_location_place_rating)
                val icon = current.optString(request_location_icon, "")
                val jsonArrayTypes = current.getJSONArray(request_location_types)
                val type = jsonArrayTypes.getString(0)
                // Null means the opening hours are unknown; when the object exists, a missing
                // open_now reads as false.
                val openingHours =
                    if (current.optJSONObject(request_location_opening_hours) != null) {
                        (current.optJSONObject(request_location_opening_hours)
                            .optBoolean(request_location_open_now))
                    } else {
                        null
                    }
                // The display type is the first type with underscores turned into spaces, so
                // "tourist_attraction" becomes "tourist attraction".
                val cleanStr = processString("_", " ", type)
                locations.add(
                    LocationInfo(
                        strName,
                        strGooglePlacesId,
                        rating,
                        icon,
                        cleanStr,
                        jsonArrayTypes,
                        openingHours
                    )
                )
            } while (++i < size)
        }
        return locations
    }

    private fun processString(oldChar: String, newChar: String, toBeCleanedUp: String): String {
        return toBeCleanedUp.replace(oldChar, newChar)
    }
}
