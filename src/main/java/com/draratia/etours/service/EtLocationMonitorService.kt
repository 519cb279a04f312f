/*
 * Runs a foreground service while a tour is active, with its start and stop gated by
 * ForegroundServiceLauncher. Callers use start and stop on the companion. The shared launcher
 * records whether a start is still in flight, so a stop that arrives before onStartCommand is
 * deferred rather than sent. On creation the service enters the foreground with the ongoing-tour
 * notification. If no stop is pending and there is no current tour or initialized state machine,
 * it then requests its own stop. onStartCommand tells the launcher that the start has finished,
 * which clears the flag and carries out any deferred stop.
 */
package com.draratia.etours.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder

import androidx.core.content.ContextCompat

import com.draratia.etours.EToursApp
import com.draratia.etours.StateManager
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.LOG_TAG
import com.draratia.etours.utils.NotificationHelper
import com.google.firebase.crashlytics.FirebaseCrashlytics

class EtLocationMonitorService : Service() {
    companion object {
        /**
         * One launcher lives in the companion and is shared by start, stop and the running
         * service, so its flags persist from one service instance to the next.
         */
        private val LAUNCHER = ForegroundServiceLauncher(EtLocationMonitorService::class.java)

        @JvmStatic
        fun start(context: Context) {
            LAUNCHER.startService(context)
        }

        @JvmStatic
        fun stop(context: Context) {
            LAUNCHER.stopService(context)
        }
    }


    override fun onBind(intent: Intent?): IBinder? {
        // Not implemented
        return null
    }

    override fun onCreate() {
        super.onCreate()
        AppLog.i(LOG_TAG, "LIFECYCLE: EtLocationMonitorService onCreate")
        if (!StateManager.isStateMachineInitialized()) {
            // Only records a breadcrumb; creation continues either way.
            FirebaseCrashlytics.getInstance().log("Service started while state machine is not initialized")
        }
        switchToForegroundIfNeeded()
    }

    private fun switchToForegroundIfNeeded() {
        // Null when the state machine is not initialized. The value feeds both the log and the
        // decision to stop.
        val stateString = if (StateManager.isStateMachineInitialized()) {
            StateManager.getState().toString()
        } else {
            null
        }
        // startForeground comes first, even when the service stops at once: a service started by
        // startForegroundService that stops before calling it crashes the app. A pending stop is
        // then carried out by onStartCommand.
        val (id, notification) = NotificationHelper.createOnGoingTourNotification(this)
        startForeground(id, notification)
        // True means stop was called between startService and now, and onStartCommand will carry
        // it out.
        if (!LAUNCHER.isStopping()) {
            AppLog.i(LOG_TAG,
                "Start requested on onCreate, current tour is: " +
                        "${EToursApp.instance.mDataManager.currentTour}, current state is: ${stateString} ")
            if (EToursApp.instance.mDataManager.currentTour == null ||
                stateString == null) {
                FirebaseCrashlytics.getInstance().log("Current tour is null while creating a service, current state is: ${stateString}, " +
                        "stopping the service")
                // isStarting is still true at this point, so this only sets shouldStop; the actual
                // stopSelf happens in onStartCommand.
                stop(this)
            }
        } else {
            AppLog.w(LOG_TAG,
                "Stop requested on onCreate, current tour is: " +
                        "${EToursApp.instance.mDataManager.currentTour}, current state is: ${stateString} ")
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        AppLog.i(LOG_TAG, "LIFECYCLE: EtLocationMonitorService onStartCommand")

        // Runs on every start command, not only the first. It clears isStarting so that later stop
        // calls go straight to stopService.
        LAUNCHER.onServiceCreated(this)
        return super.onStartCommand(intent, flags, startId)
    }

    override fun onDestroy() {
        super.onDestroy()
        AppLog.i(LOG_TAG, "LIFECYCLE: EtLocationMonitorService onDestroy")
    }
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
    }

    /**
     * Holds two flags under the launcher's lock. A stop requested while a start is pending is
     * turned into a deferred stopSelf.
     */
    class ForegroundServiceLauncher(private val serviceClass: Class<out Service>) {
        private var isStarting = false
        private var shouldStop = false

        @Synchronized
        fun startService(context: Context) {
            isStarting = true
            // A new start cancels any stop deferred by an earlier one.
            shouldStop = false
            ContextCompat.startForegroundService(context, Intent(context, serviceClass))
        }

        @Synchronized
        fun stopService(context: Context) {
            // While a start is pending, the service is kept alive until it has gone foreground,
            // and onServiceCreated stops it.
            if (isStarting) {
                AppLog.d(LOG_TAG, "StopService called, setting shouldStop to true")
                shouldStop = true
            } else {
                AppLog.d(LOG_TAG, "StopService called, stopping the service")
                context.stopService(Intent(context, serviceClass))
            }
        }
        /**
         * Every method is synchronized on the launcher, so the two flags are read and updated
         * together from any thread.
         */
        @Synchronized
        fun onServiceCreated(service: Service) {
            isStarting = false
            if (shouldStop) {
                AppLog.d(LOG_TAG, "onServiceCreated called, stopping the service")
                // Reset so that the next start is not stopped by this old request.
                shouldStop = false
                service.stopSelf()
            } else {
                AppLog.d(LOG_TAG, "onServiceCreated called")
            }
        }

        @Synchronized
        fun isStopping(): Boolean {
            AppLog.d(LOG_TAG, "shouldStop returning $shouldStop")
            return shouldStop
        }
    }
}
