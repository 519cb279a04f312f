/*
 * Builds a dialog with an attraction's title and its content page in a web view, plus an optional
 * button that fetches the place's details and opens a second dialog over it. The button appears
 * only when the attraction has a non-blank place id and a remote-config flag is on. After a tap it
 * stays disabled until the fetch fails or the second dialog is dismissed.
 */
package com.draratia.etours.uicontrols

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window

import androidx.core.content.ContextCompat

import com.draratia.etours.R
import com.draratia.etours.data.Attraction
import com.draratia.etours.databinding.DialogAttractionDetailsBinding
import com.draratia.etours.location.EtPlacesClient
import com.draratia.etours.utils.disableCacheForDebug
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

/**
 * An attraction's title and content page; more info shows its Google place. Constructing it shows
 * it.
 */
class DialogAttractionInfo(context: Context, attraction: Attraction) : Dialog(context, R.style.DialogTheme) {

    init {
        // Must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        // Transparent, so only the layout's own background shows around the content.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val binding = DialogAttractionDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setDialogAttractionInfoUI(attraction, binding)
        show()
    }

    private fun setDialogAttractionInfoUI(attraction: Attraction, binding: DialogAttractionDetailsBinding) {
        binding.stopName.text = attraction.titleJson

        binding.stopWebView.loadUrl(attraction.content_url)
        binding.stopWebView.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
        binding.stopWebView.disableCacheForDebug()

        val moreInfo = binding.moreInfo
        // Trimming makes a blank id count as none. Remote Config returns false for a flag that has
        // no value.
        if (attraction.google_place_ID.trim().isNotEmpty() &&
                FirebaseRemoteConfig.getInstance().getBoolean("PLACES_RELATED_FEATURES_TURN_ON_FLAG")) {
            moreInfo.visibility = View.VISIBLE
            moreInfo.setOnClickListener {
                // Blocks repeat taps while the place is fetched.
                moreInfo.isEnabled = false
                EtPlacesClient.etFetchPlaceInfo(attraction.google_place_ID) { place ->
                    if (place != null && isShowing) {
                        // The button is enabled again only when the details dialog goes away.
                        DialogMoreInfo(context, place).setOnDismissListener {
                            moreInfo.isEnabled = true
                        }
                    } else {
                        // Re-enabled on failure, so the user can try again.
                        moreInfo.isEnabled = true
                    }
                }
            }
        } else {
            moreInfo.visibility = View.GONE
        }

        binding.dialogAttractionCloseAction.setOnClickListener { dismiss() }
    }

    companion object {
        fun openAttractionInfoDialog(context: Context, attraction: Attraction) {
            DialogAttractionInfo(context, attraction)
        }
    }
}
