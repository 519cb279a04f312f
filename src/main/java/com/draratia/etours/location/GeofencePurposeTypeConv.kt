package com.draratia.etours.location

import androidx.room.TypeConverter

/**
 * Stores a GeofencePurpose as its ordinal; toPurpose is the inverse of toOrdinal.
 */
class GeofencePurposeTypeConv {
    @TypeConverter
    fun toOrdinal(purpose: GeofencePurpose): Int = purpose.ordinal

    @TypeConverter
    fun toPurpose(ordinal: Int): GeofencePurpose = GeofencePurpose.values()[ordinal]
}
