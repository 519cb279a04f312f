/*
 * Checks the walking tours, their stops and the attractions held in the data manager's server data
 * against length, range, category, duplicate-id and optional URL-reachability rules. A run stops
 * at the first failure and reports it as a (false, message) pair; a clean run gives (true, "").
 * validateContent drives the pass: it clears the shared id sets, validates each tour and then that
 * tour's stops, and checks the attractions last. Each per-item check passes at once unless
 * shouldValidate holds, and URLs are probed over the network only when
 * Preferences.urlValidatingChecked is set.
 */
package com.draratia.etours.utils

import com.draratia.etours.EToursApp
import com.draratia.etours.data.Attraction
import com.draratia.etours.data.AttractionCategory
import com.draratia.etours.location.WalkingTour
import com.draratia.etours.location.WalkingTourStop
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import java.net.HttpURLConnection
import java.net.URL

/**
 * As a singleton object, the id sets below live for the whole process and are shared by every
 * caller, so they keep their contents between runs until invalidateValidator clears them.
 */
object ContentValidator {

    const val LOG_TAG = "ContentValidator"

    // for possible duplication checks
    private val tourIDSet = hashSetOf<String>()
    /**
     * One set serves the stops of every tour, so a stop id reused in two different tours is also
     * reported as a duplicate.
     */
    private val tourStopIDSet = hashSetOf<String>()
    private val attractionIDSet = hashSetOf<String>()

    /**
     * Must run before each pass; otherwise ids recorded by the previous run would make every item
     * look like a duplicate.
     */
    private fun invalidateValidator() {
        tourIDSet.clear()
        tourStopIDSet.clear()
        attractionIDSet.clear()
    }

    /**
     * Order matters for which failure is reported: tour 0, then its stops, then tour 1, and so on,
     * with attractions last. If tour 0 passes but its third stop has radius 70, that stop's
     * message is returned and tour 1 is never checked.
     */
    fun validateContent(): Pair<Boolean, String> {
        invalidateValidator()
        var result: Pair<Boolean, String>

        val numTours = EToursApp.getInstance().mDataManager.dataFromServer.walkingTourListSize
        if (numTours > 0) {
            for (i in 0 until numTours) {
                val tour = EToursApp.getInstance().mDataManager.dataFromServer.getWalkingTour(i)
                result = validateWalkingTour(tour)

                AppLog.d(LOG_TAG, "Tour ${tour.tourTitle} is validate ${result.first}")
                if (!result.first) {
                    AppLog.d(LOG_TAG, "Tour if ${tour.tourTitle} is validate ${result.first}")
                    return result
                }

                // Stops are reached only after their tour has passed, so a bad tour hides any
                // errors in its own stops.
                val size = tour.tourStops.size
                for (k in 0 until size) {
                    val stop = tour.tourStops[k]
                    result = validateTourStop(stop)
                    if (!result.first) {
                        return result
                    }
                }
            }
        }

        val numAttractions = EToursApp.getInstance().mDataManager.dataFromServer.attractions.size
        if (numAttractions > 0) {
            for (i in 0 until numAttractions) {
                val attraction = EToursApp.getInstance().mDataManager.dataFromServer.attractions[i]
                result = validateAttraction(attraction)
                AppLog.d(LOG_TAG, "Content validation for Attractions returned ${result.first}")
                if (!result.first) {
                    return result
                }
            }
        }
        // Reached when both lists are empty or every item passed, including when shouldValidate is
        // false and every check passed trivially.
        return Pair(true, "")
    }

