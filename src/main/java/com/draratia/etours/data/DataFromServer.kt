/*
 * Fetches app settings, walking tours and attractions as JSON through the shared Volley queue, or
 * reads them from the Volley cache or from files in app storage, and keeps the parsed results for
 * the rest of the app to read. loadDataFromServer loads Settings first and then settles a content
 * language from the saved locale, the only listed locale, a picker dialog or the default locale.
 * It then chains loadWalkingTours and loadAttractions through callbacks before reporting through
 * doneCallback. The versions held in Settings are compared with versions saved in Preferences to
 * decide whether tours and attractions are read from storage. The tour and attraction accessors
 * read lateinit fields, so they throw until the matching load has succeeded.
 */
package com.draratia.etours.data

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.location.Location
import com.android.volley.Cache
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.draratia.etours.BuildConfig
import com.draratia.etours.EToursApp
import com.draratia.etours.R
import com.draratia.etours.location.WalkingTour
import com.draratia.etours.map.getLatLng
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.appContext
import com.draratia.etours.utils.LOG_TAG
import com.draratia.etours.utils.isFinishingOrDestroyed
import com.draratia.etours.utils.LanguageDialogHelper
import com.draratia.etours.utils.LanguageHelper
import com.draratia.etours.utils.Preferences
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.maps.android.SphericalUtil
import org.json.JSONObject
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.io.OutputStreamWriter
import java.util.Calendar

/**
 * Loads settings, walking tours and attractions from the server and keeps them,
 * so there is a single place where the data is maintained, with getter methods as its API.
 */
class DataFromServer {
    /**
     * Set only after both tours and attractions have loaded, and only after doneCallback(true)
     * returns, so code running inside that callback still reads false.
     */
    var isLoaded = false
        private set
    /**
     * Hands out the one Settings instance that loadSettings fills in place; outside code can read
     * its values but not set them.
     */
    val settings: Settings
        get() = mSettings
    /**
     * Values parsed from the settings JSON. Every setter is private, so parseSettingResponse is
     * the only way they change.
     */
    class Settings{
        var version = 0
            private set
        var attractionsVersion = 0
            private set
        var  tourVersion = 0
            private set
        var defaultLocaleIndex: Int = 0
            private set
        var zoomMin: Int = 0
            private set
        var zoomMax: Int= 0
            private set
        var localesList: List<Locale> = emptyList()
            private set

        /**
         * lateinit: reading either corner, or calling any method that uses them, before a
         * successful parse throws UninitializedPropertyAccessException.
         */
        lateinit var mapLocationBottomLeft : LatLng
            private set
        lateinit var mapLocationTopRight: LatLng
            private set

        /**
         * Expects version, attractionsVersion, tourVersion, defaultLocaleIndex and a locales array
         * at the top level, and the corners and zoom limits inside mapSettings. Fields are
         * assigned one by one, so a failure partway keeps the values already assigned. A null root
         * or any exception makes it return false.
         */
        internal  fun parseSettingResponse(root: JSONObject?): Boolean {
            return try {
                if(root != null){
                    version  = root.getInt("version")
                    attractionsVersion  = root.getInt("attractionsVersion")
                    tourVersion  = root.getInt("tourVersion")

                    // map
                    val mapSetting = root.getJSONObject("mapSettings")
                    // Read from the root object, not from mapSettings.
                    defaultLocaleIndex = root.getInt("defaultLocaleIndex")

                    // Corners arrive as "lat,lng" strings, for example "10.5,20.25", and are
                    // parsed by parseLocation.
                    var str = mapSetting.getString("mapLocationBottomLeft")
                    mapLocationBottomLeft = parseLocation(str)
                    str = mapSetting.getString("mapLocationTopRight")
                    mapLocationTopRight = parseLocation(str)
                    zoomMin = mapSetting.getInt("zoomMin")
                    zoomMax = mapSetting.getInt("zoomMax")

                    localesList = Locale.fromJson(root.getJSONArray("locales"))
                    AppLog.d("locales", localesList.toString())
                    true
                }else{
                    AppLog.e(LOG_TAG, "LATEINIT:${Thread.currentThread()} Error happened - settings root is null")
                    false
                }
            } catch (e: Throwable) {
                AppLog.e(e, LOG_TAG, "Failed to parse map settings from the server")
                false
            }
        }

