/*
 * Maps category names to enum constants that each carry a drawable resource id and an integer
 * nameId, and computes an image scale factor for an attraction from its importance. findCategory
 * matches free text against the constant names, ignoring case and surrounding spaces, and falls
 * back to Undefined for anything else. getImageSizeMultiplier reads three values from Firebase
 * Remote Config on every call, so its result follows whichever config values are active at that
 * moment.
 */
package com.draratia.etours.data

import com.draratia.etours.R
import com.draratia.etours.utils.AppLog
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import kotlin.math.pow

/**
 * Each constant pairs a drawable id with a nameId, and the named constants use nameId 1 through 32
 * in declaration order. findCategory depends only on the constant names, so renaming a constant
 * changes which input strings it accepts.
 */
enum class AttractionCategory(val resId: Int, val nameId: Int) {
    Museum(R.drawable.ic_category_museum, 1),
    Church(R.drawable.ic_category_church, 2),
    Statue(R.drawable.ic_category_statue, 3),
    SuperMarket(R.drawable.ic_category_supermarket, 4),
    ConcertHall(R.drawable.ic_category_concert_hall, 5),
    MovieTheatre(R.drawable.ic_category_movie_theatre, 6),
    Park(R.drawable.ic_category_park, 7),
    Restaurant(R.drawable.ic_category_restaurant, 8),
    SouvenirStore(R.drawable.ic_category_souvenir_store, 9),
    Square(R.drawable.ic_category_square, 10),
    Store(R.drawable.ic_category_store, 11),
    Theatre(R.drawable.ic_category_theatre, 12),
    Cafe(R.drawable.ic_category_cafe, 13),
    Bank(R.drawable.ic_category_bank, 14),
    TouristInfo(R.drawable.ic_category_info, 15),
    Government(R.drawable.ic_category_government, 16),
    Tourism(R.drawable.ic_category_tourist, 17),
    Services(R.drawable.ic_category_customer_support, 18),
    Transit(R.drawable.ic_category_travel, 19),
    Legal(R.drawable.ic_category_legal, 20),
    Pet(R.drawable.ic_category_pet, 21),
    Health(R.drawable.ic_category_health, 22),
    RealEstate(R.drawable.ic_category_real_estate, 23),
    Wellness(R.drawable.ic_category_wellness, 24),
    Other(R.drawable.ic_category_bank, 25),
    Dental(R.drawable.ic_category_dental, 26),
    HomeImprovements(R.drawable.ic_category_home_improvements, 27),
    Accounting(R.drawable.ic_category_accounting, 28),
    Automotive(R.drawable.ic_category_automobile, 29),
    Fitness(R.drawable.ic_category_fitness, 30),
    Education(R.drawable.ic_category_education, 31),
    Media(R.drawable.ic_category_media, 32),
    /**
     * Holds resId 0 and nameId -1 and is what findCategory returns when no name matches. It has no
     * branch of its own, so the input "undefined" also reaches it through the else case.
     */
    Undefined(0, -1);

    companion object {
        private const val LOG_TAG = "AttractionCategory"

        /**
         * Lowercases and trims the input, then compares it with each constant name lowercased, so
         * " MUSEUM " and "museum" both give Museum. Inner spaces or underscores are not removed,
         * so "super market" gives Undefined while "supermarket" gives SuperMarket. Empty or
         * unknown text also gives Undefined.
         */
        fun findCategory(category: String): AttractionCategory {
            val _category = category.lowercase().trim()
            return when (_category) {
                Museum.name.lowercase().trim() -> Museum
                Church.name.lowercase().trim() -> Church
                Statue.name.lowercase().trim() -> Statue
                SuperMarket.name.lowercase().trim() -> SuperMarket
                ConcertHall.name.lowercase().trim() -> ConcertHall
                MovieTheatre.name.lowercase().trim() -> MovieTheatre
                Park.name.lowercase().trim() -> Park
                Restaurant.name.lowercase().trim() -> Restaurant
                SouvenirStore.name.lowercase().trim() -> SouvenirStore
                Square.name.lowercase().trim() -> Square
                Store.name.lowercase().trim() -> Store
                Theatre.name.lowercase().trim() -> Theatre
                Cafe.name.lowercase().trim() -> Cafe
                Bank.name.lowercase().trim() -> Bank
                TouristInfo.name.lowercase().trim() -> TouristInfo
                Government.name.lowercase().trim() -> Government
                Tourism.name.lowercase().trim() -> Tourism
                Pet.name.lowercase().trim() -> Pet
                Health.name.lowercase().trim() -> Health
                RealEstate.name.lowercase().trim() -> RealEstate
                Legal.name.lowercase().trim() -> Legal
                Wellness.name.lowercase().trim() -> Wellness
                Other.name.lowercase().trim() -> Other
                Transit.name.lowercase().trim() -> Transit
                Services.name.lowercase().trim() -> Services
                Dental.name.lowercase().trim() -> Dental
                HomeImprovements.name.lowercase().trim() -> HomeImprovements
                Accounting.name.lowercase().trim() -> Accounting
                Automotive.name.lowercase().trim() -> Automotive
                Fitness.name.lowercase().trim() -> Fitness
                Education.name.lowercase().trim() -> Education
                Media.name.lowercase().trim() -> Media
                else -> Undefined
            }
        }

        fun getImageSizeMultiplier(attractionImportance: Int): Double {
            val remoteConfig = FirebaseRemoteConfig.getInstance()

            // The exponent runs from 0 at importance 1 to 1 at MAX_ATTRACTION_IMPORTANCE_LEVEL.
            // With a max/min ratio of 2 and a top level of 5, importance 1 gives 1.0, importance 3
            // gives 2^0.5 ≈ 1.41 and importance 5 gives 2.0. Importances above the top level give
            // more than the ratio.
            val mult =
                remoteConfig.getDouble("MAX_ATTRACTION_MULTIPLIER") / remoteConfig.getDouble(
                    "MIN_ATTRACTION_MULTIPLIER"
                )
            // Scales geometrically from 1 (lowest importance) up to mult (highest importance level)
            val result = mult.pow((attractionImportance - 1.0) / (remoteConfig.getDouble("MAX_ATTRACTION_IMPORTANCE_LEVEL") - 1.0))
            AppLog.v(LOG_TAG, "Attraction image size multiplier is $result importance is $attractionImportance")
            return result
        }
    }
}
