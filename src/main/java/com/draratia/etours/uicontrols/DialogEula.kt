package com.draratia.etours.uicontrols

import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.CompoundButton

import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

import com.draratia.etours.R

/**
 * EULA dialog whose OK button stays disabled until the agree box is checked.
 */
class DialogEula : DialogFragment() {

  private var mDialogRoot: View? = null
  /**
   * Set only by OK; Cancel, back or an outside touch leave it false.
   */
  private var mHasAccepted = false
  private var mOnDismissListenerCallback: ((Boolean) -> Unit)? = null

  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    mDialogRoot = requireActivity().layoutInflater.inflate(R.layout.dialog_eula, null)

    val dialog: AlertDialog = AlertDialog.Builder(activity, R.style.EulaDialogTheme)
            .setTitle(R.string.eula_dialog_title)
            .setView(mDialogRoot)
            .setPositiveButton(android.R.string.ok) { _, _ ->
              mHasAccepted = true
            }
            .setNegativeButton(android.R.string.cancel) { di, _ -> di.cancel() }
            .create()
            .apply {
              // Dialog buttons exist only once the dialog is shown, so disabling happens here.
              setOnShowListener {
                getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = false
                val checkBox = mDialogRoot!!.findViewById<CheckBox>(R.id.eula_agree_box)
                checkBox.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean -> getButton(AlertDialog.BUTTON_POSITIVE).isEnabled = isChecked }
              }
            }
    // The WebView is set up after create() but before the dialog is shown.
    val wv = mDialogRoot!!.findViewById<WebView>(R.id.eula_webview)
    initWebView(wv)
    return dialog
  }

  override fun onDismiss(dialog: DialogInterface) {
    super.onDismiss(dialog)
    // Reports acceptance on every dismissal path, so callers get false when the user backs out.
    // Closing because the activity is recreated is no choice: the re-created dialog reports it.
    if (activity?.isChangingConfigurations != true) {
      mOnDismissListenerCallback?.invoke(mHasAccepted)
    }
  }

  private fun initWebView(webView: WebView) {
    with(webView) {
      isVerticalScrollBarEnabled = true
      isHorizontalScrollBarEnabled = false
      // The EULA page loads from bundled assets and needs no script.
      settings.javaScriptEnabled = false
      setBackgroundColor(ContextCompat.getColor(requireActivity(), R.color.eula_webview_background))
      loadUrl("file:///android_asset/eula.html")
    }
  }

  /**
   * The callback must be stored before show so onDismiss can reach it. A dialog that the fragment
   * manager re-created with the activity takes the callback instead of a second dialog.
   */
  fun show(fragmentManager: FragmentManager, tag: String, onDismissListener: (Boolean) -> Unit) {
    val restored = fragmentManager.findFragmentByTag(tag) as DialogEula?
    if (restored != null) {
      restored.mOnDismissListenerCallback = onDismissListener
      return
    }
    mOnDismissListenerCallback = onDismissListener
    return show(fragmentManager, tag)
  }
}
