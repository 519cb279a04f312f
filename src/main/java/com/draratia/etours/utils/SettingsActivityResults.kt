/*
 * Constants whose ordinals select bits in the Int masks of makeEnumSet.
 */
package com.draratia.etours.utils

enum class SettingsActivityResults {
    NONE,
    ATTRACTION_LEVEL_CHANGED,
    RESTART
}
