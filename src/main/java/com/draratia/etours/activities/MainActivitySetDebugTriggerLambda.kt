/*
 * Simulates arrival at the current tour stop for debugging. With a current tour, it hides the main
 * icon when gifts exist, dismisses any earlier stop details dialog, creates a dialog for the
 * current stop and posts an event to advance past that stop. Without a tour it only logs a
 * warning.
 */
package com.draratia.etours.activities

import android.view.View
import com.draratia.etours.EToursApp
import com.draratia.etours.uicontrols.TourCurrentStopDetailsDialog
import com.draratia.etours.utils.AppLog
import org.greenrobot.eventbus.EventBus

private class MainActivitySetDebugTriggerLambda(
        private val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        if (EToursApp.instance.mDataManager.currentTour != null) {
            if (activity.mGifts.size > 0) {
                activity.mViewHolder.mMainIcon.visibility = View.INVISIBLE
            } else {
                activity.mViewHolder.mMainIcon.visibility = View.VISIBLE
            }

            if (activity.mCurrentStopDetailsDialog != null) {
                AppLog.i(activity.LOG_TAG, "Previous stop details dialog still open; dismissing it: ${activity.mCurrentStopDetailsDialog}")
                activity.mCurrentStopDetailsDialog?.dismiss()
            }


            val stop = EToursApp.instance.mDataManager.findCurrentStop()
            if (stop != null) {
                // Unlike a real dwell, which posts a show-details event, this builds the dialog
                // directly and stores it, so the next trigger or geofence entry can dismiss it.
                activity.mCurrentStopDetailsDialog = TourCurrentStopDetailsDialog(activity, stop.stopData.stopId)
                EventBus.getDefault().post(MainActivity.EvMoveToNextStop(stop))
            }
            AppLog.i(activity.LOG_TAG, "Faking Dwell transition")
        } else {
            AppLog.w(activity.LOG_TAG, "Debug button present when there is not tour!")
        }
    }
}

internal fun debugTriggerTask(activity: MainActivity) = MainActivitySetDebugTriggerLambda(activity).invoke()
