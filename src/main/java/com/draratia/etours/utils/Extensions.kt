package com.draratia.etours.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.res.Resources
import android.os.Looper
import android.webkit.WebSettings
import android.webkit.WebView

import com.draratia.etours.EToursApp
import com.draratia.etours.R

import kotlin.math.roundToInt
import kotlin.reflect.full.superclasses

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.format.DateTimeFormatter

/**
 * Simple class name, falling back to the first superclass name for anonymous classes
 */
val Any.LOG_TAG: String
    get() = this::class.simpleName ?: try {
        // Anonymous classes have no simple name, so the first superclass is used; an empty
        // superclass list throws and yields the fixed fallback.
        this::class.superclasses[0].simpleName
    } catch (e: Exception) {
        "NoNameAndSuperclass"
    } ?: "AnonymousClass"

val Any.appContext: Context
    get() = EToursApp.appContext()

fun WebView.disableCacheForDebug() {
    if (Preferences.isInDebugMode()) {
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
    }
}

fun Any.logCallers(log_tag: String, n: Int = Int.MAX_VALUE) {
    val stacktrace = Thread.currentThread().stackTrace
    // Skips the frames of the stack-trace call and of logCallers itself, so output starts near the
    // caller; n limits how many frames follow.
    stacktrace.drop(3).take(n).forEach {
        AppLog.d(log_tag, "  -- ${it}")
    }
}

/**
 * Extensions and helper functions for dimensions
 */
private val density: Float by lazy { Resources.getSystem().displayMetrics.density }

/**
 * Rounds to the nearest pixel, e.g. density 2.75 makes 10 dp into 27.5, then 28 px.
 */
fun Int.dpToPx() = (this * density).roundToInt() // use roundToInt()
fun Int.pxToDp() = (this / density).roundToInt() // use roundToInt()
fun Float.dpToPx() = (this * density)
fun Float.pxToDp() = (this / density)

/**
 * Call function in the UI Thread if it isn't already
 */
fun onUiThread(call: () -> Unit) {
    // On the main thread the call runs synchronously; otherwise it is posted and this returns
    // before the call runs.
    if(Looper.getMainLooper().isCurrentThread) {
        call()
    } else {
        // A fresh scope per call, tied to no lifecycle, so nothing cancels it.
        CoroutineScope(Dispatchers.Main).launch {
            call()
        }
    }
}

fun onUiThread(scope: CoroutineScope, call: () -> Unit) {
    if (Looper.getMainLooper().isCurrentThread) {
        call()
    } else {
        // If the given scope is cancelled first, the call never runs.
        scope.launch {
            withContext(Dispatchers.Main) {
                call()
            }
        }
    }
}

/**
 * Short helper to format epoch milliseconds as a time string
 */
private val formatter by lazy { DateTimeFormatter.ofPattern("HH:mm:ss") }
fun Long.convertLongToTime(): String {
    val dateTime = Instant.ofEpochMilli(this)
            .atZone(ZoneId.systemDefault()).toLocalDateTime()
    return formatter.format(dateTime)
}

/**
* Extensions and helper functions for Activities
* */
fun Activity.isFinishingOrDestroyed(): Boolean = isFinishing || isDestroyed

/**
 * Define helper function(s) to execute code in try-catch block and display an alert dialog
 * before finishing the activity or rethrowing the exception or silently catching it
 */
fun Activity.callWithExceptionHandling(
    showAlertDebugOnly: Boolean? = false,   // Show alert on exception; if true, only for debug builds
    finishDebugOnly: Boolean? = false,      // Finish activity on exception; if true, only for debug builds
    rethrowDebugOnly: Boolean? = null,      // Rethrow exception; if true, only for debug builds
    code: () -> Unit
) {
    val debugBuild = Preferences.isInDebugMode()
    var showAlert = false
    var didFinish = false   // Just to tell the completion handler not to rethrow if finish was called

    fun processFinishAndRethrow(e: Throwable) {
        // For each option null disables it, false applies always and true applies only in debug
        // mode.
        if (finishDebugOnly != null) {
            if (!finishDebugOnly || debugBuild) {
                AppLog.w(
                    LOG_TAG,
                    "Activity.callWithExceptionHandling: Finishing activity $this as an exception was caought"
                )
                finish()
                // Once finished, the exception is not rethrown.
                didFinish = true
            }
        }
        if (!didFinish && rethrowDebugOnly != null) {
            if (!rethrowDebugOnly || debugBuild) {
                AppLog.w(LOG_TAG, "Activity.callWithExceptionHandling: Rethrowing exception on activity $this as requested")
                throw e
            }
        }
    }

    try {
        code()
    } catch (e: Throwable) {
        AppLog.e(e, LOG_TAG, "Activity.callWithExceptionHandling: Activity.handleExcpetions caught an exception")
        if (showAlertDebugOnly != null) {
            showAlert = !showAlertDebugOnly || debugBuild
            if (showAlert) {
                AppLog.w(LOG_TAG, "Activity.callWithExceptionHandling: Showing alert on exception on activity $this as requested")
                // Stack frame index 4 is shown as the caller in the dialog.
                val caller = Thread.currentThread().stackTrace[4].toString()
                AlertDialog.Builder(this)
                    .setMessage(getString(R.string.unexpected_error, caller))
                    .setTitle(R.string.unexpected_error_title)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok) { _, _ ->
                        processFinishAndRethrow(e)
                    }
                    .create()
                    .show()
            }
        }
        // With an alert shown, finishing and rethrowing wait for the OK press and happen inside
        // its click handler, not here.
        if (!showAlert) {
            processFinishAndRethrow(e)
        }
    }
}