        /**
         * Throws IndexOutOfBoundsException when defaultLocaleIndex is outside localesList. This
         * includes any call made before settings are parsed, when the list is still empty.
         */
        val defaultLocale : Locale
        get() = localesList[defaultLocaleIndex]

        /**
         * The lazy delegate is local, so the bounds are rebuilt on every call. LatLngBounds
         * rejects a bottom-left corner whose latitude is above the top-right one, and a point on
         * the edge counts as inside.
         */
        fun isLocationInMapBounds(loc: Location): Boolean{
            val bounds by lazy {
                LatLngBounds(
                    mapLocationBottomLeft,
                    mapLocationTopRight
                )
            }

            return bounds.contains(loc.getLatLng())
        }
        /**
         * Same check for a LatLng already at hand; distanceFromMapZoneInM uses this overload.
         */
        fun isLocationInMapBounds(latLng: LatLng): Boolean{
            val bounds by lazy {
                LatLngBounds(
                    mapLocationBottomLeft,
                    mapLocationTopRight
                )
            }

            return bounds.contains(latLng)
        }

        /**
         * Returns 0 for a point inside the bounds. Otherwise it clamps the point to the nearest
         * point of the rectangle and returns the great-circle distance to it in meters. With the
         * box at latitudes 10..20 and longitudes 30..40, the point (5, 35) clamps to (10, 35), and
         * the point (5, 25) clamps to the corner (10, 30).
         */
        fun distanceFromMapZoneInM(curLatLng: LatLng): Double{
            if(isLocationInMapBounds(curLatLng)) return 0.0

            // nearest point of the map zone
            var nearestLat = 0.0
            var nearestLng = 0.0
            var quadrant = 0
            with(curLatLng){

                // Min and max are taken from both corners, so the clamping works whichever corner
                // holds the larger value.
                val maxLat = Math.max(mapLocationTopRight.latitude, mapLocationBottomLeft.latitude)
                val minLat = Math.min(mapLocationTopRight.latitude, mapLocationBottomLeft.latitude)
                val maxLng = Math.max(mapLocationTopRight.longitude, mapLocationBottomLeft.longitude)
                val minLng = Math.min(mapLocationTopRight.longitude, mapLocationBottomLeft.longitude)
                // Corner regions must be tested before edge regions. A bottom-left point also
                // satisfies latitude < minLat, so without this order it would be clamped as bottom
                // center and keep its own longitude. The quadrant number only feeds the log line.
                when{
                    latitude < minLat && longitude < minLng -> {
                        // bottom left
                        nearestLat = minLat
                        nearestLng = minLng
                        quadrant = 1
                    }
                    latitude < minLat && longitude > maxLng -> {
                        // bottom right
                        nearestLat = minLat
                        nearestLng = maxLng
                        quadrant = 2
                    }

                    latitude > maxLat && longitude < minLng -> {
                        // top left
                        nearestLat = maxLat
                        nearestLng = minLng
                        quadrant = 3
                    }
                    latitude > maxLat && longitude > maxLng -> {
                        // top right
                        nearestLat = maxLat
                        nearestLng = maxLng
                        quadrant = 4
                    }
                    latitude < minLat -> {
                        // bottom center
                        nearestLat = minLat

                        nearestLng = longitude
                        quadrant = 5
                    }
                    latitude > maxLat -> {
                        // top center
                        nearestLat = maxLat

                        nearestLng = longitude
                        quadrant = 6
                    }
                    longitude < minLng -> {
                        // left (center)
                        nearestLat = latitude

                        nearestLng = minLng
                        quadrant = 7
                    }
                    longitude > maxLng    -> {
                        // right (center)
                        nearestLat = latitude

                        nearestLng = maxLng
                        quadrant = 8
                    }
                    else -> {
                        // Reached only when the point lies within both min/max ranges and still
                        // failed the bounds check above.
                        throw AssertionError("We should have covered all the cases")
                    }

                }
            }

            // distanceTo wraps SphericalUtil.computeDistanceBetween, which measures along the
            // sphere in meters.
            val distance = curLatLng.distanceTo(
                LatLng(
                    nearestLat,
                    nearestLng
                )
            )

            // Rounds to 100 m steps and shows kilometers with one decimal: 12345 m becomes
            // round(123.45) = 123, then 12.3 km.
            AppLog.i(LOG_TAG, "distance " + Math.round(distance / 100) / 10.0 + "km  from quadrant ${quadrant}" )

            return distance
        }


