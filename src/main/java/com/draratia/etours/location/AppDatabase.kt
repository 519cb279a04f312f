package com.draratia.etours.location

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * Room generates the concrete subclass; geofence rows are reached only through geofenceDao.
 */
@Database(entities = [GeofenceRecord::class], version = 1)
@TypeConverters(GeofencePurposeTypeConv::class)
internal abstract class AppDatabase : RoomDatabase()
{
    abstract fun geofenceDao(): GeofenceDao
}
