/*
 * Builds the About dialog from an inflated layout. It fills in fixed version text, the tours and
 * attractions versions held by the app's data manager, and the tail of the Maps key. Its buttons
 * send a feedback email through an ACTION_SENDTO intent, start the Play in-app review flow, or
 * open the privacy policy in a browser. Every view lookup reads mDialogRoot, so inflation has to
 * happen first in onCreateDialog.
 */
package com.draratia.etours.uicontrols

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.DialogFragment

import com.draratia.etours.EToursApp
import com.draratia.etours.R
import com.draratia.etours.utils.AppLog
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.gms.tasks.Task

class DialogAbout : DialogFragment() {

  /**
   * Root of the inflated layout; it stays null until onCreateDialog runs, which is why each lookup
   * below uses !!.
   */
  private var mDialogRoot: View? = null
  private val LOG_TAG = "AboutDialogHelper"

  @SuppressLint("SetTextI18n")
  override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
    // Inflated with no parent because the AlertDialog takes the view through setView and supplies
    // the container itself.
    mDialogRoot =
        requireActivity().layoutInflater.inflate(R.layout.dialog_about, null)
    val dialogBuilder: AlertDialog.Builder =
        AlertDialog.Builder(activity, R.style.AboutDialogTheme)
            .setView(mDialogRoot)

    val versionView: TextView? = mDialogRoot!!.findViewById(R.id.about_dialog_app_version)
    versionView!!.setText("1.3.0.8-Yerevan (68)")

    val versionFlavor: TextView? = mDialogRoot!!.findViewById(R.id.about_dialog_app_flavor)
    versionFlavor!!.setText("yerevan, release")

    val tourVersionView: TextView? = mDialogRoot!!.findViewById(R.id.about_dialog_tours_version)
    tourVersionView!!.setText(EToursApp.getInstance().mDataManager.dataFromServer.toursVersion.toString())

    val attractionsVersionView: TextView? = mDialogRoot!!.findViewById(R.id.about_dialog_attractions_verson)
    attractionsVersionView!!.setText(EToursApp.getInstance().mDataManager.dataFromServer.attractionsVersion.toString())

    val mapKeyView: TextView? = mDialogRoot!!.findViewById(R.id.about_dialog_google_keys)
    // Shows only five characters of each key. A manifest key ending in ABCDE gives "...ABCDE;"
    // followed by the last five characters of the literal. An empty manifest result leaves just
    // "...;" and that tail.
    mapKeyView!!.setText("..." + getMapApiKeyFromManifest().takeLast(5) + ";" + "YOUR_MAPS_API_KEY".takeLast(5))

    val appIcon: ImageView? = mDialogRoot!!.findViewById(R.id.about_dialog_image)
    // Uses ?. unlike the text views, so a layout lacking this image view is skipped instead of
    // throwing.
    appIcon?.setImageResource(R.mipmap.ic_launcher)

    val emailButton: Button = mDialogRoot!!.findViewById(R.id.about_dialog_email_us_button)
    val rateButton: Button = mDialogRoot!!.findViewById(R.id.about_dialog_rate_us_button)
    val showPrivacyButton: Button? = mDialogRoot!!.findViewById(R.id.about_dialog_show_privacy_button)


    showPrivacyButton?.setOnClickListener {
      doPrivacyClickAction()
    }
    emailButton.setOnClickListener {
      AppLog.i(LOG_TAG, activity?.getString(R.string.email_buttonn_pressed))
      // The flavor name is formatted into the email string resource to get the address used in
      // both the mailto URI and EXTRA_EMAIL.
      val supportEmail: String = getString(R.string.flavor_email, "yerevan")
      val intent = Intent(Intent.ACTION_SENDTO).apply {
        data = Uri.parse("mailto:$supportEmail")
        putExtra(Intent.EXTRA_EMAIL, supportEmail)
        putExtra(Intent.EXTRA_SUBJECT, requireActivity().getString(R.string.email_feedback))
      }
      // When no app can handle mailto, the failure is only logged; the dialog is cancelled
      // afterwards in either case.
      try {
        startActivity(intent)
      } catch (e :ActivityNotFoundException) {
        AppLog.i(LOG_TAG, activity?.getString(R.string.activity_not_found))
      }
      dialog?.cancel()
    }

    rateButton.setOnClickListener {
      val manager: ReviewManager = ReviewManagerFactory.create(requireContext())
      // requestReviewFlow runs asynchronously, and launchReviewFlow needs the ReviewInfo it
      // yields, so the launch happens only inside the success branch.
      val request: Task<ReviewInfo> = manager.requestReviewFlow()
      request.addOnCompleteListener { task ->
        if (task.isSuccessful) {
          // We got the ReviewInfo object
          val reviewInfo = task.result
          val flow: Task<Void> = manager.launchReviewFlow(requireActivity(), reviewInfo)
          flow.addOnCompleteListener {
            AppLog.d(LOG_TAG, "Rate: successfully rated!")
          }
        } else {
          AppLog.w(LOG_TAG, "Rate: error has occurred while trying to navigate to rating")
        }
      }
    }
    return dialogBuilder.create()
  }

  /**
   * Opens the privacy policy URL from string resources with a browsable VIEW intent.
   */
  private fun doPrivacyClickAction() {
    val intent = Intent().apply {
      action = Intent.ACTION_VIEW
      addCategory(Intent.CATEGORY_BROWSABLE)
      data = Uri.parse(getString(R.string.privacy_policy_link))
    }
    startActivity(intent)
  }

  /**
   * Reads the Maps key from the application's manifest meta-data. Any exception during the lookup,
   * including absent meta-data, is logged and yields an empty string.
   */
  private fun getMapApiKeyFromManifest(): String {
    var mapApiKey: String = ""
    try {
      val context: Context = EToursApp.appContext()
      val ai: ApplicationInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
      val bundle = ai.metaData
      mapApiKey = bundle.getString("com.google.android.geo.API_KEY") ?: ""
      AppLog.d(LOG_TAG, "Map api key is ..." + mapApiKey.takeLast(5));
    } catch (e: Exception) {
      AppLog.w(LOG_TAG, "Map key missing from manifest metadata")
    }
    return mapApiKey
  }
}