        /**
         * Only the first two comma-separated parts are used. Fewer parts or non-numeric text
         * throw, which parseSettingResponse turns into false.
         */
        private fun parseLocation(locStr: String) : LatLng{
            val latLng = locStr.split(",")
            return LatLng(latLng[0].toDouble(), latLng[1].toDouble())
        }

        /**
         * Averages the two corners coordinate by coordinate: corners (10, 30) and (20, 40) give
         * (15, 35).
         */
        fun calcMapAreaCenter() : LatLng{
            return LatLng(
                mapLocationBottomLeft.latitude / 2 + mapLocationTopRight.latitude / 2,
                mapLocationBottomLeft.longitude / 2 + mapLocationTopRight.longitude / 2
            )
        }

    }
    /**
     * Created once and reused, so a repeated settings load overwrites the same object.
     */
    private val mSettings = Settings()

    /**
     * Filled by loadAttractions; the attractions getter throws until then.
     */
    private lateinit var mAttractionsList: List<Attraction>
    /**
     * Set first from the tour JSON's own "version" field. On the server path it is then replaced
     * right away with the settings tourVersion.
     */
    private var mWalkingToursVersion: Int = 0
    /**
     * Changed only when attractions come from the server; the storage path leaves it unchanged.
     */
    private var mAttractionsVersion = 0

    /**
     * Filled by parseWalkingTourCollection; getWalkingTour, walkingTourListSize and findTourById
     * throw until then.
     */
    private lateinit var mAllWalkingToursCollection: List<WalkingTour>
    companion object{
        private const val LOG_TAG = "DataFromServer"
        // Compared in cacheExpired with the whole minutes elapsed since the cached entry's server
        // date.
        private const val VOLLEY_CACHE_TIMEOUT_MINS = 5
        private const val SERVER_PATH_ATTRACTION = "attractions"
        // File name in app storage. SERVER_PATH_ATTRACTION also serves as the URL section and as
        // the JSON array key.
        private const val INTERNAL_ATTRACTION_PATH = "${SERVER_PATH_ATTRACTION}.txt"

        private const val INTERNAL_WALKING_TOURS_PATH = "walkingTours.txt"
        private const val SERVER_PATH_WALKING_TOUR_PREFIX = "walking_tours"
        private const val SERVER_PATH_SETTINGS = "settings"
        //location
        val JSON_LAT = "coordinate_lat"
        val JSON_LONG = "coordinate_long"
    }

