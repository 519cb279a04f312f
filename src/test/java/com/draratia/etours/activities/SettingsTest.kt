/*
 * Opens Settings from the main screen's menu, applies changes to the SettingsFragment's
 * preferences, presses back and hands the result to MainActivity as an activity result. There are
 * three rounds. An attraction level of 5 returns 2 and narrows the map's markers. Russian plus
 * another distance unit returns 4 and recreates the screen, now out of the area. URL validation
 * plus clearing the preferences returns 0 and withdraws EULA acceptance.
 */
package com.draratia.etours.activities

import android.widget.TextView
import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.SeekBarPreference
import com.draratia.etours.*
import com.draratia.etours.fragment.SettingsFragment
import com.draratia.etours.location.StartJobIntentServiceReceiver
import com.draratia.etours.utils.Preferences
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    /** Menu Settings, the user's changes, back: the result code MainActivity gets. */
    private fun changeSettings(activity: MainActivity, change: SettingsFragment.() -> Unit): Int {
        shadowOf(activity).clickMenuItem(R.id.menu_settings)
        // The menu starts SettingsActivity for a result. The recorded intent both builds that
        // activity and routes the result back.
        val request = shadowOf(activity).nextStartedActivityForResult
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, request.intent).setup()
        (settings.get().supportFragmentManager.findFragmentById(R.id.settings_fragment) as SettingsFragment).change()
        AppDriver.idle()
        // Back sets the result and finishes. Taking the controller down to destroy before reading
        // the shadow yields the final result code and intent.
        settings.get().onBackPressed()
        val result = shadowOf(settings.pause().stop().destroy().get())
        // receiveResult delivers the result to MainActivity as the return from SettingsActivity
        // would.
        shadowOf(activity).receiveResult(request.intent, result.resultCode, result.resultIntent)
        return result.resultCode
    }

    @Test
    fun settingsChangesReachTheMainScreen() {
        val (controller, map) = startToGenericMap()
        val activity = controller.get()
        assertTrue(map.markers.any { it.title == "Swan Lake" })
        // A new attraction level refreshes the map.
        assertEquals(2, changeSettings(activity) { findPreference<SeekBarPreference>("attraction_level")!!.value = 5 })
        AppDriver.idle()
        // The null entry is a marker with no title, which stays after the filter.
        assertEquals(setOf("Opera House", "Cascade Complex", "Tamanyan Statue", null), map.markers.map { it.title }.toSet())

        // A new language and distance unit restart the screen. The debug entry clears the geofences,
        // so leaving the area meanwhile fires no whole-area exit.
        assertEquals(4, changeSettings(activity) {
            findPreference<ListPreference>("language")!!.value = "ru"
            findPreference<ListPreference>("distance_unit")!!.value = "1"
            findPreference<Preference>("clear_geofences")!!.performClick()
            AppDriver.idle()
            // The user leaves the area while Settings is still open. The geofences were just
            // cleared, so no broadcast to StartJobIntentServiceReceiver may follow.
            AppDriver.setLocation(40.25, 44.60)
            assertFalse(shadowOf(AppDriver.app).broadcastIntents.any { it.component?.className == StartJobIntentServiceReceiver::class.java.name })
        })
        // A different activity instance in the controller shows the screen was recreated. The
        // state must have reached the out-of-area map.
        assertTrue(AppDriver.idleUntil { controller.get() !== activity && StateManager.getState() == EtState.OUT_OF_AREA_MAP })
        assertTrue(AppDriver.idleUntil {
            controller.get().findViewById<TextView>(R.id.main_tour_distance)?.text.toString() == "8.52 kilometers from the tour area" })
        // Marker titles now come from the Russian resources.
        assertTrue(AppDriver.idleUntil { "Оперный театр" in controller.get().map().markers.map { it.title } })

        // Checking URL validation checks validation too; clearing the preferences brings the EULA back.
        assertEquals(0, changeSettings(controller.get()) {
            findPreference<CheckBoxPreference>("url_validating")!!.isChecked = true
            // Checking url_validating checks validating_mode as well, asserted before back is
            // pressed.
            assertTrue(findPreference<CheckBoxPreference>("validating_mode")!!.isChecked)
            findPreference<Preference>("clear_shared_prefs")!!.performClick()
        })
        // With the preferences cleared, acceptance reads false, so the next start shows the EULA.
        assertFalse(Preferences.eulaAccepted)
    }
}
