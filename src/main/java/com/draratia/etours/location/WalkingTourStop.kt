/*
 * Wraps one stop of a WalkingTour as a map cluster item and draws its marker bitmaps. The stop's
 * state (visited, current or not visited) is worked out on every access by comparing its index in
 * the tour with the tour's currentStopIndex. That state picks both a scale coefficient and a
 * drawing style. makeTourStopBitmap paints a circle or rounded square with the stop's 1-based
 * number onto a square ARGB bitmap, and makeCurrentStopScaledBitmap builds on it for the data
 * manager's current tour and then resizes the result. calculateDistanceToAnotherStop adds up
 * segment distances along this stop's intermediate route points.
 */
package com.draratia.etours.location

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.BitmapDrawable
import android.util.Size
import androidx.core.content.ContextCompat
import com.draratia.etours.EToursApp
import com.draratia.etours.R
import com.draratia.etours.data.TourStopState
import com.draratia.etours.data.WalkingTourStopData
import com.draratia.etours.data.distanceTo
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.LOG_TAG
import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.clustering.ClusterItem
import kotlin.math.roundToInt

/**
 * As a data class, equals and hashCode cover only walkingTour and stopData, so
 * distanceTillNextStop, declared in the body, never affects equality or the indexOf lookup in
 * makeCurrentStopScaledBitmap.
 */
data class WalkingTourStop(val walkingTour: WalkingTour, val stopData: WalkingTourStopData) : ClusterItem {

    override fun getPosition(): LatLng = latLng

    override fun getTitle(): String? = stopData.titleJson

    override fun getSnippet(): String? = stopData.contentUrl


    /**
     * The distance to the next tour stop.
     */
    var distanceTillNextStop: Double = 0.0

    /**
     * Finds this stop's own index by stopId and returns the stop after it, or null when this is
     * the last stop; the !! throws if the tour has no stop with this id.
     */
    fun getNextStop(): WalkingTourStop? {
        var index: Int? = walkingTour.findStopIndexById(stopData.stopId)
        index = if (index!! < walkingTour.tourStops.lastIndex) index + 1 else null
        return if (index != null) walkingTour.findStopByIndex(index) else null
    }


    /**
     * Built again from stopData on every access, so getPosition always reflects the current
     * coordinates.
     */
    val latLng: LatLng get () = LatLng(stopData.coordinateLat, stopData.coordinateLong)

    /**
     * Follows the tour's progress: once currentStopIndex moves past this stop, the value drops
     * from 1.4 to 0.75.
     */
    val scaleCoefficient: Double get() = getScaleCoefficient(activeTourState)

    /**
     * Example: with currentStopIndex 2, stops 0 and 1 are VISITED, stop 2 is CURRENT and stops 3
     * and up are NOT_VISITED; the three comparisons cover every Int, so the else branch is only
     * there to satisfy when.
     */
    val activeTourState: TourStopState
        get() {
            val index = stopIndex
            return when {
                index == walkingTour.currentStopIndex -> TourStopState.CURRENT
                index < walkingTour.currentStopIndex -> TourStopState.VISITED
                index > walkingTour.currentStopIndex -> TourStopState.NOT_VISITED
                else -> throw Exception("Cannot come here")
            }
        }