    /**
     * Starts the whole load. If settings fail, doneCallback is never called. Instead, while the
     * activity is still alive, a dialog is shown whose Close button finishes the activity.
     */
    fun loadDataFromServer(activity: Activity,
                           statusUpdateCallback: (messageId: Int) -> Unit,
                           doneCallback: (success: Boolean) -> Unit) {

        // 1) First loading Settings - on callback we are making description according to the loading settings

        AppLog.i(LOG_TAG, "loadAllDataFromServer")
        loadSettings{ settingLoadingSuccess ->
            AppLog.d(LOG_TAG,"LATEINIT: loadSetting callback with $settingLoadingSuccess")
            // Clears the failure flag that loadWalkingTours, loadAttractions and
            // loadFileFromFlavorFolder read when deciding whether to use stored data.
            if (settingLoadingSuccess) {
                // In case there was error, saved in the shared preferences
                // saved failed attempt make switch in behavior to load data from local storage to get app as stable as possible
                Preferences.saveDataLoadingCrashed(false)
               val appContentLocale = LanguageHelper.sAppContentLocale
               AppLog.d(LOG_TAG, "1. Locale are ${appContentLocale?.language}")
               // Nothing can be done without settings
               if(appContentLocale == null){
                   // Here we were unable to load saved language
                   if(localesList.size == 1){
                       AppLog.d(LOG_TAG, "2. Locale are")
                       // With only one locale there is nothing to choose, so it is saved as the
                       // language and loading proceeds without a dialog.
                       Preferences.saveDefaultLanguage(localesList[0].language)
                       loadDefaultAppLocale(statusUpdateCallback, doneCallback)
                   }else {
                       // The picker is shown only while the activity is alive. Otherwise only a
                       // Crashlytics log line is written, and neither callback runs.
                       val langDialogHelper = LanguageDialogHelper(activity, localesList)

                       if (!activity.isFinishingOrDestroyed()) {
                           FirebaseCrashlytics.getInstance()
                               .log("LanguageHelperDialog: Activity is not killed")
                           // A chosen locale is saved and applied before loading; a null choice
                           // falls back to the settings default locale.
                           langDialogHelper.openDialog { locale ->
                               if (locale != null) {
                                   AppLog.d(LOG_TAG, "3. Locale are ${locale.language}")
                                   Preferences.saveDefaultLanguage(locale.language)
                                   setProperAppLocale(locale)
                                   loadAllServerDataForLanguage(
                                       locale.language,
                                       statusUpdateCallback,
                                       doneCallback
                                   )
                               } else {
                                   AppLog.d(LOG_TAG, "4. Locale are")
                                   loadDefaultAppLocale(statusUpdateCallback, doneCallback)
                               }
                           }
                       } else {
                           FirebaseCrashlytics.getInstance()
                               .log("LanguageHelperDialog: Activity is killed")
                       }
                   }
               }else {
                   // Here we loaded locale so we can load all data from server
                   loadAllServerDataForLanguage(appContentLocale.language, statusUpdateCallback, doneCallback)
               }

            } else {
                // We did not initialized settings so we are not ready to notify that loading process is done.

                // saved failed attempt make switch in behavior to load data from local storage to get app as stable as possible
                Preferences.saveDataLoadingCrashed(true)
                AppLog.i(LOG_TAG, "Here we can't Load walking tour")
                if(!activity.isFinishingOrDestroyed()){
                    AlertDialog.Builder(activity).apply {
                        setMessage(R.string.spalsh_error_loading_waling_tours)
                        setPositiveButton("Close") { dialog, which->
                            activity.finish()
                        }
                    }.show()
                }

            }
        }
    }

  private fun loadAllServerDataForLanguage(language: String, statusUpdateCallback: (messageId: Int) -> Unit,
                                   doneCallback: (success: Boolean) -> Unit) {
      AppLog.d(LOG_TAG,"LATEINIT: Calling loadAllDataFromServer")
      // now we are fully ready to load all data from server
      loadAllDataFromServer(language , statusUpdateCallback, doneCallback)
  }


    /**
     * Settings use a URL without a language segment. The first lambda passes on network failures
     * from loadFileFromFlavorFolder; the second parses the JSON and reports parse failures as
     * false.
     */
    private fun loadSettings(callback: (Boolean) -> Unit) = loadFileFromFlavorFolder(makeUrl(
        SERVER_PATH_SETTINGS), {success->
        callback(success)
    }) { root ->

        if (mSettings.parseSettingResponse(root)) {
            AppLog.d(LOG_TAG,"LATEINIT:${Thread.currentThread()} Success parsing settings from server")
            callback(true)
        } else {
            AppLog.d(LOG_TAG,"LATEINIT:${Thread.currentThread()} Error parsing settings from server")
            reportFatalError(root.toString(), makeUrl(SERVER_PATH_SETTINGS))
            callback(false)
        }
    }

