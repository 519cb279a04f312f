/*
 * Defines a callback that turns a content view into a colored map marker icon placed at a point,
 * and stores the resulting marker on the activity. When show is false, the image view is hidden
 * first, but the marker is drawn in both cases. showLocationDetailsTask only constructs the
 * callback.
 */
package com.draratia.etours.activities

import android.view.View
import android.widget.ImageView
import com.draratia.etours.map.EtMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.ui.IconGenerator

/***
 * This class provides a callback to render a marker for a point on the map
 */
class ShowLocationDetailsCallback(
    private val imageView: ImageView,
    private val activity: MainActivity,
    private val color: Int,
    private val contentView: View,
    private val point: LatLng
    ) : (Boolean) -> Unit {
    override fun invoke(show: Boolean) {
        if (!show) {
            this.imageView.visibility = View.GONE
        }
        // IconGenerator draws the content view onto a bubble tinted with color and returns it as a
        // bitmap.
        val iconGen = IconGenerator(activity)
        iconGen.setColor(color)
        iconGen.setContentView(contentView)
        val icon = iconGen.makeIcon()
        val markerOptions = MarkerOptions()
            .position(point)
            .icon(BitmapDescriptorFactory.fromBitmap(icon))
        // The marker returned by the map wrapper is kept in mPointMarker, replacing any reference
        // from an earlier call.
        activity.mPointMarker = activity.mEtMap.showMarkerForPoint(markerOptions)
    }
 }

internal fun showLocationDetailsTask(imageView: ImageView, activity: MainActivity, color: Int, contentView: View, point: LatLng) =
    ShowLocationDetailsCallback(imageView, activity, color, contentView, point)
