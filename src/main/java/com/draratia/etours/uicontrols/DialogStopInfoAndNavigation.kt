/*
 * Declares only a log tag, private to this file.
 */
package com.draratia.etours.uicontrols

private val LOG_TAG = "StopInfoAndNavigationDialog"
