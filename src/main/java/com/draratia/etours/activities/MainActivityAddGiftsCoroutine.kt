/*
 * Fetches gifts from CloudFunctionsAPI on the caller's dispatcher, then applies them to the UI.
 */
package com.draratia.etours.activities

import android.view.View
import com.draratia.etours.data.CloudFunctionsAPI
import com.draratia.etours.utils.GiftsExpirationHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MainActivity.addGiftsCoroutine() {
    mGifts = CloudFunctionsAPI.getGifts()

    // The view, visibility and map marker updates run on the main dispatcher, and mGifts is
    // replaced there with the expiration-adjusted list.
    withContext(Dispatchers.Main) {
        mGifts = GiftsExpirationHelper.calculateExpiration(mGifts)
        mViewHolder.mGiftView.setGifts(mGifts)
        mViewHolder.mGiftView.visibility = View.VISIBLE
        mEtMap.addGiftMarkers(mGifts)
    }
}

internal suspend fun addGiftsTask(activity: MainActivity) = activity.addGiftsCoroutine()
