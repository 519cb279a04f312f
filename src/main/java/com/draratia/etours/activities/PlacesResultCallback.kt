/*
 * Builds the callback that runs when a Google Places lookup for a map point completes. It removes
 * the temporary marker, then ignores the result if the activity is finishing or destroyed.
 * Otherwise it records an analytics click and either shows the places UI for the point or logs the
 * returned status.
 */
package com.draratia.etours.activities

import com.draratia.etours.location.LocationsInfoList
import com.draratia.etours.utils.AnalyticsHelper
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.GooglePlacesHelper
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

private class PlacesResultCallback(
        private val tempMarker: Marker,
        val activity: MainActivity,
        private val point: LatLng
) : (LocationsInfoList?, GooglePlacesHelper.PlaceRequestStatus) -> Unit {
    override fun invoke(result: LocationsInfoList?, requestStatus: GooglePlacesHelper.PlaceRequestStatus) {
        // The marker is removed before any check, so it disappears even when the result is
        // ignored.
        tempMarker.remove()
        if (activity.isFinishing || activity.isDestroyed) {
            AppLog.i(activity.LOG_TAG, "Ignoring places result as the activity is being destroyed")
            // mIsPlacesDialogBlocked is reset to false on every path that does not call
            // showPlacesUI.
            activity.mIsPlacesDialogBlocked = false
            return
        }
        AnalyticsHelper.sendClickEvent("map_places_area",
                "map places area",
                AnalyticsHelper.ContentTypes.Map)
        if (result == null) {
            AppLog.w(activity.LOG_TAG, "Google places call returned with a status of $requestStatus")
            activity.mIsPlacesDialogBlocked = false
        } else {
            activity.showPlacesUI(result, point)
        }
    }
}

internal fun placesCallback(tempMarker: Marker, activity: MainActivity, point: LatLng):
        (LocationsInfoList?, GooglePlacesHelper.PlaceRequestStatus) -> Unit = PlacesResultCallback(tempMarker, activity, point)
