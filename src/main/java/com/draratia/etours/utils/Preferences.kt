/*
 * Persists app state and user settings in the default SharedPreferences of the app context,
 * through one singleton that all callers share. Tour progress (tour, stop and circular start ids,
 * stop index), the last map camera (bounds and zoom), the chosen locale, data versions and flags
 * use private string keys. Other settings take their keys from string resources. Each write opens
 * its own editor and commits with apply(), which returns before the disk write. Getters fall back
 * to fixed defaults when a key is absent.
 */
package com.draratia.etours.utils

import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.draratia.etours.BuildConfig
import com.draratia.etours.EToursApp.Companion.appContext
import com.draratia.etours.EToursApp.Companion.getString
import com.draratia.etours.R
import com.draratia.etours.data.Locale
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.util.Objects

object Preferences {

    private const val LAST_TOUR_ID_KEY = "currentTourId"
    private const val LAST_STOP_ID_KEY = "activeStopId"
    private const val PREF_KEY_LAST_STOP_ID = "last_stop_id"
    private const val LAST_ZOOM_LEVEL_KEY = "lastZoom"
    private const val BOUND_NORTH_EAST_LAT_KEY = "northeastLat"
    private const val BOUND_NORTH_EAST_LONG_KEY = "northeastLong"
    private const val BOUND_SOUTH_WEST_LAT_KEY = "southwestLat"
    private const val BOUND_SOUTH_WEST_LONG_KEY = "southwestLong"
    private const val CIRCULAR_TOUR_START_STOP_ID_KEY = "circularTourStartStopId"
    private const val LOCALE_LANGUAGE_KEY = "localeLanguage"
    private const val LOCALE_COUNTRY_KEY = "localeCountry"
    private const val LOCALE_NAME_KEY = "localeName"
    private const val ATTRACTIONS_VERSION = "attractionsVersion"
    private const val TOUR_VERSION = "tourVersion"
    private const val CURRENT_STOP_INDEX = "currentStopIndex"
    private const val PREF_KEY_APP_FIRST_RUN = "is_first_app_run"
    private const val PREF_KEY_WARNING_DO_NOT_SHOW = "warning_do_not_show"
    private const val IS_DATA_LOADING_DESTROYED = "isDataLoadingDestroyed"
    private const val PREF_KEY_EULA_ACCEPTED = "eula_is_accepted"
    private const val PREF_KEY_DATA_VALIDATED_DATE = "data_validated_date"

    // created lazily on first access
    private val pfs: SharedPreferences? by lazy {
        // Runs once, on the first use of pfs, so appContext() is called at that moment rather than
        // when the object is loaded.
        PreferenceManager.getDefaultSharedPreferences(appContext())
    }

    /**
     * Stored by ordinal as a string, so reordering or inserting constants changes the meaning of
     * values already saved. Default is also the fallback for missing or unreadable values.
     */
    enum class DistanceUnit {
        Default,
        Kilometers,
        Miles
    }

    /**
     * Accessor used by every method except resetPreferences and resetSavedWalkingTourState.
     * requireNonNull throws NullPointerException with the given message if pfs is null, and the !!
     * then yields the non-null instance.
     */
    private val prefs: SharedPreferences
        get() {
            Objects.requireNonNull(
                pfs,
                "You must initialize preferences, call setAppContext() first time"
            )
            return pfs!!
        }

    fun resetPreferences() {
        // Removes every key in one editor, including settings keyed by string resources. It goes
        // through pfs, so it does nothing instead of throwing when pfs is null.
        pfs?.edit()?.clear()?.apply()
    }

    fun saveWarningDoNotShow(value: Boolean) {
        prefs.edit()?.putBoolean(PREF_KEY_WARNING_DO_NOT_SHOW, value)?.apply()
    }

    fun saveDataLoadingCrashed(value:Boolean) {
        prefs.edit()?.putBoolean(IS_DATA_LOADING_DESTROYED, value)?.apply()
    }

    /**
     * Returns false until saveDataLoadingCrashed(true) has been stored.
     */
    fun getDataLoadingCrashed() : Boolean {
        return prefs.getBoolean(IS_DATA_LOADING_DESTROYED, false)
    }

    val stagingMode: Boolean get() {
        return prefs.getBoolean(getString(R.string.preference_key_staging), false)
    }

    val urlValidatingChecked: Boolean get() {
        return prefs.getBoolean(getString(R.string.preference_key_url_validating), false)
    }

