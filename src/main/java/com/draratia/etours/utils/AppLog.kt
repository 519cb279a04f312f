/*
 * Routes log messages to Crashlytics and, only when the SHOW_DEBUG_UI build flag is set, to
 * Logcat. Errors and warnings always reach Crashlytics, while info, debug and verbose messages are
 * dropped entirely when the flag is off.
 */
package com.draratia.etours.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.util.Log

import androidx.annotation.Keep
import androidx.core.content.ContextCompat

import com.draratia.etours.BuildConfig
import com.draratia.etours.EToursApp
import com.google.firebase.crashlytics.FirebaseCrashlytics

import java.io.File
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

@Keep
@SuppressLint("StaticFieldLeak")
object AppLog {
    private val LOG_TAG = "AppLog"
    private val sdf: DateFormat = SimpleDateFormat.getTimeInstance()
    private val p = File.separator

    fun e(tag: String, message: String) {
        e(null, tag, message)
    }

    /**
     * Without a throwable, the message is logged to Crashlytics with an ERROR prefix; with one,
     * only the exception is recorded, and the message reaches Logcat alone.
     */
    fun e(e: Throwable?, tag: String?, message: String?) {
        if (e == null) {
            val s = makeMessage(message)
            FirebaseCrashlytics.getInstance().log("ERROR: $s")
        } else {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
        if (BuildConfig.SHOW_DEBUG_UI) {
            val s = makeMessage(message)
            if (e == null) {
                // A null tag becomes an empty string, here and in the other Logcat calls.
                Log.e(tag ?: "", s)
            } else {
                FirebaseCrashlytics.getInstance().recordException(e)
                Log.e(tag, s, e)
            }
        }
    }

    fun i(tag: String?, message: String?) {
        if (BuildConfig.SHOW_DEBUG_UI) {
            val s = makeMessage(message)
            Log.i(tag ?: "", s)
        }

    }

    fun d(tag: String?, message: String?) {
        if (BuildConfig.SHOW_DEBUG_UI) {
            val s = makeMessage(message)
            Log.d(tag ?: "", s)
        }
    }

    fun v(tag: String?, message: String?) {
        if (BuildConfig.SHOW_DEBUG_UI) {
            val s = makeMessage(message)
            Log.v(tag ?: "", s)
        }

    }

    /**
     * Dialog messages are treated exactly like info messages.
     */
    fun dialog(tag: String?, message: String?) {
        i(tag, message)
    }

    fun w(tag: String?, message: String?) {
        val s = makeMessage(message)
        FirebaseCrashlytics.getInstance().log("Warning: $s")
        if (BuildConfig.SHOW_DEBUG_UI) {
            Log.w(tag ?: "", s)
        }

    }

    /**
     * For tag Map and message x, this yields Map, a colon, the current time in the locale's
     * default time format, a colon and a space, then x.
     */
    private fun makeMessageWithDate(tag: String?, composedMessage: String?): String {
        return "${tag?: ""}:" + sdf.format(Date()) + ": " + composedMessage
    }

    private fun hasWritePermission(): Boolean {
        return ContextCompat.checkSelfPermission(EToursApp.appContext(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Null messages become an empty string, so Log and Crashlytics always get non-null text.
     */
    private fun makeMessage(message: String?): String {
        return message?: ""
    }
}
