/*
 * Checks the app's state machine directly, with no screens involved. Each case resets the machine
 * to a start state, feeds it a chain of events and reads the resulting state. The first test
 * follows allowed transitions to their targets. The second checks that an event the current state
 * does not declare throws.
 */
package com.draratia.etours

import com.draratia.etours.data.WalkingTourState
import com.draratia.etours.utils.Preferences
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StateManagerTest {

    /**
     * Re-initialising on every call makes each assertion independent of the previous one. Any
     * transition the current state refuses throws out of this helper, which is what assertThrows
     * in the second test catches.
     */
    private fun at(state: EtState, vararg events: EtEvent): EtState {
        StateManager.initStateMachine(state)
        events.forEach { StateManager.transition(it) }
        return StateManager.getState()
    }

    /**
     * The tour id is saved before loading so the walking-tour state has a tour to load, and the
     * `!!` fails the test if it still yields null. Being lazy, both steps run only in a test that
     * uses the event.
     */
    private val resume by lazy {
        Preferences.saveActiveTourId("tour")
        EtEvent.OnWalkingTourResumed(WalkingTourState.loadFromPreferences()!!)
    }

    @Test
    fun theStartChainLeadsToTheMapAndTours() {
        assertEquals(EtState.IN_AREA_MAP, at(EtState.APP_STARTED, EtEvent.OnAppStarted, EtEvent.OnEulaAccepted,
            EtEvent.OnLoaded, EtEvent.OnValidated, EtEvent.OnStarted, EtEvent.OnGenericMapWaitForLocation, EtEvent.OnEnterArea))
        assertEquals(EtState.INITIALIZING_MAP, at(EtState.APP_STARTED, EtEvent.OnSkipToInitializingMap))
        assertEquals(EtState.WALKING_TOUR_PREVIEW, at(EtState.WALKING_TOUR_PREVIEW, EtEvent.OnWalkingTourPreviewSelected(1)))
        assertEquals(EtState.WAITING_FOR_LOCATION, at(EtState.WALKING_TOUR_PREVIEW, EtEvent.OnPreviewClosed))
        assertEquals(EtState.WALKING_TOUR, at(EtState.IN_AREA_MAP, resume))
        assertEquals(EtState.WAITING_FOR_LOCATION, at(EtState.WALKING_TOUR, EtEvent.OnWalkingTourQuit))
    }

    @Test
    fun eventsAStateDoesNotDeclareAreRefused() {
        assertThrows(IllegalStateException::class.java) { at(EtState.APP_STARTED, EtEvent.OnLoaded) }
        assertThrows(IllegalStateException::class.java) { at(EtState.SHOWING_EULA, EtEvent.OnEnterArea) }
        assertThrows(IllegalStateException::class.java) { at(EtState.WALKING_TOUR, EtEvent.OnWalkingTourPreviewSelected(0)) }
        // This case only asserts the broader RuntimeException, unlike its neighbours.
        assertThrows(RuntimeException::class.java) { at(EtState.WALKING_TOUR_PREVIEW, resume) }
        assertThrows(IllegalStateException::class.java) { at(EtState.OUT_OF_AREA_MAP, resume) }
    }
}
