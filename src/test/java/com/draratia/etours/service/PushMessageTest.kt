package com.draratia.etours.service

import android.content.Intent
import androidx.core.os.bundleOf
import com.draratia.etours.AppDriver
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PushMessageTest {

    private fun receive(vararg message: Pair<String, String>) =
        Robolectric.buildService(FirebaseMessagingCustomService::class.java, Intent().putExtras(bundleOf(*message))).create().startCommand(0, 1)

    @Test
    fun aMessageWithANotificationPartShowsIt() {
        receive("offer" to "coffee")
        assertEquals(emptyList<String>(), AppDriver.notifications())
        receive("notification.title" to "New tour", "notification.body" to "Try the Cascade walk")
        assertEquals(listOf("New tour: Try the Cascade walk"), AppDriver.notifications())
    }
}
