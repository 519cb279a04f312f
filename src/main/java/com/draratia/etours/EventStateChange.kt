/*
 * Carries one completed state transition, posted on the event bus.
 */
package com.draratia.etours

data class EventStateChange(
    val from: EtState,
    val to: EtState,
    val event: EtEvent,
    val sideEffect: EtSideEffect? = null
) {
}
