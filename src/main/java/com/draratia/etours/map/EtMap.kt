/*
 * Wraps a Google Maps MapView for the tours screen: it forwards lifecycle events to the view,
 * configures the map once the async map callback arrives while the host is at least STARTED, and
 * draws attractions, tour stops, route polylines and gift markers through two cluster managers and
 * a current-stop marker manager. Camera behaviour turns on the isTracking flag. Location events
 * from EventBus recenter the camera only while tracking, and a user drag turns tracking off. Each
 * camera idle saves bounds and zoom to Preferences and clamps the camera target to the server map
 * area shrunk by half the visible span. The instance registers on EventBus only after the map has
 * loaded and unregisters on ON_DESTROY. Most members dereference lateinit fields set in
 * onMapReady, so they must only run after setupMapView has produced a ready map (isReady).
 */
package com.draratia.etours.map

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Lifecycle.Event.ON_CREATE
import androidx.lifecycle.Lifecycle.Event.ON_DESTROY
import androidx.lifecycle.Lifecycle.Event.ON_PAUSE
import androidx.lifecycle.Lifecycle.Event.ON_RESUME
import androidx.lifecycle.Lifecycle.Event.ON_START
import androidx.lifecycle.Lifecycle.Event.ON_STOP
import androidx.lifecycle.Lifecycle.State.STARTED
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.OnLifecycleEvent
import com.draratia.etours.EToursApp
import com.draratia.etours.EtEvent
import com.draratia.etours.EtState
import com.draratia.etours.EventStateChange
import com.draratia.etours.R
import com.draratia.etours.StateManager
import com.draratia.etours.activities.MainActivity
import com.draratia.etours.data.Attraction
import com.draratia.etours.data.Gifts
import com.draratia.etours.data.WalkingTourState
import com.draratia.etours.location.WalkingTour
import com.draratia.etours.location.WalkingTourStop
import com.draratia.etours.map.clustering.ClusterManagerAttractions
import com.draratia.etours.map.clustering.ClusterManagerTourStops
import com.draratia.etours.uicontrols.DialogAttractionInfo
import com.draratia.etours.uicontrols.StopInfoAndNavigationDialog
import com.draratia.etours.utils.AnalyticsHelper
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.LOG_TAG
import com.draratia.etours.utils.Preferences
import com.draratia.etours.utils.callWithExceptionHandling
import com.draratia.etours.utils.dpToPx
import com.draratia.etours.utils.appContext
import com.draratia.etours.utils.isFinishingOrDestroyed
import com.draratia.etours.view.ZoomControls
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Dot
import com.google.android.gms.maps.model.Gap
import com.google.android.gms.maps.model.JointType
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MapStyleOptions
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.PatternItem
import com.google.android.gms.maps.model.PolylineOptions
import com.google.maps.android.SphericalUtil
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterItem
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Arrays

/**
 * Controls the map for one activity and is also the map-wide marker click listener. It receives
 * lifecycle events through its ON_ANY handler once added as an observer of the given Lifecycle;
 * the saved bundle is used only for MapView.onCreate.
 */
