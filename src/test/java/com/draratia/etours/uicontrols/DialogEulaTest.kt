package com.draratia.etours.uicontrols

import android.app.AlertDialog.BUTTON_NEGATIVE
import android.app.AlertDialog.BUTTON_POSITIVE
import android.webkit.WebView
import android.widget.CheckBox
import com.draratia.etours.*
import com.draratia.etours.utils.Preferences
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogEulaTest {

    @Test
    fun firstRunNeedsTheEulaAcceptedAndALaterStartSkipsIt() {
        var main = AppDriver.launch()
        var dialog = AppDriver.eulaDialog(main.get())!!
        assertEquals("file:///android_asset/eula.html", shadowOf(dialog.findViewById<WebView>(R.id.eula_webview)).lastLoadedUrl)
        assertFalse(dialog.getButton(BUTTON_POSITIVE).isEnabled)
        dialog.getButton(BUTTON_NEGATIVE).performClick()
        AppDriver.idle()
        assertTrue(main.get().isFinishing)
        assertFalse(Preferences.eulaAccepted)
        main.pause().stop().destroy()

        main = AppDriver.launch()
        // A rotation recreates the screen with its dialog: no refusal on the way, still one
        // dialog, and it reports the choice.
        val rotated = main.get()
        main.recreate()
        AppDriver.idle()
        assertFalse(rotated.isFinishing)
        assertEquals(1, main.get().supportFragmentManager.fragments.count { it is DialogEula })
        dialog = AppDriver.eulaDialog(main.get())!!
        dialog.findViewById<CheckBox>(R.id.eula_agree_box).isChecked = true
        assertTrue(dialog.getButton(BUTTON_POSITIVE).isEnabled)
        dialog.getButton(BUTTON_POSITIVE).performClick()
        AppDriver.idle()
        assertTrue(Preferences.eulaAccepted)
        assertEquals(EtState.LOADING_DATA, StateManager.getState())
        main.pause().stop().destroy()

        assertNull(AppDriver.eulaDialog(AppDriver.launch().get()))
        assertEquals(EtState.LOADING_DATA, StateManager.getState())
    }
}
