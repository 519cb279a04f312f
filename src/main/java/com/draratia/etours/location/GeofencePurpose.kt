package com.draratia.etours.location

/**
 * What a stored geofence is for. Rows keep the ordinal (GeofencePurposeTypeConv), so new values go
 * at the end.
 */
enum class GeofencePurpose {
    TOUR_STOP,
    TOUR_STOP_PERIMETER,
    WHOLE_AREA
}
