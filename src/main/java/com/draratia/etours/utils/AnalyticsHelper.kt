/*
 * Sends user interactions and free-text telemetry to Firebase Analytics through the app-wide
 * analytics instance held by EToursApp.
 */
package com.draratia.etours.utils

import android.os.Bundle

import com.draratia.etours.EToursApp
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsHelper {

    /**
     * The constant's name is reported as the content type string, so renaming a constant changes
     * the logged values.
     */
    enum class ContentTypes {
        Button,
        TourStop,
        Attraction,
        Cluster,
        Map,
        TourItem,
        Rate
    }

    fun sendClickEvent(id: String, name: String, contentType: ContentTypes, value: String? = null) {
        val bundle = Bundle().apply {
            putString(FirebaseAnalytics.Param.ITEM_ID, id)
            putString(FirebaseAnalytics.Param.ITEM_NAME, name)
            putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType.name)
            // The value key is added only when a value is given, so events without one carry no
            // value parameter.
            value?.let {
                putString("value", it)
            }
        }
        EToursApp.analytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }

    fun sendGeneralTelemetry(message: String) {
        EToursApp.analytics.logEvent("general_telemetry", Bundle().apply { putString("message", message) })
    }
}