    /**
     * Tours and attractions load one after the other, each starting from the previous callback.
     * The first failure ends the chain with doneCallback(false), and no further status updates are
     * sent.
     */
    private fun loadAllDataFromServer(language: String, statusUpdateCallback: (messageId: Int) -> Unit,
                                      doneCallback: (success: Boolean) -> Unit){
        /*
         * METHODS ARE ASYNCHRONOUS SO IT SHOULD LOAD ONE BY ONE
         * IT SHOULD CALL CALLBACK AFTER ALL DATA LOADED (ON THE LAST METHOD)
         */
        AppLog.i("language", language)

        statusUpdateCallback(R.string.splash_status_loading_walking_tours)
        loadWalkingTours(language) { walkingToursLoadingSuccess ->
            if (!walkingToursLoadingSuccess) {
                doneCallback(false)
            } else {
                statusUpdateCallback(R.string.splash_status_loading_attractions)
                AppLog.i(LOG_TAG, "Loading attractions")
                loadAttractions(language) { attractionsLoadedSuccess ->
                    if (!attractionsLoadedSuccess) {
                        doneCallback(false)
                    } else {
                        doneCallback(true)
                        isLoaded = true
                    }
                }
            }
        }
    }

    /**
     * Applies the default locale from settings and loads content for it; it saves nothing to
     * Preferences itself.
     */
    private fun loadDefaultAppLocale(statusUpdateCallback: (messageId: Int) -> Unit,
                                      doneCallback: (success: Boolean) -> Unit){
        // We are setting default app settings
        setProperAppLocale(defaultLocale)
        // and loading all data from server as it languages was initialized
        loadAllServerDataForLanguage(defaultLocale.language, statusUpdateCallback, doneCallback)
    }

    private fun setProperAppLocale(locale: Locale){
        LanguageHelper.setLanguage(locale)
    }

    /**
     * Reads tours from app storage only when the settings tourVersion equals the saved version,
     * debug mode is off and the failure flag is set. Every other case fetches the
     * language-specific tour file.
     */
    private fun loadWalkingTours(language: String, doneCallback: (Boolean) -> Unit) {
        val tourVersion = mSettings.tourVersion
        // in case if version of tours didn't change load walking tour list from the storage

        if (tourVersion == Preferences.getSavedTourVersion() && !Preferences.isInDebugMode() && Preferences.getDataLoadingCrashed()) {
            AppLog.i(LOG_TAG, "Here we are loading walking tours from Internal Storage")

            // readFromFile gives an empty string when the file is missing, and JSONObject throws
            // on empty or malformed text; nothing in this method catches that.
            val savedData = readFromFile(INTERNAL_WALKING_TOURS_PATH)

            val savedObject = JSONObject(savedData)
            if (parseWalkingTourCollection(savedObject)) {
                doneCallback(true)
            } else {
                doneCallback(false)
            }
        } else {
            loadFileFromFlavorFolder(
                makeUrl(language,SERVER_PATH_WALKING_TOUR_PREFIX),
                doneCallback,
                { json ->
                    if (json != null) {
                        AppLog.i(LOG_TAG, "Here we are loading walking tours from server")

                        // The parse result is held while the version is stored and the raw JSON is
                        // written to storage; only after that is success or failure reported.
                        val success = parseWalkingTourCollection(json)
                        // save data to Internal Directory
                        mWalkingToursVersion = mSettings.tourVersion
                        writeToFile(json.toString(), INTERNAL_WALKING_TOURS_PATH )
                        Preferences.saveTourVersion(mWalkingToursVersion)

                        if (success) {
                            AppLog.d(LOG_TAG,"LATEINIT:${Thread.currentThread()} Success parsing walking tours from server")
                            doneCallback(true)
                        } else {
                            AppLog.d(LOG_TAG,"LATEINIT:${Thread.currentThread()} Error parsing walking tours from server")
                            reportFatalError(json.toString(), SERVER_PATH_WALKING_TOUR_PREFIX)
                            doneCallback(false)
                        }
                    }else{
                        doneCallback(false)
                    }
                })
        }

    }

