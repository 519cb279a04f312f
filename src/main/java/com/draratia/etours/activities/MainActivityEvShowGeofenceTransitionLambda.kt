/*
 * Reacts to geofence transition events. Entering a geofence dismisses any stop details dialog
 * still held by the activity. Dwelling with no dialog showing posts two EventBus events, one to
 * show the stop details dialog and one to advance past that stop, and then saves the stop as last
 * shown. Exiting only logs. The geofence ID is also used as the stop ID when looking the stop up
 * in the current tour.
 */
package com.draratia.etours.activities

import com.draratia.etours.EToursApp
import com.draratia.etours.uicontrols.TourCurrentStopDetailsDialog
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.Preferences
import com.google.android.gms.location.Geofence
import org.greenrobot.eventbus.EventBus

private class MainActivityEvShowGeofenceTransitionLambda(
        private val event: MainActivity.EvShowGeofenceTransition,
        val activity: MainActivity
) : () -> Unit {
    override fun invoke() {
        when {
            event.geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER -> {
                AppLog.i(activity.LOG_TAG, "Notification: User has entered the geofence")
                // Dismissing the dialog does not set mCurrentStopDetailsDialog to null, so the
                // dwell check below relies on isShowing for a dismissed dialog.
                if (activity.mCurrentStopDetailsDialog != null) {
                    AppLog.i(activity.LOG_TAG, "Notification: Previous stop details dialog still open; dismissing it: ${activity.mCurrentStopDetailsDialog}")
                    activity.mCurrentStopDetailsDialog?.dismiss()
                }
            }
            event.geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL -> {
                // A dialog object that exists but is not showing counts the same as no dialog, so
                // the dwell still proceeds.
                if (activity.mCurrentStopDetailsDialog == null || !activity.mCurrentStopDetailsDialog!!.isShowing) {
                    AppLog.i(activity.LOG_TAG, "Notification: Geofence dwell received with no dialog shown and lastShown is " +
                            "${TourCurrentStopDetailsDialog.lastShownGeofenceId} while current is ${event.geofenceID}")

                    EventBus.getDefault().post(MainActivity.EvShowStopDetailsDialog(event.geofenceID))
                    // The details dialog event above is posted even when this lookup fails; only
                    // the advance and the saved stop ID depend on finding the stop.
                    val stop = EToursApp.instance.mDataManager.findStopByIdInCurrentTour(event.geofenceID)
                    if (stop != null) {
                        EventBus.getDefault().post(MainActivity.EvMoveToNextStop(stop))
                        Preferences.saveLastShownStopId(event.geofenceID)
                    } else {
                        AppLog.w(activity.LOG_TAG, "Current stop with geofence id ${event.geofenceID} not found")
                    }
                }
            }
            event.geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT -> {
                AppLog.i(activity.LOG_TAG, "User has exited the geofence")
            }
        }
    }
}

internal fun evShowGeofenceTransitionTask(event: MainActivity.EvShowGeofenceTransition, activity: MainActivity) =
        MainActivityEvShowGeofenceTransitionLambda(event, activity).invoke()
