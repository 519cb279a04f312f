package com.draratia.etours

import com.draratia.etours.activities.MainActivity
import com.draratia.etours.utils.Preferences
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import org.robolectric.android.controller.ActivityController

/** A later start (not the first run, so no tour preview) to the map in the area: the app and its map. */
fun startToGenericMap(): Pair<ActivityController<MainActivity>, GoogleMap> {
    Preferences.saveAppFirstRun(false)
    val controller = AppDriver.startToMap()
    lateinit var map: GoogleMap
    controller.get().findViewById<MapView>(R.id.map_view).getMapAsync { map = it }
    AppDriver.idle()
    return controller to map
}
