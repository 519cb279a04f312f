/*
 * Builds the settings screen from the preferences XML and then fills some lists at runtime:
 * distance units from the Preferences.DistanceUnit enum, languages from the locales held by the
 * data manager, and the attraction level maximum from Firebase Remote Config. Debug entries are
 * removed unless BuildConfig.SHOW_DEBUG_UI is set; when kept, two of them reset stored preferences
 * or clear geofences on click. The fragment hears shared preference changes only between onResume
 * and onPause. For each known key it sends an analytics event and/or records a result on the
 * hosting activity, which must be a SettingsActivity for the casts to hold.
 */
package com.draratia.etours.fragment

import android.content.SharedPreferences
import android.os.Bundle

import androidx.preference.CheckBoxPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.preference.PreferenceCategory
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SeekBarPreference
import androidx.preference.TwoStatePreference

import com.draratia.etours.BuildConfig
import com.draratia.etours.EToursApp
import com.draratia.etours.R
import com.draratia.etours.activities.SettingsActivity
import com.draratia.etours.data.Locale
import com.draratia.etours.location.GeofenceManager
import com.draratia.etours.utils.AnalyticsHelper
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.LOG_TAG
import com.draratia.etours.utils.LanguageHelper
import com.draratia.etours.utils.Preferences
import com.draratia.etours.utils.SettingsActivityResults
import com.google.firebase.remoteconfig.FirebaseRemoteConfig

class SettingsFragment : PreferenceFragmentCompat(), SharedPreferences.OnSharedPreferenceChangeListener {
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        // Inflation has to come first, because every init step below looks up preferences by key
        // and force-unwraps them.
        setPreferencesFromResource(R.xml.preferences, rootKey)

        this.initLanguagePreference()
        this.initDistancePreference()

        if (!BuildConfig.SHOW_DEBUG_UI) {
            // With the flag off, the debug category is dropped before any click listener is
            // attached, and initPreferenceClickListeners checks the same flag before looking up
            // its entries.
            preferenceScreen.removePreference(findPreference(getString(R.string.preference_key_category_debug))!!)
        }

