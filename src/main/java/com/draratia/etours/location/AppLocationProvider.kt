/*
 * Keeps one set of fused location updates running for the app and turns each fix into area
 * transitions of the state machine and map events. startLocationUpdates builds a request from
 * remote-config intervals, chosen by whether the caller counts as foreground and by mNearAStop,
 * and removes a running request first; setNearAStop and mainActivityStarting decide when to start,
 * restart or stop. Fixes reach MyLocationCallback, which stores lastKnownLocation and stops the
 * location-off timer. Once the state machine has reached WAITING_FOR_LOCATION, it also checks map
 * bounds, fires OnEnterArea or OnExitArea and posts EvMyLocationUpdate. Loss of availability
 * resumes a timer whose expiry posts a GPS-off dialog event.
 */
package com.draratia.etours.location

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Looper
import android.provider.Settings

import androidx.core.content.ContextCompat

import com.draratia.etours.EToursApp
import com.draratia.etours.EtEvent
import com.draratia.etours.EtState
import com.draratia.etours.R
import com.draratia.etours.StateManager
import com.draratia.etours.activities.MainActivity
import com.draratia.etours.map.getLatLng
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.AppTimer
import com.draratia.etours.utils.Preferences
import com.draratia.etours.utils.appContext
import com.draratia.etours.utils.LOG_TAG
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import org.greenrobot.eventbus.EventBus

/**
 * A process-wide singleton, so every field below is shared by all callers and by the location
 * callback.
 */
object AppLocationProvider
{
    // Set only in onLocationResult; reading it before the first fix arrives throws
    // UninitializedPropertyAccessException.
    lateinit var lastKnownLocation: Location
    // Written and read only inside onLocationAvailability.
    private var mLocationAvailable = false
    // Set only by startLocationUpdates and cleared only by stopLocationUpdates.
    private var mLocationIsUpdatting = false // avoid accessing the location services and API when location updates are not running

    // Created on first use, from the application context.
    private val mFusedLocationClient: FusedLocationProviderClient by lazy {
        LocationServices.getFusedLocationProviderClient(EToursApp.appContext())
    }

    // The delay is read from remote config once, when this object is initialised. The trailing
    // stop() leaves the timer idle until onLocationAvailability resumes it; on expiry it calls
    // locationOffTimerFired.
    private val mLocationOffTimer =
            AppTimer(
                    {locationOffTimerFired()},
                    FirebaseRemoteConfig.getInstance().getLong("TIME_BEFORE_REPORTING_LOCATION_OFF_MS").toInt()
            ).stop()

    // Set by setNearAStop; read by getUpdateInterval and mainActivityStarting to pick the interval
    // and to decide whether to restart updates.
    private var mNearAStop = false

    // A snapshot of the three checks taken when getLocationServicesState builds it; it does not
    // follow later changes.
    class LocationServicesState(private val isEnabled: Boolean, private val isPermissionGranted: Boolean, private val isGPSProviderEnabled: Boolean)
    {
        fun isAllGood() : Boolean
        {
            return isEnabled && isPermissionGranted && isGPSProviderEnabled
        }

        fun getStatusText() : String
        {
            // Only the first failing check is reported. For example, with location off and
            // permission denied, only the disabled text is returned. When isAllGood is true, the
            // result is an empty string.
            return if (!isEnabled)
            {
                EToursApp.getString(R.string.location_error_disabled)
            }
            else if (!isPermissionGranted)
            {
                EToursApp.getString(R.string.location_error_not_granted)
            }
            else if (!isGPSProviderEnabled)
            {
                EToursApp.getString(R.string.location_error_gps_provider_off)
            }
            else ""
        }
    }

