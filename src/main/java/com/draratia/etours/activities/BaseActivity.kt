/*
 * Base for the app's activities: each creation stops the location-off timer and fetches Firebase
 * Remote Config. When the fetch succeeds, a changed MAX_ATTRACTION_IMPORTANCE_LEVEL resets the
 * stored importance level, and a FORCE_UPDATE_VERSION_CODE above 68 shows a dialog that cannot be
 * dismissed. Both dialog buttons stop the location monitor service and finish the activity; the
 * update button first opens the store page.
 */
package com.draratia.etours.activities

import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.draratia.etours.R
import com.draratia.etours.location.AppLocationProvider
import com.draratia.etours.service.EtLocationMonitorService
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.LOG_TAG
import com.draratia.etours.utils.Preferences
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

abstract class BaseActivity : AppCompatActivity() {

    private lateinit var mFirebaseRemoteConfig: FirebaseRemoteConfig


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        AppLocationProvider.stopLocationOffTimer()
        fetchFirebaseConfig()
    }

    private fun fetchFirebaseConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()


        // Read before fetchAndActivate so the previously active value can be compared with the new
        // one, e.g. 3 before and 4 after triggers the reset.
        val oldMaxLevel = mFirebaseRemoteConfig
            .getLong("MAX_ATTRACTION_IMPORTANCE_LEVEL")
        // Bound to this activity, so the listener is dropped if the activity stops before the
        // fetch completes.
        mFirebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    val newMaxLevel = mFirebaseRemoteConfig
                        .getLong("MAX_ATTRACTION_IMPORTANCE_LEVEL")
                    if (oldMaxLevel != newMaxLevel) {
                        Preferences.resetAttractionImportanceLevel()
                    }
                    checkForceUpdate(mFirebaseRemoteConfig.getLong("FORCE_UPDATE_VERSION_CODE").toInt())
                } else {
                    AppLog.w(
                        LOG_TAG,
                        "Failed to fetch remote config from Firebase " + mFirebaseRemoteConfig
                            .getLong("MAX_ATTRACTION_IMPORTANCE_LEVEL")
                    )
                }
            }
    }
    private fun checkForceUpdate(updated_value: Int) {
        // A remote value of 69 or more shows the dialog; 68 or less, including 0 when the key is
        // unset, does nothing.
        if (68 < updated_value) {
            showForceUpdateDialog()
        }
    }

    private fun showForceUpdateDialog() {
        // Not cancelable, so back press or an outside tap cannot close it and the user must choose
        // a button.
        AlertDialog.Builder(this)
            .setMessage(R.string.force_update_message)
            .setPositiveButton(R.string.close_text) { dialog, which ->
                EtLocationMonitorService.stop(this)
                finish()
            }
            .setNegativeButton(R.string.update) { dialog, which ->
                openPlayMarket()
                EtLocationMonitorService.stop(this)
                finish()
            }.setCancelable(false)
            .show()
    }

    /**
     * Create an Intent to open the Google Play market for our app then launch it,
     * falling back to the web page if no market app handles it.
     */
    private fun openPlayMarket() {
        val playIntent = Intent(Intent.ACTION_VIEW)
        // NO_HISTORY keeps the store screen out of the history, while NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in a separate task.
        playIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY)
        playIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        playIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            playIntent.data = Uri.parse(PLAY_STORE_URI + packageName)
            startActivity(playIntent)
        } catch (anfe: ActivityNotFoundException) {
            // Reuses the same intent and flags, pointed at the web page for the same package.
            playIntent.data = Uri.parse(PLAY_STORE_WEB_URI + packageName)
            startActivity(playIntent)
        }
    }


    companion object {
        private const val AnalyticsEventScreenView = "ScreenView"
        // Google Play URIs
        private const val PLAY_STORE_URI = "market://details?id="
        private const val PLAY_STORE_WEB_URI = "http://play.google.com/store/apps/details?id="
    }
}
