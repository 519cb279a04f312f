/*
 * A Boolean property delegate that logs every assignment at verbose level, tagged with the
 * activity's log tag.
 */
package com.draratia.etours.activities

import com.draratia.etours.utils.AppLog
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

class PlacesDialogBlockedObserver (
    initialValue: Boolean,
    private val activity: MainActivity
    ): ObservableProperty<Boolean>(initialValue) {
    override fun afterChange(property: KProperty<*>, oldValue: Boolean, newValue: Boolean) {
        // Old and new values are logged even when they are equal.
        AppLog.v(activity.LOG_TAG, "Places: mIsPlacesDialogBlocked changed from $oldValue to $newValue")
    }
}
