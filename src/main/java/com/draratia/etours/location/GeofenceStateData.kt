package com.draratia.etours.location

import androidx.room.Room

import com.draratia.etours.EToursApp

/**
 * The app-wide geofence store: one Room database on the application context, reached through
 * geofenceDaoAsync.
 */
object GeofenceStateData {
    private const val DATABASE_NAME = "geofences.db"

    private val mDatabase: AppDatabase =
        Room.databaseBuilder(EToursApp.appContext(), AppDatabase::class.java, DATABASE_NAME).build()

    val geofenceDaoAsync = GeofenceDaoAsync(mDatabase.geofenceDao())
}