    @SuppressLint("ResourceAsColor")
    fun makeTourStopBitmap(order: Int, tourState: TourStopState, size: Float): Pair<Bitmap, Float> {

        // The canvas is 1.2 times the requested size before scaling; for size 40 and CURRENT
        // (1.4), baseSize is 48 and finalBitmapSize is round(67.2) = 67.
        val baseSize: Int = (size * 1.2).roundToInt()

        val scaleCoefficient = getScaleCoefficient(tourState)

        val finalBitmapSize = (scaleCoefficient * baseSize).roundToInt()

        val combinedBitmap = Bitmap.createBitmap(finalBitmapSize, finalBitmapSize,
                Bitmap.Config.ARGB_8888)

        val canvas = Canvas(combinedBitmap)

        val backgroundPaint = Paint()
        val backgroundFillPaint = Paint()

        // The percent is applied to the unscaled baseSize with integer division and then scaled;
        // with baseSize 48 and a percent of 5 this gives 48*5/100 = 2, times 1.4 = 2.8 pixels.
        val borderPointStrokeWidth = (calculateDimenWithPercent(baseSize,
                EToursApp.resources.getInteger(R.integer.marker_stroke_width_percent)) * scaleCoefficient).toFloat()

        EToursApp.appContext().let { context ->
            when (tourState) {
                TourStopState.VISITED -> {
                    backgroundPaint.color = ContextCompat.getColor(context, R.color.marker_visited_border)
                    backgroundPaint.style = Paint.Style.STROKE
                    backgroundPaint.strokeWidth = borderPointStrokeWidth
                    // The radius is inset by the stroke width so the stroke, which is centred on
                    // the path, stays inside the bitmap; the fill drawn next with the default FILL
                    // style covers the inner half of that stroke.
                    canvas.drawCircle(
                        combinedBitmap.width / 2f,
                        combinedBitmap.height / 2f,
                        (combinedBitmap.width / 2f) - borderPointStrokeWidth,
                        backgroundPaint
                    )
                    backgroundFillPaint.color = ContextCompat.getColor(context, R.color.marker_background)
                    canvas.drawCircle(
                        combinedBitmap.width / 2f,
                        combinedBitmap.height / 2f,
                        (combinedBitmap.width / 2f) - borderPointStrokeWidth,
                        backgroundFillPaint
                    )
                }
                TourStopState.NOT_VISITED -> {
                    backgroundPaint.color = ContextCompat.getColor(context, R.color.marker_not_visited_border)
                    backgroundPaint.style = Paint.Style.STROKE
                    backgroundPaint.strokeWidth = borderPointStrokeWidth
                    canvas.drawCircle(
                        combinedBitmap.width / 2f,
                        combinedBitmap.height / 2f,
                        (combinedBitmap.width / 2f) - borderPointStrokeWidth,
                        backgroundPaint
                    )
                    backgroundFillPaint.color = ContextCompat.getColor(context, R.color.marker_background)
                    canvas.drawCircle(
                        combinedBitmap.width / 2f,
                        combinedBitmap.height / 2f,
                        (combinedBitmap.width / 2f) - borderPointStrokeWidth,
                        backgroundFillPaint
                    )
                }
                TourStopState.CURRENT -> {
                    backgroundPaint.color = ContextCompat.getColor(context, R.color.marker_current_border)
                    backgroundPaint.style = Paint.Style.STROKE
                    backgroundPaint.strokeWidth = borderPointStrokeWidth
                    backgroundFillPaint.color = ContextCompat.getColor(context, R.color.marker_background)
                    // A rounded square inset by the stroke width, with corner radii of four stroke
                    // widths, marks the current stop instead of a circle.
                    val rectF = RectF(borderPointStrokeWidth, borderPointStrokeWidth, combinedBitmap.width - borderPointStrokeWidth, combinedBitmap.height - borderPointStrokeWidth)
                    canvas.drawRoundRect(rectF, 4f * borderPointStrokeWidth, 4f * borderPointStrokeWidth, backgroundPaint)
                    canvas.drawRoundRect(rectF, 4f * borderPointStrokeWidth, 4f * borderPointStrokeWidth, backgroundFillPaint)
                }
                // Same shape as CURRENT but with a different border color and fill color.
                TourStopState.CURRENT2 -> {
                    backgroundPaint.color = ContextCompat.getColor(context, R.color.marker_border)
                    backgroundPaint.style = Paint.Style.STROKE
                    backgroundPaint.strokeWidth = borderPointStrokeWidth
                    backgroundFillPaint.color = ContextCompat.getColor(context, R.color.marker_background2)
                    val rectF = RectF(borderPointStrokeWidth, borderPointStrokeWidth, combinedBitmap.width - borderPointStrokeWidth, combinedBitmap.height - borderPointStrokeWidth)
                    canvas.drawRoundRect(rectF, 4f * borderPointStrokeWidth, 4f * borderPointStrokeWidth, backgroundPaint)
                    canvas.drawRoundRect(rectF, 4f * borderPointStrokeWidth, 4f * borderPointStrokeWidth, backgroundFillPaint)
                }
                TourStopState.PREVIEW -> {

                    backgroundPaint.color = ContextCompat.getColor(context, R.color.marker_border)
                    backgroundPaint.style = Paint.Style.STROKE
                    backgroundPaint.strokeWidth = borderPointStrokeWidth
                    canvas.drawCircle(
                        combinedBitmap.width / 2f,
                        combinedBitmap.height / 2f,
                        (combinedBitmap.width / 2f) - borderPointStrokeWidth,
                        backgroundPaint
                    )

                    backgroundFillPaint.color = ContextCompat.getColor(context, R.color.marker_background)
                    canvas.drawCircle(
                        combinedBitmap.width / 2f,
                        combinedBitmap.height / 2f,
                        (combinedBitmap.width / 2f) - borderPointStrokeWidth,
                        backgroundFillPaint
                    )
                }
            }
        }


        // The number is drawn after the background so it sits on top of the fill.
        drawStopText(order, canvas, Size(combinedBitmap.width, combinedBitmap.height))

        // BitmapDrawable.bitmap hands back the bitmap it was built from; the scale goes along with
        // it so the caller can size the marker to match.
        val finalOutputBitmap = (BitmapDrawable(EToursApp.resources, combinedBitmap)).bitmap

        return Pair(finalOutputBitmap, scaleCoefficient.toFloat())
    }

