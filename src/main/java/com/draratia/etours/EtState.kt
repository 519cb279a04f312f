/*
 * Defines the app's flow states as singleton objects and gives them a fixed order, so code can
 * test whether the app has reached or passed a stage with < or >= comparisons.
 */
package com.draratia.etours

import com.draratia.etours.utils.AppLog

// The states form a chain, so they can be compared numerically by their position in it.
sealed class EtState {

    object APP_STARTED: EtState()
    object SHOWING_EULA: EtState()
    object LOADING_DATA: EtState()
    object VALIDATING_DATA: EtState()
    object WAITING_FOR_START: EtState()
    object INITIALIZING_MAP: EtState()
    object WAITING_FOR_LOCATION: EtState()
    object OUT_OF_AREA_MAP: EtState()
    object IN_AREA_MAP: EtState()
    object WALKING_TOUR_PREVIEW: EtState()
    object WALKING_TOUR: EtState()

    override fun toString(): String {
        return this::class.simpleName!!
    }

    /**
     * Compares the mapped positions: WAITING_FOR_LOCATION (8) against IN_AREA_MAP (10) gives a
     * negative result.
     */
    operator fun compareTo(other: EtState) : Int {
        return stateToNum(this).compareTo(stateToNum(other))
    }

    private fun stateToNum(s: EtState) : Int {
        // 2 is skipped
        val ret = when (s) {
            APP_STARTED -> 1
            SHOWING_EULA -> 3
            LOADING_DATA -> 4
            VALIDATING_DATA -> 5
            WAITING_FOR_START -> 6
            INITIALIZING_MAP -> 7
            WAITING_FOR_LOCATION -> 8
            OUT_OF_AREA_MAP -> 9
            IN_AREA_MAP -> 10
            WALKING_TOUR_PREVIEW -> 11
            WALKING_TOUR -> 12
        }
        AppLog.d("STATEMACHINE", "For state ${s} we return ${ret}")
        return ret
    }
}
