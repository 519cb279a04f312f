package com.draratia.etours.location

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.core.app.JobIntentService

/**
 * Receives a broadcast PendingIntent (such as a geofence transition) and hands it to the
 * JobIntentService named by the carried work intent, with the broadcast's extras.
 */
class StartJobIntentServiceReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val workIntent = intent.getParcelableExtra<Intent>(EXTRA_WORK_INTENT) ?: return
        val jobId = intent.getIntExtra(EXTRA_JOB_ID, 0)
        intent.removeExtra(EXTRA_WORK_INTENT)
        intent.removeExtra(EXTRA_JOB_ID)
        // What is left are the extras the sender filled in, e.g. the geofencing event.
        workIntent.putExtras(intent)
        JobIntentService.enqueueWork(context, workIntent.component!!, jobId, workIntent)
    }

    companion object {
        private const val EXTRA_WORK_INTENT = "com.draratia.etours.location.EXTRA_WORK_INTENT"
        private const val EXTRA_JOB_ID = "com.draratia.etours.location.EXTRA_JOB_ID"

        /**
         * workIntent must name its service's component; jobId is the id that service enqueues with.
         */
        fun getIntent(context: Context, workIntent: Intent, jobId: Int): Intent {
            return Intent(context, StartJobIntentServiceReceiver::class.java)
                .putExtra(EXTRA_WORK_INTENT, workIntent)
                .putExtra(EXTRA_JOB_ID, jobId)
        }
    }
}
