package com.draratia.etours.activities

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draratia.etours.*
import com.draratia.etours.data.Gifts
import com.draratia.etours.view.GiftView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GiftsTest {

    private fun shownGift() = AppDriver.shownDialogs().single().let {
        it.dismiss()
        it.findViewById<TextView>(R.id.gift_dialog_info_title).text.toString()
    }

    @Test
    fun liveGiftsShowAndLeaveWhenTheyExpire() {
        FirebaseRemoteConfig.setRemoteValues(mapOf("GIFTS_FUNCTIONALITY_SUPPORT" to true))
        FirebaseAuth.getInstance().signInLocalUser() // signed in on an earlier run
        val (controller, map) = startToGenericMap()
        val activity = controller.get()
        fun giftMarkers() = map.markers.filter { it.tag is Gifts }
        // Of the two gifts the gift function sends, only the live one.
        assertTrue(AppDriver.idleUntil { giftMarkers().isNotEmpty() })
        assertEquals(listOf("Free coffee"), giftMarkers().map { it.title })
        val badge = activity.findViewById<TextView>(R.id.gift_badge)
        assertTrue(badge.isShown)
        assertEquals("1", badge.text.toString())
        map.performMarkerClick(giftMarkers().single())
        AppDriver.idle()
        assertEquals("Free coffee", shownGift())

        // The badge opens the list, whose row counts down and opens the gift too.
        activity.findViewById<GiftView>(R.id.main_gift_view).performClick()
        AppDriver.idle()
        val popup = shadowOf(AppDriver.app).latestPopupWindow
        val list = popup.contentView.findViewById<RecyclerView>(R.id.gift_offers_recycler_view)
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val timeLeft = row.findViewById<TextView>(R.id.gift_duration)
        val before = timeLeft.text.toString()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertNotEquals(before, timeLeft.text.toString())
        row.performClick()
        AppDriver.idle()
        assertEquals("Free coffee", shownGift())

        // Its ten hours run out: the row, the badge and the marker go.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(10))
        assertEquals(0, list.adapter!!.itemCount)
        assertFalse(popup.isShowing || badge.isShown)
        assertTrue(giftMarkers().isEmpty())
    }
}
