package com.draratia.etours.utils

import android.widget.Button
import androidx.preference.ListPreference
import androidx.recyclerview.widget.RecyclerView
import com.draratia.etours.*
import com.draratia.etours.activities.SettingsActivity
import com.draratia.etours.fragment.SettingsFragment
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LanguageDialogHelperTest {

    private fun firstTourTitle() = AppDriver.app.mDataManager.dataFromServer.getWalkingTour(0).tourTitle

    @Test
    fun theChosenLanguageIsSavedAndLoadedAndASettingsChangeReloadsInIt() {
        Preferences.saveEulaAccepted(true)
        AppDriver.setLocation(AppDriver.IN_AREA_LAT, AppDriver.IN_AREA_LNG)
        val main = AppDriver.launch()
        AppDriver.idleUntil { AppDriver.languageDialog() != null }
        val dialog = AppDriver.languageDialog()!!
        assertFalse(shadowOf(dialog).isCancelable)
        val ok = dialog.findViewById<Button>(R.id.dialog_language_ok_action)
        assertFalse(ok.isEnabled)
        val list = dialog.findViewById<RecyclerView>(R.id.dialog_language_choose_recycler)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        assertTrue(ok.isEnabled)
        ok.performClick()
        AppDriver.idleUntil { StateManager.getState() >= EtState.IN_AREA_MAP }
        assertEquals("ru", Preferences.getDefaultLanguage())
        assertEquals("От Каскада к Опере", firstTourTitle())

        val old = main.get()
        shadowOf(old).clickMenuItem(R.id.menu_settings)
        val request = shadowOf(old).nextStartedActivityForResult
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, request.intent).setup().get()
        val fragment = settings.supportFragmentManager.findFragmentById(R.id.settings_fragment) as SettingsFragment
        fragment.findPreference<ListPreference>(settings.getString(R.string.preference_key_language_unit))!!.value = "en"
        AppDriver.idle()
        settings.onBackPressed()
        shadowOf(old).receiveResult(request.intent, shadowOf(settings).resultCode, shadowOf(settings).resultIntent)
        AppDriver.idle()
        assertNotSame(old, main.get())
        AppDriver.idleUntil { StateManager.getState() >= EtState.INITIALIZING_MAP }
        assertEquals("en", Preferences.getLocale()!!.language)
        assertEquals("Cascade to Opera", firstTourTitle())
    }
}