    /**
     * The bitmap is 4 × radius square, with a circle of the given radius centred in it, which
     * leaves a clear margin of one radius on each side; radius 10 gives a 40×40 bitmap with the
     * circle at (20,20). The stroke width is never set, so the border is the default hairline.
     */
    fun makeCurrentStopBitmapOverlay(radius: Int): Bitmap {

        val combinedBitmap = Bitmap.createBitmap(radius * 4, radius * 4,
                Bitmap.Config.ARGB_8888)

        val canvas = Canvas(combinedBitmap)

        val backgroundPaint = Paint()
        val backgroundFillPaint = Paint()

        EToursApp.appContext().let { context ->
                backgroundPaint.color = ContextCompat.getColor(context, R.color.marker_not_visited_border)
                backgroundPaint.style = Paint.Style.STROKE
                canvas.drawCircle(
                    radius * 2f,
                    radius * 2f,
                    radius * 1f,
                    backgroundPaint
                )
                backgroundFillPaint.color = ContextCompat.getColor(context, R.color.marker_background)
                canvas.drawCircle(
                    radius * 2f,
                    radius * 2f,
                    radius * 1f,
                    backgroundFillPaint
                )
        }

        return combinedBitmap
    }

    fun makeCurrentStopScaledBitmap(mainBitmap: Boolean): Bitmap {

        // Reads the data manager's current tour rather than walkingTour, and finds this stop in it
        // through data-class equality.
        val tour = EToursApp.instance.mDataManager.currentTour!!
        val stopIndex = tour.tourStops.indexOf(this)
        val (bitmap, scale) = makeTourStopBitmap(stopIndex,
                if (mainBitmap) TourStopState.CURRENT else TourStopState.CURRENT2,
                EToursApp.appContext().resources.getDimension(R.dimen.marker_size))
        AppLog.v(LOG_TAG, "makeCurrentStopScaledBitmap: scale is $scale, stop index is $stopIndex")

        // The drawn bitmap is about 1.2 × marker_size × scale, so this shrinks it to marker_size ×
        // scale; for marker_size 40 that is 67 down to 56 pixels, and filter=false uses
        // nearest-neighbour sampling.
        val scaledDimension = (EToursApp.appContext().resources.getDimension(R.dimen.marker_size) * scale).toInt()

        return Bitmap.createScaledBitmap(
            bitmap,
            scaledDimension,
            scaledDimension,
            false
        )
    }

