/*
 * Draws attractions on the Google map through the clustering library: a single attraction becomes
 * a marker with either a category vector icon or a picture fetched from its URL, and a group of
 * two or more becomes one shared cluster icon. The library calls the onBefore...Rendered hooks
 * when a marker is first built and the ...Updated hooks when an existing marker changes. Two
 * IconGenerators and their image views are shared by every call, so each hook sets an image view
 * before it builds a bitmap. Item icons are sized from the attraction_icon_width dimension and
 * then grown by the square root of the importance multiplier.
 */
package com.draratia.etours.map.clustering

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.draratia.etours.EToursApp
import com.draratia.etours.R
import com.draratia.etours.data.Attraction
import com.draratia.etours.data.AttractionCategory
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.LOG_TAG
import com.draratia.etours.utils.Preferences
import com.draratia.etours.utils.dpToPx
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.BitmapDescriptor
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.maps.android.clustering.Cluster
import com.google.maps.android.clustering.ClusterManager
import com.google.maps.android.clustering.view.DefaultClusterRenderer
import com.google.maps.android.ui.IconGenerator

import kotlin.math.pow

/**
 * this class is a wrapper for the google map cluster renderer utility class.
 * it handles the display of Attractions and their clusters on the map.
 */
class AttractionRenderer(val context: Context, val map: GoogleMap, clusterManager: ClusterManager<Attraction>) : DefaultClusterRenderer<Attraction>(context, map, clusterManager)
{
    /**
     * Both generators get a transparent background in init; this one wraps mImageView, while
     * mClusterIconGenerator wraps the inflated cluster_layout, whose image view is
     * mClusterImageView.
     */
    private val mIconGenerator = IconGenerator(EToursApp.appContext())
    private val mClusterIconGenerator = IconGenerator(EToursApp.appContext())
    /**
     * Shared by every item render: each call puts its current bitmap here, so it holds whatever
     * the last render drew.
     */
    internal var mImageView: ImageView
    private var mClusterImageView: ImageView
    /**
     * The cluster picture is this much larger than an item icon: with an attraction_icon_width of
     * 90 px the cluster image view becomes 99 px square after truncation.
     */
    private val CLUSTER_SCALE_COIFICIENT = 1.1

    init {

		mImageView = ImageView(context)

        // Inflated without a parent; the width and height of its image view from the layout are
        // replaced below.
        val multiProfile = LayoutInflater.from(context).inflate(R.layout.cluster_layout, null)
        mClusterIconGenerator.setContentView(multiProfile)
        mClusterIconGenerator.setBackground(ColorDrawable(Color.TRANSPARENT))
        mClusterImageView = multiProfile.findViewById(R.id.image)

		// getDimension gives pixels as a float, which is truncated by toInt wherever it becomes a
		// size.
		val size = context.getResources().getDimension(R.dimen.attraction_icon_width)

		mImageView.layoutParams = ViewGroup.LayoutParams(size.toInt(), size.toInt())
		val lp = mClusterImageView.getLayoutParams()
		lp.width = (size * CLUSTER_SCALE_COIFICIENT).toInt()
		lp.height = (size * CLUSTER_SCALE_COIFICIENT).toInt()
		mClusterImageView.setLayoutParams(lp)


		mIconGenerator.setBackground(ColorDrawable(Color.TRANSPARENT))
		mIconGenerator.setContentView(mImageView)
    }

