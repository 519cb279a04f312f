package com.draratia.etours

/**
 * Top-level private, so it is visible only in this file and does not clash with utils.LOG_TAG.
 */
private const val LOG_TAG = "STATEMACHINE"
