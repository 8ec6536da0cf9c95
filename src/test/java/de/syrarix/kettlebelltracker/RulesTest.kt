/*
 * Checks the rules behind the jobs through the running app: program and block day from the saved
 * count, the 90-second rest fallback, and negative durations.
 */
package de.syrarix.kettlebelltracker

import androidx.lifecycle.ViewModelProvider
import de.syrarix.kettlebelltracker.stubs.TrackerBackendStub
import de.syrarix.kettlebelltracker.util.formatDuration
import de.syrarix.kettlebelltracker.viewmodels.TrainingState
import de.syrarix.kettlebelltracker.viewmodels.TrainingViewModel
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The rules and error paths that the jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class RulesTest : AppTest() {

    @Test
    fun programAndBlockDayFollowTheNumberOfSavedTrainings() {
        var saved = 0
        // Maps each saved count to the expected program, block day and reps; 72 comes back to the
        // values for 0.
        for ((count, expected) in listOf(0 to "clean_1.0 1 5", 13 to "snatch_1.0 2 6", 72 to "clean_1.0 1 5")) {
            // Rows accumulate across rounds: 0, then 13, then 59 more to reach 72.
            dao { repeat(count - saved) { insert(session("01.01.2026")) } }
            saved = count
            launch().use { scenario ->
                lateinit var state: () -> TrainingState
                // Gets the activity-scoped TrainingViewModel the app itself uses, through the
                // activity's own factory.
                scenario.onActivity { activity ->
                    val viewModel = ViewModelProvider(activity, activity.createViewModelFactory(TrainingViewModel::class.java))[TrainingViewModel::class.java]
                    state = { viewModel.trainingState.value }
                }
                // The count loads asynchronously; waiting ensures the state reflects all rows.
                waitFor { state().totalTrainingDays == count }
                assertEquals(expected, state().run { "$currentProgram $currentBlockDay $currentReps" })
            }
        }
    }

    @Test
    fun restIs90SecondsWhenBackendHasNoDataOrIsDown() {
        launch().use {
            click("Training starten")
            waitForText("01:30")
        }
        // use has already stopped this server, so the second launch finds nothing on its port.
        System.setProperty("tracker.api.url", TrackerBackendStub().use { it.url })
        launch().use {
            click("Training starten")
            waitForText("01:30")
        }
    }

    @Test
    fun negativeDurationShowsZero() {
        assertEquals("00:00", formatDuration(-5))
    }
}
