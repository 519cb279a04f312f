/*
 * Field names that Gifts.fromJson reads from the gifts JSON response, one constant per JSON key.
 */
package com.draratia.etours.data

const val KEY_GIFTS_ARRAY = "gifts"
const val KEY_GIFTS_ID = "id"
const val KEY_GIFTS_TITLE = "title"
const val KEY_GIFTS_DESCRIPTION = "description"
const val KEY_GIFTS_DISCLAIMER = "disclaimer"
const val KEY_GIFTS_ADVERTISER = "advertiser"
const val KEY_GIFTS_DURATION = "duration"
const val KEY_GIFTS_COUPON_URL = "couponURL"
const val KEY_GIFTS_LATITUDE = "lat"
const val KEY_GIFTS_LONGITUDE = "lng"
/**
 * This key holds an object, not a scalar; the parser reads _seconds from inside it.
 */
const val KEY_GIFT_START_DATE = "start_date"
