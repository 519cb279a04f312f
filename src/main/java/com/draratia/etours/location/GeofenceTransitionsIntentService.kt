/*
 * Handles geofence transition intents that are queued as JobIntentService work. onHandleWork drops
 * errored events and any transition other than enter, exit or dwell. It then passes the triggering
 * geofences to processGeofenceTransitionDetails, which sorts them by request id. The whole-city id
 * drives area enter and exit through StateManager after a fresh map-zone check. The tour stop
 * perimeter id sets AppLocationProvider's near-a-stop flag on the UI thread. Walking tour ids are
 * looked up in the geofence database and then become either an EventBus event for MainActivity or
 * a system notification.
 */
package com.draratia.etours.location

import android.content.Context
import android.content.Intent
import android.util.Log

import androidx.core.app.JobIntentService

import com.draratia.etours.EToursApp
import com.draratia.etours.EtEvent
import com.draratia.etours.EtState
import com.draratia.etours.StateManager
import com.draratia.etours.activities.MainActivity
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.LOG_TAG
import com.draratia.etours.utils.NotificationHelper
import com.draratia.etours.utils.onUiThread
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent
import com.google.common.truth.Truth

import org.greenrobot.eventbus.EventBus

/**
 * Each queued intent gets one onHandleWork call, which JobIntentService runs on a background
 * thread rather than the main thread.
 */