    /**
     * Length checks come before the duplicate check, so a tour that fails on its title or
     * description is never added to tourIDSet.
     */
    private fun validateWalkingTour(tour: WalkingTour): Pair<Boolean, String> {
        if (!shouldValidate()) {
            return Pair(true, "")
        }

        var result = validateTourTitle(tour.tourTitle, tour.tourId)
        if (!result.first) {
            return result
        }

        result = validateTourDescription(tour.tourDescription, tour.tourId, tour.tourTitle)
        if (!result.first) {
            return result
        }

        result = validateTourIDForDuplicates(tour.tourId, tour.tourTitle)
        if (!result.first) {
            return result
        }

        // The URL probe is last because it is the only check that performs network I/O.
        if (Preferences.urlValidatingChecked) {
            AppLog.i(LOG_TAG, "Now we are validating tours Url")
            val messages = "Tour image url is wrong for tour with id = ${tour.tourId}" +
                    " and with title = ${tour.tourTitle}"
            result = validateURL(tour.tourImageUrl, messages)
            if (!result.first) {
                return result
            }
        }

        return Pair(true, "")
    }

    /**
     * Stops reuse validateTitle, which has only a lower bound, unlike the 3 to 20 range enforced
     * on tour titles.
     */
    private fun validateTourStop(stop: WalkingTourStop): Pair<Boolean, String> {
        if (!shouldValidate()) {
            return Pair(true, "")
        }

        var result = validateTitle(stop.stopData.titleJson, stop.stopData.stopId, false)
        if (!result.first) {
            return result
        }

        result = validateStopIDForDuplicates(stop.stopData.stopId, stop.stopData.titleJson)
        if (!result.first) {
            return result
        }

        result = validateGeofenceRadius(stop.stopData.radius, stop.stopData.stopId, stop.stopData.titleJson)
        if (!result.first) {
            return result
        }

        result = validateStopBriefDescription(stop.stopData.description, stop.stopData.stopId, stop.stopData.titleJson)
        if (!result.first) {
            return result
        }

        if (Preferences.urlValidatingChecked) {
            val imageMessage = "Tour stop image url is wrong for stop with id = ${stop.stopData.stopId}" +
                    " and with title = ${stop.stopData.titleJson}"
            val contentMessage = "Tour stop content url is wrong for stop with id = ${stop.stopData.stopId}" +
                    " and with title = ${stop.stopData.titleJson}"

            // The stop's own message is returned on failure, and it is the same text validateURL
            // already puts in its pair.
            result = validateURL(stop.stopData.imageUrl, imageMessage)
            if (!result.first) {
                return Pair(false, imageMessage)
            }

            result = validateURL(stop.stopData.contentUrl, contentMessage)
            if (!result.first) {
                return Pair(false, contentMessage)
            }
        }
        return Pair(true, "")
    }

    private fun validateAttraction(attraction: Attraction): Pair<Boolean, String> {
        if (!shouldValidate()) {
            return Pair(true, "")
        }

        // Passing true makes the title message name the item an attraction rather than a stop.
        var result = validateTitle(attraction.titleJson, attraction.attraction_ID, true)
        if (!result.first) {
            return result
        }

        result = validateAttractionIDForDuplicates(attraction.attraction_ID, attraction.titleJson)
        if (!result.first) {
            return result
        }

        result = validateAttractionAddress(attraction.address, attraction.attraction_ID, attraction.titleJson)
        if (!result.first) {
            return result
        }

        // The maximum importance is read from Firebase Remote Config on every call, so it follows
        // whatever values are currently active.
        result = validateAttractionImportance(attraction.importance, attraction.attraction_ID, attraction.titleJson)
        if (!result.first) {
            return result
        }

        result = validateAttractionCategory(attraction.category, attraction.attraction_ID, attraction.titleJson)
        if (!result.first) {
            return result
        }

        if (Preferences.urlValidatingChecked) {
            AppLog.i(LOG_TAG, "Now we are validating attraction Url")
            val messageUrl = "Attraction content url is wrong for attraction with id = ${attraction.attraction_ID}" +
                    " and with title = ${attraction.titleJson}"
            result = validateURL(attraction.content_url, messageUrl)
            if (!result.first) {
                return result
            }
        }

        return Pair(true, "")
    }

