/*
 * Application subclass acting as the process-wide access point. Its constructor creates a
 * DataManager and stores itself in the companion's instance. onCreate then loads the language and
 * initializes the places client, analytics and the remote config defaults. Companion helpers read
 * that stored instance to give out context, strings, resources, analytics and a lazily built
 * Volley queue, so analytics works only after onCreate. The class also tracks which MainActivity
 * instances report themselves shown.
 */
package com.draratia.etours

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.res.Resources
import androidx.lifecycle.ViewModelProvider
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.draratia.etours.activities.MainActivity
import com.draratia.etours.data.DataManager
import com.draratia.etours.location.EtPlacesClient
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.ConfigValuesHelper
import com.draratia.etours.utils.LanguageHelper
import com.draratia.etours.utils.LOG_TAG
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.jakewharton.threetenabp.AndroidThreeTen

class EToursApp : Application() {

  private lateinit var mFirebaseAnalytics: FirebaseAnalytics
  /**
   * Insertion-ordered map from MainActivity instance to shown flag; only true is ever stored,
   * since hiding removes the entry, and entries stay until pruned.
   */
  private val mActivityShown: LinkedHashMap<Activity, Boolean> = linkedMapOf()

  val mDataManager : DataManager

  init {
    mDataManager = ViewModelProvider.AndroidViewModelFactory.getInstance(this).create(DataManager::class.java)
    // Assigned during construction, before onCreate runs, so the companion accessors work from
    // then on.
    instance = this

    AndroidThreeTen.init(this)
  }

  override fun onCreate() {

    super.onCreate()
    AppLog.i(LOG_TAG, "LIFECYCLE: App:OnCreate")

    initCrashReporting()
    LanguageHelper.loadLanguage()
    EtPlacesClient.init(applicationContext)

    mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

    setupRemoteConfig()

  }

  @Suppress("UNUSED")
  override fun onTerminate() {
    super.onTerminate()
    AppLog.i(LOG_TAG, "LIFECYCLE: App:OnTerminate")
  }

  /**
   * Applies the fetch settings and the in-app default values; both calls are asynchronous and not
   * awaited here.
   */
  private fun setupRemoteConfig() {
    val configSettings: FirebaseRemoteConfigSettings = FirebaseRemoteConfigSettings.Builder()
        .setFetchTimeoutInSeconds(3600)
        .build()

    FirebaseRemoteConfig.getInstance().setConfigSettingsAsync(configSettings)
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(ConfigValuesHelper.defaultValuesMap)
  }


  fun setMainActivityShown(activity: MainActivity, shown: Boolean) {

    // Drop destroyed or finishing activities to keep the map small.
    mActivityShown.entries.removeAll {
        it.key.isDestroyed || it.key.isFinishing
    }
    if (shown) {
      mActivityShown[activity] = true
    } else {
      // Removes only the entry equal to the given activity; an activity that is not in the map
      // leaves it unchanged.
      for (entry in mActivityShown.entries) {
        if (entry.key == activity) {
          mActivityShown.entries.remove(entry)
          break
        }
      }
    }
  }

  fun isGivenMainActivityShown(activity: MainActivity) : Boolean {

    // Drop destroyed or finishing activities to keep the map small.
    mActivityShown.entries.removeAll {
      it.key.isDestroyed || it.key.isFinishing
    }

    return mActivityShown[activity] ?: false
  }

  fun isAnyMainActivityShown() : Boolean {

    // Drop destroyed or finishing activities to keep the map small.
    mActivityShown.entries.removeAll {
      it.key.isDestroyed || it.key.isFinishing
    }

    // Counts the entries flagged true after pruning: with A shown and B hidden only A remains, so
    // the count is 1 and the result is true, but once A is finishing it is pruned and the result
    // is false.
    val isShownCount : Int = mActivityShown.filterValues{q -> q}.count()
    AppLog.i(LOG_TAG, "isAnyMainActivityShown:${isShownCount > 0}")
    return isShownCount > 0
  }

  companion object {

    internal lateinit var instance: EToursApp

    fun getInstance(): EToursApp {
      return instance
    }

    fun getAppName() : String {
      return "eTours Yerevan"
    }
    // App-wide
    fun appContext(): Context {
      return instance.applicationContext
    }

    /**
     * Delegates to the lazy instance property below, so the queue is built on first access through
     * either path.
     */
    val volleyRequestQueue: RequestQueue
      get() = instance.volleyRequestQueue

    val analytics: FirebaseAnalytics
      get() = instance.mFirebaseAnalytics

    private fun getAppShortName() : String {
      return getInstance().applicationContext.getString(R.string.app_name_prefix)
    }

    fun getString(stringID: Int): String {
      return appContext().getString(stringID)
    }

    fun getString(stringID: Int, args: Any ): String {
      return appContext().getString(stringID, args)
    }

    val resources: Resources
      get() = appContext().resources
  }

  private fun initCrashReporting() {
  }

  /**
   * Built once on first use from the application context and then reused for the app's lifetime.
   */
  val volleyRequestQueue : RequestQueue by lazy {

    // applicationContext is key, it keeps you from leaking the
    // Activity or BroadcastReceiver if someone passes one in.
    Volley.newRequestQueue(appContext())
  }
}
