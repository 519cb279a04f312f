/*
 * Reaches a tour stop while the app is in the background and then opens the app from the
 * notification. Staying at the stop posts one notification on an existing channel and leaves the
 * current stop unchanged. Sending the notification's intent starts MainActivity. That intent is
 * delivered to the same activity as a new intent, and after another dwell the stop's details show,
 * the tour moves to the next stop and the notification is gone.
 */
package com.draratia.etours.location

import android.app.NotificationManager
import android.content.Context
import com.draratia.etours.AppDriver
import com.draratia.etours.EToursApp
import com.draratia.etours.activities.MainActivity
import com.draratia.etours.dwell
import com.draratia.etours.stayAt
import com.draratia.etours.startTour
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The user reaches a stop with the app in the background, then taps the notification. */
@RunWith(RobolectricTestRunner::class)
class BackgroundNotificationsTest {
    @Test
    fun dwellInTheBackgroundNotifiesAndTheTapOpensTheStop() {
        val controller = AppDriver.startToMap()
        val activity = controller.get()
        AppDriver.startTour(activity, 0)
        // Pausing and stopping the activity puts the app in the background before the user reaches
        // the stop.
        controller.pause().stop()
        AppDriver.stayAt(40.189, 44.5153) // stop-cascade

        assertEquals(listOf("eTours Yerevan: You have reached Cascade Stairs"), AppDriver.notifications())
        val manager = AppDriver.app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val notification = manager.activeNotifications.single().notification
        assertNotNull(manager.getNotificationChannel(notification.channelId))
        // In the background the current stop stays stop-cascade, since no dialog has been shown
        // for it yet.
        assertEquals("stop-cascade", EToursApp.instance.mDataManager.findCurrentStop()!!.stopData.stopId)

        // Sending the content intent stands for the user's tap; Robolectric records the activity
        // start it makes.
        notification.contentIntent.send()
        val tap = shadowOf(AppDriver.app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        // The tap's intent reaches the existing activity through newIntent and is not a new
        // launch.
        controller.restart().newIntent(tap).resume()
        AppDriver.dwell() // still at the stop

        // The original activity is used because restart keeps the same instance.
        assertTrue(activity.mCurrentStopDetailsDialog!!.isShowing)
        assertTrue(AppDriver.texts(activity.mCurrentStopDetailsDialog!!.window!!.decorView).contains("Cascade Stairs"))
        assertEquals("stop-tamanyan", EToursApp.instance.mDataManager.findCurrentStop()!!.stopData.stopId)
        // Once the stop is shown in the app, its notification is cleared.
        assertEquals(listOf<String>(), AppDriver.notifications())
    }
}
