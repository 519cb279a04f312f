/*
 * Side effects for the state machine typed over EtState and EtEvent; StateMachineHolder carries a
 * machine instance, and toString prints only the class name.
 */
package com.draratia.etours

import com.tinder.StateMachine

sealed class EtSideEffect {

  data class StateMachineHolder(val machine: StateMachine<EtState, EtEvent, EtSideEffect>) : EtSideEffect()

  override fun toString(): String {
    return this::class.simpleName!!
  }

}
