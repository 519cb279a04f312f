/*
 * Defines paired string constants for analytics click events: each ID_ value is an underscored
 * identifier, and each NAME_ or BUTTON_ value is a spaced, readable label for the same screen
 * element, both passed to the analytics helper as item ID and item name.
 */
package com.draratia.etours.utils

object AnalyticsConstants {

    const val BUTTON_START_WALKING_TOUR = "start walking tour"
    const val ID_START_WALKING_TOUR = "start_walking_tour"

    const val ID_WALKING_TOUR_ITEM = "walking_tour_item"
    const val NAME_WALKING_TOUR_ITEM = "walking tour item"

    const val BUTTON_CONTINUE_TOUR = "continue tour"
    const val ID_CONTINUE_TOUR = "continue_tour"

    const val ID_QUIT_TOUR = "quit_tour"
    const val BUTTON_QUIT_TOUR = "quit tour"

    const val ID_ATTRACTION_CLUSTER = "attraction_cluster"
    const val NAME_ATTRACTION_CLUSTER = "attraction cluster"

    const val ID_ATTRACTION = "attraction"
    const val NAME_ATTRACTION = "attraction"

    /**
     * Unlike most IDs, this one and ID_ATTRACTION_LEVEL end in an underscore.
     */
    const val ID_RATE = "tour_rate_"
    const val NAME_RATE = "tour rate"

    const val NAME_MAP_AREA = "map places area"
    const val ID_MAP_AREA = "map_places_area"

    /**
     * The tour bar open and close controls use the underscored form for both the button label and
     * the ID, so their name and ID are identical strings.
     */
    const val BUTTON_OPEN_TOUR_BAR = "open_tour_bar"
    const val ID_OPEN_TOUR_BAR = "open_tour_bar"

    const val BUTTON_CLOSE_TOUR_BAR = "close_tour_bar"
    const val ID_CLOSE_TOUR_BAR = "close_tour_bar"

    const val ID_ZOOM_OUT = "zoom_out"
    const val BUTTON_ZOOM_OUT = "zoom out"

    const val ID_ZOOM_IN = "zoom_in"
    const val BUTTON_ZOOM_IN = "zoom in"

    const val ID_SETTINGS = "settings"
    const val BUTTON_SETTINGS = "settings"

    const val ID_DISTANCE_UNIT = "distance_settings"
    const val BUTTON_DISTANCE_UNIT = "distance settings"

    const val ID_LANGUAGE = "language_settings"
    const val BUTTON_LANGUAGE = "language settings"

    const val ID_ATTRACTION_LEVEL = "attraction_level_settings_"
    const val BUTTON_ATTRACTION_LEVEL = "attraction level settings"

    const val ID_ABOUT = "about"
    const val BUTTON_ABOUT = "about"


}
