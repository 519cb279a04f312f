/*
 * Draws the data manager's current stop on a Google map as a blinking marker, a ground overlay
 * image and a circle of the stop's radius. startCurrentStopAnimation first removes any earlier
 * marker and animator, so repeated calls leave at most one blinking marker. The animator's update
 * listener calls stopAnimations when the marker's tag reads null or the field is cleared.
 * initGroundOverlay and initCircle add new map objects on every call and keep no reference to
 * them.
 */
package com.draratia.etours.map

import android.animation.ValueAnimator
import android.app.Activity
import androidx.core.content.ContextCompat
import com.draratia.etours.EToursApp
import com.draratia.etours.R
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.LOG_TAG
import com.draratia.etours.utils.appContext
import com.draratia.etours.utils.isFinishingOrDestroyed
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.CircleOptions
import com.google.android.gms.maps.model.GroundOverlayOptions
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

class CurrentStopMarkerManager(private val activity: Activity,
                               private val googleMap: GoogleMap) {
  private var mCurrentStopMarker: Marker? = null
  private var mCurrentStopAnimator: ValueAnimator? = null
  /**
   * isCurrentStopMarker matches markers against this tag, and the animation stops once the
   * marker's tag reads null.
   */
  private val CURRENT_STOP_MARKER_TAG = "currentStop"


  fun startCurrentStopAnimation() {
    if (mCurrentStopMarker != null) {
      mCurrentStopMarker!!.remove()
      mCurrentStopMarker = null
    }

    if (mCurrentStopAnimator != null) {
      stopAnimations()
    }

    // With no current stop nothing is drawn, though the earlier marker and animator have already
    // been cleared.
    val currentStop = EToursApp.instance.mDataManager.findCurrentStop() ?: return

    val bitmap1 = currentStop.makeCurrentStopScaledBitmap(true)
    val bitmapDescCurrentStop1 = BitmapDescriptorFactory.fromBitmap(bitmap1)
    val markerOptions = MarkerOptions()
        .title(appContext.resources.getString(R.string.next_stop)).position(LatLng(currentStop.stopData.coordinateLat, currentStop.stopData.coordinateLong))
        .anchor(0.5f, 0.5f)
        .flat(false).icon(bitmapDescCurrentStop1)
    // The tag is set before the animator starts, so the listener's null-tag check does not stop it
    // on the first frame.
    mCurrentStopMarker = googleMap.addMarker(markerOptions)
    mCurrentStopMarker!!.setTag(CURRENT_STOP_MARKER_TAG)
    mCurrentStopMarker!!.showInfoWindow()

    val bitmap2 = currentStop.makeCurrentStopScaledBitmap(false)
    val bitmapDescCurrentStop2 = BitmapDescriptorFactory.fromBitmap(bitmap2)

    var isBitmap1 = true
    // With REVERSE mode the fraction runs 0 to 1 over 1000 ms and then back. The second bitmap
    // shows while the fraction is below 0.5, and the first while it is at or above 0.5. That gives
    // 0–500 ms second icon, 500–1500 ms first, 1500–2500 ms second, so after the first half second
    // each icon holds for about one second.
    val animator = ValueAnimator.ofFloat(0.0f, 1.0f)
    animator.setRepeatCount(ValueAnimator.INFINITE)
    animator.setRepeatMode(ValueAnimator.REVERSE)
    animator.setDuration(1000)
    animator.addUpdateListener { animation ->
      if (!activity.isFinishingOrDestroyed() && mCurrentStopAnimator != null) {
        val interpolation = animation.animatedFraction
        if (mCurrentStopMarker?.getTag() == null) {
          stopAnimations()
          return@addUpdateListener
        }

        // Alternate between the two icons once per half cycle
        if (interpolation < 0.5f && isBitmap1) {
          mCurrentStopMarker!!.setIcon(bitmapDescCurrentStop2)
          isBitmap1 = false
        } else if (interpolation >= 0.5f && !isBitmap1) {
          mCurrentStopMarker!!.setIcon(bitmapDescCurrentStop1)
          isBitmap1 = true
        }
      }
    }
    animator.start()
    mCurrentStopAnimator = animator
  }

  fun initGroundOverlay() {
    val currentStop = EToursApp.instance.mDataManager.findCurrentStop() ?: return

    val groundOverlayOptions = GroundOverlayOptions()
        .image(BitmapDescriptorFactory.fromBitmap(currentStop.makeCurrentStopBitmapOverlay(currentStop.stopData.radius.toInt())))
        .position(LatLng(currentStop.stopData.coordinateLat, currentStop.stopData.coordinateLong), currentStop.stopData.radius.toFloat() * 2)
    googleMap.addGroundOverlay(groundOverlayOptions)
  }

  fun initCircle() {
    val currentStop = EToursApp.instance.mDataManager.findCurrentStop() ?: return
    val circleOptions = CircleOptions()
        .center(currentStop.latLng)
        .radius(currentStop.stopData.radius)
        .strokeColor(ContextCompat.getColor(EToursApp.appContext(), R.color.marker_not_visited_border))
        .strokeWidth(2f)
        .fillColor(ContextCompat.getColor(EToursApp.appContext(), R.color.marker_background))
    googleMap.addCircle(circleOptions)
  }

  fun stopAnimations() {
    AppLog.d(LOG_TAG, "Animations: stopAnimations with animator " + (mCurrentStopAnimator != null))
    if (mCurrentStopAnimator != null) {
      val animator = mCurrentStopAnimator
      // The field is cleared before cancel, so the update listener's null check treats the
      // animator as stopped, and a call made from inside that listener does not cancel it twice.
      mCurrentStopAnimator = null
      animator!!.cancel()
      animator.removeAllUpdateListeners()
      animator.removeAllListeners()
    }
  }

  fun isCurrentStopMarker(m: Marker): Boolean {
    val result = m.getTag() == CURRENT_STOP_MARKER_TAG
    // A tagged marker that is not the one held here is logged as an error but still reported as
    // the current stop.
    if (result && m != mCurrentStopMarker) // sanity check
      AppLog.e(LOG_TAG, "CurrentStop marker inconsistency")
    return result
  }

}