    /**
     * Runs validateContent over the loaded tours, their stops (stopIds) and the attractions; the
     * failure found is returned in the list, which is empty when everything passes.
     */
    fun validateLocations(stopIds: List<String>): List<String>? {
        // stopIds is used only for its size in this log line; what gets validated is whatever
        // dataFromServer currently holds.
        AppLog.d(LOG_TAG, "Validating ${stopIds.size} stops")
        val result = validateContent()
        // The list holds at most one message, the first failure, and this body never returns null
        // despite the nullable return type.
        return if (result.first) emptyList() else listOf(result.second)
    }

    /**
     * Both conditions are required; outside debug mode every per-item check returns (true, "")
     * without inspecting anything.
     */
    fun shouldValidate(): Boolean {
        return Preferences.isInDebugMode() && Preferences.validatingMode
    }

    /**
     * HashSet.add returns false when the id is already present, so the first occurrence passes and
     * any later one fails. For ids "a", "b", "a", only the third tour is rejected.
     */
    private fun validateTourIDForDuplicates(id: String, title: String): Pair<Boolean, String> {
        if (!tourIDSet.add(id)) {
            val duplicateMessage = "Duplicate id for tour with id = $id " +
                    " and with title = \"$title\""
            return Pair(false, duplicateMessage)
        }
        return Pair(true, "")
    }

    private fun validateStopIDForDuplicates(id: String, title: String): Pair<Boolean, String> {
        if (!tourStopIDSet.add(id)) {
            val duplicateMessage = "Duplicate id for stop with id = $id " +
                    " and with title = \"$title\""
            return Pair(false, duplicateMessage)
        }
        return Pair(true, "")
    }

    private fun validateAttractionIDForDuplicates(id: String, title: String): Pair<Boolean, String> {
        if (!attractionIDSet.add(id)) {
            val duplicateMessage = "Duplicate id for attraction with id = $id " +
                    " and with title = \"$title\""
            return Pair(false, duplicateMessage)
        }
        return Pair(true, "")
    }

    /**
     * Only titles shorter than 3 characters fail, so a 3-character title such as "abc" passes even
     * though the message says more than 3.
     */
    private fun validateTitle(title: String, id: String, isAttraction: Boolean): Pair<Boolean, String> {
        val type = if (isAttraction) "attraction" else "stop"
        if (title.length < 3) {
            val titleLengthMessage = "Title must be more than 3 symbols for $type with id = $id" +
                    " and with title = \"$title\""
            return Pair(false, titleLengthMessage)
        }
        return Pair(true, "")
    }

    /**
     * Accepted radii form the inclusive range 10 to 60: 60 and 10 pass, while 60.5 and 9.9 fail
     * with the matching message.
     */
    private fun validateGeofenceRadius(radius: Double, id: String, title: String): Pair<Boolean, String> {
        if (radius > 60) {
            val geofenceMessage = "Geofence radius must be less than 60 in stop with id = $id " +
                    " and with title = \"$title\""
            return Pair(false, geofenceMessage)
        }
        if (radius < 10) {
            val geofenceMessage = "Geofence radius must be more than 10 in stop with id = $id " +
                    " and with title = \"$title\""
            return Pair(false, geofenceMessage)
        }
        return Pair(true, "")
    }

    /**
     * Tour titles of 3 to 20 characters inclusive pass; a 21-character title fails the second
     * check.
     */
    private fun validateTourTitle(title: String, id: String): Pair<Boolean, String> {
        if (title.length < 3) {
            val titleLengthMessage = "Title must be more than 3 symbols for tour with id = $id" +
                    " and with title = \"$title\""
            return Pair(false, titleLengthMessage)
        }
        if (title.length > 20) {
            val titleLengthMessage = "Title must be less than 20 symbols for tour with id = $id " +
                    " and with title = \"$title\""
            return Pair(false, titleLengthMessage)
        }
        return Pair(true, "")
    }

