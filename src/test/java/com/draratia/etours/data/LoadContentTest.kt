/*
 * Runs the splash screen's content load from launch to the map stage against the test content. The
 * status text is recorded on every change, so the test can check the order of the loading steps
 * after a language is picked. Then it checks the parsed tours and attractions, the files written
 * to the app's files directory and the saved content versions. A recreated activity must stay at
 * the map stage or later.
 */
package com.draratia.etours.data

import android.widget.TextView
import androidx.core.widget.doAfterTextChanged
import com.draratia.etours.*
import com.draratia.etours.utils.Preferences
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File

@RunWith(RobolectricTestRunner::class)
class LoadContentTest {

    @Test
    fun splashShowsTheStepsAndTheContentIsParsedAndStored() {
        val app = AppDriver.app
        Preferences.saveEulaAccepted(true)
        val main = AppDriver.launch()
        // Called before any map exists, so onLowMemory must work with no map.
        main.get().onLowMemory() // before the map exists
        val status = main.get().findViewById<TextView>(R.id.splash_status)
        val shown = mutableListOf(status.text.toString())
        // The listener records each new status text; the first text was read just before it was
        // attached.
        status.doAfterTextChanged { shown += it.toString() }
        AppDriver.idleUntil { AppDriver.languageDialog() != null }
        AppDriver.chooseLanguage(AppDriver.languageDialog()!!, 0)
        // States are compared with >=, so the test goes on whatever later state the app has
        // reached by then.
        AppDriver.idleUntil { StateManager.getState() >= EtState.INITIALIZING_MAP }

        assertEquals(listOf(R.string.splash_status_loading_settings, R.string.splash_status_loading_walking_tours,
            R.string.splash_status_loading_attractions, R.string.splash_status_validating_data).map { app.getString(it) },
            shown.filter { it.isNotEmpty() }.distinct())
        val data = app.mDataManager.dataFromServer
        assertEquals(listOf("Cascade to Opera", "Around the Square"), (0 until data.walkingTourListSize).map { data.getWalkingTour(it).tourTitle })
        assertEquals(8, data.attractions.size)
        assertTrue(File(app.filesDir, "walkingTours.txt").readText().contains("tour-republic-square"))
        assertTrue(File(app.filesDir, "attractions.txt").readText().contains("attr-opera"))
        // Both saved versions are 1 after a first load.
        assertEquals(listOf(1, 1), listOf(Preferences.getSavedTourVersion(), Preferences.getSavedAttractionVersion()))

        // A recreated screen, as after a rotation, goes on with the loaded content.
        main.recreate()
        // Checked right after recreate, so the new activity must not reset the state or load
        // again.
        assertTrue(StateManager.getState() >= EtState.INITIALIZING_MAP)
    }
}
