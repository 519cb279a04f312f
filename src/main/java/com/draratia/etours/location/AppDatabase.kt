package com.draratia.etours.location

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

/**
 * AppDatabase_Impl is the concrete subclass, in Room's generated form; geofence rows are reached only
 * through geofenceDao.
 */
@Database(entities = [GeofenceRecord::class], version = 1)
@TypeConverters(GeofencePurposeTypeConv::class)
internal abstract class AppDatabase : RoomDatabase()
{
    abstract fun geofenceDao(): GeofenceDao
}