class GeofenceTransitionsIntentService : JobIntentService() {
    override fun onHandleWork(intent: Intent) {
        val geofencingEvent = GeofencingEvent.fromIntent(intent)
        // An errored event has no usable transition or geofence list, so it is only logged, with
        // its code mapped by getErrorString, and dropped.
        if (geofencingEvent.hasError()) {
            val errorMessage = getErrorString(geofencingEvent.errorCode)
            Log.e(LOG_TAG, errorMessage)
            return
        }

        // Get the transition type.
        val geofenceTransition = geofencingEvent.geofenceTransition

        // Test that the reported transition was of interest.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER ||
            geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT
            || geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL
        ) {

            // Get the geofences that were triggered. A single event can trigger multiple geofences.
            val triggeringGeofences = geofencingEvent.triggeringGeofences
            // Process the transition for the triggering geofences.
            processGeofenceTransitionDetails(geofenceTransition, triggeringGeofences)

        } else {
            // Log the error.
            Log.e(LOG_TAG, "Unsupported transition $geofenceTransition")
        }
    }

    /**
     * Picks one of two deliveries. When a MainActivity is shown, a transition of any type is
     * posted as EvShowGeofenceTransition, but only in WALKING_TOUR state and only while
     * GeofenceManager is not adding or removing walking tour geofences. When none is shown, only a
     * dwell produces a notification, and enter or exit is just logged.
     * processGeofenceTransitionDetails calls it from its database lookup callback.
     */
    fun sendWalkingTourNotification(geofenceTransition: Int, stopId: String, stopTitle: String) {
        Log.i(
            LOG_TAG, ("Notifications: sendWalkingTourNotification with transition: "
                    + geofenceTransition + "  stopId: " + stopId
                    + " stopTitle:" + stopTitle)
        )
        // This is checked first, so when no MainActivity is shown, the state machine and
        // GeofenceManager are never consulted.
        var isMainActivityShown = EToursApp.getInstance().isAnyMainActivityShown()
        if (isMainActivityShown) {
            if (StateManager.getState() == EtState.WALKING_TOUR) {
                // Events arriving while GeofenceManager adds or removes walking tour geofences are ignored.
                val manager = GeofenceManager.getInstance(EToursApp.appContext())
                if (!manager.isProcessingWalkingTourGeofences) {
                    AppLog.i(
                        LOG_TAG,
                        "Notifications: State machine is initialized, we are posting an event in ${StateManager.getState()} state"
                    )
                    // Main activity is shown, post an event to it
                    EventBus.getDefault()
                        .post(MainActivity.EvShowGeofenceTransition(geofenceTransition, stopId))
                } else {
                    AppLog.i(
                        LOG_TAG,
                        "Notifications: GeofenceManager is processing geofence  add / remove, ignore current one"
                    )
                }
            } else {
                AppLog.w(
                    LOG_TAG,
                    "Notifications: Walking tour geofence was hit while the app is in ${StateManager.getState()} state"
                )
            }

        } else {
            // Without a visible activity, only a dwell is worth a notification, so a passing enter
            // or exit does not alert the user.
            if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_DWELL) {
                // If main activitity is not shown, post a notification
                val result = kotlin.runCatching {
                    AppLog.i(
                        LOG_TAG,
                        "Notifications: State machine not initialized, we are posting a notification"
                    )
                    NotificationHelper.showWalkingTourNotification(
                        geofenceTransition,
                        stopId,
                        stopTitle
                    )
                }
                AppLog.i(
                    LOG_TAG, "Notifications: isFailure:" + result.isFailure
                            + " isSuccess:" + result.isSuccess + " exception: " + result.exceptionOrNull()
                )

            } else {
                AppLog.d(
                    LOG_TAG,
                    "Notifications: We are a non-dwell walking tour geofence transition"
                )
            }
        }
    }

    /**
     * Walks the triggering geofences in order. Special ids are acted on immediately for each
     * geofence, while walking tour ids are collected and only the first is kept. Example: ids
     * [whole city, tour stop A, tour stop B] run processWholeAreaGeofence, keep A, and log a
     * warning for B. When nothing was kept, no database lookup happens.
     */
    private fun processGeofenceTransitionDetails(
        geofenceTransition: Int,
        triggeringGeofences: List<Geofence>
    ) {
        AppLog.i(
            LOG_TAG,
            "Processing geofence event " + geofenceTransition + " for " + triggeringGeofences.size + " geofences"
        )
        val walkingTourGeofenceIds: MutableList<String> = mutableListOf()
        for (geofence in triggeringGeofences) {
            if (geofence.getRequestId() == GeofenceManager.SPECIAL_WHOLE_CITY_GEOFENCE_GUID) {
                processWholeAreaGeofence(geofenceTransition)
            } else if (geofence.getRequestId() == GeofenceManager.SPECIAL_TOUR_STOP_PERIMETER_GEOFENCE_GUID) {
                AppLog.i(LOG_TAG, "We have triggered the tour stop perimeter Geofence!")
                throttleLocationUpdates(geofenceTransition, geofence)
            } else if (isWalkingTourId(geofence.getRequestId())) {
                // For walking tour geofences we will support only one at a time
                if (walkingTourGeofenceIds.isEmpty()) {
                    walkingTourGeofenceIds.add(geofence.getRequestId())
                } else {
                    AppLog.w(
                        LOG_TAG,
                        "We are triggering multiple walking tour geofences at the same time (${geofence.getRequestId()}!"
                    )
                }
            } else {
                AppLog.w(
                    LOG_TAG,
                    "Unknown geofence type hit, id " + geofence.getRequestId()
                )
            }
        }
        if (walkingTourGeofenceIds.isNotEmpty()) {
            // Only proceed with single walking tour geofence
            Truth.assertThat(walkingTourGeofenceIds.size).isEqualTo(1)
            AppLog.i(
                LOG_TAG, "Hit walking tour geofence with id "
                        + walkingTourGeofenceIds[0] + " with transition " + getTransitionString(geofenceTransition)
            )
            // The lookup is asynchronous, and only whether a record exists matters. The stop id
            // and title come from the request id string itself. For an id made of the prefix, 42
            // and Old Bridge joined by ';', split gives part 1 = 42 and part 2 = Old Bridge. An id
            // with no database record is logged and never reaches sendWalkingTourNotification.
            GeofenceStateData.geofenceDaoAsync
                .findById(walkingTourGeofenceIds[0]) { geofenceRecord: GeofenceRecord? ->
                    if (geofenceRecord != null) {
                        // Walking tour geofence ids have the format
                        // TOUR_STOP_;stopId;stopTitle
                        val geofenceParts =
                            walkingTourGeofenceIds[0].split(";").toTypedArray()
                        val stopId = geofenceParts[1]
                        val stopTitle = geofenceParts[2]
                        // Check if main activity is active
                        sendWalkingTourNotification(geofenceTransition, stopId, stopTitle)
                    } else {
                        AppLog.w(
                            LOG_TAG,
                            "Walking tour geofence geofence with id "
                                    + walkingTourGeofenceIds[0] + " fired, but ignoring as it is not in the database"
                        )
                    }
                }
        }
    }

    /**
     * Only dwell and exit on the perimeter geofence change the near-a-stop flag, and both changes
     * are posted through onUiThread. Enter leaves the flag as it is.
     */
    private fun throttleLocationUpdates(transition: Int, geofence: Geofence) {
        when (transition) {
            Geofence.GEOFENCE_TRANSITION_DWELL -> onUiThread {
                AppLocationProvider.setNearAStop(true)
            }

            Geofence.GEOFENCE_TRANSITION_EXIT -> onUiThread {
                AppLocationProvider.setNearAStop(false)
            }

            Geofence.GEOFENCE_TRANSITION_ENTER -> {}
        }
    }

    /**
     * Walking tour geofence ids have the format (TOUR_STOP_;stopId;stopTitle), so their first
     * ';'-separated part is the tour stop prefix
     */
    private fun isWalkingTourId(requestId: String): Boolean {
        // Compares the text before the first ';' with the prefix, or the whole id when it has no
        // ';'. This means an id equal to the bare prefix also counts as a walking tour id.
        return requestId.split(";").toTypedArray()[0] == GeofenceManager.TOUR_STOP_GEOFENCE_PREFIX
    }

    /**
     * An enter that arrives when the state machine is not initialized, when the state is before
     * WAITING_FOR_LOCATION, or when no MainActivity is shown, only shows the entrance notification
     * and returns. Every other case, including exits and dwells, is checked against the current
     * position by checkIfInMapZone before any state change.
     */
    private fun processWholeAreaGeofence(geofenceTransition: Int) {
        AppLog.d(
            LOG_TAG,
            "Got a whole area geofence hit with transition " + getTransitionString(geofenceTransition)
        )
        // This check relies on EtState ordering. ENTER before initialization, or in a state
        // before WAITING_FOR_LOCATION, only shows a notification and skips the location check.
        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER && (!StateManager.isStateMachineInitialized()
                    || StateManager.getState() < EtState.WAITING_FOR_LOCATION)
        ) {
            AppLog.d(
                LOG_TAG,
                "App not intialized, show enter whole area notification"
            )
            NotificationHelper.showWholeAreaEntranceNotification()
            return
        } else if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER && !EToursApp.getInstance()
                .isAnyMainActivityShown()
        ) {
            AppLog.d(
                LOG_TAG, "Main activity not shown, show enter whole area notification"
            )
            NotificationHelper.showWholeAreaEntranceNotification()
            return
        }
        // The callback acts only when the position check agrees with the transition. Inside the
        // area with an enter sends OnEnterArea, but only from OUT_OF_AREA_MAP. Outside the area
        // with an exit sends OnExitArea, but only from IN_AREA_MAP. Any other combination,
        // including every dwell, is logged and ignored.
        AppLocationProvider.checkIfInMapZone { insideArea ->
                    var state = StateManager.getState()
                    // The comparison is against Boolean.TRUE, so both a false and a null result
                    // take the outside branch.
                    if (insideArea == java.lang.Boolean.TRUE) {
                        // Only an enter transition is acted upon while inside the area
                        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_ENTER) {
                            if (state == EtState.OUT_OF_AREA_MAP) {
                                StateManager.transition(EtEvent.OnEnterArea)
                            } else {
                                AppLog.i(
                                    LOG_TAG,
                                    "Ignoring enter geofence event on whole area geofence in $state mode, because it is valid only in OUT_OF_AREA_MAP mode"
                                )
                            }
                        } else {
                            AppLog.w(
                                LOG_TAG,
                                "Ignoring exit geofence event on whole area geofence as we are still inside the area"
                            )
                        }
                    } else {
                        // Only an exit transition is acted upon while outside the area
                        if (geofenceTransition == Geofence.GEOFENCE_TRANSITION_EXIT) {
                            if (state == EtState.IN_AREA_MAP) {
                                StateManager.transition(EtEvent.OnExitArea)
                            } else {
                                AppLog.i(
                                    LOG_TAG,
                                    "Ignoring Exit grofence event on whole area geofence in $state mode, because it is valid only in IN_AREA_MAP mode"
                                )
                            }
                        } else {
                            AppLog.w(
                                LOG_TAG,
                                "Ignoring enter geofence event on whole area geofence as we are still outside the area"
                            )
                        }
                    }
                }
    }

    /**
     * Gets a string representation of an error code.
     *
     */
    private fun getErrorString(errorCode: Int): String {
        // Any code other than the three listed maps to the unknown-error text, so the error is
        // still logged.
        return when (errorCode) {
            GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE -> "Geofences: Geofence not availalbe"
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_GEOFENCES -> "Geofences: You have requested too many geofences"
            GeofenceStatusCodes.GEOFENCE_TOO_MANY_PENDING_INTENTS -> "Geofences: Too many pending intents"
            else -> "Geofences: Unknown error"
        }
    }

    /**
     * Maps geofence transition types to their human-readable equivalents.
     *
     * @param transitionType A transition type constant defined in Geofence
     * @return A String indicating the type of transition
     */
    private fun getTransitionString(transitionType: Int): String {
        // Used only to build log messages; it does not affect which branch handles a transition.
        return when (transitionType) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> "Enter transition"
            Geofence.GEOFENCE_TRANSITION_EXIT -> "Exit transition"
            Geofence.GEOFENCE_TRANSITION_DWELL -> "Dwell transition"
            else -> "Unknown transition"
        }
    }

    companion object {
        /**
         * JobIntentService queues all of this service's work under this one id, so every enqueue
         * must pass the same value.
         */
        const val JOB_ID = 1000

        /**
         * Queues the intent for onHandleWork under JOB_ID, without the caller having to name the
         * class or the id.
         */
        fun enqueueWork(context: Context, intent: Intent) {
            enqueueWork(
                context,
                GeofenceTransitionsIntentService::class.java,
                JOB_ID,
                intent
            )
        }
    }
}