    fun getWarningDoNotShow(): Boolean {
        return prefs.getBoolean(PREF_KEY_WARNING_DO_NOT_SHOW, false)
    }

    fun saveCurrentStopIndex(stopIndex: Int) {
        prefs.edit()?.putInt(CURRENT_STOP_INDEX, stopIndex)?.apply()
    }

    val currentStopIndex: Int get() {
        // -1 means no index has been saved.
        return prefs.getInt(CURRENT_STOP_INDEX, -1)
    }

    fun saveAttractionsVersion(version: Int) {
        prefs.edit()?.putInt(ATTRACTIONS_VERSION, version)?.apply()
    }

    fun saveTourVersion(version: Int) {
        prefs.edit()?.putInt(TOUR_VERSION, version)?.apply()
    }

    fun getSavedAttractionVersion(): Int {
        // Both version getters return -1 until the matching save method has run.
        return prefs.getInt(ATTRACTIONS_VERSION, -1)
    }

    fun getSavedTourVersion(): Int {
        return prefs.getInt(TOUR_VERSION, -1)
    }

    fun saveDataValidatedDate(date: Long) {
        prefs.edit()?.putLong(PREF_KEY_DATA_VALIDATED_DATE, date)?.apply()
    }

    fun saveEulaAccepted(value: Boolean) {
        prefs.edit()?.putBoolean(PREF_KEY_EULA_ACCEPTED, value)?.apply()
    }

    val eulaAccepted: Boolean get() {
        return prefs.getBoolean(PREF_KEY_EULA_ACCEPTED, false)
    }

    fun saveAppFirstRun(value: Boolean) {
        prefs.edit()?.putBoolean(PREF_KEY_APP_FIRST_RUN, value)?.apply()
    }

    val appFirstRun: Boolean get() {
        // Defaults to true, so the app counts as on its first run until saveAppFirstRun(false) is
        // stored.
        return prefs.getBoolean(PREF_KEY_APP_FIRST_RUN, true)
    }

    /**
     * saves tour id for last active tour to preferences
     *
     * @param tourId id of tour
     */
    fun saveActiveTourId(tourId: String) {
        saveString(LAST_TOUR_ID_KEY, tourId)
        AppLog.v(LOG_TAG, "Save current tour id in preferences: $tourId")
    }

    /**
     * Get last tour id
     * @return last tour id
     */
    fun getLastActiveTourId(): String? {
        val tourId: String? = prefs.getString(LAST_TOUR_ID_KEY, null)
        AppLog.v(LOG_TAG, "Get last tour id from preferences: $tourId")
        return tourId
    }

    private fun clearLastActiveTourId() {
        // Putting a null string removes the key, so getLastActiveTourId returns null afterwards.
        prefs.edit()?.putString(LAST_TOUR_ID_KEY, null)?.apply()
    }

    /**
     * saves stop id for last active stop to preferences
     *
     * @param stopId id of stop
     */
    fun saveLastActiveStopId(stopId: String) {
        saveString(LAST_STOP_ID_KEY, stopId)
        AppLog.v(LOG_TAG, "Save last active stop name in preferences: $stopId")
    }

    fun getLastActiveStopId(): String? {
        val stopId: String? = prefs.getString(LAST_STOP_ID_KEY, null)
        AppLog.v(LOG_TAG, "Get last active stopId from preferences: $stopId")
        return stopId
    }

    fun saveLastShownStopId(id: String?) {
        // Null removes the key, so lastShownStopId then reads null, the same effect as
        // clearLastShownStopInfo.
        if (id != null) {
            prefs.edit()?.putString(PREF_KEY_LAST_STOP_ID, id)?.apply()
        } else {
            prefs.edit()?.remove(PREF_KEY_LAST_STOP_ID)?.apply()
        }
    }

    val lastShownStopId: String? get() {
        return prefs.getString(PREF_KEY_LAST_STOP_ID, null)
    }

    fun clearLastShownStopInfo() {
        prefs.edit()?.putString(PREF_KEY_LAST_STOP_ID, null)?.apply()
    }

    /**
     * Resets last active tour and stop
     */
    fun resetSavedWalkingTourState() {
        AppLog.v(LOG_TAG, "Reset current tour and active stop")
        // Clears the three tour and stop id keys in one editor, so they are committed together. It
        // goes through pfs, so nothing happens if that is null. The circular start stop id and the
        // current stop index are left unchanged.
        pfs?.edit()?.apply {
            putString(LAST_TOUR_ID_KEY, null)
            putString(LAST_STOP_ID_KEY, null)
            putString(PREF_KEY_LAST_STOP_ID, null)
            apply()
        }
    }