    private fun loadAttractions(language: String, callback: (Boolean) -> Unit) {
        val attractionsVersion = mSettings.attractionsVersion
        // Same storage rule as loadWalkingTours, keyed on attractionsVersion.
        if (attractionsVersion == Preferences.getSavedAttractionVersion() && !Preferences.isInDebugMode() && Preferences.getDataLoadingCrashed()) {
            AppLog.i(LOG_TAG, "Here we are loading attractions from Internal Storage")
            val savedData = readFromFile(INTERNAL_ATTRACTION_PATH)

            val savedObject = JSONObject(savedData)
            // Exceptions from a missing array or from Attraction.fromJson are not caught here.
            mAttractionsList = Attraction.fromJson(savedObject.getJSONArray(SERVER_PATH_ATTRACTION))
            callback(true)
        } else {
            loadFileFromFlavorFolder(
                makeUrl(language,SERVER_PATH_ATTRACTION),
                callback,
            { json ->
                if(json != null){
                    AppLog.i(LOG_TAG, "Here we are loading attractions from Server")
                    mAttractionsVersion = mSettings.attractionsVersion

                    // The attraction list is read from the "attractions" array, while the whole
                    // response is written to storage.
                    mAttractionsList = Attraction.fromJson(json.getJSONArray(SERVER_PATH_ATTRACTION))
                    // save data to Internal Directory
                    writeToFile(json.toString(), INTERNAL_ATTRACTION_PATH )
                    Preferences.saveAttractionsVersion(mAttractionsVersion)
                    callback(true)
                }else{
                    callback(false)
                }

            })
        }

    }

    /**
     * Stores raw JSON text in app-private storage under the name that readFromFile later reads.
     */
    private fun writeToFile(data: String, storageName: String) {
        try {
            // MODE_PRIVATE replaces any existing file. Only IOException is caught and logged; a
            // null appContext throws NullPointerException to the caller.
            val outputStreamWriter = OutputStreamWriter(
                appContext!!.openFileOutput(
                    storageName,
                    Context.MODE_PRIVATE
                )
            )
            outputStreamWriter.write(data)
            outputStreamWriter.close()
        } catch (e: IOException) {
            AppLog.i("Exception", "File write failed: $e")
        }

    }

    /**
     * Returns an empty string, after logging the outcome, when the file is missing or cannot be
     * read. On success the whole content is logged.
     */
    private fun readFromFile(storageName: String): String {
        var ret = ""
        try {
            val inputStream: InputStream? = appContext!!.openFileInput(storageName)
            if (inputStream != null) {
                // use closes the reader, and with it the stream, once the text has been read.
                ret = inputStream.bufferedReader().use { it.readText() }
                inputStream.close()
            }
        } catch (e: FileNotFoundException) {
            AppLog.i("login activity", "File not found: $e")
        } catch (e: IOException) {
            AppLog.i("login activity", "Can not read file: $e")
        }

        AppLog.i(LOG_TAG, "Data from server: " + ret)

        return ret
    }

