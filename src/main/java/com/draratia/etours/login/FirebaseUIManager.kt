/*
 * Wraps FirebaseUI authentication for an activity. login opens the sign-in screen with email and
 * Google providers through startActivityForResult under RC_SIGN_IN_NEW, so the caller's
 * onActivityResult must match that code and pass the result intent to getResponseFromData. The
 * signed-in user is read from FirebaseAuth. Sign-out and account deletion are asynchronous, and
 * their listeners only log on completion, whether the task succeeded or failed.
 */
package com.draratia.etours.login

import android.app.Activity
import android.content.Intent
import com.draratia.etours.R
import com.draratia.etours.utils.AppLog
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser

/**
 * Manages login process
 */
class FirebaseUIManager {

  val providers = arrayListOf(
      AuthUI.IdpConfig.EmailBuilder().build(),
      AuthUI.IdpConfig.GoogleBuilder().build())


  fun login(activity: Activity) {

    activity.startActivityForResult(
        AuthUI.getInstance().createSignInIntentBuilder()
            .setAvailableProviders(providers)
            .setLogo(R.drawable.ic_start_walk)
            .build(),
        RC_SIGN_IN_NEW)
  }


  fun getResponseFromData(data: Intent?): IdpResponse? {
    return IdpResponse.fromResultIntent(data)
  }

  fun getCurrentUser(): FirebaseUser? {
    return FirebaseAuth.getInstance().getCurrentUser()
  }


  fun signout(activity: Activity) {
    AuthUI.getInstance()
        .signOut(activity)
        .addOnCompleteListener { _ ->
          AppLog.i(LOG_TAG, "Logged out")
        }
  }

  fun deleteAccount(activity: Activity) {
    AuthUI.getInstance()
        .delete(activity)
        .addOnCompleteListener { _ ->
          AppLog.i(LOG_TAG, "Deleted the existing account")
        }
  }

  companion object {
    private const val LOG_TAG = "FirebaseUIManager"

    /**
     * Request code that the launching activity's onActivityResult must compare against to
     * recognise the sign-in result.
     */
    const val RC_SIGN_IN_NEW = 59139
  }
}