    /**
     * Resets Bounds and Zoom level.
     */
    fun resetLastMapPositionInfo() {
        AppLog.v(LOG_TAG, "Reset map info")
        // Null bounds remove the four bound keys. Zoom 0 is the marker for no zoom, which
        // getLastZoomLevel turns into null.
        saveLastBounds(null)
        saveLastZoomLevel(0f)
    }

    fun saveDefaultLanguage(value: String) {
        prefs.edit()?.putString(appContext().getString(R.string.preference_key_language_unit), value)
            ?.apply()
    }

    fun getDefaultLanguage(): String? {
        // Falls back to "en" when no language has been saved.
        return prefs.getString(appContext().getString(R.string.preference_key_language_unit), "en")
    }

    fun getDefaultAttractionLevel(): Int {
        // When the user has not set a level, the default is the Firebase Remote Config value
        // DEFAULT_ATTRACTION_LEVEL, fetched from the config instance on each call and narrowed
        // from Long to Int.
        return prefs.getInt(
            appContext().getString(R.string.preference_key_attraction_level),
            FirebaseRemoteConfig.getInstance().getLong("DEFAULT_ATTRACTION_LEVEL").toInt()
        )
    }

    fun resetAttractionImportanceLevel() {
        // Writes the remote default explicitly, so later reads keep this value even if the remote
        // config value changes.
        prefs.edit()?.putInt(
            appContext().getString(R.string.preference_key_attraction_level),
            FirebaseRemoteConfig.getInstance().getLong("DEFAULT_ATTRACTION_LEVEL").toInt()
        )?.apply()
    }

    fun saveDistanceUnitByOrdinal(ordinal: Int) {
        AppLog.i(LOG_TAG, "saving ordinal $ordinal")
        // The ordinal is stored as a string. For example, Miles is saved as "2".
        prefs.edit().putString(
            getString(R.string.preference_key_distance_unit),
            ordinal.toString()
        ).apply()
    }

    fun getDistanceUnitFromOrdinal(): DistanceUnit {
        return try {
            val value: String? = prefs.getString(
                getString(R.string.preference_key_distance_unit),
                null
            )
            // Parses the stored string back to an index: "1" gives Kilometers and a missing key
            // gives Default. A non-number, an index outside 0..2, or a value of another type
            // throws, and the catch returns Default.
            if (value != null) DistanceUnit.values()[Integer.parseInt(value)] else DistanceUnit.Default
        } catch (e: Exception) {
            AppLog.e(e, LOG_TAG, "Exception reading pref setting for distance")
            DistanceUnit.Default
        }
    }

    val validatingMode: Boolean get() {
        return prefs.getBoolean(
            getString(R.string.preference_key_validating),
            false
        )
    }

    /**
     * Is debug settings enabled in settings activity.
     *
     * @return True only if user checked corresponding checkbox in activity and
     * app was built with SHOW_DEBUG_UI enabled.
     */
    fun isInDebugMode(): Boolean = BuildConfig.SHOW_DEBUG_UI && prefs.getBoolean(
            appContext().getString(R.string.preference_key_debug), false
        )

    private fun saveString(key: String?, value: String?) {
        prefs.edit()?.putString(key, value)?.apply()
    }

    fun saveLocale(locale: Locale) {
        // All three fields go into one editor, so getLocale finds them committed together.
        prefs.edit()?.putString(LOCALE_LANGUAGE_KEY, locale.language)
            ?.putString(LOCALE_COUNTRY_KEY, locale.country)
            ?.putString(LOCALE_NAME_KEY, locale.name)
            ?.apply()
    }

    fun getLocale(): Locale? {
        val language: String? = prefs.getString(LOCALE_LANGUAGE_KEY, null)
        val country: String? = prefs.getString(LOCALE_COUNTRY_KEY, null)
        val name: String? = prefs.getString(LOCALE_NAME_KEY, null)
        // A Locale is built only when all three parts are stored; if any is missing, the result is
        // null.
        return if (language != null && country != null && name != null) {
            Locale(language, country, name)
        } else {
            null
        }
    }

