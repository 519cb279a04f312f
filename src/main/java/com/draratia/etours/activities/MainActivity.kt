/*
 * Drives the main screen through the StateManager state machine: each transition arrives on
 * EventBus as an EventStateChange, and onEvent runs the exit handling for the old state before the
 * enter handling for the new one, whose work usually ends in the next transition. The splash
 * layout covers EULA, data loading and validation. INITIALIZING_MAP swaps in the map layout, and
 * the area map, tour preview and walking tour states then set up markers, geofences, the location
 * service and toolbar text. Lifecycle callbacks keep EventBus registration and location listening
 * in step with visibility, and a process-wide flag decides whether the next onCreate reloads data.
 */
package com.draratia.etours.activities

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.location.Location
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draratia.etours.EToursApp
import com.draratia.etours.EtEvent
import com.draratia.etours.EtState
import com.draratia.etours.EventStateChange
import com.draratia.etours.R
import com.draratia.etours.StateManager
import com.draratia.etours.adapters.LocationListAdapter
import com.draratia.etours.data.CloudFunctionsAPI
import com.draratia.etours.data.Gifts
import com.draratia.etours.data.PendingIntentCategory
import com.draratia.etours.data.WalkingTourState
import com.draratia.etours.location.AppLocationProvider
import com.draratia.etours.location.EtPlacesClient
import com.draratia.etours.location.GeofenceManager
import com.draratia.etours.location.LocationInfo
import com.draratia.etours.location.LocationsInfoList
import com.draratia.etours.location.WalkingTour
import com.draratia.etours.location.WalkingTourStop
import com.draratia.etours.login.FirebaseUIManager
import com.draratia.etours.map.EtMap
import com.draratia.etours.receivers.BatteryStateReceiver
import com.draratia.etours.service.EtLocationMonitorService
import com.draratia.etours.uicontrols.DialogAbout
import com.draratia.etours.uicontrols.DialogEula
import com.draratia.etours.uicontrols.DialogGiftInfo
import com.draratia.etours.uicontrols.DialogTourFinish
import com.draratia.etours.uicontrols.DialogWarning
import com.draratia.etours.uicontrols.FloatingTextButton
import com.draratia.etours.uicontrols.ProgressSpinner
import com.draratia.etours.uicontrols.TourBar
import com.draratia.etours.uicontrols.TourCurrentStopDetailsDialog
import com.draratia.etours.utils.AnalyticsHelper
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.ConfigValuesHelper
import com.draratia.etours.utils.ContentValidator
import com.draratia.etours.utils.GooglePlacesHelper
import com.draratia.etours.utils.LanguageHelper
import com.draratia.etours.utils.NotificationHelper
import com.draratia.etours.utils.Preferences
import com.draratia.etours.utils.SettingsActivityResults
import com.draratia.etours.utils.TourCircularMaker
import com.draratia.etours.utils.callWithExceptionHandling
import com.draratia.etours.utils.isFinishingOrDestroyed
import com.draratia.etours.view.GiftView
import com.draratia.etours.view.ZoomControls
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.Date
import java.util.EnumSet
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The map, mEtMap and mViewHolder are created in the INITIALIZING_MAP enter step, so code that
 * runs in earlier states may touch only the splash views held by mSplashViewHolder.
 */
class MainActivity : BaseActivity() {

    internal val LOG_TAG = "MainActivity"

    /**
     * Created in initMap during the INITIALIZING_MAP enter step; lifecycle callbacks that can run
     * before that (onDestroy, onPause, onLowMemory, onSaveInstanceState) check isInitialized
     * before touching it.
     */
    lateinit var mEtMap : EtMap

    /**
     * Set by evShowStopDetailsDialog each time a stop details dialog is requested; onNewIntent and
     * onDestroy dismiss it if present, while doneWalkingTour requires it to be non-null.
     */
    internal var mCurrentStopDetailsDialog : TourCurrentStopDetailsDialog? = null

    /**
     * Bound to the map layout views; it is built right after
     * setContentView(R.layout.activity_main), because its findViewById calls run when it is
     * constructed.
     */
    internal lateinit var mViewHolder: ViewHolder

    /**
     * Bound to the splash layout views set in onCreate; loadData and the LOADING_DATA and
     * VALIDATING_DATA steps write status text into it.
     */
    private lateinit var mSplashViewHolder : SplashViewHolder

    /**
     * The places list dialog currently shown, or null; its dismiss listener clears this field, and
     * closeLocationsDialog reads it.
     */
    private var mLocationsListDialog: Dialog? = null

    /**
     * Saved tour to resume: loaded from preferences on INITIALIZING_MAP, read by the IN_AREA_MAP,
     * WAITING_FOR_LOCATION and OUT_OF_AREA_MAP steps, and set to null once a tour is entered or
     * the first-run preview is forced.
     */
    private var mWalkingTourState : WalkingTourState? = null

    /**
     * Handed to the EtMap constructor in initMap as the map's saved state.
     */
    private var mSavedInstanceState : Bundle? = null

    /**
     * Tracking mode in force when the preview was entered through OnWalkingTourPreviewSelected;
     * leaving WALKING_TOUR_PREVIEW restores it with a non-null assertion, so that entry path must
     * have run first.
     */
    private var mLastTrackingMode : Boolean? = null

    /**
     * Request code that routes the Settings result to processSettingActivityResults in
     * onActivityResult.
     */
    private val REQUEST_CODE_SETTINGS = 983

    /**
     * Shown while the preview waits for a location; it is hidden when WAITING_FOR_LOCATION is
     * exited and in onDestroy.
     */
    internal val mProgressSpinner = ProgressSpinner()

    /**
     * Registered for ACTION_BATTERY_CHANGED in onCreate and unregistered in onDestroy, so it is
     * set for the whole life of the instance.
     */
    private lateinit var mBatteryStateReceiver : BatteryStateReceiver

    /**
     * Built once, on the first EvShowGpsOffDialog, and then shown or dismissed by later events.
     */
    private var mLocationOffAlertDialog: AlertDialog? = null

    /**
     * Marker for a point whose place details were requested; while it is non-null, a long click or
     * click on the map removes it through resetPlaceMarker instead of starting a lookup.
     */
    internal var mPointMarker : Marker? = null

    val mFirebaseUIManager = FirebaseUIManager()

    /**
     * Signed-in Firebase user, refreshed in onStart and after a successful sign-in, and cleared by
     * logOut; gift actions require it to be non-null.
     */
    var mFireBaseCurrentUser : FirebaseUser?= null

    /**
     * Gifts held by this screen; addGifts fetches more only while fewer than 4 are held, and the
     * gift popup opens with this list.
     */
    internal var mGifts : MutableList<Gifts> = mutableListOf()

    /**
     * Decodes the bit mask that Settings returned as its result code and applies each flagged
     * change, but only when the result carries this instance's hashCode under ActivityHashKey.
     */
    private fun processSettingActivityResults(data: Intent?, resultCodeResult: Int) {

        val bundleSettingsActivity = data?.extras

        // A result addressed to an earlier instance, for example one replaced by recreate, carries
        // a different hash and falls to the else branch; a missing bundle reads as 0.
        if ((bundleSettingsActivity?.getInt("ActivityHashKey") ?: 0) == hashCode()) {

            // if current's instance hashCode is the same as the one in settings activity return value bundle
            // we assume that the activity is still running
            var setOfResults = EnumSet.noneOf(SettingsActivityResults::class.java)
            // Bit i of the result code stands for values()[i]; a code of 5 (binary 101) adds the
            // entries at ordinals 0 and 2 and nothing else.
            val mask = SettingsActivityResults.values()

            // Unpack result mask returned by settings activity to the individual values
            for (i in mask.indices) {
                if (resultCodeResult and (1 shl i) != 0) {
                    setOfResults.add(mask[i])
                }
            }

            // Process individual results
            for (result in setOfResults) {
                // EnumSet iterates in ordinal order, so when several flags are set they are
                // handled in the declaration order of SettingsActivityResults.
                when (result) {
                    SettingsActivityResults.ATTRACTION_LEVEL_CHANGED -> {
                        AppLog.d(LOG_TAG, "updating attraction level change fired in state "  + StateManager.getState())
                        // Tour preview and walking tour draw their own tour markers, so the
                        // attraction markers are redrawn only in the other states.
                        if (StateManager.getState() != EtState.WALKING_TOUR_PREVIEW &&
                            StateManager.getState() != EtState.WALKING_TOUR) {
                            mEtMap.showAttractions()
                        }
                    }
                    SettingsActivityResults.RESTART ->  {

                        AppLog.d(LOG_TAG, "LIFECYCLE: Settings change requested a restart in state "  + StateManager.getState())
                        EtLocationMonitorService.stop(this)
                        // The location service is stopped first so the recreated activity starts
                        // from a stopped service, not one left running by this instance. The
                        // recreated activity loads the data again.
                        mNeedsRestart = true
                        // recreate builds a new instance whose onCreate sees mNeedsRestart set and
                        // goes through OnAppStarted instead of skipping ahead to map setup.
                        recreate()
                    }
                    else -> {
                    }
                }
            }
        } else {
            AppLog.i(LOG_TAG, "LIFECYCLE: Activity has restarted, no need to restart again")
        }
    }

