package com.draratia.etours.data

import android.content.Intent

/**
 * request is the number stored under INTENT_TYPE_KEY and read back by findIntentType.
 */
enum class PendingIntentCategory(val request: Int) {
    TourOnGoingNotificationIntent(0),
    TourCloseIntent(1),
    WalkingTourIntent(2),
    WholeAreaIntent(3);


    companion object {
        const val INTENT_TYPE_KEY = "intent_type"

        /**
         * Finds the Intent type stored inside the passed in Intent.
         *
         * @param intent : The intent from the pending intent
         */
        fun findIntentType(intent : Intent): PendingIntentCategory? {
            // These numbers must match each constant's request value. A missing extra gives -1 and
            // so null.
            return when (intent.getIntExtra(INTENT_TYPE_KEY, -1)) {
                0 -> TourOnGoingNotificationIntent
                1 -> TourCloseIntent
                2 -> WalkingTourIntent
                3 -> WholeAreaIntent
                else -> null
            }
        }
    }
}
