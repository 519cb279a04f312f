/*
 * Declares only a file-private log tag string, visible within this file alone.
 */
package com.draratia.etours.uicontrols

private const val LOG_TAG = "DialogTourInfo"