    private fun validateStopBriefDescription(briefDescription: String, id: String, title: String):
            Pair<Boolean, String> {
        // Descriptions of 10 characters or more pass; there is no upper limit for stops.
        if (briefDescription.length < 10) {
            val briefDescriptionLengthMessage = "Stop brief description must be more than 10 symbols for stop with id = $id " +
                    " and with title = \"$title\""
            return Pair(false, briefDescriptionLengthMessage)
        }
        return Pair(true, "")
    }

    private fun validateAttractionAddress(address: String, id: String, title: String): Pair<Boolean, String> {
        // Only a zero-length address fails; an address made of spaces passes.
        if (address.isEmpty()) {
            val addressLengthMessage = "Attraction address must not be empty for attraction with id = $id " +
                    " and with title = \"$title\""
            return Pair(false, addressLengthMessage)
        }
        return Pair(true, "")
    }

    private fun validateAttractionImportance(importance: Int, id: String, title: String): Pair<Boolean, String> {
        val maxImportance = FirebaseRemoteConfig.getInstance().getLong("MAX_ATTRACTION_IMPORTANCE_LEVEL")
        // The Int importance is compared with the Long setting, and a value equal to the maximum
        // passes.
        if (importance > maxImportance) {
            val remoteMessage = "Attraction importance must less than " + maxImportance +
                    " for attraction with id = $id " +
                    " and with title = \"$title\""
            return Pair(false, remoteMessage)
        }
        return Pair(true, "")
    }

    private fun validateAttractionCategory(category: String, id: String, title: String): Pair<Boolean, String> {
        // findCategory yields Undefined for a string it does not recognise, and that result is
        // treated as the failure signal.
        val cat = AttractionCategory.findCategory(category)
        if (cat == AttractionCategory.Undefined) {
            val categoryMessage = "Attraction category must be one of the predefined ones for attraction with id = $id " +
                    " and with title = \"$title\", " +
                    "instead we have \"$category\""
            return Pair(false, categoryMessage)
        }
        return Pair(true, "")
    }

    private fun validateTourDescription(description: String, id: String, title: String):
            Pair<Boolean, String> {
        // Tour descriptions of 10 to 50 characters inclusive pass.
        if (description.length < 10) {
            val descriptionMessage = "Tour description must be more than 10 symbols for tour with id = $id " +
                    " and with title = \"$title\""
            return Pair(false, descriptionMessage)
        }
        if (description.length > 50) {
            val descriptionMessage = "Tour description must be less than 50 symbols for tour with id = $id " +
                    " and with title = \"$title\""
            return Pair(false, descriptionMessage)
        }
        return Pair(true, "")
    }

    /**
     * On success the pair still carries the message, but callers look only at the Boolean.
     */
    private fun validateURL(url: String, message: String): Pair<Boolean, String> {
        return if (!doesUrlExists(url)) {
            Pair(false, message)
        } else {
            AppLog.v(LOG_TAG, "Url $url validated")
            Pair(true, message)
        }
    }

    /**
     * Only a final HTTP 200 counts as existing. Because redirects are switched off, a 301 or 302
     * is reported as missing. Any exception, such as a malformed URL or a network error, also
     * yields false.
     */
    private fun doesUrlExists(urlName: String): Boolean {
        try {
            // This is a static setting, so it changes redirect handling for every
            // HttpURLConnection created afterwards in the process, not just this one.
            HttpURLConnection.setFollowRedirects(false)
            AppLog.v(LOG_TAG, "Validate: Validating url $urlName")
            val connection = URL(urlName).openConnection() as HttpURLConnection
            connection.requestMethod = "HEAD"
            AppLog.v(LOG_TAG, "Validate: Done validating url $urlName")
            // Reading responseCode is what actually sends the HEAD request, so the "Done" log line
            // above is written before any network traffic happens.
            return connection.responseCode == HttpURLConnection.HTTP_OK
        } catch (e: Exception) {
            AppLog.e(e, LOG_TAG, "Validate: Exception when validating url $urlName")
            return false
        }
    }
}