    /**
     * Every text metric is a percent of the bitmap height, so the number grows with the state's
     * scale, and the label is order + 1, giving 1-based numbering.
     */
    private fun drawStopText(order: Int, canvas: Canvas, bitmapSize: Size) {
        val textPaint = Paint()
        textPaint.isAntiAlias = true
        textPaint.color = Color.WHITE
        textPaint.textSize = calculateDimenWithPercent(bitmapSize.height,
                EToursApp.resources.getInteger(R.integer.marker_text_size_percent)).toFloat()
        textPaint.strokeWidth = calculateDimenWithPercent(bitmapSize.height,
                EToursApp.resources.getInteger(R.integer.marker_text_stroke_width_percent)).toFloat()
        textPaint.style = Paint.Style.FILL_AND_STROKE
        val textShadow = calculateDimenWithPercent(bitmapSize.height,
                EToursApp.resources.getInteger(R.integer.marker_text_shadow_percent)).toFloat()
        textPaint.setShadowLayer(textShadow, textShadow, textShadow, Color.BLACK)
        val textWidth = textPaint.measureText((order + 1).toString())
        // x centres the measured width less the shadow offset; the baseline at (height +
        // textSize/2)/2 sits a quarter of the text size below centre, which centres the digits
        // vertically, e.g. height 67 and textSize 30 give y = 41.
        canvas.drawText(
            (order + 1).toString(),
            (bitmapSize.width - textWidth - textShadow) / 2f,
            (bitmapSize.height + textPaint.textSize / 2f) / 2f,
            textPaint
        )
    }

    /**
     * VISITED markers shrink below the base size, while PREVIEW gets the largest marker.
     */
    private fun getScaleCoefficient(pointState: TourStopState) = when (pointState) {
        TourStopState.VISITED -> 0.75
        TourStopState.NOT_VISITED -> 1.1
        TourStopState.CURRENT, TourStopState.CURRENT2 -> 1.4
        TourStopState.PREVIEW -> 1.5
    }

    /**
     * Integer arithmetic truncates, e.g. 67 * 15 / 100 = 10, not 10.05.
     */
    private fun calculateDimenWithPercent(dimen: Int, percent: Int) = dimen * percent / 100

    /**
     * Distances are summed over the path this stop, each point of its nextStopRoute, then
     * nextStop; with an empty route this is a single direct segment.
     */
    fun calculateDistanceToAnotherStop(nextStop: WalkingTourStop): Double {

        // Calculate distance from current stop to the next one along the intermediate route points
        return stopData.let {
            val nextCoordinate = LatLng(nextStop.stopData.coordinateLat, nextStop.stopData.coordinateLong)
            val intermediateCoordinates = it.nextStopRoute.map {
                LatLng(it.coordinateLat, it.coordinateLong)
            }
            val curCoordinate = LatLng(it.coordinateLat, it.coordinateLong)

            // Keeps the order start, intermediates, end, so each consecutive pair is one leg of
            // the route.
            val coordinates = listOf(curCoordinate) + (intermediateCoordinates + nextCoordinate)

            var distanceSum = 0.0
            coordinates.forEachIndexed { index, latLng ->
                if (index < coordinates.lastIndex) {
                    distanceSum += latLng.distanceTo(coordinates[index + 1])
                }
            }

            // Computes the same legs a second time and adds them in the same order; if the two
            // totals differ, a RuntimeException is thrown.
            val individualDistances = coordinates.mapIndexedNotNull { index, latLng ->
                if (index < coordinates.lastIndex) latLng.distanceTo(coordinates[index + 1]) else null
            }

            if (distanceSum != individualDistances.sum())
                throw RuntimeException("Wrong logic")
            distanceSum
        }
    }

    /**
     * Like stopIndex and isCurrentStop, this repeats the stopId lookup in the tour on every access
     * rather than caching an index.
     */
    val isLastStop get() = walkingTour.findStopIndexById(stopData.stopId) == walkingTour.tourStops.lastIndex

    val isCurrentStop get() = walkingTour.findStopIndexById(stopData.stopId) == walkingTour.currentStopIndex

    val stopIndex: Int get() = walkingTour.findStopIndexById(stopData.stopId)
}
