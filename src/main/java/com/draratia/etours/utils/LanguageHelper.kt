/*
 * Keeps the content language the app uses in memory, mirrored in Preferences, and formats
 * distances in the unit the user chose or the one that suits their country. loadLanguage reads the
 * saved locale into sAppContentLocale and setLanguage writes both places at once. apply restarts
 * into a given activity after a change. formatMAsLocalizedDistance picks a unit and scale and
 * passes them to getDistanceStr for rounding.
 */
package com.draratia.etours.utils

import android.app.Activity
import android.content.Intent
import androidx.core.os.ConfigurationCompat
import com.draratia.etours.EToursApp
import com.draratia.etours.R
import com.draratia.etours.data.Locale

object LanguageHelper {
    /**
     * Null until loadLanguage or setLanguage runs.
     */
    var sAppContentLocale: Locale? = null

    @JvmStatic
    fun loadLanguage() {
        sAppContentLocale = Preferences.getLocale()
    }

    @JvmStatic
    fun setLanguage(locale: Locale) {
        sAppContentLocale = locale
        Preferences.saveLocale(locale)
    }

    /**
     * Builds a new java.util.Locale on every read, with "English" as its variant.
     */
    val englishLocale: java.util.Locale
        get() = java.util.Locale("en", "US", "English")

    fun apply(activity: Activity, activityClass: Class<*>) {
        val intent = Intent(activity, activityClass)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        activity.startActivity(intent)
        activity.finish()
        // Ends the whole process right after starting the new task, so no code after this call
        // runs.
        Runtime.getRuntime().exit(0)
    }

    private const val DISTANCE_SCALE_MILES = 0.000621
    private const val DISTANCE_SCALE_KILOMETERS = 0.001

    /**
     * Convert from meters to the current selected unit
     */
    fun formatMAsLocalizedDistance(distance: Double): String {
        // Default follows the device country through getDistanceParams; an explicit choice reads
        // the longer unit strings instead.
        var (distanceUnitStr, scale) = when (Preferences.getDistanceUnitFromOrdinal()) {
            Preferences.DistanceUnit.Default ->
                getDistanceParams()
            Preferences.DistanceUnit.Miles ->
                Pair(appContext.resources.getString(R.string.distance_unit_miles), DISTANCE_SCALE_MILES)
            Preferences.DistanceUnit.Kilometers ->
                Pair(appContext.resources.getString(R.string.distance_unit_kilometers), DISTANCE_SCALE_KILOMETERS)
        }

        return getDistanceStr(distance, scale, distanceUnitStr)
    }

    /**
     * round to the nearest 0.02
     */
    private fun getDistanceStr(meters: Double, scale: Double, distanceUnitStr: String): String {
        // Multiplying by 50, rounding and dividing gives steps of 0.02: 1234 m in kilometers is
        // 1.234 * 50 = 61.7, rounded to 62, shown as 1.24.
        val roundedValue = Math.round(meters * scale * 50.0) / 50.0
        return "$roundedValue $distanceUnitStr"
    }

    /**
     * Figure out if local units are metric
     */
    fun getDistanceParams(): Pair<String, Double> {
        // Uses the first configured locale's country; the !! throws if the locale list is empty.
        val shortCountryName =
            ConfigurationCompat
                .getLocales(EToursApp.resources.configuration)[0]!!
                .country
                .uppercase()

        // Only these three country codes get miles; every other code, including an empty one, gets
        // kilometers.
        return if (shortCountryName == "LR" || shortCountryName == "MM" || shortCountryName == "US") {
            Pair(appContext.resources.getString(R.string.distance_unit_mi), DISTANCE_SCALE_MILES)
        } else {
            Pair(appContext.resources.getString(R.string.distance_unit_km), DISTANCE_SCALE_KILOMETERS)
        }
    }
}
