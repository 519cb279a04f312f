package com.draratia.etours.utils

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The map tests show the region's miles (US) and kilometers; these are the other two. */
@RunWith(RobolectricTestRunner::class)
class LanguageHelperTest {

    @Test
    fun distancesShowInTheChosenUnitToTheNearestFiftieth() {
        Preferences.saveDistanceUnitByOrdinal(Preferences.DistanceUnit.Miles.ordinal)
        assertEquals("0.76 miles", LanguageHelper.formatMAsLocalizedDistance(1234.0))
        Preferences.saveDistanceUnitByOrdinal(Preferences.DistanceUnit.Default.ordinal)
        RuntimeEnvironment.setQualifiers("de-rDE")
        assertEquals("1.24 km", LanguageHelper.formatMAsLocalizedDistance(1234.0))
    }
}