    /**
     * Success reaches jsonCallback and failure reaches callback(false). A request is queued when
     * no cache entry exists or debug mode is on. When the entry is older than the timeout and the
     * failure flag is set, the whole Volley cache is cleared (not just this path) and the request
     * is queued. Otherwise the cached bytes are parsed and jsonCallback runs at once on the
     * calling thread.
     */
    private fun loadFileFromFlavorFolder(path: String, callback: (Boolean) -> Unit, jsonCallback: (JSONObject?) -> Unit){
        // In debug mode the data is not cached by volley
        try {
            val requestQueue = EToursApp.volleyRequestQueue

            AppLog.d(LOG_TAG,"LATEINIT:${Thread.currentThread()} Making volley request to load from ${path}")
            val jsObjRequest = JsonObjectRequest(
                Request.Method.GET,
                path, null,
                Response.Listener<JSONObject> { json ->
                    AppLog.d(LOG_TAG,"LATEINIT:${Thread.currentThread()} Parsing volley request result")
                    jsonCallback(json)
                }, Response.ErrorListener { error ->
                    AppLog.d(LOG_TAG,"LATEINIT:${Thread.currentThread()} Volley error parsing info from server $error")
                    processSettingsError(error, path)
                    callback(false)
                })

            // Debug-mode responses are not written to the cache, so the next debug call fetches
            // again.
            jsObjRequest.setShouldCache(!Preferences.isInDebugMode())
            val entry: Cache.Entry? = requestQueue.cache[path]
            if (entry == null || Preferences.isInDebugMode()) {
                requestQueue.add<JSONObject>(jsObjRequest)
            } else if (cacheExpired(requestQueue, path) && Preferences.getDataLoadingCrashed()) {
                requestQueue.cache.clear()
                requestQueue.add<JSONObject>(jsObjRequest)
            } else {
                // Because this call is inside the try, an exception thrown by jsonCallback here is
                // caught below and reported as callback(false).
                jsonCallback(JSONObject(String(entry.data)))
            }
        }catch (e: Exception){
            // Covers errors from building the request, reading the cache and the synchronous
            // jsonCallback, but not errors thrown later inside the Volley listeners.
            AppLog.d(LOG_TAG,"LATEINIT:${Thread.currentThread()} Exception parsing settings from server $e")
            reportFatalError(e.toString(), path)
            callback(false)
        }
    }

    /**
     * A missing entry counts as expired. With a timeout of 5 minutes, an entry dated 10:00:00 is
     * still fresh at 10:04:59 (4 whole minutes) and expired at 10:05:00.
     */
    private fun cacheExpired(requestQueue: RequestQueue, path: String): Boolean {
        val entry: Cache.Entry? = requestQueue.cache[path]

        val serverDate = entry?.serverDate ?: return true
        return getMinutesDifference(serverDate, Calendar.getInstance().timeInMillis) >= VOLLEY_CACHE_TIMEOUT_MINS
    }

    /**
     * Integer division drops partial minutes, so 299999 ms gives 4. A start later than the stop
     * gives a negative or zero result.
     */
    private fun getMinutesDifference(timeStart: Long, timeStop: Long) : Long{
        return (timeStop - timeStart) / (1000 * 60)
    }

    /**
     * Expects "version" and a "walking_tours_collection" array whose items wrap each tour in
     * "walking_tour". A missing required field or a wrong type returns false and leaves the
     * existing tour list in place, because the list is assigned only at the end. An empty array
     * yields an empty list and true.
     */
    private fun parseWalkingTourCollection(resultJsonObject: JSONObject): Boolean {
        return try {
            // Assigned before the array is read, so the new version is kept even when parsing
            // later fails.
            mWalkingToursVersion = resultJsonObject.getInt("version")
            AppLog.i(LOG_TAG, "walkingToursVersion: $mWalkingToursVersion")
            val toursList = ArrayList<WalkingTour>()

            val jsonArray = resultJsonObject.getJSONArray("walking_tours_collection")

            val len = jsonArray.length()
            if (len > 0) {
                for (i in 0 until len) {
                    val jsonObject = jsonArray.getJSONObject(i)
                    val toursObj = jsonObject.getJSONObject("walking_tour")
                    val tourId = toursObj.getString("tour_ID")
                    val title = toursObj.getString("tour_title")
                    // optString makes tour_info_url optional; a missing value becomes an empty
                    // string.
                    val tour_info_url = toursObj.optString("tour_info_url")
                    val image_url = toursObj.getString("tour_image_url")
                    val desc = toursObj.getString("tour_description")
                    val isCircular = toursObj.getBoolean("is_circular")

                    // A tour without debug_only counts as false. Outside debug mode, tours marked
                    // true are dropped, so list positions can differ between modes.
                    val debugOnly = toursObj.optBoolean("debug_only", false)
                    // Debug-only tours are added only in debug mode
                    if (Preferences.isInDebugMode()) {
                        toursList.add(WalkingTour(tourId, title, image_url, tour_info_url, desc, toursObj, isCircular, debugOnly))
                    } else {
                        if(!debugOnly){
                            toursList.add(WalkingTour(tourId, title, image_url, tour_info_url, desc, toursObj, isCircular, debugOnly))
                        }

                    }
                }
            }

            mAllWalkingToursCollection = toursList
            true

        } catch (e: Exception) {
            AppLog.e(e,LOG_TAG, "Failed to parse walking tour collection from the server")
            false
        }
    }


