/*
 * Turns a server JSON response into a list of gift records. The companion parser walks the array
 * stored under KEY_GIFTS_ARRAY and builds one Gifts per element, using the key constants for field
 * names.
 */
package com.draratia.etours.data

import org.json.JSONArray
import org.json.JSONObject

data class Gifts(
    val id: String,
    val title: String,
    val description: String,
    val disclaimer: String,
    val advertiser: String,
    val duration: Long,
    val couponURL: String,
    val lat: Double,
    val lng: Double,
    val startDate: Long //seconds
) {

    companion object {
        /**
         * Every field is read with a strict getter, so a missing or mistyped key in any element
         * throws JSONException and aborts the whole parse.
         */
        fun fromJson(jsonObject: JSONObject): ArrayList<Gifts> {
            val array = ArrayList<Gifts>()
            val jsonArray: JSONArray = jsonObject.getJSONArray(KEY_GIFTS_ARRAY)
            for( i in 0 until jsonArray.length() ) {
                // The element is cast to JSONObject, so a non-object entry in the array throws
                // ClassCastException.
                val item = jsonArray.get(i) as JSONObject

                // start_date is a nested object, and only its _seconds field is kept; for example
                // {"_seconds": 1000} gives startDate 1000.
                array.add(
                    Gifts(
                        id = item.getString(KEY_GIFTS_ID),
                        title = item.getString(KEY_GIFTS_TITLE),
                        description = item.getString(KEY_GIFTS_DESCRIPTION),
                        disclaimer = item.getString(KEY_GIFTS_DISCLAIMER),
                        advertiser = item.getString(KEY_GIFTS_ADVERTISER),
                        duration = item.getLong(KEY_GIFTS_DURATION),
                        lat= item.getDouble(KEY_GIFTS_LATITUDE),
                        lng= item.getDouble(KEY_GIFTS_LONGITUDE),
                        startDate = item.getJSONObject(KEY_GIFT_START_DATE).getLong("_seconds"),
                        couponURL = item.getString(KEY_GIFTS_COUPON_URL)
                    )
                )
            }
            // An empty gifts array produces an empty list rather than an error.
            return array
        }
    }
}
