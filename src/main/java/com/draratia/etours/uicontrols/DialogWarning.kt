/*
 * Shows a warning dialog that holds a localized HTML page from the app's assets and an agreement
 * checkbox, then passes the checkbox state to a caller-supplied callback when the dialog closes.
 * Callers use the three-argument show, which stores the callback before handing off to
 * DialogFragment.show. onCreateDialog inflates the layout into mDialogRoot, builds the AlertDialog
 * and wires the checkbox once the dialog is shown. The page follows the default locale's language
 * and falls back to the English file when the localized one cannot be opened.
 */
package com.draratia.etours.uicontrols

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.draratia.etours.EToursApp
import com.draratia.etours.R
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.LOG_TAG
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.IOException
import java.util.Locale

/**
 * A new instance per show, so the fragment manager can re-create it through the no-argument
 * constructor.
 */
class DialogWarning: DialogFragment() {
    private var mDialogRoot: View? = null
    private var mOnDismissListenerCallback: ((Boolean) -> Unit)? = null
    /**
     * Only the checkbox listener changes this.
     */
    private var mHasAccepted = false

    @SuppressLint("InflateParams")
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        mDialogRoot = requireActivity().layoutInflater.inflate(R.layout.dialog_warning, null)

        val alertDialog = AlertDialog.Builder(activity, R.style.WarningDialogTheme)
                .setTitle(R.string.warning_dialog_title)
                .setView(mDialogRoot)
                .setNegativeButton(R.string.ok) { dialog, _ -> dialog.cancel() }
                .create()

        alertDialog.setOnShowListener { dialog ->
            (dialog as AlertDialog)
                    .getButton(AlertDialog.BUTTON_NEGATIVE)
                    .isEnabled = true
            // The checkbox listener is attached in the show listener, so mHasAccepted stays false
            // until the user toggles the box after display.
            mDialogRoot!!.findViewById<CheckBox>(R.id.warning_agree_box)
                    .setOnCheckedChangeListener { _, isChecked -> mHasAccepted = isChecked }
        }

        // setup web view
        mDialogRoot!!.findViewById<WebView>(R.id.warning_webview)
                .also {
                    // For a German default locale the language is "de", so the page requested is
                    // warning-de.html.
                    val lang = Locale.getDefault().language
                    AppLog.i(LOG_TAG, lang)
                    initWebView(it, lang)
                }
        return alertDialog
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs on every dismissal, including the OK button's cancel, and passes the checkbox state
        // at that moment. Closing because the activity is recreated starts no tour.
        if (activity?.isChangingConfigurations != true) {
            mOnDismissListenerCallback?.invoke(mHasAccepted)
        }
    }

    private fun initWebView(wv: WebView, lang: String) {
        wv.isVerticalScrollBarEnabled = true
        wv.isHorizontalScrollBarEnabled = false
        wv.settings.javaScriptEnabled = false
        wv.setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.dialog_background))
        val file = loadWarningFromAssets(lang)
        wv.loadUrl("file:///android_asset/$file")
    }

    private fun loadWarningFromAssets(lang: String): String {
        var file = "warning-$lang.html"
        try {
            // Opening and closing the stream only checks that the asset exists; any IOException,
            // such as a missing file, switches to the English page.
            val inputStream = EToursApp.appContext().assets.open(file)
            inputStream.close()
        } catch (ex: IOException) {
            AppLog.w(LOG_TAG, "Could not find locale specific warning file. Loading English instead.")
            FirebaseCrashlytics.getInstance().log("WARNING: Could not find locale specific warning file. Loading English instead.")
            file = "warning-en.html"
        }
        return file
    }

    fun show(fragmentManager: FragmentManager, tag: String,
             onDismissListener: (Boolean) -> Unit) {
        // The callback lives only in this field and is not saved in state, so an instance
        // re-created by the fragment manager has no callback and onDismiss invokes nothing.
        this.mOnDismissListenerCallback = onDismissListener
        super.show(fragmentManager, tag)
    }
}
