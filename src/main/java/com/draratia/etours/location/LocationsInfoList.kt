/*
 * Read-only wrapper over a list of locations, whose first element is treated as the closest one,
 * or null when the list is empty.
 */
package com.draratia.etours.location

class LocationsInfoList(private val locationsList: List<LocationInfo>) {
    val size: Int
        get () = locationsList.size

    fun getElement(position: Int): LocationInfo {
        return locationsList[position]
    }

    val closestLocation: LocationInfo?
        get () {
            if (locationsList.isEmpty()) {
                return null
            }
            return locationsList[0]
        }
}
