package com.draratia.etours.activities

import com.draratia.etours.EtEvent
import com.draratia.etours.StateManager
import com.draratia.etours.location.WalkingTour
import com.draratia.etours.utils.Preferences

/**
 * This class provides a callback that stores the warning preference and starts the walking tour
 */
class ShowWarningDialogCallback(
    private val walkingTour: WalkingTour
) : (Boolean) -> Unit {
    override fun invoke(doNotShow: Boolean) {
        // The choice is stored before the transition, so it persists even if starting the tour
        // fails.
        Preferences.saveWarningDoNotShow(doNotShow)
        StateManager.transition(EtEvent.OnWalkingTourStarted(walkingTour))
    }
 }

internal fun warningDialogTask(walkingTour: WalkingTour) = ShowWarningDialogCallback(walkingTour)
