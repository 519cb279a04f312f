/*
 * Checks GeofenceDaoAsync, the callback wrapper around the geofence DAO. The await helper starts a
 * call, waits for its callback and requires exactly one answer. Each test starts from an empty
 * store. Records are inserted, found and deleted by ID and by purpose, with the counts checked. A
 * duplicate insert and a DAO whose writes throw both give one callback with 0.
 */
package com.draratia.etours.location

import com.draratia.etours.AppDriver
import com.draratia.etours.location.GeofencePurpose.*
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GeofenceDaoAsyncTest {
    /**
     * The DAO is the app's shared instance, which is why emptyTheStore clears it before each test.
     */
    private val dao = GeofenceStateData.geofenceDaoAsync

    /** What an asynchronous call's callback got; it must be called once. */
    private fun <T> await(call: ((T) -> Unit) -> Unit): T {
        val results = mutableListOf<T>()
        call { results.add(it) }
        // Waits until the first answer arrives.
        AppDriver.idleUntil { results.isNotEmpty() }
        // One more idle pass lets any second callback arrive before single() checks the count.
        AppDriver.idle()
        // single() fails when the callback ran twice.
        return results.single()
    }

    /**
     * Null IDs are skipped and the rest sorted, so the check does not depend on the store's order.
     */
    private fun ids(records: List<GeofenceRecord>) = records.mapNotNull { it.geofenceID }.sorted()

    /** The store is the app's one database, kept for the whole class. */
    @Before
    fun emptyTheStore() {
        await<Int> { dao.deleteAll(it) }
    }

    @Test
    fun recordsAreFoundAndDeletedByPurpose() {
        // One record for each of the three purposes.
        val records = arrayOf(GeofenceRecord("TOUR_STOP_;s1;One", TOUR_STOP, 40.1, 44.5, 30.0),
            GeofenceRecord("perimeter", TOUR_STOP_PERIMETER, 40.1, 44.5, 94.2), GeofenceRecord("area", WHOLE_AREA, 40.18, 44.51, 2000.0))
        assertEquals(3, await<Int> { dao.insertAll(records, it) })

        assertEquals(listOf("TOUR_STOP_;s1;One"), ids(await { dao.getAll(TOUR_STOP, it) }))
        assertEquals(TOUR_STOP_PERIMETER to 94.2, await<GeofenceRecord> { dao.findById("perimeter", it) }.let { it.purpose to it.radius })
        assertNull(await<GeofenceRecord?> { dao.findById("none", it) })
        // Deletes the two records whose purposes are listed and leaves the WHOLE_AREA one.
        assertEquals(2, await<Int> { dao.deleteAll(arrayOf(TOUR_STOP, TOUR_STOP_PERIMETER), it) })
        assertEquals(listOf("area"), ids(await { dao.getAll(it) }))
        assertEquals(1, await<Int> { dao.delete("area", it) })
    }

    @Test
    fun aFailedWriteCallsBackOnceWithNothingDone() {
        val stop = GeofenceRecord("TOUR_STOP_;s2;Two", TOUR_STOP, 40.1, 44.5, 30.0)
        assertEquals(1, await<Int> { dao.insertAll(arrayOf(stop), it) })
        // The same ID a second time inserts nothing and reports 0.
        assertEquals(0, await<Int> { dao.insertAll(arrayOf(stop), it) })

        // Kotlin delegation passes every call to the real DAO except the two overridden ones,
        // which throw.
        val failing = GeofenceDaoAsync(object : GeofenceDao by dao.geofenceDao {
            override fun deleteAll(purposes: Array<GeofencePurpose>): Int = throw IllegalStateException("disk full")
            override fun update(geofenceRecord: GeofenceRecord) = throw IllegalStateException("disk full")
        })
        // The thrown exception reaches the test only as a count of 0, given once.
        assertEquals(0, await<Int> { failing.deleteAll(arrayOf(TOUR_STOP), it) })
        assertEquals(0, await<Int> { failing.updateGeofence(stop, it) })
    }
}
