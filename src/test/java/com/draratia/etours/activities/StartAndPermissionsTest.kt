/*
 * Drives PermissionActivity, the gate before the main screen. It first requests fine and coarse
 * location, then explains background access in a dialog and requests that. After both it opens
 * MainActivity and finishes. A denial of the first request skips the dialog and still opens
 * MainActivity. grant checks what was requested, in order, and answers as the system would.
 */
package com.draratia.etours.activities

import android.Manifest.permission.*
import android.content.DialogInterface
import android.content.pm.PackageManager.PERMISSION_DENIED
import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.appcompat.app.AlertDialog
import com.draratia.etours.AppDriver
import com.draratia.etours.R
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartAndPermissionsTest {

    /** Checks what the gate asks for, then grants it as the user does. */
    private fun grant(gate: PermissionActivity, vararg expected: String) {
        val request = shadowOf(gate).lastRequestedPermission
        assertEquals(expected.toList(), request.requestedPermissions.toList())
        // Granting in the shadow application first makes later permission checks agree with the
        // result passed in.
        shadowOf(AppDriver.app).grantPermissions(*expected)
        // Robolectric does not answer permission requests itself. The callback is invoked with the
        // recorded request code and one grant per permission.
        gate.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(expected.size) { PERMISSION_GRANTED })
        AppDriver.idle()
    }

    @Test
    fun asksForegroundThenBackgroundLocationThenOpensMain() {
        val gate = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        grant(gate, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        val instruction = ShadowDialog.getLatestDialog() as AlertDialog
        // The instruction dialog must contain the background-location explanation.
        assertTrue(AppDriver.texts(instruction.window!!.decorView).contains(gate.getString(R.string.background_permission_for_android_30)))
        // Its positive button leads to the second request, and idling lets that request be made
        // before grant reads it.
        instruction.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppDriver.idle()
        grant(gate, ACCESS_BACKGROUND_LOCATION)
        assertEquals(MainActivity::class.java.name, shadowOf(gate).nextStartedActivity.component!!.className)
        assertTrue(gate.isFinishing)
    }

    @Test
    fun aDeniedLocationRequestStillOpensMain() {
        val gate = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        val request = shadowOf(gate).lastRequestedPermission
        // Both foreground permissions, fine and coarse, are denied.
        gate.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, IntArray(2) { PERMISSION_DENIED })
        AppDriver.idle()
        // No dialog at all was shown, so no background explanation follows a denial.
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(MainActivity::class.java.name, shadowOf(gate).nextStartedActivity.component!!.className)
        assertTrue(gate.isFinishing)
    }
}
