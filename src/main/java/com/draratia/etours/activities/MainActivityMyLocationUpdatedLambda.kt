/*
 * Handles a location update according to the app state. Outside the map area, it refreshes the
 * out-of-area text only when the event reports a position beyond the map bounds. During a walking
 * tour, it takes the straight-line distance in meters from the fix to the current stop. It then
 * shows either an accuracy warning or the tour's total distance, and in both cases writes the
 * localized distance to the tour bar.
 */
package com.draratia.etours.activities

import android.location.Location
import com.draratia.etours.EToursApp
import com.draratia.etours.EtState
import com.draratia.etours.R
import com.draratia.etours.StateManager
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.LanguageHelper
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

private class MainActivityMyLocationUpdatedLambda(
        private val event: MainActivity.EvMyLocationUpdate,
        val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        if (StateManager.getState() == EtState.OUT_OF_AREA_MAP) {
            if (!event.inMapBound) {
                activity.updateOutOfAreaText()
            }
        } else if (StateManager.getState() == EtState.WALKING_TOUR) {
            // With no current tour there is no stop to measure against, so the update is dropped
            // after an error log.
            if (EToursApp.instance.mDataManager.currentTour == null) {
                AppLog.e(activity.LOG_TAG, "Current tour should not be null")
                return
            }
            val loc = Location("")
            val dest = EToursApp.instance.mDataManager.findCurrentStop()
            loc.latitude = dest!!.stopData.coordinateLat
            loc.longitude = dest.stopData.coordinateLong
            // Location.distanceTo returns meters as a Float, which is widened to Double for the
            // formatter below.
            val distance = event.loc.distanceTo(loc)

            // Any accuracy above the limit warns: 25.1 fails a limit of 25.
            if (event.loc.accuracy >
                    FirebaseRemoteConfig.getInstance().getLong("LOCATION_ACCURACY_MINIMAL_METERS")) {
                activity.showLocationAccuracyWarning()
            } else {
                activity.showTourTotalDistance(EToursApp.instance.mDataManager.currentTour!!)
            }
            val distanceLoc = LanguageHelper.formatMAsLocalizedDistance(distance.toDouble())
            // The distance card is updated whether the accuracy warning or the total distance was
            // shown.
            activity.mViewHolder.mTourBar.setDistanceCard(activity.getString(R.string.stop_status, distanceLoc))
        }
    }
}

internal fun myLocationUpdatedTask(event: MainActivity.EvMyLocationUpdate, activity: MainActivity) =
        MainActivityMyLocationUpdatedLambda(event, activity).invoke()
