package com.draratia.etours.uicontrols

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.draratia.etours.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class TourBarPreviewTest {
    @Test
    fun aCircularTourPreviewStartsNearestTheUserAndClosesWithTheBar() {
        val activity = AppDriver.startToMap().get()
        val map = activity.map()
        AppDriver.selectTour(activity, 1)

        // The user stands nearest Northern Avenue: the loop starts there and keeps its order.
        val tour = EToursApp.instance.mDataManager.currentTour!!
        assertEquals(listOf("Northern Avenue", "Moscow Cinema", "History Museum"), map.markers.map { it.title })
        // Nothing is walked yet: one line, all of it ahead, from the first stop to the last.
        assertEquals(listOf("${tour.tourStops.first().latLng} to ${tour.tourStops.last().latLng}"),
            map.polylines.map { "${it.points.first()} to ${it.points.last()}" })
        assertTrue(tour.calcTourBounds().contains(map.cameraPosition.target))
        assertEquals("Preview: Around the Square", activity.findViewById<TextView>(R.id.main_toolbar_status).text)
        assertEquals("Tour length: 0.3 mi", activity.findViewById<TextView>(R.id.main_tour_distance).text)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.main_start_tour).visibility)

        activity.findViewById<RecyclerView>(R.id.tour_list).findViewHolderForAdapterPosition(1)!!
            .itemView.findViewById<View>(R.id.tour_info_button).performClick()
        assertEquals("About Around the Square", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tour_title).text)
        ShadowDialog.getLatestDialog().dismiss()

        activity.findViewById<View>(R.id.switch_mode).performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        AppDriver.idleUntil { StateManager.getState() == EtState.IN_AREA_MAP }
        assertNull(EToursApp.instance.mDataManager.currentTour)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.main_start_tour).visibility)
        assertTrue(map.polylines.isEmpty())
    }
}
