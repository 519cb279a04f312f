package com.draratia.etours.location

import androidx.room.RoomDatabase

/**
 * Room generates the concrete subclass; geofence rows are reached only through geofenceDao.
 */
internal abstract class AppDatabase : RoomDatabase()
{
    abstract fun geofenceDao(): GeofenceDao
}
