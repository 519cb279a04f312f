package com.draratia.etours.location

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.draratia.etours.EToursApp
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.GooglePlacesHelper

import org.json.JSONObject

/**
 * Reads place details from the Places service's details answer (GooglePlacesHelper builds the URL)
 * and loads the place's first photo. Every callback runs on the UI thread.
 */
object EtPlacesClient {
    private const val LOG_TAG = "EtPlacesClient"
    private const val PHOTO_MAX_WIDTH = 400

    private lateinit var mContext: Context

    fun init(context: Context) {
        mContext = context.applicationContext
    }

    /**
     * cb gets null when the place is unknown or the request fails.
     */
    fun etFetchPlaceInfo(placeId: String, cb: (PlaceInfo?) -> Unit) {
        fetchPlaceDetails(placeId) { result ->
            cb(result?.let { makePlaceInfo(placeId, it) })
        }
    }

    /**
     * cb(true) once the photo is shown in imageView; cb(false) when the place has no photo or it
     * fails to load.
     */
    fun etFetchPlacePhotos(placeId: String, imageView: ImageView, cb: (Boolean) -> Unit) {
        fetchPlaceDetails(placeId) { result ->
            val photoReference = result?.optJSONArray("photos")?.optJSONObject(0)?.optString("photo_reference")
            if (photoReference.isNullOrEmpty()) {
                cb(false)
            } else {
                // The photo service sits beside the details one, under the same base URL and key.
                val detailsUrl = GooglePlacesHelper.constructPlacesDetailsUrl(placeId)
                val photoUrl = detailsUrl.substringBefore("details/json") +
                        "photo?maxwidth=$PHOTO_MAX_WIDTH&photoreference=$photoReference&key=" + detailsUrl.substringAfter("&key=")
                // A fixed size, so the load does not wait for the view to be laid out.
                Glide.with(mContext).load(photoUrl).override(PHOTO_MAX_WIDTH).into(object : DrawableImageViewTarget(imageView) {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        super.onResourceReady(resource, transition)
                        cb(true)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        super.onLoadFailed(errorDrawable)
                        AppLog.w(LOG_TAG, "Failed to load the photo of place $placeId")
                        cb(false)
                    }
                })
            }
        }
    }

    /**
     * callback gets the answer's "result" object, or null when its status is not OK or the
     * request fails.
     */
    private fun fetchPlaceDetails(placeId: String, callback: (JSONObject?) -> Unit) {
        val request = JsonObjectRequest(
            Request.Method.GET, GooglePlacesHelper.constructPlacesDetailsUrl(placeId), null,
            Response.Listener<JSONObject> { json ->
                if (json.optString("status") == "OK") {
                    callback(json.optJSONObject("result"))
                } else {
                    AppLog.w(LOG_TAG, "Place $placeId details status: ${json.optString("status")}")
                    callback(null)
                }
            }, Response.ErrorListener { error ->
                AppLog.e(LOG_TAG, "Error fetching details of place $placeId: $error")
                callback(null)
            })
        EToursApp.volleyRequestQueue.add(request)
    }

    private fun makePlaceInfo(placeId: String, result: JSONObject): PlaceInfo {
        val weekdayText = result.optJSONObject("opening_hours")?.optJSONArray("weekday_text")
        return PlaceInfo(
            placeId,
            optString(result, "name"),
            optString(result, "formatted_phone_number"),
            optString(result, "formatted_address"),
            // The first type, written as GooglePlacesHelper shows it: "point_of_interest" becomes
            // "point of interest".
            result.optJSONArray("types")?.optString(0)?.takeIf { it.isNotEmpty() }?.replace("_", " "),
            if (result.has("price_level")) result.getInt("price_level") else null,
            if (result.has("rating")) result.getDouble("rating") else null,
            optString(result, "website")?.let { Uri.parse(it) },
            weekdayText?.let { days -> (0 until days.length()).joinToString("\n") { days.getString(it) } }
        )
    }

    private fun optString(json: JSONObject, key: String): String? =
        if (json.has(key)) json.getString(key) else null
}
