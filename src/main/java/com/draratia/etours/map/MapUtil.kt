/*
 * Extension that builds a Maps LatLng from an Android Location's latitude and longitude.
 */
package com.draratia.etours.map

import android.location.Location
import com.google.android.gms.maps.model.LatLng

fun Location.getLatLng() = LatLng(this.latitude, this.longitude)
