/*
 * Runs each GeofenceDao call inside a coroutine launched on GlobalScope, so the database work
 * happens off the calling thread, and then delivers the result to a callback through onUiThread.
 * Several methods catch exceptions and report a fallback value instead, such as an empty list or
 * 0. The others let the exception end the coroutine, and their callback is never invoked. Separate
 * calls are launched independently, so their callbacks are not ordered relative to each other.
 */
package com.draratia.etours.location

import com.draratia.etours.utils.AppLog
import com.draratia.etours.utils.LOG_TAG
import com.draratia.etours.utils.onUiThread
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GeofenceDaoAsync(val geofenceDao: GeofenceDao) {
    fun getAll(callback: (List<GeofenceRecord>) -> Unit) {
        GlobalScope.launch {
            val list = geofenceDao.getAll()
            onUiThread { callback(list) }
        }
    }

    /**
     * On failure this logs the error and passes an empty list, so the caller cannot tell an error
     * apart from having no matching records.
     */
    fun getAll(purpose: GeofencePurpose, callback: (List<GeofenceRecord>) -> Unit) {
        GlobalScope.launch {
            var list: List<GeofenceRecord>? = null
            try {
                list = geofenceDao.getAllGivenPurpose(purpose)
            } catch (e: Exception) {
                onUiThread {
                    AppLog.e(e, LOG_TAG, "getAll failed");
                    callback(emptyList())
                }
                return@launch
            }
            // The list cannot be null here because the catch block returns before reaching this
            // line.
            onUiThread { callback(list!!) }
        }
    }

    fun getAll(purposes: Array<GeofencePurpose>, callback: (List<GeofenceRecord>) -> Unit) {
        GlobalScope.launch {
            var list: List<GeofenceRecord>? = null
            try {
                list = geofenceDao.getAllGivenPurposes(purposes)
            } catch (e: Exception) {
                onUiThread {
                    AppLog.e(e, LOG_TAG, "getAll failed");
                    callback(emptyList())
                }
                return@launch
            }
            onUiThread { callback(list!!) }
        }
    }

    fun findById(id: String, callback: (GeofenceRecord) -> Unit) {
        GlobalScope.launch {
            val record = geofenceDao.findById(id)
            onUiThread { callback(record) }
        }
    }

    /**
     * The success count is the size of the array passed in, not a row count returned by the dao.
     * For example, inserting 3 records reports 3, and any exception reports 0.
     */
    fun insertAll(geofences: Array<GeofenceRecord>, callback: ((Int) -> Unit)?) {
        GlobalScope.launch {
            try {
                geofenceDao.insertAll(*geofences)
            } catch (e: Exception) {
                onUiThread {
                    AppLog.e(e, LOG_TAG, "updateGeofence failed");
                    callback?.invoke(0)
                }
                return@launch
            }
            onUiThread {
                AppLog.i(LOG_TAG, "insertAll");
                callback?.invoke(geofences.size)
            }
        }
    }

    /**
     * There is no exception handling here, so a failing update ends the coroutine and the callback
     * never runs.
     */
    fun updateAll(geofences: Array<GeofenceRecord>, callback: ((Int) -> Unit)?) {
        GlobalScope.launch {
            geofenceDao.updateAll(*geofences)
            onUiThread {
                callback?.invoke(geofences.size)
            }
        }
    }

    /**
     * The callback receives the number of rows the dao reports as deleted, which may be 0 if the
     * id is not found.
     */
    fun delete(geofenceID: String, callback: ((Int) -> Unit)?) {
        GlobalScope.launch {
            val itemDeleted = geofenceDao.delete(geofenceID)
            onUiThread {
                callback?.invoke(itemDeleted)
            }
        }
    }

    fun deleteAll(callback: ((Int) -> Unit)?) {
        GlobalScope.launch {
            val itemDeleted = geofenceDao.deleteAll()
            onUiThread {
                callback?.invoke(itemDeleted)
            }
        }
    }

    /**
     * numRow keeps its initial 0 when the dao throws, so a failure reports the same value as a
     * delete that matched nothing. Logging happens on the background thread here, unlike in
     * getAll.
     */
    fun deleteAll(purpose: GeofencePurpose, callback: ((Int) -> Unit)?) {
        GlobalScope.launch {
            var numRow = 0
            try {
                numRow = geofenceDao.deleteAll(purpose)
            } catch (e: Exception) {
                AppLog.e(e, LOG_TAG, "getAll failed");
                onUiThread { callback?.invoke(numRow) }
                return@launch
            }
            onUiThread { callback?.invoke(numRow) }
        }
    }

    fun deleteAll(purposes: Array<GeofencePurpose>, callback: ((Int) -> Unit)?) {
        GlobalScope.launch {
            var numRow = 0
            try {
                numRow = geofenceDao.deleteAll(purposes)
            } catch (e: Exception) {
                AppLog.e(e, LOG_TAG, "getAll failed");
                onUiThread { callback?.invoke(numRow) }
                return@launch
            }
            onUiThread { callback?.invoke(numRow) }
        }
    }

    /**
     * This catches Throwable rather than Exception, and it reports 1 on success and 0 on failure,
     * whatever the update actually changed.
     */
    fun updateGeofence(geofenceRecord: GeofenceRecord, callback: ((Int) -> Unit)?) {
        GlobalScope.launch {
            try {
                geofenceDao.update(geofenceRecord)
            } catch (e: Throwable) {
                AppLog.e(e, LOG_TAG, "updateGeofence failed");
                onUiThread { callback?.invoke(0) }
                return@launch
            }
            onUiThread { callback?.invoke(1) }
        }
    }
}
