/*
 * Holds the details of one place, keyed by its place ID; every other field may be null.
 */
package com.draratia.etours.location

import android.net.Uri

data class PlaceInfo(
    val placeId: String,
    val name: String?,
    val phoneNumber: String?,
    val address: String?,
    val type: String?,
    val priceLevel: Int?,
    val rating: Double?,
    val website: Uri?,
    val openingHours: String?
)
