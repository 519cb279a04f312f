/*
 * Checks the attraction markers at the stored attraction level 5. It covers which titled markers
 * and which cluster show, and that tapping the cluster zooms in and splits it. It also checks that
 * the museum marker gets its loaded picture as icon. Last, tapping a marker opens its info dialog,
 * whose More info button opens the place details dialog. The icon helper reads the marker's
 * private icon field and that field's bitmap by reflection.
 */
package com.draratia.etours.map.clustering

import android.graphics.Bitmap
import android.graphics.Color
import android.webkit.WebView
import android.widget.Button
import androidx.preference.PreferenceManager
import com.draratia.etours.*
import com.google.android.gms.maps.model.Marker
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AttractionsTest {

    /** The picture the map stand-in shows for a marker. */
    private fun icon(marker: Marker): Bitmap? {
        // Returns null while the marker has no icon yet, so the idleUntil wait below keeps polling
        // instead of failing.
        val descriptor = Marker::class.java.getDeclaredField("icon").apply { isAccessible = true }.get(marker) ?: return null
        return descriptor.javaClass.getDeclaredField("bitmap").apply { isAccessible = true }.get(descriptor) as Bitmap?
    }

    @Test
    fun attractionsAtTheChosenLevelAreClusteredAndOpenTheirInfo() {
        // The level is written before the start, so the map's first set of markers already uses
        // it.
        PreferenceManager.getDefaultSharedPreferences(AppDriver.app).edit().putInt("attraction_level", 5).commit()
        val map = startToGenericMap().second
        fun titles() = map.markers.map { it.title }.toSet()
        // Importance 5 and above; the museum and the square lie close together and make one cluster.
        assertEquals(setOf("Opera House", "Cascade Complex", "Tamanyan Statue", null), titles())
        val zoom = map.cameraPosition.zoom
        // The cluster is the only marker without a title; clicking it must raise the zoom and show
        // its two members as their own markers.
        map.performMarkerClick(map.markers.single { it.title == null })
        AppDriver.idle()
        assertTrue(map.cameraPosition.zoom > zoom)
        assertEquals(setOf("Opera House", "Cascade Complex", "Tamanyan Statue", "History Museum of Armenia", "Republic Square"), titles())
        // The museum's picture, from its icon URL, becomes its marker's icon.
        val museum = map.markers.single { it.title == "History Museum of Armenia" }
        // The centre pixel is compared with a fixed colour; idleUntil returns false after its
        // default 15 seconds if the picture never arrives.
        assertTrue(AppDriver.idleUntil { icon(museum)?.run { getPixel(width / 2, height / 2) } == Color.rgb(0x96, 0x50, 0xa0) })

        map.performMarkerClick(map.markers.single { it.title == "Opera House" })
        AppDriver.idle()
        val dialog = AppDriver.shownDialogs().single()
        assertEquals(listOf("Opera House", "More info", "Close"), AppDriver.texts(dialog.window!!.decorView))
        // The dialog's WebView must have loaded the opera stop's page.
        assertEquals("http://127.0.0.1:8765/content/yerevan/en/pages/stop-opera.html",
            shadowOf(dialog.findViewById<WebView>(R.id.stop_web_view)).lastLoadedUrl)
        // More info: the attraction's place from the Places service.
        dialog.findViewById<Button>(R.id.more_info).performClick()
        // More info opens a second dialog only after the Places details answer arrives, so the
        // test waits until two dialogs are shown.
        assertTrue(AppDriver.idleUntil { AppDriver.shownDialogs().size == 2 })
        assertEquals("Armenian National Opera and Ballet Theatre",
            AppDriver.shownDialogs()[1].findViewById<android.widget.TextView>(R.id.more_info_name).text.toString())
        // Close must dismiss the attraction dialog.
        dialog.findViewById<Button>(R.id.dialog_attraction_close_action).performClick()
        assertFalse(dialog.isShowing)
    }
}
