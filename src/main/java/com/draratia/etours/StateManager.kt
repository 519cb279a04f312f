/*
 * Owns the app-wide state machine that moves the app from startup through the EULA, data loading,
 * map and walking-tour states. initStateMachine must run before transition or getState, because
 * the machine is a lateinit field; isStateMachineInitialized lets callers check first. Each valid
 * transition is logged and broadcast on the default EventBus as an EventStateChange, while an
 * event with no handler in the current state throws. Entering either general map state records it
 * in lastGeneralMapState.
 */
package com.draratia.etours

import android.app.Activity
import android.util.Log
import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.Preferences
import com.tinder.StateMachine
import org.greenrobot.eventbus.EventBus

private const val LOG_TAG = "STATEMACHINE"

object StateManager {
    /**
     * Assigned only by initStateMachine; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var stateMachine: StateMachine<EtState, EtEvent, EtSideEffect>

    /**
     * The last general map state ([EtState.IN_AREA_MAP] or [EtState.OUT_OF_AREA_MAP]) that was entered.
     */
    var lastGeneralMapState: EtState? = null

    fun isStateMachineInitialized(): Boolean {
        return this::stateMachine.isInitialized
    }


    /**
     * The onTransition listener runs synchronously inside this call, so an event fired in the
     * wrong state surfaces here as an exception.
     */
    fun transition(event: EtEvent, activity: Activity? = null) {
        AppLog.v(LOG_TAG, "STATEMANAGER: transition with Event $event with stateMachine:$stateMachine activity:$activity")
        this.stateMachine.transition(event)
    }

    fun getState(): EtState = stateMachine.state

