/*
 * Declares the SQL Room runs over the geofences table: reads of all rows or by purpose, a lookup
 * by id, inserts, updates, and deletes by id, by purpose or of everything.
 */
package com.draratia.etours.location

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

/**
 * Blocking access to the geofences table; GeofenceDaoAsync runs these off the UI thread.
 */
@Dao
interface GeofenceDao {
    @Query("SELECT * FROM geofences")
    fun getAll(): List<GeofenceRecord>

    @Query("SELECT * FROM geofences WHERE purpose == :purpose")
    fun getAllGivenPurpose(purpose: GeofencePurpose): List<GeofenceRecord>

    @Query("SELECT * FROM geofences WHERE purpose IN(:purposes)")
    fun getAllGivenPurposes(purposes: Array<GeofencePurpose>): List<GeofenceRecord>

    /**
     * LIMIT 1 returns at most one row, and geofenceID is the primary key in any case.
     */
    @Query("SELECT * FROM geofences WHERE geofenceID == :id LIMIT 1")
    fun findById(id: String): GeofenceRecord

    /**
     * Room's default conflict strategy aborts, so inserting an existing geofenceID throws
     * SQLiteConstraintException.
     */
    @Insert
    fun insertAll(vararg geofences: GeofenceRecord)

    @Insert
    fun insert(geofence: GeofenceRecord)

    /**
     * Rows are matched by primary key; records with no matching row change nothing.
     */
    @Update
    fun updateAll(vararg geofences: GeofenceRecord)

    @Update
    fun update(geofenceRecord: GeofenceRecord)

    /**
     * Returns the number of rows removed, which is 0 when the id is absent.
     */
    @Query("DELETE FROM geofences WHERE geofenceID == :geofenceID")
    fun delete(geofenceID: String): Int

    @Query("DELETE FROM geofences")
    fun deleteAll(): Int

    @Query("DELETE FROM geofences where purpose == :purpose")
    fun deleteAll(purpose: GeofencePurpose): Int

    @Query("DELETE FROM geofences where purpose IN (:purposes)")
    fun deleteAll(purposes: Array<GeofencePurpose>): Int
}
