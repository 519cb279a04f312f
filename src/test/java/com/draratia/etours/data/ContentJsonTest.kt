/*
 * Checks the JSON parsers for attractions and gifts against items built in code. Each helper
 * builds one complete item, and each test then drops a single key from the second item of a
 * two-item list. Parsing must then throw JSONException for the whole list, not skip the bad item.
 * AttractionCategory lookup is checked for every named category and for a name it does not know.
 */
package com.draratia.etours.data

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** attractions.json and the gift function's answer: every key is required, one bad item fails the list; attraction categories. */
@RunWith(RobolectricTestRunner::class)
class ContentJsonTest {

    /**
     * Every key the parser reads is present; importance is a string here and is read back as the
     * number 7.
     */
    private fun attraction(id: String) = JSONObject(mapOf("attraction_ID" to id, "google_place_ID" to "", "category" to "Museum",
        "title" to "Museum", "coordinate_lat" to 40.18, "coordinate_long" to 44.51, "address" to "Yerevan",
        "content_url" to "", "icon_url" to "", "importance" to "7"))

    /**
     * Wraps the items under "gifts", the shape fromJson reads.
     */
    private fun gifts(vararg items: JSONObject) = JSONObject(mapOf("gifts" to items.toList()))
    /**
     * start_date is an object holding "_seconds", which becomes the gift's startDate.
     */
    private fun gift(id: String) = JSONObject(mapOf("id" to id, "title" to "Gift", "description" to "", "disclaimer" to "",
        "advertiser" to "", "duration" to 30, "couponURL" to "", "lat" to 40.18, "lng" to 44.51,
        "start_date" to JSONObject(mapOf("_seconds" to 1700000000))))

    @Test
    fun attractionsAreReadInOrderAndOneMissingKeyFailsTheList() {
        // The result keeps the array order, and "7" becomes the Int 7.
        assertEquals(listOf("a" to 7, "b" to 7), Attraction.fromJson(JSONArray(listOf(attraction("a"), attraction("b"))))
            .map { it.attraction_ID to it.importance })
        for (key in listOf("title", "importance", "icon_url")) {
            // Only the second item loses the key, so the first valid item does not keep the list
            // from failing.
            val bad = JSONArray(listOf(attraction("a"), attraction("b").apply { remove(key) }))
            assertThrows(JSONException::class.java) { Attraction.fromJson(bad) }
        }
    }

    @Test
    fun everyCategoryIsFoundByItsNameInAnyCase() {
        // Undefined is left out because it is the answer for names that match nothing.
        for (category in AttractionCategory.values().filter { it != AttractionCategory.Undefined }) {
            // The name is upper-cased and padded with spaces, so the lookup must trim and ignore
            // case.
            assertEquals(category, AttractionCategory.findCategory(" ${category.name.uppercase()} "))
        }
        assertEquals(AttractionCategory.Undefined, AttractionCategory.findCategory("super market"))
    }

    @Test
    fun giftsAreReadWithTheirStartAndOneBadItemFailsTheList() {
        // startDate is the "_seconds" value as a Long, 1700000000 for both gifts.
        assertEquals(listOf("a" to 1700000000L, "b" to 1700000000L), Gifts.fromJson(gifts(gift("a"), gift("b"))).map { it.id to it.startDate })
        for (key in listOf("couponURL", "start_date", "duration")) {
            assertThrows(JSONException::class.java) { Gifts.fromJson(gifts(gift("a"), gift("b").apply { remove(key) })) }
        }
    }
}
