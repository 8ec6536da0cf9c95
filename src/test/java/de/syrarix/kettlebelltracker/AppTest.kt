/*
 * Base class for the Robolectric tests: each test launches MainActivity through launch, seeds or
 * reads the app's own storage, and drives the UI by its texts. Before each test the backend's URL
 * goes into a system property and UUID into the app's preferences, so what the app sends lands in
 * backend.trainings[UUID]. After each test the activities, then the app's database, then the
 * backend are closed.
 */
package de.syrarix.kettlebelltracker

import android.content.Context
import android.os.Looper
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.text.AnnotatedString
import androidx.core.view.allViews
import androidx.room.Room
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import de.syrarix.kettlebelltracker.data.datastore.Settings
import de.syrarix.kettlebelltracker.data.datastore.SettingsDataStore
import de.syrarix.kettlebelltracker.data.local.AppDatabase
import de.syrarix.kettlebelltracker.data.local.TrainingSession
import de.syrarix.kettlebelltracker.data.local.TrainingSessionDao
import de.syrarix.kettlebelltracker.stubs.TrackerBackendStub
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Starts the real MainActivity with the backend stand-in, and reaches the app's Room file. */
abstract class AppTest {
    /**
     * Has no content of its own: the rule finds and waits on what the launched activity composes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    val backend = TrackerBackendStub()
    val context: Context = ApplicationProvider.getApplicationContext()
    private val scenarios = mutableListOf<ActivityScenario<MainActivity>>()

    @Before
    fun pointAtBackend() {
        System.setProperty("tracker.api.url", backend.url)
        // commit writes synchronously, so the uuid is stored before any launch.
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().putString("app_uuid", UUID).commit()
    }

    @After
    fun stop() {
        // Activities close first, so none of them still uses the database closed below.
        scenarios.forEach { it.close() }
        // The app's database object is kept for the process; each test starts with its own files.
        MainActivity.database?.close()
        // Cleared so a later launch is not handed the closed instance.
        MainActivity.database = null
        backend.close()
    }

    /**
     * Each scenario is recorded for stop to close; waitForIdle lets the first composition settle.
     */
    fun launch(): ActivityScenario<MainActivity> =
        ActivityScenario.launch(MainActivity::class.java).also { scenarios += it; compose.waitForIdle() }

    /**
     * Opens its own Room instance on the app's file name and always closes it, even if block
     * throws. Each call therefore reads what is on disk at that moment, and tests poll it inside
     * waitFor.
     */
    fun <T> dao(block: suspend TrainingSessionDao.() -> T): T {
        val db = Room.databaseBuilder(context, AppDatabase::class.java, "kettlebell_tracker.db").build()
        try {
            return runBlocking { db.trainingSessionDao().block() }
        } finally {
            db.close()
        }
    }

    /**
     * Duration is in seconds: JobsTest shows 605 as 10:05 and expects 12 minutes to be stored as
     * 720.
     */
    fun session(date: String, sets: Int = 3, duration: Long = 600) = TrainingSession(
        date = day(date), sets = sets, weightLeft = 20.0, weightRight = 20.0, repsPerSet = 5,
        duration = duration, program = "clean_1.0", blockDay = 1
    )

    /**
     * Gives midnight of that day in the default time zone; text not in dd.MM.yyyy makes parse
     * throw.
     */
    fun day(date: String): Date = SimpleDateFormat("dd.MM.yyyy").parse(date)!!

    /**
     * Arguments go to Settings by position: minutes, left, right, sets, then the program. Call
     * this before launch for the app to start with these values.
     */
    fun saveSettings(minutes: Int, sets: Int, left: Double = 16.0, right: Double = 16.0) = runBlocking {
        SettingsDataStore(context).saveSettings(Settings(minutes, left, right, sets, "giant_1.0"))
    }

    fun storedSettings(): Settings = runBlocking { SettingsDataStore(context).settingsFlow.first() }

    /** Waits for work on other threads; idling lets the main looper run what they hand back. */
    fun waitFor(condition: () -> Boolean) = compose.waitUntil(10_000) { compose.waitForIdle(); condition() }

    fun waitForText(text: String, substring: Boolean = false) =
        waitFor { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Fails unless exactly one node carries this exact text.
     */
    fun click(text: String) = compose.onNodeWithText(text).performClick()

    /**
     * Runs a semantics action of the open dialog directly: while a dialog holds a text field,
     * Compose's Robolectric idling asks for its layout again on every pass and never returns.
     */
    fun inDialog(text: String, newText: String? = null) {
        // Three frames, each followed by 20 ms of main-looper time, let the dialog open and
        // compose before its window is searched.
        repeat(3) {
            compose.mainClock.advanceTimeByFrame()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }
        val root = ShadowDialog.getLatestDialog().window!!.decorView.allViews.filterIsInstance<RootForTest>().single()
        // Merged semantics put a field's label on the same node that holds SetText. first throws
        // if no node's texts match exactly.
        val node = root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
            .first { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text } }
        if (newText == null) node.config[SemanticsActions.OnClick].action!!()
        else node.config[SemanticsActions.SetText].action!!(AnnotatedString(newText))
    }

    /**
     * Matches the editable node whose merged texts include the label exactly.
     */
    fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    fun enter(label: String, value: String) = field(label).performTextReplacement(value)

    companion object {
        const val UUID = "test-uuid"
    }
}