    /**
     * Starts on the splash layout and kicks off the state machine; it either loads data or skips
     * ahead, depending on whether the data is already loaded and no restart was requested.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        FirebaseCrashlytics.getInstance().log("Could not start main Activity")
        AppLog.i(LOG_TAG, "LIFECYCLE: In onCreate " + this)
        setContentView(R.layout.splash_screen)


        mSplashViewHolder = SplashViewHolder()


        // The splash title uses mCustomAppName, which falls back to the app name when the resource
        // is empty.
        mSplashViewHolder.mSplashTitle.text = mCustomAppName

        // Each new instance begins its walk through the states from APP_STARTED, so a recreated
        // activity goes through the setup states again.
        StateManager.initStateMachine(EtState.APP_STARTED)

        // Registered before the first transition so that the resulting EventStateChange reaches
        // onEvent; onResume checks isRegistered before registering again.
        EventBus.getDefault().register(this@MainActivity)

        registerBroadcastReceiver()

        // Example: after recreate() from Settings the data is loaded but mNeedsRestart is true, so
        // the else branch clears the flag and reloads; a plain configuration change with loaded
        // data skips ahead.
        if (EToursApp.getInstance().mDataManager.dataFromServer.isLoaded && !mNeedsRestart) {

            // data had already been loaded - skip to next step
             AppLog.i(LOG_TAG, "LIFECYCLE: Skipping to GETTING_PERMISSIONS state through event OnSkipToInitializingMap as the data is alredy loaded, isFinishing:" + isFinishing + " isDestroyed:" + isDestroyed)

            StateManager.transition(EtEvent.OnSkipToInitializingMap, this@MainActivity)
        } else {

            // data is not loaded yet or a reload was requested - load it
            mNeedsRestart = false

            // Clearing the flag here means each restart request causes exactly one reload.
            StateManager.transition(EtEvent.OnAppStarted, this@MainActivity)
        }
    }



    /**
     * Completes the WAITING_FOR_START step when it was entered before the activity reached
     * STARTED, and registers the current stop geofence again while a walking tour runs.
     */
    override fun onStart() {
        super.onStart()
        AppLog.i(LOG_TAG, "LIFECYCLE:In onStart " + this + " isFinishing:" + isFinishing + " isDestroyed:" + isDestroyed)

        // The WAITING_FOR_START enter step starts its timer only when the activity is already
        // STARTED; otherwise the transition waits for this call.
        if (StateManager.getState() == EtState.WAITING_FOR_START) {
            AppLog.i(LOG_TAG, "LIFECYCLE: The map is ready to be initialized in onStart " + this)
            StateManager.transition(EtEvent.OnStarted, this)
        }

        // In WALKING_TOUR a current stop is expected; findCurrentStop returning null throws at the
        // non-null assertion. A failed geofence registration opens the dialog that finishes the
        // activity.
        if (StateManager.getState() == EtState.WALKING_TOUR) {
        AppLog.i(LOG_TAG, "Resetting geofences")

        val gmm = GeofenceManager.getInstance(this)

        val stop = EToursApp.getInstance().mDataManager.findCurrentStop()
        gmm.setWalkingTourStopGeofence(stop!!.stopData, {
            if (!it) {showOnFailureDialog()} })
    }
        // Refreshing the user also pushes its token to CloudFunctionsAPI through setupToken when
        // someone is signed in.
        mFireBaseCurrentUser = mFirebaseUIManager.getCurrentUser()
        setupToken(mFireBaseCurrentUser)
    }


    /**
     * Marks the activity as hidden and stops location listening; onResume turns listening back on
     * only in states at or after WAITING_FOR_LOCATION.
     */
    override fun onStop() {
        super.onStop()
        AppLog.i(LOG_TAG, "LIFECYCLE:In onStop " + this + " isFinishing:" + isFinishing + "  isDestroyed:" + isDestroyed)

        EToursApp.getInstance().setMainActivityShown(this, false)

        // stop listening for location while the activity is not visible
        AppLocationProvider.mainActivityStarting(false)
    }

    /**
     * Releases what this instance registered; the map and view holder exist only if
     * INITIALIZING_MAP ran, hence the isInitialized checks.
     */
    override fun onDestroy() {
        super.onDestroy()

        AppLog.i(LOG_TAG, "LIFECYCLE: in onDestroy "  + this)

        mProgressSpinner.hideProgressSpinner(this)

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }

        EToursApp.getInstance().setMainActivityShown(this, false)

        // closeLocationsDialog with its default argument cancels, so the cancel listener also
        // clears mIsPlacesDialogBlocked.
        closeLocationsDialog()

        mCurrentStopDetailsDialog?.dismiss()

        if (this::mEtMap.isInitialized) { lifecycle.removeObserver(mEtMap)}

        if (this::mViewHolder.isInitialized) { mViewHolder.mTourBar.cleanup()}

