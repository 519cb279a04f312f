/*
 * Display states a tour stop can be in during a walking tour.
 */
package com.draratia.etours.data

enum class TourStopState {
    VISITED,
    NOT_VISITED,
    CURRENT,
    PREVIEW,
    CURRENT2
}