        this.initAttractionLevelSeekBarPreference()
        this.initPreferenceClickListeners()
    }

    private fun initDistancePreference() {
        val distancePreference: ListPreference = findPreference<ListPreference>(
            getString(R.string.preference_key_distance_unit)
        )!!
        // The when is exhaustive, so adding a DistanceUnit constant forces a new label here;
        // labels follow the enum's own order.
        val distanceOptionStringResources: List<String> = Preferences.DistanceUnit.values()
            .map { unit ->
                when (unit) {
                    Preferences.DistanceUnit.Kilometers -> getString(R.string.distance_unit_kilometers)
                    Preferences.DistanceUnit.Default -> getString(R.string.distance_unit_default)
                    Preferences.DistanceUnit.Miles -> getString(R.string.distance_unit_miles)
                }
            }

        // Values are ordinal strings in that same order, so label i pairs with value "i", for
        // example the second constant with "1".
        val optionList: List<String> = Preferences.DistanceUnit.values()
            .indices
            .map { it.toString() }

        distancePreference.entries = distanceOptionStringResources.toTypedArray()
        distancePreference.entryValues = optionList.toTypedArray()
    }

    private fun initLanguagePreference() {
        val languagePreference: ListPreference? = findPreference<ListPreference>(
            getString(R.string.preference_key_language_unit)
        )
        val languageOptionGroup: PreferenceCategory? = findPreference<PreferenceCategory>(
            getString(R.string.preference_key_locale_category)
        )
        val localesList: List<Locale> = EToursApp.getInstance().mDataManager.dataFromServer.localesList
        // With zero or one locale there is nothing to choose, so the language entry is removed
        // from its category rather than filled. Otherwise labels are locale names and values are
        // language codes, which onSharedPreferenceChanged matches back to a Locale.
        if (localesList.size > 1) {
            val languageOptionsStringResources: List<String> = localesList.map { locale -> locale.name }
            val languageOptions: List<String> = localesList.map { locale -> locale.language }
            languagePreference!!.entries = languageOptionsStringResources.toTypedArray()
            languagePreference.entryValues = languageOptions.toTypedArray()
        } else {
            languageOptionGroup!!.removePreference(languagePreference!!)
        }
    }

    override fun onResume() {
        super.onResume()
        // Registration here and removal in onPause keep change callbacks limited to while the
        // fragment is resumed.
        preferenceManager.sharedPreferences!!.registerOnSharedPreferenceChangeListener(this)
    }

    override fun onPause() {
        preferenceManager.sharedPreferences!!.unregisterOnSharedPreferenceChangeListener(this)
        super.onPause()
    }

    private fun initAttractionLevelSeekBarPreference() {
        val attractionLevelSeekBarPreference: SeekBarPreference = findPreference<SeekBarPreference>(
                getString(R.string.preference_key_attraction_level))!!
        val remoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
        // The remote Long is truncated to Int to become the seek bar's upper bound.
        attractionLevelSeekBarPreference.max = remoteConfig.getLong("MAX_ATTRACTION_IMPORTANCE_LEVEL").toInt()
    }

    private fun initPreferenceClickListeners() {
        // Setup clear preferences click listener
        if (BuildConfig.SHOW_DEBUG_UI) {
            val clearPreferences: Preference = findPreference<Preference>(
                getString(R.string.preference_key_shared_prefs)
            )!!
            clearPreferences.isSelectable = true
            // Returning true marks the click as handled.
            clearPreferences.setOnPreferenceClickListener { preference ->
                Preferences.resetPreferences()
                return@setOnPreferenceClickListener true
            }

            // Clear saved geofences on click of debug preference
            val geofencesPreference: Preference = findPreference<Preference>(
                getString(R.string.preference_key_geofences)
            )!!
            geofencesPreference.isSelectable = true
            geofencesPreference.setOnPreferenceClickListener { preference ->
                GeofenceManager.getInstance(preferenceScreen.context).clearAllGeofences {}
                return@setOnPreferenceClickListener true
            }
        }
    }

    override fun onSharedPreferenceChanged(sharedPreferences: SharedPreferences?, key: String?) {
        if (key == getString(R.string.preference_key_language_unit)) {
            AnalyticsHelper.sendClickEvent("language_settings", "language settings", AnalyticsHelper.ContentTypes.Button)

            val localesList: List<Locale> = EToursApp.getInstance().mDataManager.dataFromServer.localesList
            localesList.forEach { l ->
                if (l.language == sharedPreferences?.getString(key, "en")) {
                    LanguageHelper.setLanguage(l);
                    AppLog.d(LOG_TAG, "Selected locale are " + l.language)

                    if (activity != null) {
                        (activity as SettingsActivity).addResult(SettingsActivityResults.RESTART)
                    }
                }
            }
        }
        else if (key == getString(R.string.preference_key_attraction_level)) {
            // The level is read back through Preferences rather than from the callback's arguments
            // and is embedded in the event name. For example, level 3 gives
            // "attraction_level_settings_3".
            val importanceLevel: Int = Preferences.getDefaultAttractionLevel()

            AnalyticsHelper.sendClickEvent(
                "attraction_level_settings_$importanceLevel",
                "attraction level settings",
                AnalyticsHelper.ContentTypes.Button,
                importanceLevel.toString()
            )

            (activity as SettingsActivity).addResult(SettingsActivityResults.ATTRACTION_LEVEL_CHANGED)
        }
        else if (key == getString(R.string.preference_key_distance_unit)) {
            AnalyticsHelper.sendClickEvent(
                "distance_settings",
                "distance settings",
                AnalyticsHelper.ContentTypes.Button
            )
            val listPreference: ListPreference = findPreference<ListPreference>(
                getString(R.string.preference_key_distance_unit)
            )!!
            // Turns the stored ordinal string back into its index; value "2" gives index 2.
            // findIndexOfValue returns -1 when the value is not among the entry values.
            val index: Int = listPreference.findIndexOfValue(listPreference.value)
            Preferences.saveDistanceUnitByOrdinal(index)
            (activity as SettingsActivity).addResult(SettingsActivityResults.RESTART)
        }
        else if (key == getString(R.string.preference_key_debug)
        ) {
            (activity as SettingsActivity).addResult(SettingsActivityResults.RESTART)
        }
        else if (key == getString(R.string.preference_key_staging)
        ) {
            (activity as SettingsActivity).addResult(SettingsActivityResults.RESTART)
        }
        else if (key == getString(R.string.preference_key_url_validating)) {
            val urlValidatingPref: TwoStatePreference = findPreference<CheckBoxPreference>(
                getString(R.string.preference_key_url_validating)
            )!!
            // Checking URL validating also forces validating on. Unchecking it leaves validating
            // unchanged.
            if (urlValidatingPref.isChecked) {
                val validatingPref: TwoStatePreference = findPreference<CheckBoxPreference>(
                    getString(R.string.preference_key_validating)
                )!!
                validatingPref.isChecked = true
            }
        }
    }
}
