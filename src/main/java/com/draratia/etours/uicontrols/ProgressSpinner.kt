/*
 * Tracks a single progress dialog per ProgressSpinner and lets callers show or hide it from any
 * thread, posting the dialog work to the activity's UI thread when called off the main looper. The
 * nullable dialog field is the shared state: non-null means a dialog is up, and isShowing reads
 * only that.
 */
package com.draratia.etours.uicontrols

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.widget.TextView

import com.draratia.etours.R
import com.draratia.etours.utils.AppLog

class ProgressSpinner {
    private val LOG_TAG = "ProgressSpinner"
    private var dialog: AlertDialog? = null

    fun isShowing(): Boolean =  dialog != null

    fun showProgressSpinner(activity: Activity, stringId: Int) {
        showProgressSpinner(activity, activity.getString(stringId))
    }

    fun showProgressSpinner(activity: Activity, message: String) {
        AppLog.d(LOG_TAG, "showProgressSpinner")
        // An existing dialog is dismissed first, so showing again builds a fresh dialog rather
        // than only changing the text.
        if (dialog != null) {
            hideProgressSpinner(activity)
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            activity.runOnUiThread {
                popUpDialog(activity, message)
            }
        } else {
            popUpDialog(activity, message)
        }
    }

    private fun popUpDialog(context: Context, message: String) {
        showAlertDialog(context, message)
    }

    fun hideProgressSpinner(activity: Activity) {
        AppLog.d(LOG_TAG, "hideProgressSpinner")
        if (isShowing()) {
            if (Looper.myLooper() != Looper.getMainLooper()) {
                activity.runOnUiThread {
                    hideAlertDialog()
                }
            } else {
                hideAlertDialog()
            }
        }
    }

    private fun hideAlertDialog() {
        dialog?.dismiss()
        // Clearing the field makes isShowing false and lets the next showAlertDialog create a new
        // dialog.
        dialog = null
    }

    private fun showAlertDialog(context: Context, message: String) {
        if (dialog == null) {
            val builder = AlertDialog.Builder(context)
            builder.setView(R.layout.progress_bar_layout)
            val d = builder.create()
            d?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            d.show()
            dialog = d
        }
        // The message view is looked up after show(), because AlertDialog installs its custom view
        // when it is shown, and a lookup before that could return null.
        val tv: TextView? = dialog?.findViewById(R.id.progress_loading_msg)
        tv?.text = message
    }
}
