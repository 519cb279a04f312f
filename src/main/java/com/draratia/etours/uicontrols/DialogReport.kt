/*
 * Shows a report dialog for a walking tour stop and turns the user's choices into a feedback
 * email. onCreateDialog inflates the layout into mDialogRoot before initViews wires up the
 * buttons, which both read that view. On send, the subject is built from the tour title, stop
 * title and stop id held in the arguments, and the body is built from the checked boxes. The
 * dialog is then cancelled whether or not an email app was found.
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
import android.widget.CheckBox
import android.widget.LinearLayout

import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment

import com.draratia.etours.BuildConfig
import com.draratia.etours.R
import com.draratia.etours.location.WalkingTourStop
import com.draratia.etours.utils.AppLog

/**
 * The stop's titles and id are kept in the arguments, so the fragment manager can re-create the
 * dialog through the no-argument constructor.
 */
class DialogReport() : DialogFragment() {
    constructor(stop: WalkingTourStop) : this() {
        // These keys must match the ones read back in the send handler.
        arguments = bundleOf("tourTitle" to stop.walkingTour.tourTitle, "stopTitle" to stop.stopData.titleJson, "stopId" to stop.stopData.stopId)
    }

    private lateinit var mDialogRoot: View
    private val LOG_TAG = "DialogReport"

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val inflater = requireActivity().layoutInflater
        // Inflated without a parent because the AlertDialog supplies the container through
        // setView.
        mDialogRoot = inflater.inflate(R.layout.report_dialog_layout, null)
        val builder = AlertDialog.Builder(activity, R.style.AboutDialogTheme)
            .setView(mDialogRoot)
        // Must come after the inflate above, since mDialogRoot is lateinit and initViews reads it.
        initViews()
        return builder.create()
    }

    private fun initViews() {
        mDialogRoot.findViewById<Button>(R.id.dialog_report_close_button)?.setOnClickListener {
            dismiss()
        }

        val sendReportButton =
                mDialogRoot.findViewById<Button>(R.id.dialog_report_send_button)
        sendReportButton?.setOnClickListener {
            val emailIntent: Intent = Intent(Intent.ACTION_SENDTO)

            AppLog.i(LOG_TAG, activity?.getString(R.string.email_buttonn_pressed))
            val feedbackEmail = getString(R.string.flavor_email, BuildConfig.HOSTING_URL_FLAVOR_FOLDER)
            val args = requireArguments()
            val feedbackEmailSubject =
                "TourTitle: /" + args.getString("tourTitle") + "/, StopTitle: /" + args.getString("stopTitle") + "/, StopId: /" + args.getString("stopId") + "/"
            val body = joinCheckedBoxTexts()

            // The mailto scheme on ACTION_SENDTO limits the matching apps to email handlers.
            emailIntent.data = Uri.parse("mailto:$feedbackEmail")
            emailIntent.putExtra(Intent.EXTRA_EMAIL, feedbackEmail)
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, feedbackEmailSubject)
            emailIntent.putExtra(Intent.EXTRA_TEXT, body)

            try {
                startActivity(emailIntent)
            } catch (ex: ActivityNotFoundException) {
                AppLog.i(LOG_TAG, activity?.getString(R.string.activity_not_found))
            }

            dialog?.cancel()
        }
    }

    private fun joinCheckedBoxTexts(): String {
        var res: String = ""
        val checkBoxLayout =
            mDialogRoot.findViewById<LinearLayout>(R.id.report_checkbox_layout)
        // Only direct children that are CheckBoxes count. Checked boxes "A" and "C" give "A, C",
        // and with none checked the body is an empty string.
        for (i in 0 until checkBoxLayout.childCount) {
            var view = checkBoxLayout.getChildAt(i)

            if (view is CheckBox) {
                if (view.isChecked) {
                    res += if (res == "") {
                        "${view.text}"
                    } else {
                        ", ${view.text}"
                    }
                }
            }
        }
        return res
    }
}