    /**
     * Saves the zoom level of the map
     *
     * @param zoomLevel Map zoom level
     */
    fun saveLastZoomLevel(zoomLevel: Float) {
        AppLog.i(LOG_TAG, "Saving $zoomLevel as last zoom level")
        prefs.edit()?.putFloat(LAST_ZOOM_LEVEL_KEY, zoomLevel)?.apply()
    }

    /**
     * Get last saved zoom level of the map
     *
     * @return Last zoom level
     */
    fun getLastZoomLevel(): Float? {
        val zoomLvl: Float = prefs.getFloat(LAST_ZOOM_LEVEL_KEY, 0f)
        AppLog.v(LOG_TAG, "Get last zoom level from preferences: $zoomLvl")
        // 0 doubles as the unset marker, so a saved zoom of exactly 0 reads back as null.
        return if (zoomLvl == 0f) null else zoomLvl
    }

    fun saveLastBounds(bound: LatLngBounds?) {
        AppLog.i(LOG_TAG, "doMapSetup: Saving bounds $bound")
        prefs.edit()?.apply {
            // SharedPreferences has no double putter, so each coordinate is stored as its
            // Double.toString text to keep full precision. For example, 51.50735 is stored as
            // "51.50735".
            if (bound != null) {
                putString(BOUND_NORTH_EAST_LAT_KEY, bound.northeast.latitude.toString())
                putString(BOUND_NORTH_EAST_LONG_KEY, bound.northeast.longitude.toString())
                putString(BOUND_SOUTH_WEST_LAT_KEY, bound.southwest.latitude.toString())
                putString(BOUND_SOUTH_WEST_LONG_KEY, bound.southwest.longitude.toString())
            } else {
                AppLog.v(LOG_TAG, "doMapSetup: Clear bounds from preferences")
                remove(BOUND_SOUTH_WEST_LAT_KEY)
                remove(BOUND_SOUTH_WEST_LONG_KEY)
                remove(BOUND_NORTH_EAST_LAT_KEY)
                remove(BOUND_NORTH_EAST_LONG_KEY)
            }
            apply()
        }
    }

    /**
     * Get last saved map boundaries
     *
     * @return Last boundaries
     */
    fun getLastBounds(): LatLngBounds? {
        AppLog.i(LOG_TAG, "Get saved bounds")
        val northeastLat: String? = prefs.getString(BOUND_NORTH_EAST_LAT_KEY, null)
        val northeastLong: String? = prefs.getString(BOUND_NORTH_EAST_LONG_KEY, null)
        val southWestLat: String? = prefs.getString(BOUND_SOUTH_WEST_LAT_KEY, null)
        val southWestLong: String? = prefs.getString(BOUND_SOUTH_WEST_LONG_KEY, null)
        // Bounds are rebuilt only when all four strings are non-null and non-empty; otherwise the
        // result is null.
        if (!southWestLat.isNullOrEmpty() &&
            !southWestLong.isNullOrEmpty() &&
            !northeastLat.isNullOrEmpty() &&
            !northeastLong.isNullOrEmpty()) {
            val northeast = LatLng(northeastLat.toDouble(), northeastLong.toDouble())
            val southwest = LatLng(
                southWestLat.toDouble(),
                southWestLong.toDouble()
            )
            AppLog.i(
                LOG_TAG,
                "lat long boundaries is : " + LatLngBounds(
                    southwest,
                    northeast
                )
            )
            // LatLngBounds takes the southwest corner first, then the northeast.
            return LatLngBounds(southwest, northeast)
        }
        AppLog.i(LOG_TAG, "here we get null for boundaries")
        return null
    }

    fun saveCircularTourStartStopId(stopId: String) {
        // Uses the same key that getCircularTourStartStopId reads. resetSavedWalkingTourState does
        // not clear it.
        prefs.edit().putString(CIRCULAR_TOUR_START_STOP_ID_KEY, stopId).apply()
        AppLog.v(LOG_TAG, "Save circular tour start id in preferences: $stopId")
    }

    fun getCircularTourStartStopId(): String? {
        val stopId: String? = prefs.getString(CIRCULAR_TOUR_START_STOP_ID_KEY, null)
        AppLog.v(LOG_TAG, "Get circular tour stopId from preferences: $stopId")
        return stopId
    }

    fun shouldSaveBattery(): Boolean {
        val saveBatteryPref: String = appContext().getString(R.string.preference_key_save_battery)
        // The key text comes from a string resource. The result is false when the setting has
        // never been stored.
        return prefs.getBoolean(saveBatteryPref, false)
    }
}
