/*
 * Builds and posts the app's notifications: geofence alerts for a tour stop or for the whole area,
 * push-message alerts, and an ongoing tour notification that is returned to the caller instead of
 * posted. Each posting path gets the NotificationManager and creates its channel first on API 26+.
 * It then wraps a MainActivity intent in a PendingIntent and finishes through the shared builder
 * and default sound. Both geofence alerts post under NOTIFICATION_ID, so a newer one replaces the
 * older. The object also keeps the stop id and transition read from a tapped intent by
 * setGeofenceData until invalidate resets them.
 */
package com.draratia.etours.utils

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.RingtoneManager
import android.os.Build

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.draratia.etours.EToursApp
import com.draratia.etours.R
import com.draratia.etours.activities.MainActivity
import com.draratia.etours.data.PendingIntentCategory

object NotificationHelper {
    const val NOTIFICATION_ID = 777
    const val TOUR_STOP_NOTIFICATION_REQUEST_CODE = 1
    const val WHOLE_AREA_ENTRANCE_REQUEST_CODE = 2
    const val FIREBASE_MESSAGING_REQUEST_CODE = 3
    const val QUIT_INTENT_REQUEST_CODE = 4
    const val SERVICE_INTENT_REQUEST_CODE = 5
    const val GEOFENCE_CHANNEL_ID = "channel_walking_tour_geofence"
    private const val ONGOING_TOUR_CHANNEL_ID = "eTours Yerevan_channel"
    private const val ONGOING_NOTIFICATION_ID = 31587
    const val GEOFENCE_ID_KEY = "geofence_id"
    const val GEOFENCE_TRANSITION_KEY = "transition_id"
    /**
     * Used for the transition when an intent has no transition extra or its text does not parse as
     * an Int.
     */
    const val GEOFENCE_TRANSITION_KEY_DEFAULT_VALUE = -10
    var mGeofenceId: String = ""
    var mGeofenceTransitionId: Int = GEOFENCE_TRANSITION_KEY_DEFAULT_VALUE
    /**
     * Only setGeofenceData sets this to true and only invalidate sets it back to false, so it
     * moves together with mGeofenceId and mGeofenceTransitionId.
     */
    var hasGeofenceData = false
        private set

    /**
     * Posts a notification to the app
     */
    private fun setUpNotifications(notificationType: PendingIntentCategory, text: String,
                                   requestCode: Int, extrasCallback: ((Intent) -> Unit)? = null) {
        val notificationManager =
            EToursApp.appContext().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        makeChannel(notificationManager)

        val intent = Intent(EToursApp.appContext(), MainActivity::class.java)
        // The category travels as its enum ordinal, so reordering PendingIntentCategory changes
        // how intents already held by posted notifications are read.
        intent.putExtra(PendingIntentCategory.INTENT_TYPE_KEY, notificationType.ordinal)
        // Runs before the PendingIntent is made so the caller's extras end up inside the wrapped
        // intent.
        extrasCallback?.invoke(intent)
        // With CLEAR_TOP and SINGLE_TOP an existing MainActivity is brought forward instead of
        // stacking a new one. FLAG_CANCEL_CURRENT below drops any earlier PendingIntent with the
        // same code, so the newest extras are delivered.
        intent.flags = Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP

        // The pending intent always uses the tour stop request code
        val pIntent = PendingIntent.getActivity(EToursApp.appContext(), TOUR_STOP_NOTIFICATION_REQUEST_CODE, intent, PendingIntent.FLAG_CANCEL_CURRENT)
        val builder = getNotificationBuilder(EToursApp.appContext(), GEOFENCE_CHANNEL_ID, "eTours Yerevan", text, pIntent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(GEOFENCE_CHANNEL_ID)
        }
        builder.setAutoCancel(true)
        setSound(builder)
        // Walking-tour and whole-area alerts share this id, so each replaces whichever of them is
        // showing.
        notificationManager.notify(NOTIFICATION_ID, builder.build())
    }

