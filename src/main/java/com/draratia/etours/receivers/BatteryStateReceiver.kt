/*
 * Logs the battery charge, as level out of scale, each time the battery broadcast arrives. It
 * keeps no state.
 */
package com.draratia.etours.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.BatteryManager

import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.LOG_TAG

/**
 * Registered for ACTION_BATTERY_CHANGED; logs the battery level of each change.
 */
class BatteryStateReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        // A missing extra logs as -1, so "Battery level -1/-1". A level of 50 with a scale of 100
        // logs "50/100".
        val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
        val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
        AppLog.d(LOG_TAG, "Battery level $level/$scale")
    }
}