        unregisterReceiver(mBatteryStateReceiver)

    }

    /**
     * Tears down early only when the activity is finishing, so a dying instance stops handling
     * EventBus events and location updates from this point rather than at onDestroy.
     */
    override fun onPause() {
        super.onPause()

        AppLog.i(LOG_TAG, "LIFECYCLE: in onPause "  + this + " isFinishing:" +isFinishing + "  isDestroyed:" + isDestroyed)

        if (isFinishingOrDestroyed()) {
            AppLog.w(LOG_TAG, "Prevent "+ this + " from getting events as it is going away")

            AppLocationProvider.mainActivityStarting(false)

            if (this::mEtMap.isInitialized) {
                mEtMap.cleanup()
            }

            // Prevent the current Activity from getting any events from Event Bus
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }

            EToursApp.getInstance().setMainActivityShown(this, false)
        }
    }

    /**
     * Undoes onPause: registers with EventBus again, marks the activity shown, and resumes
     * location listening once the map states are reached.
     */
    override fun onResume() {
        super.onResume()

        AppLog.i(LOG_TAG, "LIFECYCLE: in onResume "  + this)

        // Register to event bus
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }

        EToursApp.getInstance().setMainActivityShown(this, true)

        // Dismiss Geofence notification
        NotificationHelper.removeGeofenceNotification(this)

        // EtState values are compared by enum order, so this covers WAITING_FOR_LOCATION and every
        // state declared after it.
        if (StateManager.getState()>=EtState.WAITING_FOR_LOCATION) {
            AppLog.d(LOG_TAG, "In onStart greater than WAITING_FOR_LOCATION, startLocationListening ")
            AppLocationProvider.mainActivityStarting(true)
        }

        // intent here is the latest one, because onNewIntent calls setIntent.
        checkNotificationIntent(intent)
    }

    override fun onLowMemory() {
        super.onLowMemory()
        AppLog.i(LOG_TAG, "LIFECYCLE: in onLowMemory")
        if (this::mEtMap.isInitialized) {
            mEtMap.onLowMemory()
        }
    }

    /**
     * MenuBuilder is a restricted AppCompat class, hence the lint suppression; setting optional
     * icons visible makes the overflow menu show item icons.
     */
    @SuppressLint("RestrictedApi")
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = MenuInflater(this)
        inflater.inflate(R.menu.navigation, menu)

        if (menu is MenuBuilder) {
            menu.setOptionalIconsVisible(true)
        }

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.menu_settings -> {

                // isUserAMonkey keeps UI exercisers from leaving this screen for Settings.
                if (!ActivityManager.isUserAMonkey()) {

                    AnalyticsHelper.sendClickEvent(
                        "settings",
                        "settings",
                        AnalyticsHelper.ContentTypes.Button
                    )

                    val intent = Intent(this, SettingsActivity::class.java)
                    // processSettingActivityResults compares the hash in the returned extras with
                    // this instance's hashCode.
                    intent.putExtra("ActivityHashKey", hashCode())
                    startActivityForResult(intent, REQUEST_CODE_SETTINGS)
                }
                true
            }

            R.id.menu_about -> {

                AnalyticsHelper.sendClickEvent(
                    "about",
                    "about",
                    AnalyticsHelper.ContentTypes.Button
                )

                showAboutDialog()

                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Takes a View parameter, so it can serve as a layout onClick handler; it only shows the About
     * dialog.
     */
    fun showAbout(view: View) {
        showAboutDialog()
    }

    /**
     * Handles intents delivered to the running activity; setIntent makes onResume's
     * checkNotificationIntent see this intent rather than the one that created the activity.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)


        val notificationType = intent?.let { PendingIntentCategory.findIntentType(intent) }

        AppLog.i(LOG_TAG, "INTENTS: onNewIntent : notificationType:$notificationType")

        setIntent(intent)

        if (intent!=null) {
            // A tour close notification quits the walking tour and closes the open stop details
            // dialog.
            if (PendingIntentCategory.findIntentType(intent) == PendingIntentCategory.TourCloseIntent) {
                AppLog.i(LOG_TAG, "INTENTS: onNewIntent : notificationType:$notificationType")
                StateManager.transition(EtEvent.OnWalkingTourQuit, this)
                mCurrentStopDetailsDialog?.dismiss()
            }
        }
    }

    /**
     * Applies notification data from the intent and then always removes the geofence notification;
     * a walking tour intent passes its geofence data to NotificationHelper, and the other types
     * only log.
     */
    private fun checkNotificationIntent(notificationIntent: Intent) {
        val type = PendingIntentCategory.findIntentType(notificationIntent)
        AppLog.i(LOG_TAG, "INTENTS: IN checkNotificationIntent type:$type")

        when (type) {
            PendingIntentCategory.WalkingTourIntent -> {
                NotificationHelper.setGeofenceData(notificationIntent)
            }
            PendingIntentCategory.WholeAreaIntent -> {
                // nothing to do for whole area intents
            }
            null -> {
                AppLog.i(LOG_TAG, "IN remove notification")
            }
            else -> {
                AppLog.w(LOG_TAG, "Unknown intent")
            }
        }

        NotificationHelper.removeGeofenceNotification(this)
    }

    /**
     * Makes sure a map bundle exists under MAP_VIEW_BUNDLE_KEY even before the map exists, then
     * lets EtMap fill it once it is initialized.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        AppLog.i(LOG_TAG, "In onSaveInstanceState")

        // make sure there is a bundle for the map view state
        var mapViewSavedInstanceState: Bundle? =
            outState.getBundle(MAP_VIEW_BUNDLE_KEY)
        if (mapViewSavedInstanceState == null) {
            mapViewSavedInstanceState = Bundle()
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewSavedInstanceState)
        }

        if (this::mEtMap.isInitialized) {
            mEtMap.onSaveInstanceState(mapViewSavedInstanceState)
        }
    }

    /**
     * Moves on with OnEulaAccepted when the EULA was accepted earlier or is accepted in the
     * dialog; declining finishes the activity with the restart flag set, so the next launch
     * reloads data.
     */
    private fun showEula() {
        if (!Preferences.eulaAccepted) {
            AppLog.i(LOG_TAG, "First run, pop up EULA")

            val eulaDialog = DialogEula()
            eulaDialog.show(supportFragmentManager, "EULA") { accepted ->
                Preferences.saveEulaAccepted(accepted)

                if (accepted) {
                    // The dialog callback can fire after the activity started finishing; the
                    // transition is skipped then, so no state work runs on a dying instance.
                    if (!isFinishingOrDestroyed()) {
                        StateManager.transition(EtEvent.OnEulaAccepted, this@MainActivity)
                    } else {
                        AppLog.w(LOG_TAG, "LIFECYCLE: Ignore eula accepted callback as activity " + this + " is finnishing")
                    }

                } else {
                    finishActivity(true)
                }
            }
        } else {

            AppLog.i(LOG_TAG, "EULA already accepted, continue")

            if (!isFinishingOrDestroyed()) {

                StateManager.transition(EtEvent.OnEulaAccepted, this@MainActivity)
            } else {
                AppLog.w(LOG_TAG, "LIFECYCLE: Ignore eula accepted callback as activity " + this + " is finnishing")
            }

        }
    }

    /**
     * Loads server data with two callbacks: the first shows each progress string resource on the
     * splash, and the second receives the final result.
     */
    private fun loadData() {

        EToursApp.getInstance().mDataManager.dataFromServer.loadDataFromServer(this@MainActivity, { status ->
            mSplashViewHolder.mSplashStatus.text = getString(status)
        }, { result ->
            if (!isFinishingOrDestroyed()) {

                AppLog.d(LOG_TAG, "LIFECYCLE: loadDataFromServer returned with "  + result  + " activity:" + this + " lifecycle:" + this.lifecycle.currentState
                        + " isFinishing:" + isFinishing + " isDestroyed:" + isDestroyed
                )

                if (result) {
                    // The crashed flag is saved as false on success and true on failure, so it
                    // records the outcome of the last load attempt.
                    Preferences.saveDataLoadingCrashed(false)
                    StateManager.transition(EtEvent.OnLoaded, this@MainActivity)

                } else {
                    AppLog.i(LOG_TAG, "Here we can't Load walking tour")

                    // The data loading failed, tell the user that the app needs to be restarted
                    Preferences.saveDataLoadingCrashed(true)
                    // Close finishes the activity with a restart requested, so the next onCreate
                    // loads the data again.
                    AlertDialog.Builder(this)
                        .setMessage(R.string.spalsh_error_loading_setting)
                        .setPositiveButton(R.string.close_text) { _: DialogInterface, _: Int ->
                            finishActivity(true)
                        }
                        .show()
                }
            } else {
                AppLog.w(LOG_TAG, "LIFECYCLE: Ignore load data callback as activity " + this + " is finnishing")
            }
        })
    }

    private fun registerBroadcastReceiver() {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver also gets the current
        // battery state right after registration.
        val intentFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED)
        mBatteryStateReceiver = BatteryStateReceiver()
        registerReceiver(mBatteryStateReceiver, intentFilter)
    }

    /**
     * Returns false and shows a blocking dialog when location services are not fully available;
     * the dialog cannot be cancelled, and dismissing it through its button finishes the activity
     * with a restart requested.
     */
    private fun checkIfLocationEnabled(): Boolean {
        val locationState = AppLocationProvider.getLocationServicesState()

        return if (!locationState.isAllGood()) {
            AlertDialog.Builder(this)
                .setMessage(locationState.getStatusText())
                .setTitle(R.string.main_location_off_alert_title)
                .setCancelable(false)
                .setPositiveButton(R.string.exit_app) { _: DialogInterface, _: Int -> }
                .setOnDismissListener {
                    finishActivity(true)
                }
                .create()
                .show()

            // This sets the activity window background, not the dialog's.
            this.getWindow().setBackgroundDrawableResource(R.color.dialog_background)
            false
        } else {
            true
        }
    }


    /**
     * Routes Settings results to processSettingActivityResults and sign-in results to the Firebase
     * user refresh.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == REQUEST_CODE_SETTINGS) {
            processSettingActivityResults(data, resultCode)
        } else if (requestCode == FirebaseUIManager.RC_SIGN_IN_NEW) {
            val response  = mFirebaseUIManager.getResponseFromData(data)
            if (resultCode == RESULT_OK) {
                // Successfully signed in
                mFireBaseCurrentUser = FirebaseAuth.getInstance().currentUser
                setupToken(mFireBaseCurrentUser)
                AppLog.i(LOG_TAG, "Successfully Signed in")
            } else {
                if (response == null) {
                    AppLog.i(LOG_TAG, "Sign in failed, no response from the Server")
                } else {
                    AppLog.i(LOG_TAG, "Sign in failed, with error: ${response.error}")
                    return
                }
            }
        }

    }

    private fun setupToken(firebaseUser: FirebaseUser?) {
        if (firebaseUser != null) {
            CloudFunctionsAPI.setupToken(firebaseUser)
        }
    }

    /**
     * Runs in the INITIALIZING_MAP enter step after the map layout is set, so R.id.map_view
     * exists; EtMap is added as a lifecycle observer so it receives the activity lifecycle events.
     */
    private fun initMap() {

        AppLog.i(LOG_TAG, "LATEINIT:" + Thread.currentThread()  + " Calling initMap " + this)
        val mapView = findViewById<MapView>(R.id.map_view)
        mEtMap = EtMap(this, mapView, lifecycle, mSavedInstanceState)
        lifecycle.addObserver(mEtMap)
        mEtMap.setupMapView(mWalkingTourState)
    }

    /**
     * Runs when INITIALIZING_MAP is exited: the tour bar starts expanded only on the first run,
     * and gifts load only when remote config enables them.
     */
    private fun processMapReady() {
        if (Preferences.appFirstRun) {
            mViewHolder.mTourBar.showExtendedView()
        } else {
            mViewHolder.mTourBar.hideExtendedView()
        }

        // EtMap was already added in initMap; LifecycleRegistry ignores an observer that is
        // already registered.
        lifecycle.addObserver(mEtMap)

        if (FirebaseRemoteConfig.getInstance().getBoolean(ConfigValuesHelper.GIFTS_FUNCTIONALITY_SUPPORT)) {
            addGifts()
        }
    }

    /**
     * Sets up all the items that need to be shown in generic mode
     */
    private fun setGenericMode() {
        mViewHolder.mToolbarStatus.text = getString(
            R.string.title_waiting_for_location, mCustomAppName
        )

        mViewHolder.mTourBar.setStatusText(
            if (mViewHolder.mTourBar.isExpanded()) {R.string.status_select_tour} else {R.string.status_open}
        )

        // we need to show all stop markers
        mEtMap.showAttractions()

        // Long-click place lookups and the map click reset are both wired up only when no UI
        // exerciser is running.
        if (!ActivityManager.isUserAMonkey()) {
        // allow user get details on the places
        mEtMap.setOnMapLongClickListener { latLng ->
            if (mPointMarker == null) {  // if the marker is set, details information has been requested by user
                AppLog.d("DEBUG", "Map clicked [" + latLng.latitude + " / " + latLng.longitude + "]")

                // mIsPlacesDialogBlocked stays true from here until showPlacesUI finds nothing,
                // showLocationDetails runs, the list dialog is cancelled or resetPlaceMarker runs,
                // so lookups do not overlap.
                if(!mIsPlacesDialogBlocked) {

                 // create a marker
                    val markerOpt = MarkerOptions().position(latLng).icon(BitmapDescriptorFactory.defaultMarker(
                        BitmapDescriptorFactory.HUE_RED))
                    // This red marker is handed to placesCallback together with the point; it is
                    // not stored in mPointMarker here.
                    val marker = mEtMap.addMarker(markerOpt)

                 // the button was pressed, suppress interactions with map

                 mIsPlacesDialogBlocked = true

                 // we are interested in the point - get places at this location

                 GooglePlacesHelper.getGooglePlaces(latLng.latitude,
                     latLng.longitude,
                     mEtMap.currentZoomLevel,
                     placesCallback(marker, this@MainActivity, latLng)
                 )
                } else {
                    AppLog.d(LOG_TAG, "Another tourc while we are in the middle of the operation")
                 // we are in the middle of the operation user has tourced another point
                }
            } else {

             // sequence from the place details starts with the show marker, so reset the marker here
                resetPlaceMarker()
            }
        }

        mEtMap.setOnMapClickListener{
         resetPlaceMarker()
        }
    }
}

    // marks that a places lookup is ongoing so further long clicks on the map are ignored
    internal var mIsPlacesDialogBlocked by PlacesDialogBlockedObserver(false, this)

    /**
     * Does nothing when no marker is set; otherwise it removes the marker and unblocks the next
     * long-click lookup.
     */
    private fun resetPlaceMarker() {
        mPointMarker?.let {
            it.remove()
            mPointMarker = null
            mIsPlacesDialogBlocked = false
        }
    }

    /**
     * For a new tour it frames the whole tour and turns on tracking, then runs the setup shared
     * with resume.
     */
    private fun tourStarted(tour: WalkingTour, stopIndex: Int) {
        AppLog.i(LOG_TAG, "Starting walking tour " + tour.tourTitle + " with id " + tour.tourId)

        // If walking tour was started we zoom to show it and enter tracking mode
        val tourBounds = tour.calcTourBounds()
        mEtMap.moveCameraToBounds(tourBounds, true)
        AppLog.d(LOG_TAG, "Track:Entering tracking mode because the tour has started with no saved data")
        mEtMap.setTrackingMode(true)

        // we need to do similar tasks as if we were resuming the tour
        doTourSetup(tour, stopIndex)
    }

    /**
     * This method does all the common tasks that go when starting a new tour and resuming a tour
     */
    private fun doTourSetup(tour: WalkingTour, stopIndex: Int) {
        // Holds the setup shared by starting and resuming a tour. currentTour is assigned first
        // because startLocationService starts the service only when it is non-null; the tour id
        // and current stop id are saved to Preferences.
        AppLog.d(LOG_TAG, "ResumeCrash: doTourSetup with tour " + tour.tourTitle + " stop index " + tour.currentStopIndex)
        val dataManager = EToursApp.getInstance().mDataManager


        dataManager.currentTour = tour

        // Disable all map interactions so that user could not change marker, and
        // then add markers for each tour stop
        mEtMap.clearMapOnClickListener()


        // setTourStartedUI sets tour.currentStopIndex to stopIndex, so the stop lookups below use
        // the same index.
        setTourStartedUI(tour, stopIndex)

        Preferences.saveActiveTourId(tour.tourId)

        val visitedStopId = tour.findStopByIndex(stopIndex).stopData.stopId
        Preferences.saveLastActiveStopId(visitedStopId)

        showTourTotalDistance(tour)

        val gmm = GeofenceManager.getInstance(this)
        // Only the current stop's geofence is registered; a failure opens the dialog that finishes
        // the activity.
        gmm.setWalkingTourStopGeofence(tour.findStopByIndex(stopIndex).stopData, {
            if (!it) {showOnFailureDialog()} })

        AppLog.i(LOG_TAG, "LIFECYCLE: " + getResources().getString(R.string.selected_tour_started, tour.tourTitle) + " launch the service")
        startLocationService(true)

    }


    /**
     * The dialog cannot be cancelled; Close finishes the activity with a restart requested.
     */
    private fun showOnFailureDialog(){
        val alertDialog = AlertDialog.Builder(this)
            .setMessage(R.string.geofence_not_loaded)
            .setCancelable(false)
            .setPositiveButton("Close") { _: DialogInterface, _: Int ->
                finishActivity(true)
            }
            .show()
        val window = alertDialog.window
        window?.setBackgroundDrawableResource(R.color.colorPrimaryLight)
    }

    /**
     * Stops the service when activate is false or no tour is current; the WALKING_TOUR exit step
     * passes false, so it always stops the service.
     */
    private fun startLocationService(activate: Boolean) {
        if (activate && EToursApp.getInstance().mDataManager.currentTour !=null) {
            EtLocationMonitorService.start(applicationContext)
        } else {
            EtLocationMonitorService.stop(applicationContext)
        }
    }

    /**
     * Rebuilds a saved tour: both ids must be present and the tour must exist, or a non-null
     * assertion throws.
     */
    private fun tourResumed(tourState : WalkingTourState) {

        val dataMgr  = EToursApp.getInstance().mDataManager
        val tour = dataMgr.findTourById(tourState.tourId!!)!!
        val lastStop = tour.findStopById(tourState.stopId!!)

        AppLog.i(LOG_TAG,
            "doMapSetup: Resuming walking tour " + tour.tourTitle + " with id " + lastStop.stopData.titleJson + " with savedBounds:" + tourState.savedBounds + " and savedZoom" + tourState.savedZoom
        )

        // rearrange the tour
        val circularTourStartStopId = tourState.circularTourStartStopId

        // For a circular tour the stop list is reordered to begin at the saved start stop; this
        // happens before the index lookup below so the index refers to the reordered list.
        if (tour.isCircular && circularTourStartStopId != null) {
            TourCircularMaker.changeListOrder(tour, circularTourStartStopId)
        }


        // find the actual stop index
        val currentStopIndex = tour.findStopIndexById(tourState.stopId!!)


        AppLog.d(LOG_TAG, "doMapSetup:Tour has resumed, we can set null to mWalkingTourState")
        // Cleared so that the IN_AREA_MAP and OUT_OF_AREA_MAP steps do not try to resume again.
        mWalkingTourState = null 

        doTourSetup(tour, currentStopIndex)
    }

    /**
     * Requires mWalkingTourState to be non-null; both callers check that it and its tourId are
     * set.
     */
    private fun resumeTour() {
        // resume the tour
        StateManager.transition(EtEvent.OnWalkingTourResumed(mWalkingTourState!!), this@MainActivity)
    }

    private fun clearResumeInfoPreferences() {
        AppLog.d(LOG_TAG, "ResumeState: Clearing resume state preferences")
        Preferences.resetSavedWalkingTourState()
    }

    /**
     * evShowGpsOffDialog reads create as true to hide the location-off alert and false to show it.
     */
    data class EvShowGpsOffDialog(val create: Boolean)

    data class EvShowGiftDialog(val gift: Gifts)

    data class EvGiftDurationExpired(val gift: Gifts, val itemCount : Int)


    /**
     * inMapBound travels with the location to myLocationUpdatedTask.
     */
    data class EvMyLocationUpdate(val loc: Location, val inMapBound : Boolean)

    /**
     * MAIN_ORDERED queues delivery on the main thread even when the event is posted from it, so
     * the handler runs after the poster returns; callWithExceptionHandling wraps the task call.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun myLocationUpdated(event: MainActivity.EvMyLocationUpdate) {
        callWithExceptionHandling(false, true) {
            myLocationUpdatedTask(event, this)
        }
    }

    data class EvShowGeofenceTransition(
        val geofenceTransition: Int,
        val geofenceID: String
    )

    /**
     * isOpenedSecondTime defaults to false and is passed straight to the dialog.
     */
    data class EvShowStopDetailsDialog(
        val geofenceID: String,
        val isOpenedSecondTime: Boolean = false
    )


    data class EvShowAnotherStopSelected(val currentStop: WalkingTourStop, val tour: WalkingTour)

    data class EvMoveToNextStop(val visitedStop: WalkingTourStop)

    // will be processed on UI thread
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun evShowGeofenceTransition(event: MainActivity.EvShowGeofenceTransition ) {
        callWithExceptionHandling(false, true) {
            evShowGeofenceTransitionTask(event, this)
        }
    }

    // will be processed on UI thread
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun evShowStopDetailsDialog(event: MainActivity.EvShowStopDetailsDialog ) {
        // Each event builds a new dialog, and the field keeps only the latest one.
        mCurrentStopDetailsDialog = TourCurrentStopDetailsDialog(
            this,
            event.geofenceID,
            event.isOpenedSecondTime
        )
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun evShowGpsOffDialog(event: MainActivity.EvShowGpsOffDialog ) {
        // The alert is built on the first event, whatever its value.
        if (mLocationOffAlertDialog == null) {
            mLocationOffAlertDialog = showLocationOffAlert()
        }

        if (!event.create) {
            mLocationOffAlertDialog?.show()
            AppLog.i(LOG_TAG, "Location is disabled")
        } else {
            AppLog.i(LOG_TAG, "Location is enabled")
            mLocationOffAlertDialog?.dismiss()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun evShowGiftDialog(event: MainActivity.EvShowGiftDialog ) {

        // Without a signed-in user a login prompt is shown instead; its positive button starts
        // Firebase sign-in.
        if (this.mFireBaseCurrentUser != null) {
            DialogGiftInfo(this, event.gift)
        } else {
            AlertDialog.Builder(this)
                .setCancelable(false)
                .setNegativeButton(R.string.close_text) { dialog, _ ->
                    dialog.dismiss()
                }
                .setTitle(R.string.login_title)
                .setMessage(R.string.login_message)
                .setPositiveButton(R.string.login_dialog_button_text) { _, _ ->
                    ensureLogin()
               }
                .create()
                .show()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun evMoveToNextStop(event: MainActivity.EvMoveToNextStop ) {
        AppLog.i(LOG_TAG, "evMoveToNextStop fired ")

        callWithExceptionHandling(false, true) {
            evMoveToNextStopTask(event, this)
        }
    }

    /**
     * Advances the tour to nextStop: saves its id, recomputes currentStopIndex from the stop id,
     * redraws the markers and tour bar, then moves the stop geofence. The default tour is read
     * only when the caller omits it, and it throws if no tour is current.
     */
    internal fun setNextStop(nextStop: WalkingTourStop, walkingTour: WalkingTour = EToursApp.getInstance().mDataManager.currentTour!!) {

        // walking tour moved next, also remember where the user moved to
        Preferences.saveLastActiveStopId(nextStop.stopData.stopId)

        // Calculate index of the new stop and move to it
        walkingTour.currentStopIndex = walkingTour.findStopIndexById(nextStop.stopData.stopId)

        // Remove all but current stop marker
        mEtMap.showTourMarkers(walkingTour)

        AppLog.i("stopik" , "In Next stop method current stop index : " + walkingTour.currentStopIndex)
        mViewHolder.mTourBar.refreshStopUI(walkingTour.currentStopIndex)

        val gmM = GeofenceManager.getInstance(this)
        gmM.setWalkingTourStopGeofence(nextStop.stopData, {
            if (!it) {showOnFailureDialog()} })
    }

    data class EvShowLocationDetailDialog(val locationInfo: LocationInfo, val point: LatLng)

    data class EvClosePlacesListDialog(val locationInfoItem: LocationInfo)

    /**
     * MAIN delivers synchronously when the event is posted from the main thread, unlike
     * MAIN_ORDERED.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun evclosePlacesListDialog(event: MainActivity.EvClosePlacesListDialog ) {
        AppLog.d(LOG_TAG, "User has selected an item from places list")

        callWithExceptionHandling(false, true) {

            // Dismissing leaves the cancel listener unfired, so mIsPlacesDialogBlocked is not
            // changed here; the dismiss listener still clears mLocationsListDialog.
            closeLocationsDialog(true)

        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun evShowAnotherStopSelected(event: MainActivity.EvShowAnotherStopSelected) {
        AppLog.d(LOG_TAG, "User has selected another stop in tour started mode")

        callWithExceptionHandling(false, true) {
            evShowAnotherStopSelectedTask(event, this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun evShowLocationInfo(event: MainActivity.EvShowLocationDetailDialog ) {
        AppLog.d(LOG_TAG, "show location detail dialog event")
        callWithExceptionHandling(false, true) {
            showLocationDetails(event.locationInfo, event.point)
        }
    }

    /**
     * Called at the last stop: it requires the stop details dialog to be open, rewires its close
     * button to show the finish dialog, and quits the tour state right away while the dialog stays
     * up.
     */
    internal fun doneWalkingTour(tour: WalkingTour) {
        AppLog.i(LOG_TAG, getString(R.string.tour_is_complete))

        // Change label on the Stop Detail dialog
        val dialogStopDetailsButton = mCurrentStopDetailsDialog!!.findViewById<Button>(R.id.dialog_active_stops_close_action)
        dialogStopDetailsButton.setText(R.string.last_stop_done)
        dialogStopDetailsButton.setOnClickListener {
            showTourFinishDialog(tour.tourTitle)
            mCurrentStopDetailsDialog!!.dismiss()
        }

        StateManager.transition(EtEvent.OnWalkingTourQuit, this)
    }

    private fun showTourFinishDialog(tourTitle: String) {
        val tourFinishDialog: DialogFragment = DialogTourFinish.newInstance(tourTitle)
        tourFinishDialog.show(supportFragmentManager, "")
    }

    /**
     * Every state change runs the exit step for event.from before the enter step for event.to;
     * both share one callWithExceptionHandling block, so an exception in the exit step skips the
     * enter step.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventStateChange) {

        AppLog.v(LOG_TAG, "Transition: event:" + event.event + " from:" + event.from + " to:" + event.to)


        callWithExceptionHandling(false, true) {
            processExitStatesEvents(event)

            processEnterStateEvents(event)
        }
    }

    /**
     * Starts the work for the state just entered; most branches end in async work whose callback
     * issues the next transition.
     */
    private fun processEnterStateEvents(event: EventStateChange) {

        AppLog.v(LOG_TAG, "STATEMACHINE: " + event + " on activity " + this)


        when (event.to) {
            EtState.SHOWING_EULA -> {
                showEula()
            }

            EtState.LOADING_DATA -> {
                mSplashViewHolder.mSplashStatus.text = getString(R.string.splash_status_loading_settings)
                loadData()
            }

            EtState.VALIDATING_DATA -> {
                mSplashViewHolder.mSplashStatus.text = getString(R.string.splash_status_validating_data)
                validateLoadedData()
            }

            EtState.WAITING_FOR_START -> {
                if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    AppLog.d(LOG_TAG, "As the activity has started we can initialize map now " + this)

                    // onTick does nothing, so only onFinish matters: it fires OnStarted after 1.2
                    // seconds.
                    object : CountDownTimer(1200, 1000) {
                        override fun onTick(millisUntilFinished: Long) {
                        }

                        override fun onFinish() {
                            StateManager.transition(EtEvent.OnStarted, this@MainActivity)
                        }
                    }.start()
                } else {
                    AppLog.d(
                        LOG_TAG,
                        "Activity has not started, waiting for start to initialize the map " + this
                    )
                }
            }


            EtState.INITIALIZING_MAP -> {

                AppLog.d(LOG_TAG, "STATEMACHINE: Entering tState.INITIALIZING_MAP with " + event)
                // From here on the splash views are gone, and UI updates go through mViewHolder.
                setContentView(R.layout.activity_main)
                mViewHolder = ViewHolder()
                mViewHolder.mStartTour.setOnClickListener {
                    // The button disables itself on tap so repeated taps cannot start the tour
                    // twice; showStartTourButton(true) makes it clickable again.
                    mViewHolder.mStartTour.isClickable = false
                    val tour = EToursApp.getInstance().mDataManager.currentTour
                    tour?.let { startTour(tour) } ?: AppLog.e(LOG_TAG, "Not currentTour when start tour button pressed")
                }

                AppLog.v(LOG_TAG, "ResumeState: In start INITiALIZING MAP, loading tour state from preferences")
                //  Now that we are starting we can load the saved state
                mWalkingTourState = WalkingTourState.loadFromPreferences()

                setSupportActionBar(findViewById<View>(R.id.main_app_actionbar) as Toolbar)
                initMap()
            }

            EtState.IN_AREA_MAP -> {

                // do the setup for a general map in the area
                val gmm = GeofenceManager.getInstance(applicationContext)
                gmm.setWholeAreaGeofence()

                mViewHolder.mToolbarStatus.text = getString(R.string.title_in_area, mCustomAppName)
                mViewHolder.mToolbarTourDistance.visibility = View.GONE

                // resume the tour if there is a saved one
                if (mWalkingTourState != null && mWalkingTourState!!.tourId != null) {
                    AppLog.i(LOG_TAG, "ResumeState: not null, resuming tour")
                    resumeTour()
                } else {
                    AppLog.i(LOG_TAG, "ResumeState: null, not resuming tour")

                    if (event.from == EtState.OUT_OF_AREA_MAP) {
                        mEtMap.setTrackingMode(true)
                    }
                }

            }

            EtState.WAITING_FOR_LOCATION -> {
                // Entering this state drops any current tour and clears the stop clusters and
                // markers before the area is checked again.
                EToursApp.getInstance().mDataManager.currentTour = null

                mEtMap.removeAllStopClusters()

                // reset our markers
                mEtMap.clearMarkers()
                
                // Generic mode is skipped while a tour waits to be resumed, so attraction markers
                // and place lookups are not set up.
                if (mWalkingTourState == null || mWalkingTourState!!.tourId == null) {
                    AppLog.i(LOG_TAG, "ResumeState: In setGenericMode in WAITING_FOR_LOCATION because we are not resuming wWalkingTourState is " + mWalkingTourState)
                    setGenericMode()
                }

                mEtMap.setZoomListeners(mViewHolder.mZoomControl)

                // The zone check answers later; the state test drops the answer if another
                // transition happened in the meantime.
                AppLocationProvider.checkIfInMapZone { inZone ->
                    // the state could have changed while the location result was pending
                    if (StateManager.getState() == EtState.WAITING_FOR_LOCATION) {
                        if (inZone) {
                            StateManager.transition(EtEvent.OnEnterArea, this)
                        } else {
                            StateManager.transition(EtEvent.OnExitArea, this)
                        }
                    }
                }
                // Location listening starts here only if the activity is already STARTED;
                // otherwise onResume starts it.
                if (lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    AppLog.d(LOG_TAG, "In waitingForLocation and started, startLocationListening ")
                    AppLocationProvider.mainActivityStarting(true)

                }
            }

            EtState.OUT_OF_AREA_MAP -> {
                val gmm = GeofenceManager.getInstance(applicationContext)
                gmm.setWholeAreaGeofence()

                setOutOfAreaMode()

                AppLog.d(LOG_TAG, "Track:Exiting tracking mode because we are entering OUT_AREA_MAP")
                // Out of the area the map stops following the user; the second argument is false
                // here and true when leaving the preview.
                mEtMap.setTrackingMode(false, false)

                mViewHolder.mToolbarTourDistance.visibility = View.GONE
            }

            // Errors in preview setup are logged and swallowed, and the machine still reports
            // WALKING_TOUR_PREVIEW afterwards.
            EtState.WALKING_TOUR_PREVIEW -> try {
                val walkingTourEvent = event.event

                if (walkingTourEvent is EtEvent.OnWalkingTourPreviewSelected) {

                    AppLog.d(LOG_TAG, "Track:Exiting tracking mode because we are entering tour preview")

                    // remember what tracking mode we were in, it is restored when leaving the preview
                    mLastTrackingMode = mEtMap.isTracking
                    AppLog.d(LOG_TAG, "Entering WALKING_TOUR_PREVIEW with tracking mode saved as " + mLastTrackingMode)
                    // we need to change the tracking mode for walking tour preview mode
                    mEtMap.setTrackingMode(false, false)

                    // Example: switching from one tour preview to another has from ==
                    // WALKING_TOUR_PREVIEW, so goingIn is false and the general preview UI is not
                    // set up again.
                    val goingIn = event.from != EtState.WALKING_TOUR_PREVIEW

                    goIntoWalkingTourPreview(walkingTourEvent.tourNumber, goingIn)
                } else {
                    throw  IllegalStateException("Transition to WALKING_TOUR_PREVIEW should always be done through OnWalkingTourPreviewSelected event unless from location off")
                }
            } catch (ex: Throwable) {
                AppLog.e(ex, LOG_TAG, "Error in setting up walking tour preview")
            }

            EtState.WALKING_TOUR -> {
                AppLog.d(LOG_TAG, "ResumeCrash: Enter walking tour state with " + EToursApp.getInstance().mDataManager.currentTour)
                // Shows the debug trigger in debug mode and keeps the screen on for the whole
                // tour; the WALKING_TOUR exit step reverses both.
                setDebugTrigger(true)
                lockSleepMode(true)

                // Now we enter walking tour mode
                val currentTourStartedEvent = event.event

                // A fresh start clears the last shown stop info and begins at stop 0; a resume
                // starts from the saved stop.
                when (currentTourStartedEvent) {
                    is EtEvent.OnWalkingTourStarted -> {

                        Preferences.clearLastShownStopInfo()
                        tourStarted(currentTourStartedEvent.tour, 0)

                    }
                    is EtEvent.OnWalkingTourResumed -> {
                        tourResumed(currentTourStartedEvent.tourState)
                        AppLog.d(LOG_TAG , "Here we doing Gift setup after Resuming tour!!!")
                    }
                    else -> {
                        throw  IllegalStateException("Transition to WALKING_TOUR_PREVIEW should always be done through OnWalkingTourPreviewSelected event unless from location off")
                    }
                }

                AppLog.d(LOG_TAG, "ResumeState: doMapSetup: After enteing walking tour, set null to mWalkingTourState")
                // Also cleared after a fresh start, so a saved state loaded earlier cannot resume
                // later in this instance.
                mWalkingTourState = null;
            }
            else -> {
                // A state without a branch here, such as APP_STARTED, throws if it is entered.
                Log.e(LOG_TAG, "Illegal state " + event.to)
                throw  IllegalStateException("StateMachine: Illegal state " + event.to + " for Splash")
            }
        }
    }

    /**
     * Skips straight to OnValidated unless ContentValidator asks for a check; the check collects
     * every stop id of every tour off the main thread and reports the outcome on the UI thread.
     */
    private fun validateLoadedData() {


        if (ContentValidator.shouldValidate()) {

            // Captured before validation starts, so the saved validated date reflects when the run
            // began.
            val dataLoadGoodTime = System.currentTimeMillis()
            AppLog.d(LOG_TAG,"Validate: Start validations at " + dataLoadGoodTime)

            lifecycleScope.launch {
                withContext(Dispatchers.IO) {

                    // Get list of all stop ids in the app
                    val allStopIds = mutableListOf<String>()

                    for (tour in EToursApp.getInstance().mDataManager.getTours()) {
                        for (stop in tour.tourStops) {
                            allStopIds.add(stop.stopData.stopId)
                        }
                    }

                    val validationResults = ContentValidator.validateLocations(allStopIds)

                    var operationStartTime : Long = -1

                    // Both branches below run inside validationResults?.let, so OnValidated is
                    // issued only when a result list comes back.
                    runOnUiThread {
                        validationResults?.let {
                            // Failures are logged, sent as telemetry and to Crashlytics, and shown
                            // in a dialog whose OK button saves the date and continues; an empty
                            // list saves the date and continues at once.
                            if (it.size > 0) {
                                AppLog.dialog(LOG_TAG, "These stops validation failed: ${it.joinToString(separator = ";")}")

                                operationStartTime = System.currentTimeMillis()

                                val errDetailsText = "Machine Timestamp:${Date(operationStartTime)}, while looking these stops and places ids: ${it.joinToString(separator = "; ")}"

                                AnalyticsHelper.sendGeneralTelemetry(
                                    "Failed to validate these ids: " + errDetailsText
                                )

                                FirebaseCrashlytics.getInstance().recordException(Exception(errDetailsText))

                                AlertDialog.Builder(this@MainActivity)
                                    .setMessage("Validation failed:\n${it.joinToString(separator = "\n\r")}")
                                    .setPositiveButton("OK") { dialogInterface, _ ->
                                        // This will skip further validations but won't alert for the same dataset unless the date changes
                                        Preferences.saveDataValidatedDate(dataLoadGoodTime)
                                        dialogInterface.dismiss()

                                        StateManager.transition(EtEvent.OnValidated, this@MainActivity)
                                    }.show()
                            } else {
                                AppLog.dialog(LOG_TAG, "All ${allStopIds.size} tags validated")

                                // Always remember the validation date
                                Preferences.saveDataValidatedDate(dataLoadGoodTime)

                                StateManager.transition(EtEvent.OnValidated, this@MainActivity)
                            }
                        }
                    }
                }
            }

        } else {
            StateManager.transition(EtEvent.OnValidated, this@MainActivity)
        }
    }

    /**
     * Cleans up the state being left; the WAITING_FOR_LOCATION branch reads
     * StateManager.getState() as the state being entered.
     */
    private fun processExitStatesEvents(event: EventStateChange) {
        when (event.from) {
            EtState.WALKING_TOUR -> {
                // Remove all stop geofences
                GeofenceManager.getInstance(this).clearAllWalkingTourGeofences {
                    AppLog.i(LOG_TAG, "All walking tour geofences removed")
                }
                setDebugTrigger(false)
                lockSleepMode(false)
                startLocationService(false)

                AppLog.d(LOG_TAG, "ResumeState: Clearing last tour info frem preferences as we exited walking tour")
                clearResumeInfoPreferences()
            }

            EtState.INITIALIZING_MAP -> {
                // Leaving INITIALIZING_MAP checks location services, which shows a finishing
                // dialog if they are unavailable, then runs the map-ready setup.
                checkIfLocationEnabled()
                processMapReady()
            }

            EtState.WAITING_FOR_LOCATION -> {

                // on first run, when going into a map area, show the walking tour in preview mode
                if (StateManager.getState() == EtState.IN_AREA_MAP || StateManager.getState() == EtState.OUT_OF_AREA_MAP) {
                    // On the first run, reaching either area state forces the preview of tour 0
                    // and drops any saved tour; saveAppFirstRun(false) below ends first-run
                    // behaviour for later passes.
                    if (Preferences.appFirstRun) {
                        AppLog.i(LOG_TAG, "First run, walking tour preview will be shown")
                        mWalkingTourState=null
                        StateManager.transition(EtEvent.OnWalkingTourPreviewSelected(0))
                    }
                }
                Preferences.saveAppFirstRun(false)

                mProgressSpinner.hideProgressSpinner(this@MainActivity)

            }

            EtState.WALKING_TOUR_PREVIEW -> {
                AppLog.d(LOG_TAG, "Exiting WALKING_TOUR_PREVIEW with tracking mode saved as " + mLastTrackingMode)

                // restore tracking mode to what it was before
                mEtMap.setTrackingMode(mLastTrackingMode!!, true)

                showStartTourButton(false)
            }

            // Leaving either general area state removes the whole-area geofence that their enter
            // steps set.
            EtState.IN_AREA_MAP, EtState.OUT_OF_AREA_MAP ->
                GeofenceManager.getInstance(this).clearWholeAreaGeofence()
            else -> {
            }
        }
    }

    /**
     * A saved tour resumes out of the area only in debug mode; otherwise tracking is turned off.
     */
    private fun setOutOfAreaMode() {
        // put in the common handling of out of area

        // Update the out of area status text
        updateOutOfAreaText()

        // check if we need to go back to walking tour
        if (mWalkingTourState != null && mWalkingTourState!!.tourId != null && Preferences.isInDebugMode()) {

            AppLog.i(LOG_TAG, "ResumeState: resuming tour frp, out of area (in debug)")
            resumeTour()
        } else {
            AppLog.i(LOG_TAG, "ResumeState: Not resuming tour in out of area mode")
            mEtMap.setTrackingMode(false)
        }
    }

    internal fun updateOutOfAreaText() {
        // The distance arrives asynchronously and is applied only if the state is still
        // OUT_OF_AREA_MAP; a null distance hides the distance line.
        AppLocationProvider.getDistanceFromMapZone { distance -> /* in meters */
            if (StateManager.getState() == EtState.OUT_OF_AREA_MAP) {

                mViewHolder.mToolbarStatus.visibility = View.VISIBLE
                mViewHolder.mToolbarStatus.text = getString(
                    R.string.title_out_of_area, mCustomAppName
                )

                if (distance == null) {
                    mViewHolder.mToolbarTourDistance.visibility = View.GONE
                } else {
                    mViewHolder.mToolbarTourDistance.visibility = View.VISIBLE
                    // The distance is in meters, and LanguageHelper renders it for the user's
                    // locale.
                    val formattedDistance = LanguageHelper.formatMAsLocalizedDistance(distance)
                    mViewHolder.mToolbarTourDistance.text = getString(R.string.out_of_area_and_distance, formattedDistance)
                    mViewHolder.mToolbarTourDistance.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.black))
                }
            }
        }

    }

    /**
     * Reuses the distance line in the warning colour, so it replaces any distance text until that
     * text is set again.
     */
    internal fun showLocationAccuracyWarning() {
        mViewHolder.mToolbarTourDistance.visibility = View.VISIBLE
        mViewHolder.mToolbarTourDistance.text = getString(R.string.your_gps_in_accurate)

        mViewHolder.mToolbarTourDistance.setTextColor(ContextCompat.getColor(this, R.color.accuracy_warning_color))

    }

    /**
     * Example: selecting tour 2 from the area map sets up the preview UI, shows the start button
     * and spinner, then asks for the last known location, whose result goes to
     * goIntoWalkingTourPreviewTask with tour 2.
     */
    private fun goIntoWalkingTourPreview(tour: Int, isFirstSwitch: Boolean) {

        if (isFirstSwitch) {
            // set up the general preview UI only when not already coming from the walking tour preview
            setupWalkingTourPreviewGeneralUI()
        }

        showStartTourButton(true)


        val message = getString(R.string.main_waiting_for_location)
        mProgressSpinner.showProgressSpinner(this, message)
        AppLocationProvider.getLastKnownLocationAsync(goIntoWalkingTourPreviewTask(tour, this))
    }

    /**
     * Shows the tour total distance without the enclosure message
     */
    internal fun showTourTotalDistance(walkingTour: WalkingTour){

            // Shown in black, which undoes the warning colour set by showLocationAccuracyWarning.
            val distance = LanguageHelper.formatMAsLocalizedDistance(walkingTour.totalTourDistance)

            mViewHolder.mToolbarTourDistance.visibility = View.VISIBLE
            mViewHolder.mToolbarTourDistance.setTextColor(ContextCompat.getColor(this@MainActivity, R.color.black))
            mViewHolder.mToolbarTourDistance.text = this@MainActivity.getString(R.string.tour_distance, distance)

    }

    private fun setupWalkingTourPreviewGeneralUI() {

        // The status hint changes only when the tour bar is expanded; map click handling is
        // cleared so markers cannot be changed during the preview.
        if (mViewHolder.mTourBar.isExpanded()) {
            mViewHolder.mTourBar.setStatusText(R.string.start_tour_message)
        }

        // Disable map interactions with Markers as we are frozen on the Tour
        mEtMap.clearMapOnClickListener()
    }


    /**
     * Hiding does not change clickability; showing restores it after the start button disabled
     * itself on tap.
     */
    private fun showStartTourButton(show: Boolean) {
        if (show) {
            mViewHolder.mStartTour.visibility = View.VISIBLE
            mViewHolder.mStartTour.setClickable(true)
        } else {
            mViewHolder.mStartTour.visibility = View.GONE
        }
    }

    /**
     * Has no buttons and cannot be cancelled, so it stays up until evShowGpsOffDialog dismisses
     * it.
     */
    private fun showLocationOffAlert() : AlertDialog {
        return AlertDialog.Builder(this)
            .setMessage(R.string.main_location_not_available)
            .setTitle(R.string.main_location_off_alert_title)
            .setCancelable(false)
            .create()
    }

    private fun setTourStartedUI(tour: WalkingTour, stopIndex : Int) {
        mViewHolder.mToolbarStatus.text = getResources().getString(R.string.selected_tour_started, tour.tourTitle)

        mViewHolder.mTourBar.setStatusText(R.string.walk_to_selected_marker)

        // currentStopIndex is set before switchToShowStop and showTourMarkers, which work from it.
        tour.currentStopIndex = stopIndex

        mViewHolder.mTourBar.switchToShowStop(stopIndex)

        // Remove all but current stop marker
        mEtMap.showTourMarkers(tour)

    }

    /**
     * Shows the eTours and google places results
     */
    internal fun showPlacesUI(locationInfoList: LocationsInfoList, latLng: LatLng){

        // Example: zero places shows a toast and unblocks long clicks; exactly one posts
        // EvShowLocationDetailDialog with closestLocation, which must then be non-null; two or
        // more open the list dialog.
        val closestLocation = locationInfoList.closestLocation

        if (locationInfoList.size == 0) {
            Toast.makeText(this, getString(R.string.no_places_found), Toast.LENGTH_SHORT).show()

            mIsPlacesDialogBlocked = false

        } else if (locationInfoList.size == 1) {

            // show details of the only place found
            EventBus.getDefault().post(EvShowLocationDetailDialog(closestLocation!!, latLng))

        } else {
            // show list of places through a dialog
            showLocationsListDialog(locationInfoList, latLng)
        }
    }


    /**
     * Builds a list dialog with no title and a transparent window; cancelling it unblocks place
     * lookups, and any dismissal, cancel included, clears mLocationsListDialog.
     */
    private fun showLocationsListDialog(locationInfoList: LocationsInfoList, latLng: LatLng) {
        val layoutManager  = LinearLayoutManager(this)
        mLocationsListDialog = Dialog(this)
        mLocationsListDialog?.let {
            it.requestWindowFeature(Window.FEATURE_NO_TITLE)
            it.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setContentView(R.layout.dialog_locations_list)

            val adapter = LocationListAdapter(locationInfoList, this, latLng)
            val recyclerView = it.findViewById<RecyclerView>(R.id.places_list)

            recyclerView.setHasFixedSize(false)
            recyclerView.layoutManager = layoutManager
            recyclerView.adapter = adapter

            it.setOnCancelListener {
                AppLog.i(LOG_TAG, "Places: LocationsListDialog cancelled")
                mIsPlacesDialogBlocked = false
            }

            it.setOnDismissListener {
                AppLog.i(LOG_TAG, "Places: LocationsListDialog dismissed")
                mLocationsListDialog = null
            }

            it.show()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun showLocationDetails(locationInfoItem : LocationInfo, point: LatLng) {

        // Long-click lookups are unblocked first; the name, type, open state and rating are then
        // filled in, and photos are fetched asynchronously with the view, colour and point handed
        // to the callback task.
        mIsPlacesDialogBlocked = false

        val locationDetailsView = View.inflate(this, R.layout.dialog_location_details, null)

        // Populate place details
        val placeName = locationDetailsView.findViewById<TextView>(R.id.place_name)

        val placeType = locationDetailsView.findViewById<TextView>(R.id.place_type)

        val placeOpen = locationDetailsView.findViewById<TextView>(R.id.place_open)


        val placeRating = locationDetailsView.findViewById<TextView>(R.id.place_rating)


        placeName.setText(locationInfoItem.name)
        placeType.setText(locationInfoItem.type)

        // A null isOpen hides the line; true and false pick the open or closed string.
        if (locationInfoItem.isOpen == null) {
            placeOpen.visibility = View.GONE
        } else {
            placeOpen.setText(if (locationInfoItem.isOpen!!) {
                EToursApp.getString(R.string.open_now)
            } else {
                EToursApp.getString(R.string.closed_now)
            }
            )
        }

        placeRating.setText("rating: " + locationInfoItem.rating)

        val placeImageView = locationDetailsView.findViewById<ImageView>(R.id.place_image)

        val dialogLocationListCenterFrame = locationDetailsView.findViewById<CardView>(R.id.dialog_location_list_center_frame)

        val backgroundColor = ContextCompat.getColor(this, R.color.placeDetailsBkg)
        dialogLocationListCenterFrame.setCardBackgroundColor(backgroundColor)

        EtPlacesClient.etFetchPlacePhotos(
            locationInfoItem.placeID,
            placeImageView,
            showLocationDetailsTask(
                placeImageView,
                this,
                backgroundColor,
                locationDetailsView,
                point
            )
        )
    }

    /**
     * With dismissOnly true the dialog is dismissed without firing the cancel listener, so
     * mIsPlacesDialogBlocked is left as it is; the default cancels, which also clears it.
     */
    private fun closeLocationsDialog(dismissOnly: Boolean = false) {
        val locationsListDialog = mLocationsListDialog ?: return
        if (locationsListDialog.isShowing()) {
            if (dismissOnly) {
                locationsListDialog.dismiss()
            } else {
                locationsListDialog.cancel()
            }
        }
    }

    /**
     * The debug trigger appears only in debug mode while activated; any other call hides it, makes
     * the gift view invisible and shows the main icon.
     */
    private fun setDebugTrigger(setActive: Boolean) {

        if (Preferences.isInDebugMode()) {
            if (setActive) {

                mViewHolder.mTriggerDebug.visibility = View.VISIBLE
                mViewHolder.mTriggerDebug.setOnClickListener { callWithExceptionHandling(false, true) {
                    debugTriggerTask(this)
                } }
            } else {

                mViewHolder.mTriggerDebug.visibility = View.GONE
                mViewHolder.mGiftView.visibility = View.INVISIBLE
                mViewHolder.mMainIcon.visibility = View.VISIBLE
            }
        } else {

            mViewHolder.mTriggerDebug.visibility = View.GONE
            mViewHolder.mGiftView.visibility = View.INVISIBLE
            mViewHolder.mMainIcon.visibility = View.VISIBLE
        }
    }

    /**
     * Starting is allowed only when the last general map state was IN_AREA_MAP, or OUT_OF_AREA_MAP
     * in debug mode, and the current state is WALKING_TOUR_PREVIEW. Example: out of the area
     * without debug mode shows a toast and starts nothing.
     */
    private fun startTour(walkingTour: WalkingTour) {
        AnalyticsHelper.sendClickEvent(
            "start_walking_tour",
            "start walking tour",
            AnalyticsHelper.ContentTypes.TourItem,
            Preferences.getDefaultAttractionLevel().toString()
        )

        // check if we are allowed to start the tour; out of area it is not allowed unless in debug mode
        var skipTourStart = false

        if (StateManager.lastGeneralMapState == EtState.OUT_OF_AREA_MAP && !Preferences.isInDebugMode()) {
            AppLog.i(LOG_TAG, "Walking tour \"" + walkingTour.tourTitle + " selected while out of state, show alert")
            showOutOfAreaAlert()
            skipTourStart = true
        } else if (StateManager.lastGeneralMapState != EtState.IN_AREA_MAP && StateManager.lastGeneralMapState != EtState.OUT_OF_AREA_MAP){
            AppLog.w(LOG_TAG, "LIFECYCLE: start walking tour button pessed while in previous state " + StateManager.lastGeneralMapState + " current state ${StateManager.getState()}, ignored")
            skipTourStart = true
        } else {
            // allow dev to run the tour in out of area state
            AppLog.i(LOG_TAG, "LIFECYCLE: walking tour \"" + walkingTour.tourTitle + " selected while in previous state " + StateManager.lastGeneralMapState + " current state " + StateManager.getState())
        }

        // The tour is started only from the walking tour preview, after the warning dialog
        if (!skipTourStart) {
            if (StateManager.getState() == EtState.WALKING_TOUR_PREVIEW) {
                showWarningDialogAndStartTheTour(walkingTour)
            } else {
                AppLog.e(LOG_TAG, "LIFECYCLE: start walking tour when we are not in preivew. User should not be able to click the button")
            }
        }
    }

    /**
     * With the do-not-show preference set, OnWalkingTourStarted fires immediately; otherwise the
     * warning dialog is shown with warningDialogTask for this tour as its callback.
     */
    private fun showWarningDialogAndStartTheTour(walkingTour: WalkingTour) {
        // If the don't show warning is Unchecked, it will show the Dialog again. It will skip if it is checked
        if (!Preferences.getWarningDoNotShow()) {
            AppLog.i(LOG_TAG, "it is first time or they don't check box")
            DialogWarning().show(supportFragmentManager, "Warning", warningDialogTask(walkingTour))
        } else {
            AppLog.i(LOG_TAG, "don't show box is already checked")
            StateManager.transition(EtEvent.OnWalkingTourStarted(walkingTour))
        }
    }

    private fun showOutOfAreaAlert() {
        // The toast uses the application context rather than this activity.
        Toast.makeText(EToursApp.appContext(), R.string.out_of_area_walking_tour_alert,
            Toast.LENGTH_LONG
        ).show()
    }


    private fun showAboutDialog() {
        val aboutDialog: DialogFragment = DialogAbout()
        aboutDialog.show(supportFragmentManager, "DialogAbout")

    }

    /**
     * Initialize Gift popup, asking the user to log in to Firebase if needed
     */
    private fun initializeGiftPopup() {
        // Signed-in users get the gift popup anchored to the action bar; others get the login
        // prompt.
        mViewHolder.mGiftView.setOnClickListener {
            if (mFireBaseCurrentUser != null) {
                mViewHolder.mGiftView.openPopup(mGifts, this, findViewById<ViewGroup>(R.id.main_app_actionbar))
            } else {
                AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setNegativeButton(R.string.close_text) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setTitle(R.string.login_title)
                    .setMessage(R.string.login_message)
                    .setPositiveButton(R.string.login_dialog_button_text) { _, _ ->
                        ensureLogin()
                    }
                    .create()
                    .show()
            }

        }
    }

    /**
     * Calling Firebase to get the items
     */
    private fun addGifts() {
        // Gifts are fetched in a GlobalScope coroutine only while fewer than 4 are held;
        // callWithExceptionHandling covers the launch call, not the work inside the coroutine.
        if (mGifts.size < 4) {
            callWithExceptionHandling(false, true) {
                GlobalScope.launch {
                    addGiftsTask(this@MainActivity)
                }
            }
            initializeGiftPopup()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun evGiftDurationExpired(event: MainActivity.EvGiftDurationExpired) {
        // Updates the gift count and closes any open popup.
        mViewHolder.mGiftView.updateCountTextView(event.itemCount)
        mViewHolder.mGiftView.closePopup()
    }

    /**
     * FLAG_KEEP_SCREEN_ON keeps the display on while the window is visible; entering and leaving
     * WALKING_TOUR toggle it.
     */
    private fun lockSleepMode(isLockNeeded : Boolean) {
        if (isLockNeeded) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }

    // forces the data to be loaded again when the activity is created next time
    companion object {
        /**
         * This is process-wide state, read in onCreate to decide whether to reload data.
         * finishActivity and a restart from Settings set it; onCreate clears it when it loads.
         */
        private var mNeedsRestart = false
    }

    /**
     * Finishing with restart true makes the next onCreate reload the data even if it is still
     * loaded in the process.
     */
    private fun finishActivity(restart: Boolean) {
        mNeedsRestart = restart
        finish()
    }

    /*   Map View Bundle */
    private val MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey"

    /**
     * The lookups run at construction, so this must be created after the map layout is set.
     */
    inner class ViewHolder() {
        val mTourBar = findViewById<TourBar>(R.id.main_tour_bar)
        var mZoomControl = findViewById<ZoomControls>(R.id.main_zoom_control)
        val mToolbarStatus = findViewById<TextView>(R.id.main_toolbar_status)
        val mToolbarTourDistance = findViewById<TextView>(R.id.main_tour_distance)
        val mTriggerDebug = findViewById<ImageButton>(R.id.main_trigger_stop)
        val mStartTour = findViewById<FloatingTextButton>(R.id.main_start_tour)
        val mGiftView = findViewById<GiftView>(R.id.main_gift_view)
        val mMainIcon = findViewById<ImageView>(R.id.main_app_icon)
    }

    /**
     * Built after setContentView(R.layout.splash_screen) in onCreate.
     */
    inner class SplashViewHolder() {
        val mSplashIcon = findViewById<ImageView>(R.id.splash_image)
        val mSplashTitle = findViewById<TextView>(R.id.splash_title)
        val mSplashStatus = findViewById<TextView>(R.id.splash_status)
    }

    /**
     * Invokes Firebase Login screen
     */
    private fun ensureLogin() {
        // onActivityResult handles sign-in results that arrive with
        // FirebaseUIManager.RC_SIGN_IN_NEW.
        mFirebaseUIManager.login(this)
    }

    /**
     * Sign out from Firebase
     */
    fun logOut() {
        // The local user is cleared first, so gift actions prompt for login again.
        mFireBaseCurrentUser = null
        mFirebaseUIManager.signout(this)
    }

    /**
     * Delete user from Firebase
     */
    fun deleteAccount() {
        mFirebaseUIManager.deleteAccount(this)
    }

    // custom app name from resources, falls back to the app name when empty
    private val mCustomAppName: String by lazy {
        // Evaluated on first use, in onCreate for the splash title; an empty resource falls back
        // to EToursApp.getAppName().
        getString(R.string.custom_app_name).let {
            if (it.isEmpty()) EToursApp.getAppName() else it
        }
    }
}
