/*
 * Packs a set of enum constants into an Int bit mask and back, with bit i standing for ordinal i,
 * so several results travel in one result code.
 */
package com.draratia.etours.utils

import java.util.EnumSet

// Each set bit of resultCode selects the enum constant with the same ordinal
inline fun <reified T: Enum<T>> Class<T>.makeEnumSet(resultCode: Int): EnumSet<T> {
    val set: EnumSet<T> = EnumSet.noneOf(T::class.java)
    enumConstants?.size?.also {
        var bit = 1
        for (i in 0 until it) {
            if (resultCode and bit != 0) {
                set.add(enumValues<T>()[i])
            }
            bit = bit shl 1
        }
    }
    return set
}

fun<T: Enum<T>> makeIntFromEnumSet(enumSet: EnumSet<T>) : Int {
    var result = 0
    enumSet.forEach {
        // For example, RESTART (ordinal 2) sets bit value 4.
        val bit = 1 shl it.ordinal
        result = result or bit
    }
    return result
}
