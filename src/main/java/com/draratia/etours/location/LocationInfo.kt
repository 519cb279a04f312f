/*
 * Immutable holder for one place: name, id, rating, icon URL, types, and an open flag that may be
 * unknown (null).
 */
package com.draratia.etours.location

import org.json.JSONArray

data class LocationInfo (val name: String,
                         val placeID: String,
                         val rating: Int,
                         val iconUrl: String,
                         val type: String,
                         val jsonArrayLocationTypes: JSONArray,
                         val isOpen: Boolean?)