    fun showMessagingNotification(context: Context, message: String, title: String) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Push messages use their own channel, whose id comes from a string resource rather than
        // GEOFENCE_CHANNEL_ID.
        makeChannel(notificationManager, EToursApp.appContext().getString(R.string.firebase_notification_channel_id))
        val pIntent = PendingIntent.getActivity(context, FIREBASE_MESSAGING_REQUEST_CODE, Intent(context, MainActivity::class.java), PendingIntent.FLAG_UPDATE_CURRENT)
        val builder = getNotificationBuilder(context, EToursApp.appContext().getString(R.string.firebase_notification_channel_id), title, message, pIntent)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(EToursApp.appContext().getString(R.string.firebase_notification_channel_id))
        }
        builder.setAutoCancel(true)
        setSound(builder)
        // The fixed id 0 means each new push message replaces the previous one rather than
        // stacking.
        notificationManager.notify(0, builder.build())
    }

    fun showWalkingTourNotification(geofenceTransition: Int, stopId: String, stopTitle: String) {
        AppLog.d(LOG_TAG, "showWalkingTourNotification with transition $geofenceTransition stopId $stopId")
        // The transition is stored as text; setGeofenceData parses it back with toIntOrNull.
        setUpNotifications(PendingIntentCategory.WalkingTourIntent, EToursApp.getString(R.string.notification_text, stopTitle), TOUR_STOP_NOTIFICATION_REQUEST_CODE) {
            it.putExtra(GEOFENCE_ID_KEY, stopId)
            it.putExtra(GEOFENCE_TRANSITION_KEY, geofenceTransition.toString())
        }
    }

    fun showWholeAreaEntranceNotification() {
        AppLog.d(LOG_TAG, "showWholeAreaEntranceNotification")
        setUpNotifications(PendingIntentCategory.WholeAreaIntent, EToursApp.getString(R.string.whole_area_notification_text), WHOLE_AREA_ENTRANCE_REQUEST_CODE)
    }


    /**
     * Cancels only the geofence alert id; the ongoing tour notification has its own id and is left
     * in place.
     */
    fun removeGeofenceNotification(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(NOTIFICATION_ID)
    }

    /**
     * Removes the ongoing tour notification
     */
    fun removeOngoingTourNotification(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel(ONGOING_NOTIFICATION_ID)
        AppLog.i(LOG_TAG, "Notification No:$ONGOING_NOTIFICATION_ID is removed")
    }

    /**
     * Builds notification channel for API 26+ android versions
     */
    private fun makeChannel(mNotificationManager: NotificationManager, channelId: String = GEOFENCE_CHANNEL_ID) {
        // Creating a channel whose id already exists keeps that channel, so this can run before
        // every post.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val importance = NotificationManager.IMPORTANCE_HIGH
            val notificationChannel = NotificationChannel(channelId, "eTours Yerevan", importance)
            mNotificationManager.createNotificationChannel(notificationChannel)
        }
    }


    private fun getNotificationBuilder(context: Context, channelId: String,
                                       contentTitle: String, contentText: String, pendingIntent: PendingIntent): NotificationCompat.Builder {
        return NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.drawable.vector_point)
            .setLargeIcon(BitmapFactory.decodeResource(context.resources, R.mipmap.ic_launcher))
            .setColor(Color.BLACK)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setContentIntent(pendingIntent)
    }


    /**
     * Sets sound for the notification
     */
    private fun setSound(builder: NotificationCompat.Builder) {
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        builder.setSound(alarmSound)
    }

    fun setGeofenceData(intent: Intent) {
        hasGeofenceData = true
        // Expects an intent built by showWalkingTourNotification; an intent without
        // GEOFENCE_ID_KEY throws NullPointerException here.
        mGeofenceId = intent.getStringExtra(GEOFENCE_ID_KEY)!!
        // For example, the extra "3" gives 3, while a missing extra or "abc" gives -10.
        mGeofenceTransitionId = intent.getStringExtra(GEOFENCE_TRANSITION_KEY)?.toIntOrNull() ?: GEOFENCE_TRANSITION_KEY_DEFAULT_VALUE
    }

    fun invalidate() {
        hasGeofenceData = false
        mGeofenceId = ""
        mGeofenceTransitionId = GEOFENCE_TRANSITION_KEY_DEFAULT_VALUE
    }

    /**
     * The notification is not posted here; the caller gets the fixed ONGOING_NOTIFICATION_ID
     * together with it. Below API 26 the same channel id string is passed without creating a
     * channel.
     */
    fun createOnGoingTourNotification(context: Context): Pair<Int, Notification>{
        return Pair(ONGOING_NOTIFICATION_ID,
            buildNotification(context, if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) createOngoingTourChannel(context) else ONGOING_TOUR_CHANNEL_ID))
    }

    /**
     * Builds the ongoing tour notification with a close action
     */
    private fun buildNotification(context: Context, channelId: String): Notification {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createOngoingTourChannel(context)
        }

        // The close and content intents differ only in extras, which PendingIntent matching
        // ignores. Their separate request codes keep them from resolving to the same
        // PendingIntent. With flags 0, an existing match is reused as it stands.
        val closeIntent = run {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(PendingIntentCategory.INTENT_TYPE_KEY, PendingIntentCategory.TourCloseIntent.ordinal)
            PendingIntent.getActivity(context, QUIT_INTENT_REQUEST_CODE, intent, 0)
        }

        val serviceIntent = run {
            val intent = Intent(context, MainActivity::class.java)
            intent.putExtra(PendingIntentCategory.INTENT_TYPE_KEY, PendingIntentCategory.TourOnGoingNotificationIntent.ordinal)
            PendingIntent.getActivity(context, SERVICE_INTENT_REQUEST_CODE, intent, 0)
        }

        AppLog.d(LOG_TAG, "Building notification with tour ${EToursApp.instance.mDataManager.currentTour} thread ${Thread.currentThread()}")

        // If no tour is current, the content text is filled with an empty title.
        val builder = NotificationCompat.Builder(context, channelId)
            .setContentIntent(serviceIntent)
            .setSmallIcon(R.drawable.service_ongoing)
            .setColor(ContextCompat.getColor(context, R.color.color_notification))
            .setContentTitle("eTours Yerevan")
            .setContentText(EToursApp.getString(R.string.walking_tour_is_in_progress, EToursApp.instance.mDataManager.currentTour?.tourTitle ?: ""))
            .addAction(R.mipmap.ic_launcher, EToursApp.getString(R.string.close_text), closeIntent)
        setSound(builder)
        return builder.build()
    }

    /**
     * Callers reach this only behind an SDK_INT check for O, since NotificationChannel does not
     * exist on older versions.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private fun createOngoingTourChannel(ctx: Context): String {
        val notificationManager = ctx.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val name = "eTours Yerevan"
        // IMPORTANCE_MIN keeps the ongoing notification quiet and low in the shade. On API 26+ the
        // channel decides sound, so the setSound call in buildNotification has no effect there.
        val notificationChannel = NotificationChannel(ONGOING_TOUR_CHANNEL_ID, name, NotificationManager.IMPORTANCE_MIN)
        notificationManager.createNotificationChannel(notificationChannel)
        return ONGOING_TOUR_CHANNEL_ID
    }
}
