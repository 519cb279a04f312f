package com.draratia.etours.utils

import android.app.AlertDialog
import androidx.preference.PreferenceManager
import com.draratia.etours.*
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

@RunWith(RobolectricTestRunner::class)
class ContentValidationTest {

    @Test
    fun inDebugModeWithValidatingAFailureIsReportedThenTheAppGoesOn() {
        val app = AppDriver.app
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putBoolean(app.getString(R.string.preference_key_debug), true)
            .putBoolean(app.getString(R.string.preference_key_validating), true).apply()
        // The served Opera House has importance 10: above this maximum it fails the check.
        FirebaseRemoteConfig.setRemoteValues(mapOf(ConfigValuesHelper.MAX_ATTRACTION_IMPORTANCE_LEVEL to 9))
        Preferences.saveEulaAccepted(true)
        AppDriver.setLocation(AppDriver.IN_AREA_LAT, AppDriver.IN_AREA_LNG)
        AppDriver.launch()
        AppDriver.idleUntil { AppDriver.languageDialog() != null }
        AppDriver.chooseLanguage(AppDriver.languageDialog()!!, 0)
        AppDriver.idleUntil { ShadowAlertDialog.getLatestAlertDialog()?.isShowing == true }

        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertTrue(shadowOf(dialog).message.contains("Attraction importance must less than 9 for attraction with id = attr-opera"))
        assertEquals(EtState.VALIDATING_DATA, StateManager.getState())
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(AppDriver.idleUntil { StateManager.getState() >= EtState.IN_AREA_MAP })
    }
}