    /**
     * Calling this again replaces the machine, and the whole state graph, including the debug-mode
     * branch, is built at this moment.
     */
    fun initStateMachine(initialState: EtState) {
        stateMachine = StateMachine.create {
            initialState(initialState)

            state<EtState.APP_STARTED> {
                on<EtEvent.OnAppStarted> {
                    // The handler reads the stateMachine field when the event fires, after create
                    // has returned and assigned it, so the side effect holds the finished machine.
                    transitionTo(EtState.SHOWING_EULA, EtSideEffect.StateMachineHolder(stateMachine))
                }
                on<EtEvent.OnSkipToInitializingMap> {
                    transitionTo(EtState.INITIALIZING_MAP, EtSideEffect.StateMachineHolder(stateMachine))
                }
            }
            state<EtState.SHOWING_EULA> {
                on<EtEvent.OnEulaAccepted> {
                    transitionTo(EtState.LOADING_DATA, EtSideEffect.StateMachineHolder(stateMachine))
                }
            }
            state<EtState.LOADING_DATA> {
                on<EtEvent.OnLoaded> {
                    transitionTo(EtState.VALIDATING_DATA, EtSideEffect.StateMachineHolder(stateMachine))
                }
            }
            state<EtState.VALIDATING_DATA> {
                on<EtEvent.OnValidated> {
                    transitionTo(EtState.WAITING_FOR_START, EtSideEffect.StateMachineHolder(stateMachine))
                }
            }
            state<EtState.WAITING_FOR_START> {
                on<EtEvent.OnStarted> {
                    transitionTo(EtState.INITIALIZING_MAP, EtSideEffect.StateMachineHolder(stateMachine))
                }
            }
            //when initialized its waiting for location/position to find area or not area
            state<EtState.INITIALIZING_MAP> {
                on<EtEvent.OnGenericMapWaitForLocation> {
                    transitionTo(EtState.WAITING_FOR_LOCATION, EtSideEffect.StateMachineHolder(stateMachine))
                }
            }
            state<EtState.WAITING_FOR_LOCATION> {
                // The first location result decides which general map state is entered.
                on<EtEvent.OnExitArea> {
                    transitionTo(EtState.OUT_OF_AREA_MAP, EtSideEffect.StateMachineHolder(stateMachine))
                }
                on<EtEvent.OnEnterArea> {
                    transitionTo(EtState.IN_AREA_MAP, EtSideEffect.StateMachineHolder(stateMachine))
                }
            }

            state<EtState.OUT_OF_AREA_MAP> {
                on<EtEvent.OnEnterArea> {
                    transitionTo(EtState.IN_AREA_MAP, EtSideEffect.StateMachineHolder(stateMachine))
                }
                on<EtEvent.OnWalkingTourPreviewSelected> {
                    transitionTo(EtState.WALKING_TOUR_PREVIEW, EtSideEffect.StateMachineHolder(stateMachine))
                }
                //just like IN_AREA_MAP state, if it's in debug mode then go to tour even if not in area
                if (Preferences.isInDebugMode()) {
                    // Preferences.isInDebugMode() is checked only while the graph is built, so
                    // this handler exists only if debug mode was on when initStateMachine ran;
                    // otherwise OnWalkingTourResumed here throws.
                    on<EtEvent.OnWalkingTourResumed> {
                        transitionTo(EtState.WALKING_TOUR, EtSideEffect.StateMachineHolder(stateMachine))
                    }
                }
                // Here this is the state being entered, so lastGeneralMapState becomes
                // OUT_OF_AREA_MAP.
                onEnter {
                    //save the map state we went into
                    lastGeneralMapState = this
                }
            }

            state<EtState.IN_AREA_MAP> {
                on<EtEvent.OnExitArea> {
                    transitionTo(EtState.OUT_OF_AREA_MAP, EtSideEffect.StateMachineHolder(stateMachine))
                }
                on<EtEvent.OnWalkingTourPreviewSelected> {
                    transitionTo(EtState.WALKING_TOUR_PREVIEW, EtSideEffect.StateMachineHolder(stateMachine))
                }
                on<EtEvent.OnWalkingTourResumed> {
                    transitionTo(EtState.WALKING_TOUR, EtSideEffect.StateMachineHolder(stateMachine))
                }
                on<EtEvent.OnWalkingTourStarted> {
                    // A new tour must pass through WALKING_TOUR_PREVIEW; only a resume may jump
                    // straight to WALKING_TOUR.
                    throw RuntimeException("We shouldn't start the tour directly from IN_AREA_MAP state unless we are resuming")
                }
                onEnter {
                    //save the map state we went into
                    lastGeneralMapState = this
                }
            }
            state<EtState.WALKING_TOUR_PREVIEW> {
                on<EtEvent.OnWalkingTourPreviewSelected> {
                    // A repeated selection counts as a valid transition back to the same state, so
                    // subscribers still get an EventStateChange with equal from and to.
                    dontTransition()
                }
                on<EtEvent.OnWalkingTourStarted> {
                    transitionTo(EtState.WALKING_TOUR, EtSideEffect.StateMachineHolder(stateMachine))
                }
                on<EtEvent.OnWalkingTourResumed> {
                    throw RuntimeException("We shouldn't resume the tour from WALKING_TOUR_PREVIEW state, we should start it instead")
                }
                on<EtEvent.OnPreviewClosed> {
                    // Returning to WAITING_FOR_LOCATION lets the next area event pick the in-area
                    // or out-of-area map again.
                    transitionTo(EtState.WAITING_FOR_LOCATION, EtSideEffect.StateMachineHolder(stateMachine))
                }
            }
            state<EtState.WALKING_TOUR> {
                on<EtEvent.OnWalkingTourQuit> {
                    transitionTo(EtState.WAITING_FOR_LOCATION,  EtSideEffect.StateMachineHolder(stateMachine))
                }
            }
            onTransition {

                // An event without a handler in the current state yields an invalid transition,
                // for example OnStarted fired in SHOWING_EULA; it is logged and turned into an
                // exception.
                if (it !is StateMachine.Transition.Valid) {
                    Log.w(LOG_TAG, "EtEvent was fired in illegal state  ${it.fromState} -> ${it.event}")
                    throw IllegalStateException("Wrong state machine state transition \"${it.fromState} -> ${it.event}\" ")
                }

                AppLog.i(LOG_TAG, "Transitioning from: " + (it.fromState.toString()) + " to: " + it.toState +
                        " through event: " + it.event + " statemachine:" + stateMachine + "${if (it.sideEffect != null) "with side effect:" + it.sideEffect else ""}")
                // Subscribers learn of every valid transition only through this post.
                EventBus.getDefault().post(EventStateChange(it.fromState, it.toState, it.event, it.sideEffect))
            }
        }
    }

}
