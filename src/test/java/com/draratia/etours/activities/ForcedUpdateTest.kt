/*
 * Checks the forced-update gate driven by the remote-config value FORCE_UPDATE_VERSION_CODE. With
 * 69 the screen shows a dialog that cannot be cancelled. Its negative button opens the store
 * listing and finishes the activity, and its positive button stops the location service and
 * finishes. With 68 no dialog appears. The second test uses SettingsActivity, so the gate also
 * runs outside the main screen.
 */
package com.draratia.etours.activities

import android.app.AlertDialog
import android.content.Intent
import com.draratia.etours.AppDriver
import com.draratia.etours.R
import com.draratia.etours.service.EtLocationMonitorService
import com.draratia.etours.utils.ConfigValuesHelper.FORCE_UPDATE_VERSION_CODE
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ForcedUpdateTest {

    /**
     * The dialog is matched by its message among all shown dialogs. singleOrNull gives null when
     * no dialog, or more than one, matches.
     */
    private fun updateDialog(): AlertDialog? = AppDriver.shownDialogs().filterIsInstance<AlertDialog>()
        .singleOrNull { shadowOf(it).message == AppDriver.app.getString(R.string.force_update_message) }

    @Test
    fun aNewerRequiredVersionBlocksTheAppAndUpdateOpensTheStore() {
        // The remote value is set before launch, so the check made at start already sees 69.
        FirebaseRemoteConfig.setRemoteValues(mapOf(FORCE_UPDATE_VERSION_CODE to 69))
        val controller = AppDriver.launch()
        AppDriver.idle()
        val dialog = updateDialog()!!
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        AppDriver.idle()
        val store = shadowOf(controller.get()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=com.draratia.etours", store.dataString)
        assertTrue(controller.get().isFinishing)
        // The controller is taken down through pause, stop and destroy so the finishing activity
        // does not outlive the test.
        controller.pause().stop().destroy()
    }

    @Test
    fun closeStopsTheServiceAndFinishesAndTheCurrentVersionIsNotBlocked() {
        FirebaseRemoteConfig.setRemoteValues(mapOf(FORCE_UPDATE_VERSION_CODE to 68))
        // Idling after setup lets the update check finish, so a missing dialog really means none
        // was raised.
        Robolectric.buildActivity(SettingsActivity::class.java).setup()
        AppDriver.idle()
        assertNull(updateDialog())

        FirebaseRemoteConfig.setRemoteValues(mapOf(FORCE_UPDATE_VERSION_CODE to 69))
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        AppDriver.idle()
        updateDialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppDriver.idle()
        // Robolectric records stopped services in order, and the next entry must be the location
        // monitor service.
        assertEquals(EtLocationMonitorService::class.java.name, shadowOf(AppDriver.app).nextStoppedService.component!!.className)
        assertTrue(settings.isFinishing)
    }
}
