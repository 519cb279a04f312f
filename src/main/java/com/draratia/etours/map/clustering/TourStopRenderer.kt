/*
 * Draws the map markers for walking tour stops. A single stop gets a bitmap that the stop builds
 * itself from its place in the current tour and its state. Any group of two or more stops gets one
 * shared cluster icon. The constructor inflates the cluster layout once into an IconGenerator and
 * enlarges its image view. Each cluster render then sets that view's image, renders the generator
 * to a bitmap and scales it to 55 dp. Stop markers read the current tour from the app's data
 * manager and stay unstyled when no tour is set.
 */
package com.draratia.etours.map.clustering

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.widget.ImageView

import com.draratia.etours.EToursApp
import com.draratia.etours.EtState
import com.draratia.etours.R
import com.draratia.etours.StateManager
import com.draratia.etours.data.TourStopState
import com.draratia.etours.location.WalkingTourStop
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.LOG_TAG
import com.draratia.etours.utils.dpToPx
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator

class TourStopRenderer(val context: Context, googleMap: GoogleMap,
                       clusterManager: ClusterManager<WalkingTourStop>) : DefaultClusterRenderer<WalkingTourStop>(context, googleMap, clusterManager) {
    private val mClusterIconGenerator = IconGenerator(EToursApp.appContext())
    /**
     * Factor applied to the marker_size dimension: for example, a 40 px marker_size gives a 64 px
     * square cluster image (40 × 1.6, truncated by toInt).
     */
    private val CLUSTER_SCALE_COIFICIENT = 1.6
    /**
     * Assigned in init before any render callback runs, and shared by every cluster render, so its
     * image is overwritten on each call.
     */
    private var mClusterImageView: ImageView

    init {
        val multiProfile = LayoutInflater.from(context)
                .inflate(R.layout.cluster_layout, null)
        mClusterIconGenerator.setContentView(multiProfile)
        // Replaces the generator's default background so only the inflated layout appears in the
        // icon.
        mClusterIconGenerator.setBackground(ColorDrawable(Color.TRANSPARENT))
        mClusterImageView = multiProfile.findViewById(R.id.image)

        val baseMarkerSize = context.resources.
                getDimension(R.dimen.marker_size)

        // The params object is changed in place and then set again so the view picks up the new
        // size.
        val lp = mClusterImageView.getLayoutParams()
        lp.width = (baseMarkerSize * CLUSTER_SCALE_COIFICIENT).toInt()
        lp.height = (baseMarkerSize * CLUSTER_SCALE_COIFICIENT).toInt()
        mClusterImageView.setLayoutParams(lp)
    }
    override fun onBeforeClusterRendered(cluster: Cluster<WalkingTourStop>, markerOptions: MarkerOptions) {
        AppLog.d(LOG_TAG, "onBeforeClusterRendered: size:"+cluster.size + " items.cound: "+ cluster.items.size)
        mClusterImageView.setImageResource(R.drawable.ic_cluster_stops)
        // makeIcon renders whatever the content view holds at this moment. The result is rescaled
        // to 55 dp square without filtering, so the final marker size does not follow the 1.6
        // scaling set in init.
        markerOptions.icon(
            BitmapDescriptorFactory
                .fromBitmap(
                    Bitmap.createScaledBitmap(mClusterIconGenerator.makeIcon(),55.dpToPx(),55.dpToPx(),false),
                ))
            .anchor(.5f, .5f)
    }

    override fun onBeforeClusterItemRendered(tourStop: WalkingTourStop,
                                    markerOptions: MarkerOptions) {

        val baseMarkerSize = EToursApp.appContext().resources.
                getDimension(R.dimen.marker_size)
        EToursApp.instance.mDataManager.currentTour?.let { tour ->
            val stopIndex =
                tour.tourStops.indexOf(tourStop)

            val tourState:TourStopState
            // In preview every stop is drawn as PREVIEW, whatever its own activeTourState is.
            if (StateManager.getState() ==  EtState.WALKING_TOUR_PREVIEW) {
                tourState = TourStopState.PREVIEW
            } else {
                tourState = getStopState(tourStop)
            }
            AppLog.v("TourStopRenderer","${tourStop.title} ${getStopState(tourStop).name}")

            // The returned pair holds the bitmap and a size factor. For example, a factor of 1.5
            // with a 40 px base gives a 60 px square, scaled with filtering.
            tourStop.makeTourStopBitmap(stopIndex, tourState, baseMarkerSize).apply {
                val scaledBitmap = Bitmap.createScaledBitmap(
                    first, (baseMarkerSize * second).toInt(),
                    (baseMarkerSize * second).toInt(), true)

                markerOptions.icon(BitmapDescriptorFactory.
                    fromBitmap(scaledBitmap)).title(tourStop.title)
                    .anchor(.5f, .5f)
            }
        }
    }

    fun getStopState(stop: WalkingTourStop) : TourStopState {
        return stop.activeTourState
    }

    override fun shouldRenderAsCluster(cluster: Cluster<WalkingTourStop>): Boolean {
        // A group of two or more stops becomes one cluster marker, while a group of one shows the
        // stop's own marker.
        return cluster.size > 1
    }
    /**
     * Integer percentage that truncates: 55 at 50 percent gives 27.
     */
    private fun calculateDimenWithPercent(dimenValue:Int, percent:Int) : Int {
        return (dimenValue * percent) / 100
    }

}
