/*
 * Describes a language, country and display name that Gson can map through SerializedName. It can
 * also be filled by hand from org.json objects, one object per locale.
 */
package com.draratia.etours.data

import com.google.gson.annotations.SerializedName
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Simple class that holds the locale(s) we know of and can search for data for
 */
data class Locale (
        @SerializedName("language")
        var language: String = "",
        @SerializedName("country")
        var country: String = "",
        @SerializedName("name")
        var name: String = ""
){
    /**
     * Overwrites this instance's fields in place and returns the same instance; a missing key
     * throws JSONException before later fields are set.
     */
    @Throws(JSONException::class)
    fun fromJson(j : JSONObject) : Locale {
        language = j.getString("language")
        country = j.getString("country")
        name = j.getString("name")

        return this
    }

    companion object {
        @JvmStatic
        @Throws(JSONException::class)
        fun fromJson(localesArray : JSONArray) : List<Locale> {
            val localeList = arrayListOf<Locale>()
            for(i in 0 until localesArray.length()) {
                // A fresh Locale per element keeps the entries from sharing one mutable object.
                val l = Locale()
                l.fromJson(localesArray.getJSONObject(i))
                localeList.add(l)
            }

            return localeList
        }
    }
}