    private fun startLocationUpdates(foreground: Boolean) : Boolean
    {
        // Without the permission, nothing is requested and any running request is left as it was;
        // the false return is the only signal.
        if (ContextCompat.checkSelfPermission(EToursApp.appContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
        {
            AppLog.w(LOG_TAG, "Cannot foreground location updates as the ACCESS_FINE_LOCATION permission is not granted")
            return false
        }

        // Even if they are running, restart them to set proper interval
        if (mLocationIsUpdatting)
        {
            stopLocationUpdates()
        }

        val locationRequest = LocationRequest()

        // The Triple is destructured in the order getUpdateInterval builds it.
        val (interval, fast_interval, priority) = getUpdateInterval(foreground)
        AppLog.i(LOG_TAG,"Starting location updates with interval:$interval fastInterval:$fast_interval priority:$priority")
        locationRequest.interval = interval
        locationRequest.fastestInterval = fast_interval
        locationRequest.priority = priority

        mFusedLocationClient.requestLocationUpdates(locationRequest, MyLocationCallback, null)
        // A true return means the request was issued; removal later relies on this flag.
        mLocationIsUpdatting = true
        return true
    }

    // Returns interval, fast_interval, priority
    private fun getUpdateInterval(foreground: Boolean) : Triple<Long, Long, Int>
    {
        // Worked cases: foreground=true gives the foreground interval; foreground=false with
        // mNearAStop=true also gives the foreground interval; only foreground=false with
        // mNearAStop=false gives the background interval.
        var interval = FirebaseRemoteConfig.getInstance().getLong("LOCATION_REQUEST_FOREGROUND_INTERVAL_MS")
        if( !mNearAStop && !foreground )
        {
            interval = FirebaseRemoteConfig.getInstance().getLong("LOCATION_REQUEST_BACKGROUND_INTERVAL_MS")
        }
        // The fastest interval is the same in every mode.
        val fast_interval = FirebaseRemoteConfig.getInstance().getLong("LOCATION_REQUEST_FAST_INTERVAL_MS")
        // make high accuracy when we are near a stop
        val priority = if( mNearAStop ) LocationRequest.PRIORITY_HIGH_ACCURACY else LocationRequest.PRIORITY_HIGH_ACCURACY
        return Triple(interval, fast_interval, priority)
    }

    fun stopLocationUpdates()
    {
        // A call while no request is running does nothing, so repeated calls are harmless.
        if (mLocationIsUpdatting)
        {
            mFusedLocationClient.removeLocationUpdates(MyLocationCallback)
            mLocationIsUpdatting = false
            AppLog.i(LOG_TAG,"Stopped location updates")
        }
    }

    fun stopLocationOffTimer()
    {
        // Stops the timer only when it is running.
        if (mLocationOffTimer.isRunning)
        {
            AppLog.d(LOG_TAG, "LocAvail: Stopping location off timer")
            mLocationOffTimer.stop()
        }
    }

    fun checkIfInMapZone(callback: (Boolean) -> Unit)
    {
        try
        {
            if(mFusedLocationClient.lastLocation == null)
            {
                callback(false)
                return
            }

            // A failed task answers false, as a missing location does.
            mFusedLocationClient.lastLocation
                    .addOnSuccessListener { location: Location? ->
                        if (location != null)
                        {
                            // this can be called when the location is updating and state machine not initialized yet
                            if( !StateManager.isStateMachineInitialized() || StateManager.getState() < EtState.WAITING_FOR_LOCATION )
                            {
                                AppLog.w(LOG_TAG, "Last location arrived when State Machine state is less than WAITING_FOR_LOCATION")
                                // In this branch the callback is never invoked, so callers may get
                                // no answer while the app is still starting up.
                                return@addOnSuccessListener
                            }
                            val dataFromServer = EToursApp.getInstance().mDataManager.dataFromServer
                            val isInMapZone = dataFromServer.isLocationInMapBounds(location)
                            callback(isInMapZone)
                        }
                        else
                        {
                            AppLog.d(LOG_TAG, "Could not get last location")
                            callback(false)
                        }
                    }
                    .addOnFailureListener { callback(false) }
        }
        catch (e: SecurityException)
        {
            // The callback still gets false, so the caller always hears back on this path.
            AppLog.w(LOG_TAG,"Location permission is not granted")
            callback(false)
        }
    }

    /* Passes the distance in meters from the last known location to the map zone, or null if there is no location
     */
    fun getDistanceFromMapZone(callback: (Double?) -> Unit)
    {
        // Relies on getLastKnownLocationAsync, so a missing permission, a failed task or no fix
        // all end as null here.
        getLastKnownLocationAsync{ latLng: LatLng? ->
            if(latLng == null)
            {
                callback(null)
                return@getLastKnownLocationAsync
            }
            val dataFromServer = EToursApp.getInstance().mDataManager.dataFromServer
            // The distance comes from the server settings, using the latLng of the client's last
            // location rather than lastKnownLocation.
            val distance = dataFromServer.settings.distanceFromMapZoneInM(latLng)
            callback(distance)
            return@getLastKnownLocationAsync
        }
    }

    fun getLastKnownLocationAsync(callback: (LatLng?) -> Unit)
    {
        // get last location can return null when there is no gps fix.
        if (ContextCompat.checkSelfPermission(EToursApp.appContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            AppLog.e(LOG_TAG, "Location permissions not granted")
            callback(null)
            return
        }
        // Each path below invokes the callback exactly once: with the position, with null when
        // there is no fix, or with null when the task fails.
        mFusedLocationClient.getLastLocation().addOnCompleteListener(OnCompleteListener { task: Task<Location?> ->
            if (task.isSuccessful)
            {
                val location = task.result
                callback( if(location != null) location.getLatLng() else null)
            }
            else
            {
                AppLog.w(LOG_TAG, "Could not get last location from mFusedLocationClient")
                callback(null)
            }
        })
    }

    // Transitions happen only from the two map states. In any other state, for example
    // WALKING_TOUR, a fix on either side of the bounds changes nothing.
    private fun checkInOutAreaAndTransitionIfNeeded(isLocationInMapBounds: Boolean)
    {
        if (isLocationInMapBounds)
        {
            if (StateManager.getState() == EtState.OUT_OF_AREA_MAP)
            {
                AppLog.i(LOG_TAG, "Last location is in the area, while we are in OUT_OF_AREA_MAP mode. Transition to IN_AREA mode")
                StateManager.transition(EtEvent.OnEnterArea)
            }
        }
        else
        {
            if (StateManager.getState() == EtState.IN_AREA_MAP)
            {
                AppLog.i(LOG_TAG,"Last location is out of area, while we are in IN_AREA_MAP mode. Transition to OUT_OF_AREA_MAP mode")
                StateManager.transition(EtEvent.OnExitArea)
            }
        }
    }

    // A single object is used so that removeLocationUpdates receives the same callback instance
    // that requestLocationUpdates registered.
    object MyLocationCallback : LocationCallback()
    {
        override fun onLocationResult(locationResult: LocationResult?)
        {
            super.onLocationResult(locationResult)
            AppLog.v(LOG_TAG, "Location updates: $locationResult" + "Looper: ${Looper.myLooper()}")
            if(locationResult != null)
            {
                // Stored before the readiness check, so lastKnownLocation keeps updating even
                // while the app ignores the fix.
                AppLocationProvider.lastKnownLocation = locationResult.lastLocation!!
                // Any fix proves location works, so a pending location-off report is cancelled
                // here.
                stopLocationOffTimer()
                // this can be called when the location is updating and state machine not initialized yet
                if( StateManager.isStateMachineInitialized() && StateManager.getState()>=EtState.WAITING_FOR_LOCATION )
                {
                    val dataFromServer = EToursApp.getInstance().mDataManager.dataFromServer
                    val isLocationInArea = dataFromServer.isLocationInMapBounds(locationResult.lastLocation!!)
                    checkInOutAreaAndTransitionIfNeeded(isLocationInArea)
                    // The map screen gets the fix together with the bounds result already computed
                    // above, so it need not recheck the bounds.
                    EventBus.getDefault().post(MainActivity.EvMyLocationUpdate(locationResult.lastLocation!!, isLocationInArea))
                }
                else
                {
                    AppLog.d(LOG_TAG, "Location arrived when the app is not ready to process yet, ignoring")
                }
            }
        }

        override fun onLocationAvailability(locationAvailability: LocationAvailability?)
        {
            super.onLocationAvailability(locationAvailability)
            if(locationAvailability == null)
            {
                AppLog.i(LOG_TAG, "LocAvail: locationAvailability is null")
                return
            }
            // Copied on every report, so it reflects only the latest availability.
            mLocationAvailable = locationAvailability.isLocationAvailable
            AppLog.d(LOG_TAG, "LocAvail: Location available is false: and timerRunning is : ${mLocationAvailable} when the state is ${StateManager.getState()}")
            if(mLocationAvailable)
            {
                // command the main activity to dismiss the location off dialog (in case it is shown)
                EventBus.getDefault().post(MainActivity.EvShowGpsOffDialog(true))
                // no need to do anything here as stopLocationOffTimer will be called when the first location updates comes
            }
            else
            {
                AppLog.d(
                        LOG_TAG,
                        "LocAvail: Location available is false: and timerRunning is : ${mLocationAvailable} when the state is ${StateManager.getState()}"
                )
                AppLog.i(LOG_TAG, "LocAvail: Location available is false: and timerRunning is ${mLocationOffTimer.isRunning}")
                // start the location off timer
                if (!mLocationOffTimer.isRunning)
                {
                    AppLog.d(LOG_TAG, "LocAvail: Resuming location off timer")
                }
                // Resumed on every unavailable report, whether or not the timer is already
                // running. If no fix arrives first, expiry posts the dialog-showing event.
                mLocationOffTimer.resume(true)
            }
        }
    }

    private fun locationOffTimerFired()
    {
        run {
            // The false flag asks for the GPS-off dialog to be shown, the opposite of the true
            // posted when availability returns.
            EventBus.getDefault().post(MainActivity.EvShowGpsOffDialog(false))
        }
    }

    fun getLocationServicesState() : LocationServicesState
    {
        val locationManager = EToursApp.appContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // From API 28 the system-wide switch is read. Earlier versions fall back to the GPS
        // provider check, so there isEnabled and isGpsProviderEnabled come from the same test.
        val isEnabled: Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
        {
            locationManager.isLocationEnabled
        }
        else
        {
            getPrePLocationEnabled(false)
        }
        val permissionGranted = ContextCompat.checkSelfPermission(EToursApp.appContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
        val isGpsProviderEnabled: Boolean = locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER)
        return LocationServicesState(isEnabled, permissionGranted, isGpsProviderEnabled)
    }

    @Suppress("SameParameterValue")
    private fun getPrePLocationEnabled(defValue: Boolean): Boolean
    {
        // Returned unchanged if the lookup throws the caught exception; callers here pass false.
        var isEnabled = defValue
        try
        {
            val locationManager: LocationManager = appContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            isEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
            AppLog.d(LOG_TAG, "Pre P location enabled: $isEnabled")
        }
        catch (e: Settings.SettingNotFoundException)
        {
            e.printStackTrace()
        }
        return isEnabled
    }

    /* Prerequisites:
       Needs mLocationIsUpdatting to test if the locations updates are running
     */
    fun setNearAStop(nearAStop: Boolean)
    {
        // Stored before the early return, so a later restart, for example from
        // mainActivityStarting, still uses the new value even when the activity was shown.
        mNearAStop = nearAStop
        // If the main activity is shown while we hit the perimeter geofences, do nothing
        if (EToursApp.getInstance().isAnyMainActivityShown())
        {
            AppLog.d(LOG_TAG, "Location Updates: mainActivity shown while we hit the permieter geofence with $nearAStop, do nothing")
            return
        }
        // Near a stop, updates run at the foreground interval; away from one, they fall back to
        // the background interval.
        if (nearAStop)
        {
            startLocationUpdates(true)
        }
        else
        {
            startLocationUpdates(false)
        }
    }

    fun mainActivityStarting(starting: Boolean)
    {
        if (starting)
        {
            // Starting uses the foreground interval whatever mNearAStop is.
            AppLog.d(LOG_TAG, "Location Updates: mainActivityLaunched always start location updates")
            startLocationUpdates(true)
            return
        }
        else if (!Preferences.shouldSaveBattery() &&
                StateManager.isStateMachineInitialized() &&
                StateManager.getState() == EtState.WALKING_TOUR &&
                EToursApp.getInstance().mDataManager.currentTour != null
        )
        {
            // Not near a stop, the updates keep running at whatever interval they had, which keeps
            // a walking tour tracked after the activity leaves.
            if (mNearAStop)
            {
                startLocationUpdates(mNearAStop)
            }
            return
        }
        // Reached when battery saving is on, when no walking tour is active or when the state
        // machine is not initialised.
        AppLog.d(LOG_TAG, "Location Updates: mainActivityLaunched going away, we are not near a stop, shut down updates")
        stopLocationUpdates()
    }
}
