/*
 * Carries the flavor string that identifies which gifts to request.
 */
package com.draratia.etours.data

class GiftsRequest (
    val flavor: String
)
