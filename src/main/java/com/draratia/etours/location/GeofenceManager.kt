/*
 * Registers and removes Play services geofences for a walking tour and for the whole map area, and
 * mirrors each registration in a local geofence table through GeofenceStateData.geofenceDaoAsync.
 * Walking tour stops pass through a FIFO queue. The stop at the head gets a stop geofence and a
 * wider perimeter geofence, but only after every walking tour geofence recorded in the table has
 * been removed. As a result, once the queue drains, only the last queued stop's pair stays
 * registered. The IDs to remove come from the table, so rows are written only after the client
 * accepts a registration, and they are deleted after each removal attempt.
 */
package com.draratia.etours.location

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.Location

import com.draratia.etours.EToursApp
import com.draratia.etours.data.WalkingTourStopData
import com.draratia.etours.utils.AppLog
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingClient
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import java.util.ArrayList
import java.util.LinkedList
import java.util.Queue

/**
 * Private constructor, so instances come only from getInstance, which passes the application
 * context.
 */
class GeofenceManager private constructor(context: Context) {

    private val mGeofencingClient: GeofencingClient = LocationServices.getGeofencingClient(context)

    /**
     * Built on first use and then reused by every addGeofences call, so walking tour and whole
     * area geofences deliver transitions through the same broadcast. Request code 0 with
     * FLAG_UPDATE_CURRENT makes a later matching getBroadcast update the existing pending intent's
     * extras instead of creating another.
     */
    private val geofencePendingIntent: PendingIntent by lazy {

        AppLog.i(TAG, "Creating pending intent")
        val intent = Intent(EToursApp.appContext(), GeofenceTransitionsIntentService::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT

        PendingIntent.getBroadcast(EToursApp.appContext(), 0, StartJobIntentServiceReceiver.getIntent(context, intent, GeofenceTransitionsIntentService.JOB_ID), PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Shared, mutable builder for walking tour geofences, and the remote config responsiveness
     * read here is fixed at the first build. Because it requests dwell transitions,
     * makeGeofencesForAStop sets a loitering delay on it before each build.
     */
    private val mGeofenceBuilder by lazy {
        Geofence.Builder()
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setNotificationResponsiveness(FirebaseRemoteConfig.getInstance().getLong("GEOFENCE_NOTIFICATION_RESPONSIVENESS_MS").toInt())
            .setTransitionTypes(
                Geofence.GEOFENCE_TRANSITION_ENTER
                        or Geofence.GEOFENCE_TRANSITION_EXIT
                        or Geofence.GEOFENCE_TRANSITION_DWELL
            )
    }

    /**
     * Fixed request id and a one minute (60 * 1000 ms) responsiveness; only the circular region
     * changes between builds in setWholeAreaGeofence.
     */
    private val mWholeAreaGeofenceBuilder by lazy {
        Geofence.Builder()
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setNotificationResponsiveness(60 * 1000)
            .setRequestId(SPECIAL_WHOLE_CITY_GEOFENCE_GUID)
            .setExpirationDuration(Geofence.NEVER_EXPIRE)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
    }

    /**
     * The head stays in the queue until its add has finished, so a non-empty queue means a chain
     * of processAddWithRemove calls is in flight.
     */
    private val mWalkingTourGeofenceQueue: Queue<WalkingTourStopData> = LinkedList<WalkingTourStopData>()

    val isProcessingWalkingTourGeofences : Boolean
        get() { return !mWalkingTourGeofenceQueue.isEmpty()  }

    /**
     * Processing starts only if the queue was empty before this add. Only the caller that starts
     * the queue gets a real result, delivered once the queue drains. Callers that join a running
     * queue get true at once, before their stop is registered.
     */
    fun setWalkingTourStopGeofence(tourStop: WalkingTourStopData, callback: ((success: Boolean) -> Unit)?) {

        val isProcessing = !mWalkingTourGeofenceQueue.isEmpty()
        mWalkingTourGeofenceQueue.add(tourStop)
        AppLog.i(TAG, "GeofenceQueue: added a task to add geofence \"${tourStop.titleJson}\", queue length is " + mWalkingTourGeofenceQueue.size )
        if(!isProcessing) {
            // Start processing the queue
            AppLog.i(TAG, "GeofenceQueue: Started the queue")
            this.processAddWithRemove(callback);
        } else {
            if(callback != null)
                callback(true);
        }
    }

    // First removes all walking tour geofences, then adds the ones for the stop at the head of the queue
    // We add two objects the tour stop and perimeter, so they are almost simultaneously added or removed
    private fun processAddWithRemove(callback: ((success: Boolean) -> Unit)? = null) {

        // Non-null because this is reached only with at least one entry: one just added by
        // setWalkingTourStopGeofence, or one left after removing the previous head.
        val tourStop = mWalkingTourGeofenceQueue.peek()!!
        AppLog.d(TAG, "Setting up geofence for tour stop " + tourStop.titleJson + " radius " + tourStop.radius)

        // Build geofence based on currentTourStop
        val geofenceRecordList = makeGeofencesForAStop(tourStop)

        setWalkingTourGeofences(geofenceRecordList, {
            success ->
            if(success) {
                // Index 0 is the stop geofence and index 1 the perimeter, matching the order
                // makeGeofencesForAStop adds them.
                AppLog.i(TAG, "Geofence title:\"" + tourStop.titleJson + "\" radius:" + geofenceRecordList[0].radius + " perimeterRadius:" + geofenceRecordList[1].radius+ " purpose:" + geofenceRecordList[0].purpose + " inserted!!!")
            } else {
                AppLog.w(TAG, "Failed to set walking tour geofence " + tourStop.titleJson)
            }
            // The head is dropped whether or not the add succeeded, so a failing stop doesn't
            // stall the queue.
            mWalkingTourGeofenceQueue.remove()
            AppLog.i(TAG, "GeofenceQueue: removed a task, queue length is " + mWalkingTourGeofenceQueue.size)

            // Done, now process others
            if(!mWalkingTourGeofenceQueue.isEmpty()) {
                // The starting caller's callback is handed on, so it fires once the queue empties,
                // with the result of the last stop added.
                this.processAddWithRemove(callback)
            } else {
                if(callback != null)
                    callback(success);
                AppLog.i(TAG, "GeofenceQueue: Stopped the queue")
            }
        })
    }

    /**
     * Returns exactly two records from the shared builder: the stop geofence, then the perimeter
     * geofence around the same center.
     */
    private fun makeGeofencesForAStop(tourStop: WalkingTourStopData) : MutableList<GeofenceRecord> {

        val result = ArrayList<GeofenceRecord>()

        // The request id joins the prefix, stop id and title with semicolons, e.g. stop 7 gives
        // "TOUR_STOP_;7;" followed by the title. Expiration is configured in hours, so 2 hours
        // becomes 2*60*60*1000 = 7,200,000 ms.
        mGeofenceBuilder
            .setRequestId(TOUR_STOP_GEOFENCE_PREFIX + ";" + tourStop.stopId + ";" + tourStop.titleJson)
            .setExpirationDuration(FirebaseRemoteConfig.getInstance().getLong("GEOFENCE_EXPIRATION_WALKING_TOUR_HOURS")*60*60*1000)
            .setLoiteringDelay(FirebaseRemoteConfig.getInstance().getLong("GEOFENCE_ENTRY_TIMEOUT_MS").toInt())
            .setCircularRegion(tourStop.coordinateLat, tourStop.coordinateLong, tourStop.radius.toFloat())

        var geofence = mGeofenceBuilder.build()
        var geofenceObject = GeofenceRecord(
            geofence.requestId,
            GeofencePurpose.TOUR_STOP,
            tourStop.coordinateLat,
            tourStop.coordinateLong,
            tourStop.radius.toDouble()
        )
        geofenceObject.geofence = geofence
        result.add(geofenceObject)

        // Expiration, responsiveness and transition types carry over from the stop geofence. Only
        // the id, a zero loitering delay and the radius change, the radius scaled by
        // PERIMETER_MULTIPLIER: a 50 m stop with multiplier 1.5 gives a 75 m perimeter. Every
        // stop's perimeter uses the same constant id.
        mGeofenceBuilder
            .setRequestId(SPECIAL_TOUR_STOP_PERIMETER_GEOFENCE_GUID)
            .setLoiteringDelay(0)
            .setCircularRegion(tourStop.coordinateLat, tourStop.coordinateLong,
                tourStop.radius.toFloat() * FirebaseRemoteConfig.getInstance().getDouble("PERIMETER_MULTIPLIER").toFloat())

        geofence = mGeofenceBuilder.build()
        geofenceObject = GeofenceRecord(
            geofence.requestId,
            GeofencePurpose.TOUR_STOP_PERIMETER,
            tourStop.coordinateLat,
            tourStop.coordinateLong,
            tourStop.radius * FirebaseRemoteConfig.getInstance().getDouble("PERIMETER_MULTIPLIER").toFloat()
        )

        geofenceObject.geofence = geofence
        result.add(geofenceObject)

        return result
    }

    /**
     * Recomputes the region from the current map bounds on each call, and the record stores the
     * Float radius as a Double.
     */
    fun setWholeAreaGeofence() {

        val (center, radius) = calculateGlobalGeofence()

        mWholeAreaGeofenceBuilder.setCircularRegion(
            center.latitude,
            center.longitude,
            radius
        )

        val geofence = mWholeAreaGeofenceBuilder.build()


        val geofenceObject = GeofenceRecord(geofence.requestId, GeofencePurpose.WHOLE_AREA, center.latitude, center.longitude, radius.toDouble())

        doSetWholeAreaGeofence(geofenceObject, geofence)
    }

    /**
     * The table row is updated only after the client reports success. A failure is only logged,
     * and no result reaches the caller.
     */
    private fun doSetWholeAreaGeofence(geofenceObject: GeofenceRecord, geofence: Geofence) {

        AppLog.i(TAG, "doSetWholeAreaGeofence Setting whole area geofence")

        try {

            val geofencingRequest = GeofencingRequest.Builder()
                .let {
                    it.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL)
                    it.addGeofence(geofence)
                    it.build()
                }

            mGeofencingClient.addGeofences(geofencingRequest, geofencePendingIntent).run {
                addOnSuccessListener {
                    AppLog.d(TAG, "Whole area geofence successfully registered")
                    GeofenceStateData.geofenceDaoAsync.updateGeofence(geofenceObject, {
                        AppLog.d(TAG, "WholeArea geofence successfully inserted into database")
                    })
                }
                addOnFailureListener {
                    AppLog.e(TAG, "Failed to successfully register WholeArea geofence " + it)
                }
            }
        } catch (e: SecurityException) {
            // Play services throws SecurityException from addGeofences when location permission
            // hasn't been granted; here it is only logged.
            AppLog.e(TAG, "Application does not have necessary permissions to use geofences")
        }
    }

    /**
     * Removes every geofence whose id is stored under the two walking tour purposes. Table rows
     * are deleted even when client removal fails, and doneCallback reports only the client result.
     * With no stored rows, the client isn't called and doneCallback gets true.
     */
    fun clearAllWalkingTourGeofences(doneCallback: ((success: Boolean) -> Unit)? = null) {

        AppLog.d(TAG, "clearAllWalkingTourGeofences called with queue " + mWalkingTourGeofenceQueue.size);

        val purposes = arrayOf(GeofencePurpose.TOUR_STOP, GeofencePurpose.TOUR_STOP_PERIMETER)
        GeofenceStateData.geofenceDaoAsync.getAll(purposes, { geofences ->

            if(geofences.isNotEmpty()) {

                AppLog.d(TAG, "Got a list of " + geofences.size + " walking tour geofences from local database to delete")

                // Make the list
                val idsList = geofences.map { geofence -> geofence.geofenceID }

                mGeofencingClient.removeGeofences(idsList)
                    .addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        AppLog.i(TAG, "Previous " + geofences.size + " walking tour geofences (" + idsList + ") successfully removed")
                    } else {
                        AppLog.w(TAG, "Failed to successfully remove previous walking geofences")
                    }

                    GeofenceStateData.geofenceDaoAsync.deleteAll(purposes, { deleteCount ->
                        AppLog.d(TAG, deleteCount.toString() + " walking tour geofences succesfully deleted from the database")
                        if(doneCallback != null)
                            doneCallback(task.isSuccessful)
                    })
                }
            } else {
                if(doneCallback != null)
                    doneCallback(true);

            }
        })
    }


