package com.draratia.etours.view

import android.content.Context
import android.util.AttributeSet
import android.widget.Button
import android.widget.LinearLayout

import com.draratia.etours.R
import com.draratia.etours.utils.AnalyticsHelper
import com.google.android.gms.maps.CameraUpdate
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap

/**
 * Zoom in and out buttons that drive a GoogleMap camera and log each click to analytics.
 */
class ZoomControls : LinearLayout {

    private val mButtonZoomIn: Button
    private val mButtonZoomOut: Button

    constructor(context:Context):super(context){
        inflate(getContext(), R.layout.zoomm_controls_layout, this)
        mButtonZoomIn = findViewById(R.id.button_zoom_in)
        mButtonZoomOut = findViewById(R.id.button_zoom_out)
    }

    constructor(context: Context, attrs: AttributeSet?):super(context, attrs){
        inflate(getContext(), R.layout.zoomm_controls_layout, this)
        mButtonZoomIn = findViewById(R.id.button_zoom_in)
        mButtonZoomOut = findViewById(R.id.button_zoom_out)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr:Int):super(context, attrs, defStyleAttr){
        inflate(getContext(), R.layout.zoomm_controls_layout, this)
        mButtonZoomIn = findViewById(R.id.button_zoom_in)
        mButtonZoomOut = findViewById(R.id.button_zoom_out)
    }

    /**
     * A disabled button ignores clicks, so no zoom and no analytics event are sent.
     */
    fun setIsZoomInEnabled(isEnabled: Boolean) {
        mButtonZoomIn.isEnabled = isEnabled
    }

    fun setIsZoomOutEnabled(isEnabled: Boolean) {
        mButtonZoomOut.isEnabled = isEnabled
    }

    /**
     * Captures the given map; calling again replaces the earlier listener and map.
     */
    fun setOnZoomInClickListener(mGMap: GoogleMap){
        mButtonZoomIn.setOnClickListener({
            //Post analytics click event
            AnalyticsHelper.sendClickEvent("zoom_in", "zoom in", AnalyticsHelper.ContentTypes.Button)

            val update = CameraUpdateFactory.zoomIn()
            // Always animated with no callback, so the exception below cannot fire from these
            // buttons.
            repositionCamera(mGMap, true, update)
        })
    }

    fun setOnZoomOutClickListener(mGMap: GoogleMap){
        mButtonZoomOut.setOnClickListener({
            //Post analytics click event
            AnalyticsHelper.sendClickEvent("zoom_out", "zoom out", AnalyticsHelper.ContentTypes.Button)

            val update = CameraUpdateFactory.zoomOut()
            repositionCamera(mGMap, true, update)
        })
    }

    /**
     * Method to execute updates to GoogleMap.  Provides optional animation of update and the
     * ability to execute a callback method when the camera movement has finished.Use
     * CameraUpdateFactory to create the correct CameraUpdate type needed.
     *
     * @param animate        boolean indicating whether or not the camera update should be animated
     * @param cameraUpdate   update to apply to the GoogleMap instance
     * @param cancelCallback callback executed when the animation has finished or was canceled
     */
    private fun repositionCamera(mGMap: GoogleMap, animate: Boolean, cameraUpdate: CameraUpdate, cancelCallback: GoogleMap.CancelableCallback? = null) {
        if (animate) {
            mGMap.animateCamera(cameraUpdate, cancelCallback)
        } else {
            // moveCamera jumps instantly and accepts no callback, so one passed here could never
            // run; the combination is rejected.
            if (cancelCallback != null) {
                throw RuntimeException("Animate false and callback should not be set together")
            }
            mGMap.moveCamera(cameraUpdate)
        }
    }
}
