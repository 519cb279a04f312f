package com.draratia.etours.data

import com.google.android.gms.maps.model.LatLng
import com.google.maps.android.SphericalUtil

/**
 * Great-circle distance in meters on a spherical Earth model.
 */
fun LatLng.distanceTo(latLng: LatLng) = SphericalUtil.computeDistanceBetween(this, latLng)
