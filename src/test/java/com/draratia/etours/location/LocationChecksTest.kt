/*
 * Checks how location problems are found and reported. With GPS off, the map start shows a dialog
 * that can't be cancelled and names that reason, and its button finishes the activity.
 * getLocationServicesState reports only the first failing check: location off, then the
 * permission, then the GPS provider. It reports all good only once every check passes.
 */
package com.draratia.etours.location

import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.app.AlertDialog
import android.content.Context
import android.location.LocationManager.GPS_PROVIDER
import com.draratia.etours.AppDriver
import com.draratia.etours.R
import com.draratia.etours.utils.Preferences
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LocationChecksTest {

    /**
     * Getters, so each use reads the current application and its shadowed LocationManager.
     */
    private val app get() = AppDriver.app
    private val manager get() = shadowOf(app.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager)

    @Test
    fun withGpsOffTheMapStartNamesTheReasonAndEndsTheActivity() {
        // The position is inside the area, so GPS being off is the only problem.
        AppDriver.setLocation(AppDriver.IN_AREA_LAT, AppDriver.IN_AREA_LNG)
        manager.setProviderEnabled(GPS_PROVIDER, false)
        Preferences.saveEulaAccepted(true)
        val main = AppDriver.launch().get()
        AppDriver.idleUntil { AppDriver.languageDialog() != null }
        AppDriver.chooseLanguage(AppDriver.languageDialog()!!, 0)
        val reason = app.getString(R.string.location_error_gps_provider_off)
        // The dialog is looked up again on each call, by the reason text, among the dialogs shown.
        fun dialog() = AppDriver.shownDialogs().filterIsInstance<AlertDialog>().firstOrNull { shadowOf(it).message == reason }
        AppDriver.idleUntil { dialog() != null }
        assertFalse(shadowOf(dialog()).isCancelable)
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppDriver.idle()
        assertTrue(main.isFinishing)
    }

    @Test
    fun theFirstFailingCheckIsNamed() {
        fun status() = AppLocationProvider.getLocationServicesState().getStatusText()
        manager.setLocationEnabled(false)
        manager.setProviderEnabled(GPS_PROVIDER, false)
        shadowOf(app).denyPermissions(ACCESS_FINE_LOCATION)
        // With all three checks failing, location being off is reported first.
        assertEquals(app.getString(R.string.location_error_disabled), status())
        manager.setLocationEnabled(true)
        // Location is back on, so the missing permission comes next.
        assertEquals(app.getString(R.string.location_error_not_granted), status())
        shadowOf(app).grantPermissions(ACCESS_FINE_LOCATION)
        // Only the GPS provider is left off.
        assertEquals(app.getString(R.string.location_error_gps_provider_off), status())
        manager.setProviderEnabled(GPS_PROVIDER, true)
        assertTrue(AppLocationProvider.getLocationServicesState().isAllGood())
    }
}