    companion object {

        private const val TAG = "GeofenceManager"

        const val SPECIAL_WHOLE_CITY_GEOFENCE_GUID = "587cf57f-1262-4fdc-a938-0c0914891de1-yerevan"
        const val SPECIAL_TOUR_STOP_PERIMETER_GEOFENCE_GUID = "51246f65-f486-4235-83ef-75e0be38fc49-yerevan"

        const val TOUR_STOP_GEOFENCE_PREFIX = "TOUR_STOP_"

        /**
         * Suppressed because the instance holds objects built from a Context; getInstance only
         * ever passes the application context.
         */
        @SuppressLint("StaticFieldLeak")

        @Volatile
        private var INSTANCE: GeofenceManager? = null

        /**
         * Synchronized, so concurrent first calls create a single instance. Later calls ignore
         * their context argument.
         */
        @Synchronized
        fun getInstance(context: Context): GeofenceManager {
            if (INSTANCE == null) {
                INSTANCE = GeofenceManager(context.applicationContext)
            }
            return INSTANCE!!
        }

    }

    /**
     * Removes the fixed whole area id, then deletes its table row whatever the removal result. The
     * callback runs only after that delete and gets no success flag.
     */
    fun clearWholeAreaGeofence(callback: (() -> Unit)? = null) {
        AppLog.d(TAG, "Removing whole are geofence")

        val geofenceID = SPECIAL_WHOLE_CITY_GEOFENCE_GUID
        val list = listOf<String>(geofenceID)
        mGeofencingClient.removeGeofences(list).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                AppLog.d(TAG, "WholeArea geofence successfully removed")
            } else {
                AppLog.d(TAG, "WholeArea geofence failed to successfully remove previous geofences")
            }
            GeofenceStateData.geofenceDaoAsync.delete(geofenceID, {
                AppLog.d(TAG, it.toString() + " geofence (WholeAreaGeofence) succesfully deleted from database")

                if(callback != null)
                    callback()
            })
        }
    }

    /**
     * The radius is the ground distance from (0,0) to (halfSpan, halfSpan) degrees, where halfSpan
     * is the larger of the half latitude and half longitude spans. Example: bounds spanning 0.2 by
     * 0.1 degrees give halfSpan 0.1. Location.distanceTo then returns about 15.7 km, the diagonal
     * of a 0.1 degree square at the equator.
     */
    private fun calculateGlobalGeofence() : Pair<LatLng, Float> {

        val bounds = EToursApp.getInstance().mDataManager.dataFromServer.settings
        val center = bounds.calcMapAreaCenter()
        val halfSpanInDegrees = maxOf ( (bounds.mapLocationTopRight.latitude - bounds.mapLocationBottomLeft.latitude) / 2.0, (bounds.mapLocationTopRight.longitude - bounds.mapLocationBottomLeft.longitude) / 2.0)

        val cornerLocation = Location("GPS")
        cornerLocation.latitude = halfSpanInDegrees
        cornerLocation.longitude = halfSpanInDegrees
        val originLocation = Location("GPS")

        val radius = cornerLocation.distanceTo(originLocation)

        AppLog.i(TAG, "Whole city geofence center is " + center + " and radius is " + radius + "m")

        return Pair(center, radius)
    }

    private fun setWalkingTourGeofences(geofenceRecord: GeofenceRecord, callback: ((success: Boolean) -> Unit)? = null) {
        setWalkingTourGeofences(listOf(geofenceRecord), callback)
    }

    /**
     * Always clears every stored walking tour geofence first and adds the list afterwards, whether
     * or not the clear succeeded, so the callback reflects only the add.
     */
    private fun setWalkingTourGeofences(geofenceRecordList: List<GeofenceRecord>, callback: ((success: Boolean) -> Unit)? = null) {

        AppLog.v(TAG, "setWalkingTourGeofences called with a list of " + geofenceRecordList.size + " geofences");

        clearAllWalkingTourGeofences( { success ->

                AppLog.v(TAG, "Clear done now adding")

                // Add the new geofences once the previous ones are cleared
                doAddGeofences(geofenceRecordList, callback)
        })

    }


    /**
     * Registers all records' geofences in one request. The records go into the table only after
     * the client succeeds, and callback(true) waits for that insert.
     */
    private fun doAddGeofences(geofenceRecordList: List<GeofenceRecord>, callback: ((success: Boolean) -> Unit)? = null) {

        if(geofenceRecordList.isEmpty() && callback != null)
            callback(false);

        try {

            // Each record must carry its built Geofence; makeGeofencesForAStop sets it on both
            // records.
            val listOfGeofence = geofenceRecordList.map { it.geofence!! }

            AppLog.v(TAG, "doAddGeofences called, pending intent is " + geofencePendingIntent + ", ids: " + listOfGeofence.map { it.requestId } + " ")


            mGeofencingClient.addGeofences(getGeofencingRequest(listOfGeofence), geofencePendingIntent).run {

                addOnSuccessListener {
                    AppLog.d(TAG, "Geofences successfully registered")
                    GeofenceStateData.geofenceDaoAsync.insertAll(geofenceRecordList.toTypedArray()) {
                        AppLog.d(TAG, it.toString() + " geofences succesfully inserted into database")
                        if(callback != null)
                            callback(true)
                    }
                }
                addOnFailureListener {
                    AppLog.d(TAG, "Failed to successfully register geofences " + it)
                    if(callback != null)
                        callback(false)
                }
            }
        } catch (e: SecurityException) {
            // A permission failure reports false to the callback, unlike the whole area path,
            // which only logs.
            AppLog.e(TAG, "Application does not have necessary permissions to use geofences")
            if(callback != null)
                callback(false)
        }

    }

    private fun getGeofencingRequest(geofenceList: List<Geofence>): GeofencingRequest {

        // With initial trigger DWELL, a geofence the device is already inside at registration
        // fires a dwell transition after the loitering delay instead of an immediate enter.
        return GeofencingRequest.Builder()
            .let {
                it.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_DWELL)
                AppLog.v(TAG, "Adding " + geofenceList.size + " geofence(s) to the GeofencingRequest")
                it.addGeofences(geofenceList)
                it.build()
            }
    }

    /**
     * Clears walking tour geofences first and then the whole area one, ignoring the walking tour
     * result. The callback runs only after both have finished.
     */
    fun clearAllGeofences(callback: () -> Unit ) {

        AppLog.d(TAG, "ClearAll celled with queue " + mWalkingTourGeofenceQueue.size);

        clearAllWalkingTourGeofences( {
                success ->
            clearWholeAreaGeofence( callback )
        })
    }

}
