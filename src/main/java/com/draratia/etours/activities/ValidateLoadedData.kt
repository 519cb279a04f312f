/*
 * Runs the content validator off the main thread and then returns to the main thread. On success
 * it moves the state machine on with a validated event. On failure it sends the validator's
 * message to the log and Crashlytics and shows a non-cancelable dialog whose single button closes
 * the activity. The result is a pair: a success flag and a message.
 */
package com.draratia.etours.activities

import android.app.AlertDialog
import android.util.Log
import com.draratia.etours.EtEvent
import com.draratia.etours.R
import com.draratia.etours.StateManager
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.ContentValidator
import com.draratia.etours.utils.LOG_TAG
import com.draratia.etours.utils.isFinishingOrDestroyed
import com.google.firebase.crashlytics.FirebaseCrashlytics
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Validates the loaded content and either moves the state machine on or shows an error dialog
 */
suspend fun validateLoadedData(activity: MainActivity, startTime: Long) {
    // Validation runs on the Default dispatcher, and startTime is used to log how long it took.
    withContext(Dispatchers.Default) {

        // Call content validator
        val result = ContentValidator.validateContent()
        Log.d(LOG_TAG, "Validate: content validator returned value $result   " +
                "in ${System.currentTimeMillis() - startTime}MS")

        // Follow up on the main thread
        withContext(Dispatchers.Main) {
            // The activity is passed to the state machine along with the validated event.
            if (result.first) { StateManager.transition(EtEvent.OnValidated, activity)}
            else {
                AppLog.e("ContentValidator", result.second)
                FirebaseCrashlytics.getInstance().log(result.second)
                val dialog = AlertDialog.Builder(activity)
                    .setCancelable(false)
                    .setPositiveButton(R.string.close_text) { dialog, _ ->
                        dialog.dismiss()
                        activity.finish()
                    }
                    .setTitle(R.string.content_validator_error_title)
                // The message is set and the dialog shown only while the activity is still alive,
                // so no dialog appears for an activity that is finishing or destroyed.
                if (!activity.isFinishingOrDestroyed()) { dialog.setMessage(result.second).show() }
            }
        }
    }
}
