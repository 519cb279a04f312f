package com.draratia.etours.utils

import androidx.preference.PreferenceManager
import com.draratia.etours.AppDriver
import com.draratia.etours.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {

    @Test
    fun whatTheSettingsScreenAndTheStartWriteIsReadBack() {
        val app = AppDriver.app
        assertFalse(Preferences.eulaAccepted)
        assertEquals("en", Preferences.getDefaultLanguage())
        assertFalse(Preferences.stagingMode)
        Preferences.saveEulaAccepted(true)
        // The settings screen writes its language list and staging switch under these keys.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putString(app.getString(R.string.preference_key_language_unit), "ru")
            .putBoolean(app.getString(R.string.preference_key_staging), true).commit()
        assertTrue(Preferences.eulaAccepted)
        assertEquals("ru", Preferences.getDefaultLanguage())
        assertTrue(Preferences.stagingMode)
    }
}
