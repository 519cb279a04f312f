package com.draratia.etours.uicontrols

import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.draratia.etours.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DialogAboutTest {

    @Test
    fun aboutShowsTheVersionsAndItsActionsWork() {
        val activity = startToGenericMap().first.get()
        shadowOf(activity).clickMenuItem(R.id.menu_about)
        AppDriver.idle()
        val dialog = (activity.supportFragmentManager.findFragmentByTag("DialogAbout") as DialogFragment).dialog!!
        assertEquals(listOf("App version", "1.3.0.8-Yerevan (68)", "Edition", "yerevan, release", "Tours version", "1",
            "Attractions version", "1", "Keys", "...I_KEY;I_KEY", "Email us", "Rate us", "Privacy policy"),
            AppDriver.texts(dialog.window!!.decorView))
        // The served review library finds no Play Store here and fails the review request.
        dialog.findViewById<Button>(R.id.about_dialog_rate_us_button).performClick()
        assertTrue(AppDriver.idleUntil { ShadowLog.getLogsForTag("AboutDialogHelper").any { it.msg.startsWith("Rate: error") } })
        dialog.findViewById<Button>(R.id.about_dialog_show_privacy_button).performClick()
        assertEquals("https://www.example.com/etours/privacy.html", shadowOf(activity).nextStartedActivity.dataString)
        dialog.findViewById<Button>(R.id.about_dialog_email_us_button).performClick()
        assertEquals("mailto:etours.yerevan@example.com", shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(dialog.isShowing)
    }
}
