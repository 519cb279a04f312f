package com.draratia.etours.location

import androidx.room.Entity
import androidx.room.Ignore
import androidx.room.PrimaryKey

import com.google.android.gms.location.Geofence

/**
 * One registered geofence, keyed by its request id. The built Geofence is kept only in memory,
 * for registering it; it is not stored.
 */
@Entity(tableName = "geofences")
class GeofenceRecord(
    @PrimaryKey val geofenceID: String?,
    val purpose: GeofencePurpose,
    val lat: Double,
    val lng: Double,
    val radius: Double
) {
    var creationTime: Long = System.currentTimeMillis()

    @Ignore
    var geofence: Geofence? = null
}
