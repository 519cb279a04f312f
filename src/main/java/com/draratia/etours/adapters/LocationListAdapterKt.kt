/*
 * Sets this file's JVM class name and holds a private log tag.
 */
@file:JvmName("LocationListAdapterKt")

package com.draratia.etours.adapters

private const val LOG_TAG = "LocationListAdapter"