	/**
	 * Builds the options before the marker exists; a picture attraction leaves here with only a
	 * title and anchor, and its icon comes later from setBitmapFromURL.
	 */
	override fun onBeforeClusterItemRendered(attraction: Attraction, markerOptions: MarkerOptions)
	{
		var category = AttractionCategory.findCategory(attraction.category)
		// An unknown server category is logged to Crashlytics and throws in debug mode; otherwise
		// it falls back to Bank so a marker is still drawn.
		if(category == AttractionCategory.Undefined)
		{
			FirebaseCrashlytics.getInstance().log("We don't have a category for \"${attraction.category}\"")
			if(Preferences.isInDebugMode())
			{
				throw Exception("We do not have a category for server category \"${attraction.category}\"")
			}
			category = AttractionCategory.Bank
		}
		if(attraction.icon_url.trim().isEmpty())	//the Attraction does not have a picture
		{
			var bitmap :Bitmap = getBitmapFromVectorDrawable(category.resId)
			mImageView.setImageBitmap(bitmap)

			// The square root keeps the icon's area in line with the multiplier: a multiplier of 4
			// gives a factor of 2, so a 60 px icon becomes 120 px.
			val factor : Double =  AttractionCategory.getImageSizeMultiplier(attraction.importance).pow(0.5)
			bitmap = Bitmap.createScaledBitmap(bitmap,(bitmap.getWidth() * factor).toInt(),(bitmap.getHeight() * factor).toInt(),true)

			// Anchored at the bottom centre, so the midpoint of the icon's bottom edge sits on the
			// attraction's position.
			markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).title(attraction.titleJson).anchor(0.5f, 1f)
		}
		else		//the Attraction has an attached picture
		{
			// The picture arrives after the marker is made, so the title and anchor are set now.
			markerOptions.title(attraction.titleJson).anchor(0.5f, 0.5f)
			setBitmapFromURL(attraction, markerOptions)		//uses Glide to load the URL into a bitmap
		}
	}

	/**
	 * Repeats the same category fallback for a marker already on the map; only an attraction
	 * without a picture gets a new icon here, so a picture marker keeps the icon set by its Glide
	 * load.
	 */
	override fun onClusterItemUpdated(attraction: Attraction, marker: Marker)
	{
		var category = AttractionCategory.findCategory(attraction.category)
		if(category == AttractionCategory.Undefined)
		{
			FirebaseCrashlytics.getInstance().log("We don't have a category for \"${attraction.category}\"")
			if(Preferences.isInDebugMode())
			{
				throw Exception("We do not have a category for server category \"${attraction.category}\"")
			}
			category = AttractionCategory.Bank
		}
		if(attraction.icon_url.trim().isEmpty())	//the Attraction does not have a picture
		{
			var bitmap = getBitmapFromVectorDrawable(category.resId)
			mImageView.setImageBitmap(bitmap)

			val factor : Double =  AttractionCategory.getImageSizeMultiplier(attraction.importance).pow(0.5)
			bitmap = Bitmap.createScaledBitmap(bitmap,(bitmap.getWidth() * factor).toInt(),(bitmap.getHeight() * factor).toInt(),true)

			marker.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
			// The same bottom-centre anchor as when the marker was first rendered.
			marker.setAnchor(0.5f, 1f)
		}
	}

    /**
     * The drawable is set before makeIcon because makeIcon draws the inflated layout as it is at
     * that moment; the result is forced to 60 dp square without filtering, whatever the cluster
     * size.
     */
    override fun onBeforeClusterRendered(cluster: Cluster<Attraction>, markerOptions: MarkerOptions)
    {
        AppLog.d(LOG_TAG,"onBeforeClusterRendered: size:" + cluster.size  + " items.count: " + cluster.items.size)
        mClusterImageView.setImageResource(R.drawable.ic_attraction_cluster)
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(mClusterIconGenerator.makeIcon(), 60.dpToPx(), 60.dpToPx(), false)))
                .anchor(.5f, .5f)
    }

    /**
     * Applies the same icon and centre anchor as onBeforeClusterRendered to an existing cluster
     * marker.
     */
    override fun onClusterUpdated(cluster: Cluster<Attraction>, marker: Marker)
    {
        mClusterImageView.setImageResource(R.drawable.ic_attraction_cluster)
		marker.setIcon(BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(mClusterIconGenerator.makeIcon(), 60.dpToPx(), 60.dpToPx(), false)))
        marker.setAnchor(.5f, .5f)
    }

    /**
     * Builds the icon from the cluster generator with the cluster's size passed as text.
     */
    override fun getDescriptorForCluster(cluster: Cluster<Attraction>): BitmapDescriptor
	{
        return BitmapDescriptorFactory.fromBitmap(mClusterIconGenerator.makeIcon(cluster.size.toString()))
    }

    /**
     * Any group of two or more attractions is drawn as a cluster; a cluster of one is drawn as its
     * single item.
     */
    override fun shouldRenderAsCluster(cluster: Cluster<Attraction>): Boolean
	{
        return cluster.size > 1
    }

    /* Given a vector drawable id, we make a new bitmap (two thirds the max bitmap size (the size of an Attraction images)) and then draw it into a bitmap canvas
	*/
	private fun getBitmapFromVectorDrawable(drawableResId: Int): Bitmap
	{
		// If the resource cannot be loaded the drawable is null and the !! below throws a
		// NullPointerException.
		val drawable : Drawable? = ContextCompat.getDrawable(EToursApp.appContext(), drawableResId)

        //We right size the images, but they are constant size from that.
        val iconSize: Int = context.getResources().getDimension(R.dimen.attraction_icon_width).toInt() * 2 / 3
		// The square is two thirds of attraction_icon_width, e.g. 90 px gives 60 px; ARGB_8888
		// keeps the transparency around the vector shape.
		val bitmap = Bitmap.createBitmap(iconSize, iconSize, Bitmap.Config.ARGB_8888)
		val canvas = Canvas(bitmap)
        // The bounds cover the whole bitmap, so the drawable is stretched to fill the square.
        drawable!!.setBounds(Rect(0, 0, canvas.width, canvas.height))
        drawable.draw(canvas)

		return bitmap
	}

	/**
	 * Starts an asynchronous Glide load of icon_url; the result arrives only through the listener,
	 * since submit() has no view target.
	 */
	private fun setBitmapFromURL(attraction: Attraction, markerOptions: MarkerOptions) {

		val options: RequestOptions = RequestOptions()
			.dontAnimate()
			.fitCenter()
			.priority(Priority.LOW)

        val size = context.getResources().getDimension(R.dimen.attraction_icon_width)

		// The application context ties the request to the application's lifecycle rather than to a
		// screen's.
		Glide.with(context.getApplicationContext())
			.asBitmap()
			.apply(options)
			.load(attraction.icon_url)
			.listener(object : RequestListener<Bitmap> {
                // Returning false leaves the failure to Glide's normal handling; no icon is set,
                // so the marker keeps the icon it was created with.
                override fun onLoadFailed(e: GlideException?, model: Any, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
                    return false
                }

                // Runs when the bitmap arrives, which may be before or after the library has built
                // the marker from markerOptions.
                override fun onResourceReady(resource: Bitmap?, model: Any, target: Target<Bitmap>, dataSource: DataSource, isFirstResource: Boolean): Boolean {
                    if(resource != null)
					{
						// Scaled first to the same two-thirds square as a vector icon and then
						// grown by the importance factor, e.g. 90 px gives 60 px, then 120 px for
						// a multiplier of 4.
						var bitmap = Bitmap.createScaledBitmap(resource, size.toInt()*2/3, size.toInt()*2/3, true)
						mImageView.setImageBitmap(bitmap)

						val factor : Double =  AttractionCategory.getImageSizeMultiplier(attraction.importance).pow(0.5)

						bitmap = Bitmap.createScaledBitmap(bitmap,(bitmap.getWidth() * factor).toInt(),(bitmap.getHeight() * factor).toInt(),true)

						markerOptions.icon(BitmapDescriptorFactory.fromBitmap(bitmap)).title(attraction.titleJson).anchor(0.5f, 0.5f)
						// A load that ends after the marker was made sets the icon on the marker.
						getMarker(attraction)?.setIcon(BitmapDescriptorFactory.fromBitmap(bitmap))
					}

                    // Returning false lets Glide still hand the resource on to the target from
                    // submit().
                    return false
                }
            })
			.submit()
	}

}
