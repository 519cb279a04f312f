/*
 * Events fed to the app's state machine; the object events carry no data, while the three data
 * classes carry a tour number, a WalkingTour or a saved WalkingTourState.
 */
package com.draratia.etours

import com.draratia.etours.data.WalkingTourState
import com.draratia.etours.location.WalkingTour

sealed class EtEvent {

    object OnAppStarted : EtEvent()

    object OnLoaded : EtEvent()

    object OnValidated : EtEvent()

    object OnEulaAccepted : EtEvent()

    object OnSkipToInitializingMap : EtEvent()

    object OnStarted : EtEvent()

    object OnGenericMapWaitForLocation : EtEvent()

    object OnEnterArea : EtEvent()

    object OnExitArea : EtEvent()

    data class OnWalkingTourPreviewSelected(val tourNumber: Int) : EtEvent()

    data class OnWalkingTourStarted(val tour : WalkingTour) : EtEvent()

    data class OnWalkingTourResumed(val tourState : WalkingTourState) : EtEvent()

    object OnWalkingTourQuit : EtEvent()

    object OnPreviewClosed : EtEvent()

    /**
     * Returns only the class name, so data events log without their fields, e.g.
     * OnWalkingTourPreviewSelected(3) prints as OnWalkingTourPreviewSelected.
     */
    override fun toString(): String {
      return this::class.simpleName!!
    }
}
