/*
 * Drives the Firebase sign-in flow from the gift prompt. It checks that the signed-in user reaches
 * the main activity and that the gift cloud function answers for that user. It then checks that
 * log-out, a second sign-in and account deletion change FirebaseAuth's current user as expected.
 * signInFromTheGiftPrompt builds the sign-in activity itself and hands its result back to the main
 * activity.
 */
package com.draratia.etours.login

import android.app.AlertDialog
import com.draratia.etours.*
import com.draratia.etours.activities.MainActivity
import com.draratia.etours.data.CloudFunctionsAPI
import com.draratia.etours.data.Gifts
import com.draratia.etours.view.GiftView
import com.firebase.ui.auth.KickoffActivity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SignInTest {

    /** A gift tap while signed out asks to sign in; its button goes through the sign-in screen. */
    private fun signInFromTheGiftPrompt(activity: MainActivity) {
        activity.findViewById<GiftView>(R.id.main_gift_view).performClick()
        AppDriver.idle()
        val prompt = AppDriver.shownDialogs().last() as AlertDialog
        // texts lists the visible texts in layout order, and the prompt's message is the second of
        // them.
        assertEquals("Sign in to see your gifts.", AppDriver.texts(prompt.window!!.decorView)[1])
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppDriver.idle()
        val request = shadowOf(activity).nextStartedActivityForResult
        // The sign-in activity is set up by hand, and its result code and intent reach the main
        // activity through receiveResult, as they would after a start for result.
        val signIn = shadowOf(Robolectric.buildActivity(KickoffActivity::class.java, request.intent).setup().get())
        shadowOf(activity).receiveResult(request.intent, signIn.resultCode, signIn.resultIntent)
        AppDriver.idle()
    }

    @Test
    fun signInKeepsTheTokenForTheGiftFunctionAndSignOutAndDeleteWork() {
        FirebaseRemoteConfig.setRemoteValues(mapOf("GIFTS_FUNCTIONALITY_SUPPORT" to true))
        val activity = startToGenericMap().first.get()
        signInFromTheGiftPrompt(activity)
        val user = FirebaseAuth.getInstance().currentUser
        assertNotNull(user)
        assertSame(user, activity.mFireBaseCurrentUser)
        // The gift function answers the user's token.
        var gifts: List<Gifts>? = null
        // getGifts suspends, so it runs in a coroutine while idleUntil turns the main looper until
        // the list is set or the default 15 seconds pass.
        GlobalScope.launch { gifts = CloudFunctionsAPI.getGifts() }
        assertTrue(AppDriver.idleUntil { gifts != null })
        assertEquals(listOf("Free coffee", "Souvenir discount"), gifts!!.map { it.title })

        activity.logOut()
        assertNull(FirebaseAuth.getInstance().currentUser)
        signInFromTheGiftPrompt(activity)
        // The same user object comes back after log-out, so logging out keeps the account, unlike
        // deleteAccount below.
        assertSame(user, FirebaseAuth.getInstance().currentUser)
        activity.deleteAccount()
        AppDriver.idle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        FirebaseAuth.getInstance().signInLocalUser() // the account is gone: signing in makes a new one
        assertNotSame(user, FirebaseAuth.getInstance().currentUser)
    }
}
