package com.draratia.etours.location

import androidx.room.TypeConverter

/**
 * Stores a GeofencePurpose as its ordinal; toEnumA is the inverse of toOrdinal.
 */
class GeofencePurposeTypeConv {
    @TypeConverter
    fun toOrdinal(purpose: GeofencePurpose): Int = purpose.ordinal

    @TypeConverter
    fun toEnumA(ordinal: Int): GeofencePurpose = GeofencePurpose.values()[ordinal]
}
