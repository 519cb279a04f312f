/*
 * Checks that content loading stops with a blocking error when the splash screen cannot go on. The
 * helper accepts the EULA, launches the app and waits for an alert. It checks that the alert names
 * the expected error, and that its positive button finishes the activity. One case stores a
 * language the server does not offer, and the other puts a non-JSON answer for settings.json into
 * the Volley cache.
 */
package com.draratia.etours.data

import android.app.AlertDialog
import com.android.volley.Cache
import com.draratia.etours.*
import com.draratia.etours.utils.LanguageHelper
import com.draratia.etours.utils.Preferences
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class LoadContentFailureTest {

    /**
     * The EULA is accepted first so the launch goes straight into loading content.
     */
    private fun errorDialogCloses(message: Int) {
        Preferences.saveEulaAccepted(true)
        val main = AppDriver.launch()
        AppDriver.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(AppDriver.app.getString(message), shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppDriver.idle()
        assertTrue(main.get().isFinishing)
        // The activity is taken down to destroy so it ends before the next test.
        main.pause().stop().destroy()
    }

    @Test
    fun aStoredLanguageTheServerDoesNotServe() {
        // The language is stored before launch, so loading starts with a language the server does
        // not offer.
        LanguageHelper.setLanguage(Locale("de", "DE", "Deutsch"))
        errorDialogCloses(R.string.spalsh_error_loading_setting)
    }

    @Test
    fun settingsThatAreNotJson() {
        // A cached answer is parsed without asking the server again (DataFromServer.loadFileFromFlavorFolder).
        EToursApp.volleyRequestQueue.cache.apply { initialize() }.put("${BuildConfig.CONTENT_URL}yerevan/settings.json",
            Cache.Entry().apply { data = "<html>".toByteArray(); serverDate = System.currentTimeMillis() })
        // The cached "<html>" body is not JSON; the expected message is the one for walking tours.
        errorDialogCloses(R.string.spalsh_error_loading_waling_tours)
    }
}
