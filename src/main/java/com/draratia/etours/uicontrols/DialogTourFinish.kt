/*
 * Shows the end-of-tour dialog, which offers an email feedback link, a link to the app's store
 * listing and a star rating that is sent to analytics. newInstance stores the tour title in the
 * arguments. onCreateDialog reads the title, inflates the layout and normalizes the title before
 * setUpButtons runs, because the buttons read mDialogRoot and the rating listener builds event
 * names from the normalized title. Both link buttons cancel the dialog after trying to start their
 * activity.
 */
package com.draratia.etours.uicontrols

import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RatingBar

import androidx.fragment.app.DialogFragment

import com.draratia.etours.BuildConfig
import com.draratia.etours.R
import com.draratia.etours.utils.AnalyticsHelper
import com.draratia.etours.utils.AppLog

import java.util.Locale

/**
 * Create through newInstance so the tour title is stored in the arguments and read back in
 * onCreateDialog.
 */
class DialogTourFinish : DialogFragment() {
    val LOG_TAG = "DialogTourFinish"
    private lateinit var mDialogRoot: View
    /**
     * Holds the normalized title once onCreateDialog has run, and the rating listener reads it
     * each time it fires.
     */
    private var mTourTitle: String? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        mDialogRoot = inflater.inflate(R.layout.dialog_finish_tour, null)
        // requireArguments throws if there are no arguments. If the key is missing, this is null
        // and the !! in normalizeTourTitle throws.
        mTourTitle = requireArguments().getString(SHORT_ID_KEY)
        val builder = AlertDialog.Builder(activity, R.style.WarningDialogTheme)
                .setView(mDialogRoot)
        // Normalizes the title for analytics event names, e.g. "Old Town" becomes "old_town".
        normalizeTourTitle()
        setUpButtons()
        return builder.create()
    }

    private fun normalizeTourTitle() {
        // Only single spaces are replaced, so "Old  Town" with two spaces yields "old__town".
        // Locale.ROOT keeps the lowercasing independent of the device language.
        mTourTitle = mTourTitle!!.replace(" ", "_").lowercase(Locale.ROOT)
    }

    private fun setUpButtons() {
        val emailFeedbackButton =
            mDialogRoot.findViewById<Button>(R.id.button_email_us)
        val rateAppButton =
            mDialogRoot.findViewById<Button>(R.id.button_rate_us)
        val ratingBar = mDialogRoot.findViewById<RatingBar>(R.id.rate_bar_tour)
        emailFeedbackButton.setOnClickListener {
            AppLog.i(LOG_TAG, activity?.getString(R.string.email_buttonn_pressed))
            val feedback_email = getString(R.string.flavor_email, BuildConfig.HOSTING_URL_FLAVOR_FOLDER)

            val emailIntent = Intent(Intent.ACTION_SENDTO)
            emailIntent.data = Uri.parse("mailto:" + feedback_email)
            emailIntent.putExtra(Intent.EXTRA_EMAIL, feedback_email)
            emailIntent.putExtra(
                Intent.EXTRA_SUBJECT, requireActivity()
                    .getString(R.string.email_feedback)
            )

            // A missing email app is only logged, and the dialog still closes below.
            try {
                startActivity(emailIntent)
            } catch (ex: ActivityNotFoundException) {
                AppLog.i(LOG_TAG, activity?.getString(R.string.activity_not_found))
            }

            // Dismiss the dialog
            dialog?.cancel()
        }
        rateAppButton.setOnClickListener {
            // Open the store listing in the store app
            val intent = Intent(Intent.ACTION_VIEW)
            // NO_HISTORY keeps the store activity off the back stack once the user leaves it.
            // NEW_DOCUMENT with MULTIPLE_TASK opens it in its own task rather than on top of this
            // app.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            try {
                AppLog.i(LOG_TAG, activity?.getString(R.string.rate_buttonn_pressed))
                intent.data = Uri.parse(
                    "market://details?id=" + requireActivity().packageName
                )
                // The market scheme resolves only when a store app handles it. Otherwise
                // ActivityNotFoundException leads to the web fallback, which reuses the same
                // intent and flags.
                startActivity(intent)
            } catch (e: ActivityNotFoundException) {
                // No store app installed: fall back to the web store page
                intent.data = Uri.parse(
                    "http://play.google.com/store/apps/details?id=" + requireActivity().packageName
                )
                startActivity(intent)
            }

            // Dismiss the dialog
            dialog?.cancel()
        }
        ratingBar.onRatingBarChangeListener =
            RatingBar.OnRatingBarChangeListener { _, rating, _ ->
                val ratingInt = Math.round(rating)
                AnalyticsHelper.sendClickEvent(
                    "tour_rate_" + mTourTitle + "_" + ratingInt,
                    "tour rate",
                    AnalyticsHelper.ContentTypes.Rate
                )
            }
    }

    companion object {
        private const val SHORT_ID_KEY = "short_id"
        /**
         * Stores tourTitle under SHORT_ID_KEY, the key onCreateDialog reads back.
         */
        fun newInstance(tourTitle: String): DialogTourFinish {
            val result = DialogTourFinish()
            val args = Bundle()
            args.putString(SHORT_ID_KEY, tourTitle)
            result.arguments = args
            return result
        }
    }
}
