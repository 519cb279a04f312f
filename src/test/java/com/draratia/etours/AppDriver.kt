package com.draratia.etours

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import org.robolectric.RuntimeEnvironment
import com.draratia.etours.activities.MainActivity
import com.draratia.etours.activities.PermissionActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/**
 * The host's part of a run: what the device and the user do (permissions, the GPS fix, taps), with
 * Robolectric standing in for the device and the stand-in server of stubs/ answering.
 */
object AppDriver {
    /** A point in central Yerevan, inside the sample content's area. */
    const val IN_AREA_LAT = 40.1795
    const val IN_AREA_LNG = 44.5136

    val app: EToursApp get() = RuntimeEnvironment.getApplication() as EToursApp

    fun grantLocationPermissions() = shadowOf(app).grantPermissions(
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
        Manifest.permission.ACCESS_BACKGROUND_LOCATION)

    /** A GPS fix from the platform LocationManager, as the device would deliver it. */
    fun setLocation(lat: Double, lng: Double, accuracy: Float = 5f) {
        val manager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        shadowOf(manager).setLocationEnabled(true)
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        shadowOf(manager).simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat
            longitude = lng
            this.accuracy = accuracy
            time = System.currentTimeMillis()
            elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        })
        idle()
    }

    /** Runs the main looper, giving the network threads time to answer. */
    fun idle(ms: Long = 300) {
        val end = System.currentTimeMillis() + ms
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        } while (System.currentTimeMillis() < end)
        shadowOf(Looper.getMainLooper()).idle()
    }

    fun idleUntil(timeoutMs: Long = 15000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return true
            Thread.sleep(30)
        }
        return condition()
    }

    /** Launches the app from its launcher activity, as a user's tap on the icon does. */
    fun launch(): ActivityController<MainActivity> {
        grantLocationPermissions()
        val gate = Robolectric.buildActivity(PermissionActivity::class.java).setup()
        val next: Intent = shadowOf(gate.get()).nextStartedActivity
        return Robolectric.buildActivity(MainActivity::class.java, next).setup()
    }

    /** From the launcher to the map in the area: EULA accepted, the first language chosen, a fix inside the area. */
    fun startToMap(): ActivityController<MainActivity> {
        setLocation(IN_AREA_LAT, IN_AREA_LNG)
        val controller = launch()
        val activity = controller.get()
        eulaDialog(activity)?.let { acceptEula(it) }
        idleUntil { languageDialog() != null || StateManager.getState() == EtState.IN_AREA_MAP }
        languageDialog()?.let { chooseLanguage(it, 0) }
        idleUntil { StateManager.getState() == EtState.IN_AREA_MAP }
        setLocation(IN_AREA_LAT, IN_AREA_LNG)
        return controller
    }

    fun eulaDialog(activity: AppCompatActivity): android.app.AlertDialog? {
        idle()
        val fragment = activity.supportFragmentManager.findFragmentByTag("EULA") as DialogFragment?
        return fragment?.dialog as android.app.AlertDialog?
    }

    fun acceptEula(dialog: android.app.AlertDialog) {
        dialog.findViewById<android.widget.CheckBox>(R.id.eula_agree_box).isChecked = true
        dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
    }

    fun languageDialog(): Dialog? =
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.dialog_language_choose_recycler) != null }

    fun chooseLanguage(dialog: Dialog, index: Int) {
        val list = dialog.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.dialog_language_choose_recycler)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        dialog.findViewById<View>(R.id.dialog_language_ok_action).performClick()
        idle()
    }

    /** The texts of the visible views under a root, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        view is TextView && view.text.isNotBlank() -> listOf(view.text.toString())
        else -> emptyList()
    }

    fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    fun notifications(): List<String> =
        (app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).activeNotifications.map {
            "${it.notification.extras.getCharSequence("android.title")}: ${it.notification.extras.getCharSequence("android.text")}"
        }

    fun screen(activity: Activity): String = buildString {
        appendLine("Screen: ${texts(activity.window.decorView).joinToString(" | ")}")
        shownDialogs().forEach { appendLine("Dialog: ${texts(it.window!!.decorView).joinToString(" | ")}") }
        notifications().forEach { appendLine("Notification: $it") }
        appendLine("State: ${StateManager.getState()}")
    }
}

/** Opens the tour bar when it is closed and taps the tour at index in its list. */
fun AppDriver.selectTour(activity: MainActivity, index: Int) {
    if (activity.findViewById<View>(R.id.tourbar_maxView).visibility != View.VISIBLE) {
        activity.findViewById<View>(R.id.switch_mode).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }
    val list = activity.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.tour_list)
    list.findViewHolderForAdapterPosition(index)!!.itemView.findViewById<View>(R.id.walking_tour_root_view).performClick()
    idleUntil { StateManager.getState() == EtState.WALKING_TOUR_PREVIEW }
    idle()
}

/** Selects the tour at index, presses Start and closes the safety warning (when shown) with OK; the stop's geofences are then set. */
fun AppDriver.startTour(activity: MainActivity, index: Int) {
    selectTour(activity, index)
    activity.findViewById<View>(R.id.main_start_tour).performClick()
    idle()
    ((activity.supportFragmentManager.findFragmentByTag("Warning") as DialogFragment?)?.dialog as android.app.AlertDialog?)
        ?.getButton(android.app.AlertDialog.BUTTON_NEGATIVE)?.performClick()
    idleUntil { StateManager.getState() == EtState.WALKING_TOUR }
    idleUntil { !com.draratia.etours.location.GeofenceManager.getInstance(app).isProcessingWalkingTourGeofences }
    idle()
}

/** What the system does with the app's request to start its tour service: creates and starts it. */
fun AppDriver.runStartedService(): com.draratia.etours.service.EtLocationMonitorService =
    Robolectric.buildService(com.draratia.etours.service.EtLocationMonitorService::class.java, shadowOf(app).nextStartedService)
        .create().startCommand(0, 1).get()

/**
 * The device's job scheduler: when StartJobIntentServiceReceiver has enqueued GeofenceTransitionsIntentService
 * work, runs it for each geofence broadcast the receiver got since the last call (Robolectric drops the work
 * item; the broadcast keeps the extras the receiver handed on).
 */
fun AppDriver.runGeofenceWork() {
    idle()
    val scheduler = app.getSystemService(android.app.job.JobScheduler::class.java)
    val jobId = com.draratia.etours.location.GeofenceTransitionsIntentService.JOB_ID
    if (scheduler.getPendingJob(jobId) == null) return
    scheduler.cancel(jobId)
    val work = shadowOf(app).broadcastIntents.filter {
        it.component?.className == com.draratia.etours.location.StartJobIntentServiceReceiver::class.java.name
    }
    shadowOf(app).clearBroadcastIntents()
    val service = Robolectric.buildService(com.draratia.etours.location.GeofenceTransitionsIntentService::class.java).create().get()
    val onHandleWork = service.javaClass.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }
    work.forEach {
        onHandleWork.invoke(service, it)
        idle()
    }
}

/** The user stays at a point past the stop geofence's loitering delay; then the geofence work runs. */
fun AppDriver.stayAt(lat: Double, lng: Double) {
    setLocation(lat, lng)
    dwell()
}

/** Time passes past the loitering delay (GEOFENCE_ENTRY_TIMEOUT_MS) where the user is; then the geofence work runs. */
fun AppDriver.dwell() {
    idle()
    val delay = com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getLong("GEOFENCE_ENTRY_TIMEOUT_MS")
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(delay + 1000))
    runGeofenceWork()
}
