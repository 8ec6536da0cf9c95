/*
 * Drives MainActivity through each job by its German screen texts, seeding the database, settings
 * or backend first where a test needs data. Tests wait for texts rather than asserting at once,
 * because storage and backend calls finish on other threads. The time-out test moves the main
 * looper 61 seconds ahead to end a one-minute training. It then checks the saved row, what the
 * backend received and the next program shown on Home.
 */
package de.syrarix.kettlebelltracker

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import de.syrarix.kettlebelltracker.data.remote.TrainingPayload
import de.syrarix.kettlebelltracker.util.formatDate
import java.time.Duration
import java.util.Date
import kotlinx.coroutines.flow.first
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** One test a job, through the real MainActivity. */
@RunWith(RobolectricTestRunner::class)
class JobsTest : AppTest() {

    @Test
    fun bottomItemsSwitchScreens() {
        launch()
        waitForText("Nächstes Training")
        click("Training")
        waitForText("Sätze")
        click("Historie")
        waitForText("Noch keine Trainingsdaten vorhanden.")
        click("Einstellungen")
        waitForText("Trainingszeit (Minuten)")
        click("Home")
        waitForText("Nächstes Training")
    }

    @Test
    fun homeShowsTodaysTrainingAndDisablesStart() {
        // The row is dated now, so it counts as today's training; 605 s shows as 10:05 and the
        // left weight as 18.0kg.
        dao { insert(session("01.01.2026").copy(date = Date(), sets = 4, weightLeft = 18.0, duration = 605)) }
        launch()
        waitForText("Heute bereits trainiert")
        // With today's training stored, the start button carries this label and is disabled.
        compose.onNodeWithText("Heute bereits trainiert").assertIsNotEnabled()
        compose.onNodeWithText(formatDate(Date())).assertExists()
        compose.onNodeWithText("4").assertExists()
        compose.onNodeWithText("10:05").assertExists()
        compose.onNodeWithText("18.0kg").assertExists()
    }

    @Test
    fun trainingRunsWithRecommendedRestAndCountsSets() {
        // The counter's goal comes from settings (5), not from the backend's 4 sets.
        saveSettings(minutes = 20, sets = 5)
        // The stored rest of 75.4 s for reps 5 is recommended rounded to 75 s, which shows as
        // 01:15.
        backend.trainings[UUID] = mutableListOf(TrainingPayload(reps = 5, rest = 75.4, sets = 4, uuid = UUID))
        launch()
        waitForText("Training starten")
        click("Training starten")
        waitForText("Satz abgeschlossen")
        compose.onNodeWithText("01:15").assertExists()
        compose.onNodeWithText("0 / 5").assertExists()
        click("Satz abgeschlossen")
        waitForText("1 / 5")
    }

    @Test
    fun trainingIsSavedAndSentWhenTimeRunsOut() {
        saveSettings(minutes = 1, sets = 3, left = 12.0, right = 14.0)
        val scenario = launch()
        waitForText("Training starten")
        click("Training starten")
        waitForText("Satz abgeschlossen")
        click("Satz abgeschlossen")
        // Only two of three sets are marked, so the saved row has 2 sets.
        click("Satz abgeschlossen")
        // After a rotation the history, already open, sees the save of the kept training.
        scenario.recreate()
        click("Historie")
        waitForText("Noch keine Trainingsdaten vorhanden.")
        // Advances past the 60 s training time, so the training ends by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61))
        // The send finishes off the main thread.
        waitFor { backend.trainings[UUID] != null }
        waitForText(formatDate(Date()))

        // Duration is the full 60 s. With no earlier training, the program is clean_1.0 and the
        // block day is 1.
        val saved = dao { getHistory().first() }.single()
        assertEquals(
            listOf(2, 12.0, 14.0, 5, 60L, "clean_1.0", 1),
            listOf(saved.sets, saved.weightLeft, saved.weightRight, saved.repsPerSet, saved.duration, saved.program, saved.blockDay)
        )
        assertEquals(listOf(TrainingPayload(reps = 5, rest = 30.0, sets = 2, uuid = UUID)), backend.trainings[UUID])
        click("Home")
        // One saved training moves Home to block day 2 with a goal of 6 reps.
        waitForText("clean_1.0 - Tag 2")
        waitForText("Ziel: 6 Wiederholungen pro Satz")
    }

    @Test
    fun historyListsNewestFirst() {
        // Inserted oldest first, so the newest-first order must come from the app.
        dao {
            insert(session("01.03.2026"))
            insert(session("05.03.2026"))
        }
        launch()
        click("Historie")
        waitForText(".03.2026", substring = true)
        val dates = compose.onAllNodesWithText(".03.2026", substring = true).fetchSemanticsNodes()
            .map { it.config[SemanticsProperties.Text].first().text }
        assertEquals(listOf("05.03.2026", "01.03.2026"), dates)
    }

    @Test
    fun historyEntryIsEdited() {
        dao { insert(session("01.03.2026", sets = 3, duration = 600)) }
        launch()
        click("Historie")
        waitForText("01.03.2026")
        click("01.03.2026")
        inDialog("Sätze", "7")
        inDialog("Minuten", "12")
        inDialog("Speichern")
        // Polls storage until the save has landed.
        waitFor { dao { getHistory().first() }.single().sets == 7 }
        // 12 minutes are stored as 720 seconds.
        assertEquals(720L, dao { getHistory().first() }.single().duration)
    }

    @Test
    fun historyEntryIsDeleted() {
        dao { insert(session("01.03.2026")) }
        launch()
        click("Historie")
        waitForText("01.03.2026")
        click("01.03.2026")
        inDialog("Löschen")
        waitForText("Noch keine Trainingsdaten vorhanden.")
        assertEquals(0, dao { getTrainingCount().first() })
    }

    @Test
    fun settingsAreSavedAndUnparsableFieldKeepsStoredValue() {
        saveSettings(minutes = 20, sets = 5)
        val first = launch()
        click("Einstellungen")
        waitForText("Trainingszeit (Minuten)")
        enter("Trainingszeit (Minuten)", "25")
        enter("Ziel-Sätze", "6")
        enter("Gewicht links (kg)", "18.5")
        click("Speichern")
        waitForText("Einstellungen gespeichert!")

        // A new activity must show the values read back from storage.
        first.close()
        launch()
        click("Einstellungen")
        // The fields fill only after storage is read, so the first check is retried.
        waitFor { runCatching { field("Trainingszeit (Minuten)").assert(hasText("25")) }.isSuccess }
        field("Ziel-Sätze").assert(hasText("6"))
        field("Gewicht links (kg)").assert(hasText("18.5"))

        // abc is not a number, so minutes keep the stored 25 while the other fields are saved.
        enter("Trainingszeit (Minuten)", "abc")
        enter("Ziel-Sätze", "7")
        // A comma used as decimal separator is read as 17.5.
        enter("Gewicht rechts (kg)", "17,5")
        click("Speichern")
        waitFor { storedSettings().goalSets == 7 }
        assertEquals(25, storedSettings().trainingTimeMinutes)
        assertEquals(17.5, storedSettings().weightRight, 0.0)
    }
}
