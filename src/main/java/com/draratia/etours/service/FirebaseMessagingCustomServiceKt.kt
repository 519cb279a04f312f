package com.draratia.etours.service

/**
 * Top-level, so every file in this package shares this log tag.
 */
const val TAG = "FirebaseService"
