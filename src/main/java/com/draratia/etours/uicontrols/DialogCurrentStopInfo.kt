/*
 * Declares file-private constants: a log tag, a key string, and the tel: and http: URI prefixes.
 */
package com.draratia.etours.uicontrols

private const val LOG_TAG: String = "TourCurrentStopDetailsDialog"

private const val JAVASCRIPT_OBJ : String = "javascript_obj"
private const val TEL_PREFIX: String = "tel:"
private const val WEB_PREFIX: String = "http:"
