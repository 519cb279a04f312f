/*
 * Checks gift offers from delivery to expiry. The first test enables gifts in remote config, signs
 * in and starts to the map. It then follows one live gift through its marker, the badge count, the
 * list popup whose row timer ticks, and its removal once its time runs out. The second test drives
 * GiftRecyclerAdapter alone with three gifts. It listens on EventBus for
 * MainActivity.EvGiftDurationExpired and checks three things: a row bound twice reports its gift's
 * expiry once, taps report the gift a row shows, and a reused row shows only its new gift's time.
 */
package com.draratia.etours.activities

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.draratia.etours.*
import com.draratia.etours.adapters.GiftRecyclerAdapter
import com.draratia.etours.data.Gifts
import com.draratia.etours.utils.convertLongToTime
import com.draratia.etours.view.GiftView
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class GiftsTest {

    /**
     * single() fails unless exactly one dialog is showing. Dismissing it keeps the next check to
     * one dialog again.
     */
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
        // The markers are re-read on every call. Gift markers are the ones tagged with a Gifts
        // object.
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
        // The popup's list is measured and laid out by hand. Without a layout pass RecyclerView
        // creates no view holders, and findViewHolderForAdapterPosition would return null.
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        val row = list.findViewHolderForAdapterPosition(0)!!.itemView
        val timeLeft = row.findViewById<TextView>(R.id.gift_duration)
        val before = timeLeft.text.toString()
        // Advancing the main looper's clock by two seconds lets the row's countdown tick, so its
        // text must change.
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

    @Test
    fun eachRowCountsDownTheGiftItShowsAndAGiftExpiresOnce() {
        // Each gift gets a sixth argument of 2, 60 or 30, titled as minutes, and the same start in
        // epoch seconds. Destructuring keeps them as soon, later and mid in list order.
        val start = System.currentTimeMillis() / 1000
        val (soon, later, mid) = listOf(2L, 60L, 30L).map { Gifts("$it", "$it min", "", "", "", it, "", 40.18, 44.51, start) }
        val expired = mutableListOf<Gifts>()
        // An anonymous subscriber collects every expiry event. It is unregistered at the end so it
        // cannot receive events in later tests.
        val bus = object { @Subscribe fun on(event: MainActivity.EvGiftDurationExpired) { expired += event.gift } }
        EventBus.getDefault().register(bus)
        val clicked = mutableListOf<Gifts>()
        val adapter = GiftRecyclerAdapter(mutableListOf(soon, later, mid))
        adapter.setOnItemClickListener(object : GiftRecyclerAdapter.OnGiftItemClickListener {
            override fun onItemClick(gifts: Gifts) { clicked += gifts }
        })
        val list = RecyclerView(AppDriver.app).apply { layoutManager = LinearLayoutManager(context); this.adapter = adapter }
        list.measure(0, 0)
        list.layout(0, 0, 1000, 1000)
        // Holders for positions 0 and 1 are cast to ItemHolder so that durationText can be read
        // later.
        val (first, second) = (0..1).map { list.findViewHolderForAdapterPosition(it) as GiftRecyclerAdapter.ItemHolder }
        val looper = shadowOf(Looper.getMainLooper())

        // A row bound again (scrolled back) counts once: its gift expires once.
        adapter.bindViewHolder(first, 0)
        looper.idleFor(Duration.ofSeconds(121))
        assertEquals(listOf(soon), expired)
        // The rows below moved up; a tap reports the gift the row shows.
        second.itemView.performClick()
        // Once soon leaves the list, holder second shows later, and the click listener receives
        // that gift.
        assertEquals(listOf(later), clicked)

        // A row reused for another gift shows that gift's time only: 29 minutes and some seconds.
        looper.idleFor(Duration.ofMillis(500))
        // Holder second is rebound to position 1, which now holds mid. Any countdown left from
        // later must no longer write into it.
        adapter.bindViewHolder(second, 1)
        looper.idleFor(Duration.ofMillis(1700))
        // Only characters 3 and 4 of the two formatted times are compared. The seconds therefore
        // may differ from the 30-second reference.
        assertEquals((29 * 60000L + 30000).convertLongToTime().substring(3, 5), second.durationText.text.substring(3, 5))
        EventBus.getDefault().unregister(bus)
    }
}
