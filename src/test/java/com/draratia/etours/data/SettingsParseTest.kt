/*
 * Checks the Settings parser against one full settings.json text. It reads the version numbers,
 * zoom limits, default locale and map bounds. The text is then broken in one way at a time, and
 * each time parseSettingResponse must report failure. The parse helper turns that failure into
 * null.
 */
package com.draratia.etours.data

import com.google.android.gms.maps.model.LatLng
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsParseTest {

    /**
     * defaultLocaleIndex 1 picks the second entry in locales, the "ru" one.
     */
    private val json = """{"version":3,"attractionsVersion":4,"tourVersion":5,"defaultLocaleIndex":1,
        "mapSettings":{"mapLocationBottomLeft":"40.17,44.49","mapLocationTopRight":"40.19,44.53","zoomMin":12,"zoomMax":19},
        "locales":[{"language":"en","country":"US","name":"English"},{"language":"ru","country":"RU","name":"Русский"}]}"""

    /**
     * Returns the Settings only when parseSettingResponse reports success, so every failure shows
     * up as null.
     */
    private fun parse(root: JSONObject?) = DataFromServer.Settings().let { if (it.parseSettingResponse(root)) it else null }

    @Test
    fun aSettingsFileIsReadAndAMissingKeyOrABadCornerFails() {
        val settings = parse(JSONObject(json))!!
        assertEquals(listOf(3, 4, 5, 12, 19), with(settings) { listOf(version, attractionsVersion, tourVersion, zoomMin, zoomMax) })
        assertEquals("ru", settings.defaultLocale.language)
        // Latitude 40.18 lies between the corners' 40.17 and 40.19, and longitude 44.51 between
        // 44.49 and 44.53.
        assertTrue(settings.isLocationInMapBounds(LatLng(40.18, 44.51)))
        // Latitude 40.20 is north of the top-right corner's 40.19.
        assertFalse(settings.isLocationInMapBounds(LatLng(40.20, 44.51)))

        // A fresh copy is made for each key, so only one key is missing at a time.
        listOf("version", "tourVersion", "defaultLocaleIndex", "locales").forEach { key ->
            assertNull(key, parse(JSONObject(json).apply { remove(key) }))
        }
        assertNull(parse(JSONObject(json).apply { getJSONObject("mapSettings").remove("zoomMax") }))
        // A corner with only one number, and no "lat,lng" pair, fails the parse.
        assertNull(parse(JSONObject(json.replace("40.17,44.49", "40.17"))))
        // A null root fails, with no exception.
        assertNull(parse(null))
    }
}