    /**
     * Only logs through AppLog.e, and the wording mentions settings for every caller.
     */
    private fun reportFatalError(errorStr :String, url: String){
        AppLog.e(LOG_TAG, "Error loading settings from the server "  + errorStr +" for url " + url)
    }

    /**
     * The status code stays null when the Volley error carries no network response.
     */
    private fun processSettingsError(error: VolleyError?, url: String){
        var code: Int? = null
        val networkResponse = error?.networkResponse
        if (networkResponse != null) {
            code = networkResponse.statusCode
        }
        reportFatalError("Network error with status $code", url)
    }

    /**
     * Builds CONTENT_URL, then "staging/" in staging mode, then "yerevan/<section>.json". Outside
     * staging, settings therefore resolve to CONTENT_URL + "yerevan/settings.json".
     */
    private fun makeUrl(section: String): String{
        val prefix = if(Preferences.stagingMode)   "staging/" else ""
        return "${BuildConfig.CONTENT_URL}${prefix}yerevan/$section.json"
    }

    /**
     * Adds the language before the section: language "en" with the tour prefix gives CONTENT_URL +
     * "yerevan/en/walking_tours.json".
     */
    private fun makeUrl(language: String, section: String): String{
        val prefix = if(Preferences.stagingMode)   "staging/" else ""
        return "${BuildConfig.CONTENT_URL}${prefix}yerevan/$language/$section.json"
    }

    /**
     * These accessors forward to mSettings and throw the same way before settings are parsed.
     */
    val defaultLocale: Locale
    get() = mSettings.defaultLocale

    val localesList: List<Locale>
    get() = mSettings.localesList

    fun isLocationInMapBounds(loc: Location): Boolean {
        return mSettings.isLocationInMapBounds(loc)
    }

    val mapBounds: Pair<LatLng, LatLng>
    get() = Pair(mSettings.mapLocationBottomLeft, mSettings.mapLocationTopRight)

    val mapZoomRange: Pair<Int, Int>
    get() = Pair(mSettings.zoomMin, mSettings.zoomMax)

    val attractions: List<Attraction>
    get() = mAttractionsList

    /**
     * Positions follow the JSON order after debug-only tours are filtered out; an index outside
     * the list throws IndexOutOfBoundsException.
     */
    fun getWalkingTour(pos: Int): WalkingTour {
        return mAllWalkingToursCollection[pos]
    }

    val walkingTourListSize: Int
    get() = mAllWalkingToursCollection.size

    /**
     * single throws NoSuchElementException when no tour has the id, which is not caught here. It
     * throws IllegalArgumentException when several tours share the id, which is logged and
     * rethrown.
     */
    fun findTourById(tourId: String): WalkingTour {
        try {
            return mAllWalkingToursCollection.single { it.tourId == tourId }
        } catch (e: IllegalArgumentException) {
            // more than one tour has the same id
            AppLog.e(e, LOG_TAG, "Walking tours list contain " +
                    mAllWalkingToursCollection.filter { it.tourId == tourId }.size +
                    " items with id " + tourId + " while should have excatly 1}")
            throw e
        }
    }

    val toursVersion: Int
    get() = mWalkingToursVersion

    val attractionsVersion: Int
    get() = mAttractionsVersion

    /**
     * Cancels every request in the shared app queue, including ones this class did not add. Volley
     * delivers neither a response nor an error for a cancelled request, so pending load callbacks
     * do not run.
     */
    fun cancelRequests() {
        EToursApp.volleyRequestQueue.cancelAll { true }
    }
}

/**
 * Great-circle distance in meters between two points.
 */
fun LatLng.distanceTo(latLng: LatLng) = SphericalUtil.computeDistanceBetween(this, latLng)
