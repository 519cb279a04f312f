/*
 * Handles Firebase Cloud Messaging callbacks. New tokens and data payloads are only logged. A
 * message with a notification part is shown as a local notification when it has a title or a body,
 * with a missing one passed as an empty string.
 */
package com.draratia.etours.service

import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.NotificationHelper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

/**
 * Top-level and public, so the name TAG is visible across the whole package.
 */
const val TAG = "FirebaseService"

class FirebaseMessagingCustomService: FirebaseMessagingService() {

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        AppLog.d(TAG, token)
    }
    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        remoteMessage.data.run {
            if (isNotEmpty())
                AppLog.d(TAG, "Message data payload: " + remoteMessage.data)
        }
        remoteMessage.notification?.run {
            val messageBody = body
            val messageTitle = title

            // When both are null nothing is shown, though the body is still logged below.
            if (messageBody != null || messageTitle != null) {
                NotificationHelper.showMessagingNotification(this@FirebaseMessagingCustomService,
                    messageBody ?: "", messageTitle ?: ""
                )
            }

            AppLog.d(TAG, "Message Notification Body: $messageBody")
        }
    }
}
