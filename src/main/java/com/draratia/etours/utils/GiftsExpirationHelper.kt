/*
 * Filters a gift list down to the gifts whose expiry time still lies in the future, logging the
 * current time and the remaining milliseconds for each gift.
 */
package com.draratia.etours.utils

import com.draratia.etours.data.Gifts

import java.util.Date

object GiftsExpirationHelper {
    fun calculateExpiration(gifts: List<Gifts>): ArrayList<Gifts> {
        val result = ArrayList<Gifts>()
        gifts.forEach { gift ->
            if (countDifference(gift.duration, gift.startDate) > 0)
                result.add(gift)
        }
        return result

    }

    private fun countDifference(duration: Long, startDate: Long): Long {
        val now = Date(System.currentTimeMillis())
        AppLog.d(LOG_TAG, "time millis now ${now.time} start date $startDate")
        // startDate is read as seconds and duration as minutes, so both become milliseconds:
        // startDate 100 and duration 2 expire at 100000 + 120000 = 220000 ms.
        return (startDate*1000 + duration * 60 * 1000 - now.time).also { AppLog.d(LOG_TAG, it.toString() ) }
    }

}
