/*
 * Shows a dialog for the tour stop that matches a geofence id. It records that id, looks up the
 * stop, fills in the stop's title and position, and loads the stop's web page. The constructor
 * does all of this and then shows itself, so creating an instance is enough to display it. When
 * the page finishes loading, injected script makes tapped images call back through a JavaScript
 * bridge that opens a full-screen image dialog. A more-info button can fetch place details, and
 * dismissing the dialog removes the bridge.
 */
package com.draratia.etours.uicontrols

import android.app.Activity
import android.app.ActivityManager
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.view.View
import android.view.Window
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.draratia.etours.EToursApp
import com.draratia.etours.R
import com.draratia.etours.location.EtPlacesClient
import com.draratia.etours.location.WalkingTourStop
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.LOG_TAG
import com.draratia.etours.utils.disableCacheForDebug
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TourCurrentStopDetailsDialog(val activity: Activity, geoFenceId: String, private val isOpenedSecondTime: Boolean = false) : Dialog(activity, R.style.DialogTheme), DialogInterface.OnDismissListener {


    companion object {
        /**
         * Shared by all instances and set to the id of the most recent dialog created. It is set
         * before the stop lookup, so it changes even when no stop is found.
         */
        var lastShownGeofenceId: String = "-1"
    }

    /**
     * Assigned only when a stop is found. This is why onDismiss checks isInitialized before using
     * it.
     */
    private lateinit var mWebView: WebView

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setContentView(R.layout.dialog_active_stop_details)
        setOnDismissListener(this)

        lastShownGeofenceId = geoFenceId
        val stop = EToursApp.instance.mDataManager.findStopByIdInCurrentTour(geoFenceId)
        // With no matching stop, the dialog is still shown, but with only the layout's default
        // content.
        if (stop != null) {
            setCurrentStopDetailsDialogUI(stop, this)
        }

        // Because the dialog shows itself from init, it must be constructed while the activity can
        // still host a dialog.
        this.show()
    }


    private fun setCurrentStopDetailsDialogUI(stop: WalkingTourStop, dialog: Dialog) {

        dialog.findViewById<TextView>(R.id.stop_name).text = stop.stopData.titleJson
        // stopIndex is zero-based, so index 2 in a seven-stop tour shows "3/7".
        dialog.findViewById<TextView>(R.id.current_stop_number_text).text = "${stop.stopIndex + 1}" + "/" + EToursApp.instance.mDataManager.currentTourStopCount()


        mWebView = dialog.findViewById<WebView>(R.id.stop_web_view)
        mWebView.settings.javaScriptEnabled = true

        // The name "javascript_obj" has to match the name the injected script calls and the name
        // removed in onDismiss.
        mWebView.addJavascriptInterface(JavaScriptCommunicatingInterface(), "javascript_obj")
        mWebView.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                // The script is injected only when the loaded URL exactly equals the stop's
                // content URL. Pages reached by following links inside the view get no image
                // listeners.
                if (url == stop.stopData.contentUrl) {
                    injectJavaScriptFunction()
                }
            }

            // A tapped phone number or plain http link goes to another app instead of loading
            // here.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.startsWith("tel:")) {
                    val intent = Intent(Intent.ACTION_DIAL)
                    startIntentForUrl(intent, url)
                    return true
                }

                if (url.startsWith("http:")) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    startIntentForUrl(intent, url)
                    return true
                }
                // Any other URL, https included, keeps loading inside this web view.
                return false
            }
        }


        mWebView.loadUrl(stop.stopData.contentUrl)
        mWebView.setBackgroundColor(ContextCompat.getColor(EToursApp.appContext(), R.color.colorPrimary))
        mWebView.disableCacheForDebug()

        val closeButton = dialog.findViewById<Button>(R.id.dialog_active_stops_close_action)
        val reportButton = dialog.findViewById<Button>(R.id.dialog_tour_stop_report_button)


        closeButton.setOnClickListener {
            AppLog.i(this@TourCurrentStopDetailsDialog.LOG_TAG, "User dismissed details dialog")
            this@TourCurrentStopDetailsDialog.dismiss()
        }
        reportButton.setOnClickListener {
            val dialog = DialogReport(stop)
            // The activity must be an AppCompatActivity, or this cast throws when the report
            // button is tapped.
            dialog.show((activity as AppCompatActivity).supportFragmentManager, "")

        }
        // Only a second opening replaces the close button's text; otherwise the layout's label
        // stays.
        if (isOpenedSecondTime)
            closeButton.text = EToursApp.getString(R.string.close_text)


        setupMoreInfoIfNeeded(stop.stopData.googlePlaceId, dialog)
    }


    internal fun startIntentForUrl(intent: Intent, url: String) {
        intent.data = Uri.parse(url)
        context.startActivity(intent)
        // The dialog closes as soon as the dialer or browser is launched.
        dismiss()
    }

    private fun setupMoreInfoIfNeeded(googlePlaceId: String, dialog: Dialog) {
        // A place id made only of whitespace counts as empty, so the button stays hidden.
        if (googlePlaceId.trim().isNotEmpty() &&
                FirebaseRemoteConfig.getInstance().getBoolean("PLACES_RELATED_FEATURES_TURN_ON_FLAG")) {
            val btn = dialog.findViewById<ImageButton>(R.id.show_more_info)
            btn.visibility = View.VISIBLE
            btn.setOnClickListener {
                // Taps from automated monkey testing are ignored, which keeps that testing from
                // making place requests.
                if (ActivityManager.isUserAMonkey())
                    return@setOnClickListener
                // Blocks repeat taps while the place is fetched. It is re-enabled when the
                // more-info dialog is dismissed, or at once when no place is shown.
                btn.isEnabled = false
                EtPlacesClient.etFetchPlaceInfo(googlePlaceId) { place ->
                    if (place != null && !activity.isFinishing) {
                        DialogMoreInfo(context, place).setOnDismissListener {
                            btn.isEnabled = true
                        }
                    } else {
                        btn.isEnabled = true
                    }
                }
            }
        }
    }


    override fun onDismiss(dialog: DialogInterface) {
        // Needed because a dialog whose stop was not found never set up the web view.
        if (::mWebView.isInitialized) {
            mWebView.removeJavascriptInterface("javascript_obj")
        }
    }


    // Makes every image on the page send its source to messageFromWeb when clicked
    internal fun injectJavaScriptFunction() {

        mWebView.loadUrl("javascript:\n                   function applyImageListener(){\n                      window.androidObj = function AndroidClass(){};\n                      window.androidObj.textToAndroid = function(message) { javascript_obj.messageFromWeb(message)};\n                   Array.prototype.forEach.call( document.images, function( img ) {\n                      img.addEventListener(\"click\" , function(){ console.log( '3' );\n                      window.androidObj.textToAndroid(img.src); })})}\n                  applyImageListener();")

    }

    inner class JavaScriptCommunicatingInterface {
        @JavascriptInterface
        fun messageFromWeb(fromWeb: String) {
            // Bridge methods are called off the main thread, so creating the image dialog is
            // posted to the main dispatcher.
            GlobalScope.launch(Dispatchers.Main) {
                DialogFullScreenImage(context, fromWeb)
            }

            AppLog.d(this.LOG_TAG, "this is link of image $fromWeb")
        }
    }

}
