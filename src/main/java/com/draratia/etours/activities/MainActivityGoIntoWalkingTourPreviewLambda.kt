/*
 * Builds a callback that, given an optional location, opens a walking tour in preview. A circular
 * tour is first passed to TourCircularMaker with that location. The tour is then reset to its
 * first stop and made current, its title, distance and markers are shown, and the camera fits the
 * tour bounds before the progress spinner hides.
 */
package com.draratia.etours.activities

import com.draratia.etours.EToursApp
import com.draratia.etours.R
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.TourCircularMaker
import com.google.android.gms.maps.model.LatLng

private class MainActivityGoIntoWalkingTourPreviewLambda(
        private val tourNumber: Int,
        private val activity: MainActivity
) : (LatLng?) -> Unit {

    override fun invoke(location: LatLng?) {
        val walkingTour = EToursApp.instance.mDataManager.dataFromServer.getWalkingTour(tourNumber)
        if (walkingTour.isCircular) {
            TourCircularMaker.makeTourCircular(walkingTour, location)
        }
        // This reset comes after any circular adjustment, so the preview always starts at index 0
        // whatever index the tour held before.
        walkingTour.currentStopIndex = 0
        activity.mViewHolder.mToolbarStatus.text = activity.getString(R.string.walking_tour_preview, walkingTour.tourTitle)
        activity.showTourTotalDistance(walkingTour)

        // The tour becomes current before its markers are drawn and the camera moves.
        EToursApp.instance.mDataManager.currentTour = walkingTour
        activity.mEtMap.showTourMarkers(walkingTour)
        val bounds = walkingTour.calcTourBounds()
        activity.mEtMap.moveCameraToBounds(bounds, true)

        AppLog.d(activity.LOG_TAG, "Showing tour \"${walkingTour.tourTitle}\" in preview ")
        activity.mProgressSpinner.hideProgressSpinner(activity)
    }
}

internal fun goIntoWalkingTourPreviewTask(tourNumber: Int, activity: MainActivity): (LatLng?) -> Unit =
        MainActivityGoIntoWalkingTourPreviewLambda(tourNumber, activity)
