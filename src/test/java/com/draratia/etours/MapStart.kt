package com.draratia.etours

import com.draratia.etours.activities.MainActivity
import com.draratia.etours.utils.Preferences
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import org.robolectric.android.controller.ActivityController

/** The map that the main screen's MapView hands out. */
fun MainActivity.map(): GoogleMap {
    lateinit var map: GoogleMap
    findViewById<MapView>(R.id.map_view).getMapAsync { map = it }
    AppDriver.idle()
    return map
}

/** A later start (not the first run, so no tour preview) to the map in the area: the app and its map. */
fun startToGenericMap(): Pair<ActivityController<MainActivity>, GoogleMap> {
    Preferences.saveAppFirstRun(false)
    val controller = AppDriver.startToMap()
    return controller to controller.get().map()
}