class EtMap(
        private val activity: Activity,
        private val mMapView: MapView,
        private val lifecycle: Lifecycle,
        private val mSavedInstanceState: Bundle?) : LifecycleObserver, GoogleMap.OnMarkerClickListener {

    /**
     * Assigned in onMapReady; any member that touches it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mGMap: GoogleMap
    /**
     * Created in onMapReady, so ON_DESTROY checks isInitialized before using it, because the map
     * may never have become ready.
     */
    internal lateinit var mCurrentStopMarkerManager: CurrentStopMarkerManager
    /**
     * Mirrors the last value passed to setLatLngBoundsForCameraTarget. Null means the camera
     * target is unclamped: isWithinConstrainedBounds then treats every location as inside, and
     * processCameraIdle takes it as the cue to clamp again.
     */
    private var mLastMapConstrainedBounds: LatLngBounds? = null
    private lateinit var mAttractionClusterManager: ClusterManagerAttractions
    /**
     * Replaced with a fresh instance on every showTourMarkers call, so anything holding the old
     * one sees stale state.
     */
    private lateinit var mStopClusterManager: ClusterManagerTourStops
    /**
     * Becomes true only when the map callback arrives while the host is STARTED and not finishing;
     * nothing resets it.
     */
    private var mIsReady = false
    /**
     * Snapshot of the Preferences bounds taken when entering WALKING_TOUR_PREVIEW, used to move
     * the camera back when leaving that state.
     */
    private var mLastBounds: LatLngBounds? = null
    /**
     * Last zoom recorded by camera idle or setZoomLevel. It starts at 0, so the first idle always
     * counts as a zoom change and saves the zoom.
     */
    private var mCurrentZoomLevel: Float = 0f
    /**
     * Handed in by setZoomListeners, possibly after the map has already gone idle, hence the
     * isInitialized check in processCameraIdle.
     */
    private lateinit var mZoomControls: ZoomControls
    /**
     * Gift markers from the latest addGiftMarkers call; evGiftDurationExpired searches this list
     * by tag.
     */
    private val mGiftMarkers = ArrayList<Marker>()
    /**
     * Starts true. While true, location updates move the camera and camera idle does not save
     * bounds; only setTrackingMode changes it, and the setter logs each transition.
     */
    var isTracking = true
        private set(tracking) {
            AppLog.v(this.LOG_TAG, "Tracking set from $field to $tracking")
            field = tracking
        }

    /**
     * MapView must receive its host's lifecycle callbacks, so each event is passed to the matching
     * MapView method. On destroy, current-stop animations are stopped only if the manager exists,
     * and the EventBus unregistration is guarded because registration happens only after the map
     * has finished loading.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_ANY)
    fun lifecycleChange(lifecycleOwner: LifecycleOwner, event: Lifecycle.Event) {
        AppLog.v(this.LOG_TAG, "Passing $event to Google Maps")

        when (event) {
            ON_CREATE -> mMapView.onCreate(mSavedInstanceState)
            ON_START -> mMapView.onStart()
            ON_RESUME -> mMapView.onResume()
            ON_PAUSE -> mMapView.onPause()
            ON_STOP -> mMapView.onStop()
            ON_DESTROY -> {
                if (this::mCurrentStopMarkerManager.isInitialized) {
                    mCurrentStopMarkerManager.stopAnimations()
                }
                mMapView.onDestroy()
                if (EventBus.getDefault().isRegistered(this)) {
                    EventBus.getDefault().unregister(this)
                }
            }
            else -> {}
        }
    }


    /**
     * The map arrives asynchronously and may do so after the host has stopped or is finishing. In
     * that case it is dropped: isReady stays false and none of the lateinit fields are set. The
     * tour state is passed through to choose the initial camera position.
     */
    fun setupMapView(walkingTourState: WalkingTourState?) {
        AppLog.d(LOG_TAG, "LATEINIT: Calling setupMapView")
        mMapView.getMapAsync { googleMap ->
            if (lifecycle.currentState.isAtLeast(STARTED) && !activity.isFinishingOrDestroyed()) {
                mIsReady = true
                onMapReady(googleMap, walkingTourState)
            } else {
                AppLog.w(this.LOG_TAG, "getMapAsync returned while the map is destroyed, ignore")
            }
        }
    }

    /**
     * Returning true marks the click as handled, so the map's default marker behaviour does not
     * also run.
     */
    private fun attractionItemClickListener(attraction: Attraction): Boolean {
        AppLog.e(this.LOG_TAG, "in attraction cluster item")
        AnalyticsHelper.sendClickEvent("attraction", "attraction", AnalyticsHelper.ContentTypes.Attraction)
        DialogAttractionInfo.openAttractionInfoDialog(mMapView.context, attraction)
        return true
    }

    /**
     * Zooms the camera to fit every attraction in the tapped cluster.
     */
    private fun attractionClusterClickListener(cluster: Cluster<Attraction>): Boolean {
        AnalyticsHelper.sendClickEvent("attraction_cluster", "attraction cluster", AnalyticsHelper.ContentTypes.Cluster)
        zoomCluster(cluster)
        return true
    }

    /**
     * mGMap must be assigned first because setupInitialMap uses it. The marker click listener
     * points at this instance, so every marker tap goes through onMarkerClick, which passes it on
     * to the cluster managers.
     */
    private fun onMapReady(googleMap: GoogleMap, walkingTourState: WalkingTourState?) {
        AppLog.i(this.LOG_TAG, "Map ready fired")
        mGMap = googleMap
        setupInitialMap(walkingTourState)

        mStopClusterManager = ClusterManagerTourStops(
                googleMap,
                this::tourStopItemClickListener,
                this::tourStopClusterClickListener)

        mAttractionClusterManager = ClusterManagerAttractions(googleMap,
                this::attractionItemClickListener,
                this::attractionClusterClickListener)

        mCurrentStopMarkerManager = CurrentStopMarkerManager(activity, mGMap)
        googleMap.setOnMarkerClickListener(this)

        // Runs last, after every lateinit field used by the public members is set.
        StateManager.transition(EtEvent.OnGenericMapWaitForLocation)
    }

    /**
     * The lifecycle is checked again because the map callback may run late. EventBus registration
     * waits until the map has finished loading, so location and state events never reach a map
     * that has not rendered. The isRegistered guard matters because EventBus throws when the same
     * subscriber registers twice.
     */
    @SuppressLint("MissingPermission")
    private fun setupInitialMap(walkingTourState: WalkingTourState?) {
        if (lifecycle.currentState.isAtLeast(STARTED) && !activity.isFinishingOrDestroyed()) {
            doMapSetup(walkingTourState)
            mGMap.setOnMapLoadedCallback {
                activity.callWithExceptionHandling {
                    AppLog.i(this.LOG_TAG, "Map finished loading")
                    if (!EventBus.getDefault().isRegistered(this)) {
                        EventBus.getDefault().register(this)
                    }
                }
            }
        } else {
            AppLog.w(this.LOG_TAG, "setupInitialMap when the map is destroyed")
        }
    }

    /**
     * The camera is clamped to the full server map area before setupCameraAndZoom positions it, so
     * the first camera target falls inside that area; setupCameraAndZoom may then set the clamp
     * again.
     */
    private fun doMapSetup(walkingTourState: WalkingTourState?) {
        mGMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(mMapView.context, R.raw.map_settings))
        mGMap.uiSettings.isRotateGesturesEnabled = true
        mGMap.uiSettings.isTiltGesturesEnabled = false


        constraintMapBounds(getDefaultBounds())
        setupCameraAndZoom(walkingTourState)

        // The min and max here bound every gesture and camera update. zoomButtonCheck compares
        // against settings.zoomMin and zoomMax instead.
        val (minZoom, maxZoom) = EToursApp.instance.mDataManager.dataFromServer.mapZoomRange
        mGMap.setMinZoomPreference(minZoom.toFloat())
        mGMap.setMaxZoomPreference(maxZoom.toFloat())
        setupCameraListeners()
        setupTouchListeners()
    }

    private fun setupTouchListeners() {
        // Switching to tracking is posted to the main looper so it runs after this callback
        // returns. Returning false lets the map perform its default move to the user's location.
        mGMap.setOnMyLocationButtonClickListener {
            Handler(Looper.getMainLooper()).post {
                AppLog.d(this.LOG_TAG, "Track:Entering tracking mode from button click")
                setTrackingMode(true)
            }
            false
        }
    }

    private fun setupCameraListeners() {
        mGMap.setOnCameraIdleListener {
            AppLog.v(this.LOG_TAG, "Camera: setOnCameraIdleListener when isTracking is: " + isTracking)
            processCameraIdle()
        }

        mGMap.setOnCameraMoveStartedListener { reason ->
            AppLog.v(this.LOG_TAG, "Camera: setOnCameraMoveStartedListener with " + reason + " isTracking is set to " + isTracking)

            // A user drag leaves tracking mode. A move made by the app lifts the clamp instead, so
            // the move is not cut short by the current bounds.
            if (reason == GoogleMap.OnCameraMoveStartedListener.REASON_GESTURE) {
                if (isTracking) {
                    AppLog.d(this.LOG_TAG, "Track:Exiting tracking mode from movement")
                    setTrackingMode(false)
                }
            } else { // Camera moved by the app rather than a gesture, lift the bounds constraint
                // processCameraIdle sees the null clamp once this move ends and clamps to the
                // visible-size bounds again.
                constraintMapBounds(null)
            }
        }

        // A cancelled move only logs, so a clamp lifted by an app move stays lifted until the next
        // idle.
        mGMap.setOnCameraMoveCanceledListener { AppLog.v(this.LOG_TAG, "Camera: setOnCameraMoveCanceledListener") }
    }

    /**
     * Cluster managers recompute their clusters first, then camera state is saved. For example, a
     * zoom change from 15 to 16 saves 16, updates the zoom buttons and recomputes the clamp for
     * the new visible size. An idle at the same zoom recomputes the clamp only when an app-driven
     * move lifted it.
     */
    private fun processCameraIdle() {
        mAttractionClusterManager.onCameraIdle()
        mStopClusterManager.onCameraIdle()
        val cameraZoomPosition = mGMap.cameraPosition
        // Save the bounds if we are not in tracking mode
        if (!isTracking) {
            val latLngBounds = mGMap.projection.visibleRegion.latLngBounds
            AppLog.d(this.LOG_TAG, "doMapSetup: User have moved the map, save the bounds")
            // Only a user-chosen view is saved. Tracking follows the location anyway, and turning
            // tracking on deletes these bounds.
            Preferences.saveLastBounds(latLngBounds)
        }

        // Save the zoom if it is not the same as the last one
        if (mCurrentZoomLevel != cameraZoomPosition.zoom) {
            AppLog.d(this.LOG_TAG, "doMapSetup: Camera idle with zoom change from " + mCurrentZoomLevel + " to " + cameraZoomPosition.zoom + ", save the zoom")
            Preferences.saveLastZoomLevel(cameraZoomPosition.zoom)
            mCurrentZoomLevel = cameraZoomPosition.zoom
            // A map set up again for loaded content can idle before the zoom controls are handed in.
            if (::mZoomControls.isInitialized) {
                zoomButtonCheck(mCurrentZoomLevel)
            }
            // Constrain the camera target for the new zoom so the view stays on the map area
            constraintViewToVisibleBounds()
        } else {
            if (mLastMapConstrainedBounds == null) {
                constraintViewToVisibleBounds()
            }
        }
    }

    /**
     * Measures the viewport in metres, with width along the far edge and height along the left
     * edge. It then shrinks the map area by half of each, so the camera target (the screen centre)
     * cannot move far enough for the view to leave the area. Example: a 2000 m by 3000 m view
     * insets the area by 1000 m east-west and 1500 m north-south.
     */
    private fun constraintViewToVisibleBounds() {
        val visibleRegion = mGMap.projection.visibleRegion

        val sizeX = SphericalUtil.computeDistanceBetween(visibleRegion.farLeft, visibleRegion.farRight)
        val sizeY = SphericalUtil.computeDistanceBetween(visibleRegion.farLeft, visibleRegion.nearLeft)


        val constrainedBounds = getBounds(sizeX / 2, sizeY / 2)
        constraintMapBounds(constrainedBounds)
    }

    /**
     * Uses exact float equality, so only a zoom exactly equal to settings.zoomMax disables zoom-in
     * and only exactly settings.zoomMin disables zoom-out. Any zoom between them enables both
     * buttons.
     */
    private fun zoomButtonCheck(zoomLevel: Float) {
        if (zoomLevel == EToursApp.instance.mDataManager.dataFromServer.settings.zoomMax.toFloat()) {
            // Cannot zoom in more
            AppLog.d(this.LOG_TAG, "$mCurrentZoomLevel  / ${EToursApp.instance.mDataManager.dataFromServer.settings.zoomMax}")
            mZoomControls.setIsZoomInEnabled(false)
        } else {
            // Still have more possible zoom to gain
            mZoomControls.setIsZoomInEnabled(true)
        }

        if (zoomLevel == EToursApp.instance.mDataManager.dataFromServer.settings.zoomMin.toFloat()) {
            // Cannot zoom out more
            AppLog.d(this.LOG_TAG, "$mCurrentZoomLevel  / ${EToursApp.instance.mDataManager.dataFromServer.settings.zoomMax}")
            mZoomControls.setIsZoomOutEnabled(false)
        } else {
            // Still have more possible zoom to gain
            mZoomControls.setIsZoomOutEnabled(true)
        }

    }

    /**
     * The server mapBounds pair is read as the south-west and north-east corners.
     */
    private fun getDefaultBounds(): LatLngBounds {
        val (bottomLeft, topRight) = EToursApp.instance.mDataManager.dataFromServer.mapBounds
        return LatLngBounds(bottomLeft, topRight)
    }

    /**
     * Moves the south-west corner east by distanceX and then north by distanceY, and the
     * north-east corner west and then south by the same amounts. When the insets cross, because
     * the area is narrower than twice the inset, the crossed coordinate collapses to the midpoint
     * of the two. Example: a south latitude moved to 10.3 and a north latitude moved to 9.9 both
     * become 10.1. This keeps south no greater than north, as the LatLngBounds constructor
     * requires.
     */
    private fun getBounds(distanceX: Double, distanceY: Double): LatLngBounds {
        val (bottomLeft, topRight) = EToursApp.instance.mDataManager.dataFromServer.mapBounds

        val firstBottomLeft = SphericalUtil.computeOffset(bottomLeft, distanceX, 90.0)
        val updatedBottomLeft = SphericalUtil.computeOffset(firstBottomLeft, distanceY, 0.0)

        val topRightFirst = SphericalUtil.computeOffset(topRight, distanceX, 270.0)
        val updatedTopRight = SphericalUtil.computeOffset(topRightFirst, distanceY, 180.0)

        val newBottomLat = if (updatedBottomLeft.latitude < updatedTopRight.latitude) updatedBottomLeft.latitude else (updatedBottomLeft.latitude + updatedTopRight.latitude) / 2
        val newBottomLon = if (updatedBottomLeft.longitude < updatedTopRight.longitude) updatedBottomLeft.longitude else (updatedBottomLeft.longitude + updatedTopRight.longitude) / 2
        val newTopLat = if (updatedBottomLeft.latitude < updatedTopRight.latitude) updatedTopRight.latitude else (updatedBottomLeft.latitude + updatedTopRight.latitude) / 2
        val newTopLon = if (updatedBottomLeft.longitude < updatedTopRight.longitude) updatedTopRight.longitude else (updatedBottomLeft.longitude + updatedTopRight.longitude) / 2

        val newBottomLeft = LatLng(newBottomLat, newBottomLon)
        val newTopRight = LatLng(newTopLat, newTopLon)

        AppLog.v(this.LOG_TAG, "DistanceX:" + distanceX + ", DistanceY:" + distanceY + ", Updated bounds are BottomLeft:" + bottomLeft + "->" + newBottomLeft + ", topRight:" + topRight + "->" + newTopRight)

        return LatLngBounds(newBottomLeft, newTopRight)
    }

    /**
     * Null lifts the camera-target restriction entirely. The field is updated alongside so
     * isWithinConstrainedBounds and processCameraIdle see the same clamp as the map.
     */
    private fun constraintMapBounds(bounds: LatLngBounds?) {
        mGMap.setLatLngBoundsForCameraTarget(bounds)
        mLastMapConstrainedBounds = bounds
        AppLog.v(this.LOG_TAG, "Map bounds set to $bounds")
    }

    /**
     * Always asks for the my-location layer, whichever mode is chosen. Entering tracking hides the
     * my-location button, which would only re-enter tracking, and drops the saved bounds. Leaving
     * tracking shows the button unless the caller passes false.
     */
    fun setTrackingMode(shouldTrack: Boolean, enableSwitchToTrackingMode: Boolean = true) {
        showMyLocation(true)
        if (shouldTrack) {
            AppLog.i(this.LOG_TAG, "Entering tracking mode when old mode is : $isTracking")
            isTracking = true
            mGMap.uiSettings.isMyLocationButtonEnabled = false
            if (Preferences.getLastBounds() != null) {
                // Clear this value, it is stale or we are going to reset it soon
                Preferences.saveLastBounds(null)
            }
        } else {
            AppLog.i(this.LOG_TAG, "Exiting tracking mode when old mode is : $isTracking button enabled is set to $enableSwitchToTrackingMode")
            isTracking = false
            // Turn my location button on
            mGMap.uiSettings.isMyLocationButtonEnabled = enableSwitchToTrackingMode
        }
    }

    /**
     * Without fine location permission the layer is left unchanged and only an error is logged;
     * the tracking flag is still changed by the caller.
     */
    @SuppressLint("MissingPermission")
    private fun showMyLocation(enable: Boolean) {
        if (ContextCompat.checkSelfPermission(mMapView.context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            AppLog.v(this.LOG_TAG, "MyLocation: set to $enable")
            mGMap.isMyLocationEnabled = enable
        } else {
            AppLog.e(this.LOG_TAG, "Unable to show my location as location permission is not granted")
        }
    }

    /**
     * Forwarded by hand because the lifecycle observer has no low-memory event.
     */
    fun onLowMemory() {
        mMapView.onLowMemory()
    }


    /**
     * The MapView writes its own state into the bundle the host supplies.
     */
    fun onSaveInstanceState(mapViewBundle: Bundle?) {
        mMapView.onSaveInstanceState(mapViewBundle)
    }

    /**
     * Needs currentTour to be non-null. The old stop clusters are removed and a fresh manager is
     * built, then the map is cleared of every marker, polyline and overlay, gift markers included,
     * before the route is redrawn.
     */
    fun showTourMarkers(tour: WalkingTour) {
        mCurrentStopMarkerManager.stopAnimations()
        mStopClusterManager.removeAllStopClusters()
        mStopClusterManager = ClusterManagerTourStops(mGMap,
                this::tourStopItemClickListener,
                this::tourStopClusterClickListener)

        AppLog.d(this.LOG_TAG, "Cluster: showTourMarkers: showGroundOverlay: mGMap:clear + cluster:clearItems")
        mGMap.clear()
        mAttractionClusterManager.removeAttractions(true)

        // With currentStopIndex 3 and six stops, generatePolyLinePoints is called with the ranges
        // (0,2) for passed, (2,3) for current and (3,6) for future. At index 1 only current (0,1)
        // and future (1,6) are drawn, and at index 0 only future (0,6).
        val passedLine = makePolyLine(RouteStatus.PASSED)
        val currentLine = makePolyLine(RouteStatus.CURRENT)
        val futureLine = makePolyLine(RouteStatus.FUTURE)

        if (EToursApp.instance.mDataManager.currentTour!!.currentStopIndex > 1) {
            tour.generatePolyLinePoints(passedLine, 0, EToursApp.instance.mDataManager.currentTour!!.currentStopIndex - 1)
            mGMap.addPolyline(passedLine).setJointType(JointType.BEVEL)
        }

        if (EToursApp.instance.mDataManager.currentTour!!.currentStopIndex >= 1) {
            tour.generatePolyLinePoints(currentLine, EToursApp.instance.mDataManager.currentTour!!.currentStopIndex - 1, EToursApp.instance.mDataManager.currentTour!!.currentStopIndex)
            mGMap.addPolyline(currentLine).setJointType(JointType.BEVEL)
        }

        tour.generatePolyLinePoints(futureLine, EToursApp.instance.mDataManager.currentTour!!.currentStopIndex, tour.tourStops.size)
        mGMap.addPolyline(futureLine).setJointType(JointType.BEVEL)

        mStopClusterManager.addItems(tour.tourStops, true)

        // The pulsing current-stop marker and its circle are skipped while previewing a tour.
        if (StateManager.getState() != EtState.WALKING_TOUR_PREVIEW) {
            mCurrentStopMarkerManager.startCurrentStopAnimation()
            mCurrentStopMarkerManager.initCircle()
        }
    }

    /**
     * Copies whatever Preferences holds. This is null when the user has not moved the map since
     * tracking was last enabled.
     */
    internal fun saveLastMapBounds() {
        mLastBounds = Preferences.getLastBounds()
    }

    internal fun getLastSavedMapBounds(): LatLngBounds? {
        return mLastBounds
    }

    /**
     * The padding comes from a dimension resource and is converted to whole pixels.
     */
    fun moveCameraToBounds(bounds: LatLngBounds?, animate: Boolean = false) {
        AppLog.d(this.LOG_TAG, "Moving camera to bounds $bounds with animate=$animate")
        val paddingInPixels = EToursApp.resources.getDimension(R.dimen.etours_map_padding).toInt()
        val cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, paddingInPixels)
        repositionCamera(animate, cameraUpdate)
    }

    /**
     * Passed segments are dotted with 5 dp gaps. Current and future segments are solid (null
     * pattern) and differ only in width and colour resources.
     */
    private fun makePolyLine(routeStatus: RouteStatus): PolylineOptions {
        val polyOptions: PolylineOptions
        val color: Int
        val patternItems: List<PatternItem>

        when (routeStatus) {
            RouteStatus.PASSED -> {
                val width = EToursApp.appContext().resources.getDimension(R.dimen.tour_past_path_width)
                patternItems = Arrays.asList(Gap(5.dpToPx().toFloat()), Dot())
                color = ContextCompat.getColor(mMapView.context, R.color.marker_visited_path)
                polyOptions = PolylineOptions().width(width).color(color).pattern(patternItems)
            }
            RouteStatus.CURRENT -> {
                val width = EToursApp.appContext().resources.getDimension(R.dimen.tour_current_path_width)
                color = ContextCompat.getColor(mMapView.context, R.color.marker_current_path)
                polyOptions = PolylineOptions().width(width).color(color).pattern(null)
            }
            RouteStatus.FUTURE -> {
                val width = EToursApp.appContext().resources.getDimension(R.dimen.tour_future_path_width)
                color = ContextCompat.getColor(mMapView.context, R.color.marker_future_path)
                polyOptions = PolylineOptions().width(width).color(color).pattern(null)
            }
        }

        return polyOptions
    }

    /**
     * Stops current-stop animations before clearing, so they do not keep running on markers that
     * have been removed.
     */
    fun clearMarkers() {
        AppLog.d(this.LOG_TAG, "Cluster: clearMarkers: mGMap.clear()")
        mCurrentStopMarkerManager.stopAnimations()
        mGMap.clear()
    }

    /**
     * Installs a no-op listener, so map taps are swallowed instead of reaching the previously set
     * listener.
     */
    fun clearMapOnClickListener() {
        mGMap.setOnMapClickListener {}
    }

    /**
     * Shows only attractions whose importance is at least the preferred level. With level 2,
     * importance 2 and 3 are shown and importance 1 is hidden. The previous attractions are
     * removed before the filtered list is added.
     */
    fun showAttractions() {
        AppLog.d(this.LOG_TAG, "Cluster: showAttractions: clear + add + cluster")

        val defaultAttractionLevel = Preferences.getDefaultAttractionLevel()
        val attractions = EToursApp.instance.mDataManager.dataFromServer.attractions

        val attractionsToShow = ArrayList<Attraction>()

        for (a in attractions) {
            val shouldAdd = a.importance >= defaultAttractionLevel
            if (shouldAdd) {
                attractionsToShow.add(a)
            }
        }

        AppLog.d(this.LOG_TAG, "ShowAttractions: Showing ${attractionsToShow.size} attractions from ${EToursApp.instance.mDataManager.dataFromServer.attractions.size} at level $defaultAttractionLevel")

        mAttractionClusterManager.removeAttractions(false)
        mAttractionClusterManager.addItems(attractionsToShow, true)
    }

    /**
     * Assumes a non-null marker. A tag of type Gifts posts a gift dialog event. The current-stop
     * marker opens the dialog for the current stop. Any other marker is offered to both cluster
     * managers. Always returning true suppresses the default info window and camera move.
     */
    override fun onMarkerClick(marker: Marker?): Boolean {
        if (marker!!.tag is Gifts) {
            EventBus.getDefault().post(MainActivity.EvShowGiftDialog(marker.tag as Gifts))
        } else {
            if (!activity.isFinishingOrDestroyed()) {
                if (!mCurrentStopMarkerManager.isCurrentStopMarker(marker)) {
                    AppLog.d(this.LOG_TAG, "Marker with id ${marker.id} clicked")
                    if (::mAttractionClusterManager.isInitialized) {
                        mAttractionClusterManager.onMarkerClick(marker)
                        mStopClusterManager.onMarkerClick(marker)
                    }
                } else {
                    val currentStop = EToursApp.instance.mDataManager.findCurrentStop()
                    if (currentStop != null) {
                        tourStopItemClickListener(currentStop)
                    }
                }
            }
        }
        return true
    }

    /**
     * Tapping the stop last shown (Preferences.lastShownStopId) posts a details event directly.
     * Any other stop needs a current tour and a live activity before StopInfoAndNavigationDialog
     * opens. Its last argument is true in every state except WALKING_TOUR.
     */
    private fun tourStopItemClickListener(stop: WalkingTourStop): Boolean {
        AppLog.i(this.LOG_TAG, "Tour stop item clicked with activity $activity and tour ${EToursApp.instance.mDataManager.currentTour}) State:${StateManager.getState()} lifecycle:${lifecycle.currentState}")
        AnalyticsHelper.sendClickEvent("walking_tour_item", "walking tour item", AnalyticsHelper.ContentTypes.TourStop)
        val lastStopId = Preferences.lastShownStopId

        if (lastStopId != null && lastStopId == stop.stopData.stopId) {
            EventBus.getDefault().post(MainActivity.EvShowStopDetailsDialog(stop.stopData.stopId, true))
        } else {//Show the dialog
            if (EToursApp.instance.mDataManager.currentTour == null) {
                AppLog.w(this.LOG_TAG, "tourStopItemClickListener currentTour is null!!!")
                return true
            }

            if (activity.isFinishingOrDestroyed()) {
                AppLog.w(this.LOG_TAG, "tourStopItemClickListener when current activity $activity isfinishingordestroyd")
            } else {
                StopInfoAndNavigationDialog(activity, stop, EToursApp.instance.mDataManager.currentTour!!, StateManager.getState() != EtState.WALKING_TOUR).show()
            }
        }
        return true
    }

    /**
     * Zooms the camera to fit every stop in the tapped cluster.
     */
    private fun tourStopClusterClickListener(cluster: Cluster<WalkingTourStop>): Boolean {
        AnalyticsHelper.sendClickEvent("tour_stop_cluster", "tour stop cluster", AnalyticsHelper.ContentTypes.Cluster)
        zoomCluster(cluster)
        return true
    }

    /**
     * Builds bounds around every item in the cluster and animates to them with 100 px padding.
     * Exceptions from the camera update are printed and the camera stays where it is.
     */
    private fun zoomCluster(cluster: Cluster<out ClusterItem>) {
        val bounds = LatLngBounds.builder()
        for (item in cluster.items) {
            bounds.include(item.position)
        }
        val clusterBounds = bounds.build()
        try {
            AppLog.i(this.LOG_TAG, "reposition from zoomCluster")
            val cameraUpdate = CameraUpdateFactory.newLatLngBounds(clusterBounds, 100)
            repositionCamera(true, cameraUpdate)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Only the target changes; the current zoom is kept and the move is animated.
     */
    internal fun updateCameraPosition(location: Location) {
        val cameraUpdate = CameraUpdateFactory.newLatLng(
                LatLng(location.latitude, location.longitude))

        repositionCamera(true, cameraUpdate)
    }

    /**
     * Needs mGMap, so it can only be called after the map is ready. The controls are stored so
     * camera idle can enable or disable their buttons.
     */
    fun setZoomListeners(zoomControls: ZoomControls) {
        mZoomControls = zoomControls
        mZoomControls.setOnZoomInClickListener(mGMap)
        AppLog.i(mZoomControls.LOG_TAG, "reposition from setZoomInListeners")
        mZoomControls.setOnZoomOutClickListener(mGMap)
        AppLog.i(mZoomControls.LOG_TAG, "reposition from setOnZoomOutListeners")
    }

    /**
     * Each call replaces the previous long-click listener, because the map holds one listener per
     * kind.
     */
    fun setOnMapLongClickListener(listener: (LatLng) -> Unit) {
        mGMap.setOnMapLongClickListener{
             latlng -> listener.invoke(latlng)
        }
    }

    /**
     * Each call replaces the previous click listener, including the no-op set by
     * clearMapOnClickListener.
     */
    fun setOnMapClickListener(listener: (LatLng) -> Unit) {
        mGMap.setOnMapClickListener{
             latlng -> listener.invoke(latlng)
        }
    }


    /**
     * Delivered on the main thread. The camera follows only when all four hold: the event reports
     * the location inside the map area, the state is not OUT_OF_AREA_MAP, tracking is on, and the
     * point lies inside the current camera clamp.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun evMyLocationUpdate(event: MainActivity.EvMyLocationUpdate) {
        activity.callWithExceptionHandling(true, true) {

            // Check if last location is in the constrained map bounds and animate if so
            if (event.inMapBound &&
                    StateManager.getState() != EtState.OUT_OF_AREA_MAP &&
                    isTracking &&
                    isWithinConstrainedBounds(event.loc)) {
                updateCameraPosition(event.loc)
            }
        }
    }

    /**
     * Removes every marker whose tag equals the expired gift.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun evGiftDurationExpired(event: MainActivity.EvGiftDurationExpired) {
        for (marker in mGiftMarkers) {
            if (event.gift == marker.tag as Gifts) {
                marker.remove()
            }
        }
    }

    /**
     * An unclamped map counts every location as inside.
     */
    internal fun isWithinConstrainedBounds(loc: Location): Boolean {
        val bounds = mLastMapConstrainedBounds ?: return true // Not constrained yet

        return bounds.containsLocation(loc)
    }

    /**
     * Declared as a member extension, so it can only be called within EtMap.
     */
    fun LatLngBounds.containsLocation(loc: Location):Boolean {
        return this.contains(LatLng(loc.latitude, loc.longitude))
    }

    /**
     * Saved bounds win over a saved zoom. Without a tour state, tracking turns on and the camera
     * jumps to fit the default map area. Saved bounds turn tracking off and jump to them. A saved
     * zoom alone turns tracking on and applies that zoom. With neither, the camera and the
     * tracking flag are left as they are.
     */
    private fun setupCameraAndZoom(walkingTourState: WalkingTourState?) {
        val cameraUpdate: CameraUpdate
        if (walkingTourState == null) {
            AppLog.d(this.LOG_TAG, "doMapSetup: Moving camera to default bounds")
            setTrackingMode(true)
            val bounds = getDefaultBounds()
            constraintMapBounds(bounds)
            cameraUpdate = CameraUpdateFactory.newLatLngBounds(bounds, 0)
            repositionCamera(false, cameraUpdate)
        } else {
            AppLog.d(this.LOG_TAG, "doMapSetup: We have a tour state with savedBounds:" + walkingTourState.savedBounds + " savedZoom: " + walkingTourState.savedZoom)
            // Set position of camera, prefer bounds over zoom
            if (walkingTourState.savedBounds == null) {
                if (walkingTourState.savedZoom != null) {
                    // We have a saved zoom, move the camera to this position
                    AppLog.d(this.LOG_TAG, "doMapSetup: Have no bounds, only zoom starting tracking and set zoom")
                    setTrackingMode(true)
                    setZoomLevel(walkingTourState.savedZoom, false)
                } else {
                    AppLog.w(this.LOG_TAG, "doMapSetup: no zoom and bounds")
                }
            } else {
                AppLog.d(this.LOG_TAG, "doMapSetup: Moving camera to saved bounds and setting tracking to false")
                setTrackingMode(false)
                cameraUpdate = CameraUpdateFactory.newLatLngBounds(walkingTourState.savedBounds, 0)
                repositionCamera(false, cameraUpdate)
            }
        }
    }

    /**
     * The zoom is recorded before the camera moves. The idle that follows therefore sees no change
     * and skips saving and the zoom-button check, clamping only if the clamp is null.
     */
    private fun setZoomLevel(zoomLevel: Float, animate: Boolean) {
        if (zoomLevel != mCurrentZoomLevel) {
            AppLog.d(this.LOG_TAG, "Zoom level updated to " + zoomLevel + ": ")
            mCurrentZoomLevel = zoomLevel
            Preferences.saveLastZoomLevel(mCurrentZoomLevel)
            val cameraUpdate = CameraUpdateFactory.zoomTo(zoomLevel)
            AppLog.i(this.LOG_TAG, "reposition from setZoomLevel")
            repositionCamera(animate, cameraUpdate)
        }
    }

    /**
     * Updates are dropped, with only a warning logged, when the host is below STARTED or
     * finishing. A callback is only valid with animation, because moveCamera takes none; passing
     * one with animate false throws RuntimeException.
     */
    private fun repositionCamera(animate:Boolean, cameraUpdate: CameraUpdate , cancelableCallback: GoogleMap.CancelableCallback? = null) {
        if (lifecycle.currentState.isAtLeast(STARTED) && !activity.isFinishingOrDestroyed()) {
            AppLog.v(this.LOG_TAG, "Repositioning camera with $cameraUpdate")
            if (animate) {
                mGMap.animateCamera(cameraUpdate, cancelableCallback)
            } else {
                if (cancelableCallback != null) {
                    throw RuntimeException("Animate false and callback should not be set together")
                }
                mGMap.moveCamera(cameraUpdate)
            }
        } else {
            AppLog.w(this.LOG_TAG, "Camera reposition called when the main activity is in ${lifecycle.currentState} state " +
                            "and !activity.isFinishingOrDestroyed(): ${activity.isFinishingOrDestroyed()}")

        }
    }

    /**
     * Reads the live camera rather than mCurrentZoomLevel, so it requires a ready map.
     */
    val currentZoomLevel: Float
        get() = mGMap.cameraPosition.zoom

    /**
     * Has the GoogleMaps callback and the map is up and running
     */
    val isReady: Boolean
        get() = mIsReady

    /**
     * Needs the stop cluster manager, so it requires a ready map.
     */
    fun removeAllStopClusters() {
        mStopClusterManager.removeAllStopClusters()
    }

    /**
     * MAIN_ORDERED queues the event on the main thread even when it is posted from there. Entering
     * preview stores the bounds and leaving preview animates back to them. Example: bounds B are
     * stored on entering WALKING_TOUR_PREVIEW, and a later exit from it moves to B. Leaving
     * WALKING_TOUR stops the current-stop animations.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    fun onEvent(event: EventStateChange) {
        activity.callWithExceptionHandling(true, true) {
            if (event.from == EtState.WALKING_TOUR) {
                mCurrentStopMarkerManager.stopAnimations()
            } else if (event.from == EtState.WALKING_TOUR_PREVIEW && getLastSavedMapBounds() != null) {
                moveCameraToBounds(getLastSavedMapBounds(), true)
            }

            if (event.to == EtState.WALKING_TOUR_PREVIEW) {
                saveLastMapBounds()
            }
        }
    }

    /**
     * Each part is guarded, so this is valid whether or not the map ever became ready.
     */
    fun cleanup() {
        if (::mAttractionClusterManager.isInitialized) {
            mAttractionClusterManager.cleanup()
        }
        if (::mStopClusterManager.isInitialized) {
            mStopClusterManager.cleanup()
        }
        if (::mGMap.isInitialized) {
            mGMap.clear()
        }
    }

    /**
     * Behaves the same as addMarker and requires a ready map.
     */
    fun showMarkerForPoint(markerOptions: MarkerOptions): Marker {
        return mGMap.addMarker(markerOptions)
    }

    /**
     * The list is reset so it holds only the markers from this call. Each marker is tagged with
     * its gift, which lets onMarkerClick and evGiftDurationExpired find it. The icon bitmap is
     * rendered again for every gift.
     */
    fun addGiftMarkers(gifts: List<Gifts>) {
        mGiftMarkers.clear()
        for (gift in gifts) {
            val markerOptions = MarkerOptions()
            markerOptions.position(LatLng(gift.lat, gift.lng))
            markerOptions.title(gift.title)
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitMapFromVector()))

            var giftMarker = addMarker(markerOptions)
            giftMarker.tag = gift
            mGiftMarkers.add(giftMarker)
        }
    }

    /**
     * Rasterises the vector at its intrinsic size in ARGB_8888. It returns null if the bitmap
     * cannot be allocated.
     */
    private fun bitMapFromVector(): Bitmap? {
        try {
            val vectorDrawable = AppCompatResources.getDrawable(appContext, R.drawable.ic_gift_box)
            val bitmap = Bitmap.createBitmap(vectorDrawable!!.intrinsicWidth,
                    vectorDrawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            vectorDrawable.setBounds(0, 0, canvas.width, canvas.height)
            vectorDrawable.draw(canvas)
            return bitmap
        } catch (e: OutOfMemoryError) {
            return null
        }

    }

    /**
     * Adds the marker directly to the map, outside both cluster managers.
     */
    fun addMarker(markerOptions: MarkerOptions): Marker {
        return mGMap.addMarker(markerOptions)
    }
}
