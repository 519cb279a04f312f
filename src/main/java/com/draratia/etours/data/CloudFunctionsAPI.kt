/*
 * Fetches the gifts for this build's hosting folder from an HTTP endpoint, signed with the
 * Firebase user's id token. setupToken must finish first: it fills the shared token
 * asynchronously, and getGifts reads that token and returns an empty list until it is set.
 * getGifts turns Volley's listener callbacks into a suspend call, and each listener resumes the
 * coroutine with a list.
 */
package com.draratia.etours.data

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonObjectRequest
import com.draratia.etours.BuildConfig
import com.draratia.etours.EToursApp
import com.draratia.etours.utils.AppLog
import com.google.firebase.auth.FirebaseUser
import com.google.gson.Gson

import org.json.JSONException
import org.json.JSONObject

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Calls the gift function as the signed-in user, whose id token setupToken keeps.
 */
object CloudFunctionsAPI {
    private const val LOG_TAG = "CloudFunctionsAPI"

    /**
     * Written by the token listener and read by getGifts. It stays null until the first successful
     * fetch, and a later failed fetch keeps the previous token.
     */
    private var mToken: String? = null

    fun setupToken(user: FirebaseUser) {
        // With forceRefresh false, Firebase returns the cached token unless it has expired.
        user.getIdToken(false).addOnCompleteListener { task ->
            if (task.isSuccessful) {
                mToken = task.result?.token
            } else {
                AppLog.e(task.exception, LOG_TAG, "Failed to get the user's id token")
            }
        }
    }

    /**
     * The flavor's gifts from the gift function; an empty list without a token or on any error.
     */
    suspend fun getGifts(): MutableList<Gifts> {
        // Copied to a local, so the header carries the same token that was checked here even if
        // setupToken replaces it meanwhile.
        val token = mToken
        if (token == null) {
            AppLog.w(LOG_TAG, "getGifts: no user token, no gifts")
            return mutableListOf()
        }
        // The request is serialized with Gson and parsed again because JsonObjectRequest takes a
        // JSONObject body.
        val body = JSONObject(Gson().toJson(GiftsRequest(BuildConfig.HOSTING_URL_FLAVOR_FOLDER)))
        return suspendCoroutine { continuation ->
            // JsonObjectRequest sends the body as application/json with its length.
            val request = object : JsonObjectRequest(Request.Method.POST, GET_GIFT_URL, body,
                Response.Listener<JSONObject> { json ->
                    val gifts: MutableList<Gifts> = try {
                        Gifts.fromJson(json)
                    } catch (e: JSONException) {
                        AppLog.e(e, LOG_TAG, "getGifts: bad answer")
                        mutableListOf()
                    }
                    continuation.resume(gifts)
                }, Response.ErrorListener { error ->
                    AppLog.e(LOG_TAG, "getGifts failed: $error, status ${error.networkResponse?.statusCode}")
                    // A network or HTTP error gives the same empty list as a missing token, so
                    // callers cannot tell a failure from no gifts.
                    continuation.resume(mutableListOf())
                }) {
                override fun getHeaders(): MutableMap<String, String> =
                    mutableMapOf("Authorization" to "Bearer $token")
            }
            // With caching off, every call reaches the server.
            request.setShouldCache(false)
            EToursApp.volleyRequestQueue.add(request)
        }
    }
}
