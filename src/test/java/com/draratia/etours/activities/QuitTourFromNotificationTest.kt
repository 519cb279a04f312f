package com.draratia.etours.activities

import com.draratia.etours.AppDriver
import com.draratia.etours.runStartedService
import com.draratia.etours.startTour
import com.draratia.etours.EtState
import com.draratia.etours.StateManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class QuitTourFromNotificationTest {
    @Test
    fun theOngoingNotificationsCloseActionEndsTheTour() {
        val controller = AppDriver.startToMap()
        AppDriver.startTour(controller.get(), 0)
        val service = AppDriver.runStartedService()

        val close = shadowOf(service).lastForegroundNotification.actions.single()
        assertEquals("Close", close.title)
        // MainActivity is single-top and in front, so the action's intent reaches its onNewIntent.
        controller.newIntent(shadowOf(close.actionIntent).savedIntent)
        AppDriver.idleUntil { StateManager.getState() == EtState.IN_AREA_MAP }

        QuitTourTest.assertQuit(controller.get())
    }
}
