/*
 * Stores Settings in the app's Preferences DataStore under five typed keys. settingsFlow maps
 * every emitted preferences snapshot to a Settings value and fills missing keys with defaults.
 * saveSettings writes all five fields in one edit. Every instance uses the Context extension, so
 * all instances in a process share the one DataStore for the "settings" file.
 */
package de.syrarix.kettlebelltracker.data.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.doublePreferencesKey
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// One DataStore per process for the settings file; a second instance on the same file would fail.
private val Context.settingsDataStore: DataStore<Preferences> by preferencesDataStore(name = "settings")

class SettingsDataStore(context: Context) {
    // Initialize DataStore
    private val dataStore: DataStore<Preferences> = context.settingsDataStore
    
    // Keys for preferences
    companion object {
        /**
         * These names are what is stored on disk. Renaming a key leaves its saved value unread,
         * and the flow then falls back to the default.
         */
        val TRAINING_TIME_MINUTES = intPreferencesKey("trainingTimeMinutes")
        val WEIGHT_LEFT = doublePreferencesKey("weightLeft")
        val WEIGHT_RIGHT = doublePreferencesKey("weightRight")
        val GOAL_SETS = intPreferencesKey("goalSets")
        /**
         * For example, a store holding only weightLeft = 20.0 emits Settings(20, 20.0, 16.0, 5,
         * "giant_1.0").
         */
        val INITIAL_PROGRAM = stringPreferencesKey("initialProgram")
    }
    
    // Flow to observe settings, with defaults for unset values
    val settingsFlow: Flow<Settings> = dataStore.data
        .map { preferences ->
            Settings(
                trainingTimeMinutes = preferences[TRAINING_TIME_MINUTES] ?: 20,
                weightLeft = preferences[WEIGHT_LEFT] ?: 16.0,
                weightRight = preferences[WEIGHT_RIGHT] ?: 16.0,
                goalSets = preferences[GOAL_SETS] ?: 5,
                initialProgram = preferences[INITIAL_PROGRAM] ?: "giant_1.0"
            )
        }
    
    // Function to save settings
    suspend fun saveSettings(settings: Settings) {
        // edit suspends until the changes are persisted and applies all five writes together.
        // Collectors of settingsFlow then receive one new Settings value rather than partial
        // updates.
        dataStore.edit { preferences ->
            preferences[TRAINING_TIME_MINUTES] = settings.trainingTimeMinutes
            preferences[WEIGHT_LEFT] = settings.weightLeft
            preferences[WEIGHT_RIGHT] = settings.weightRight
            preferences[GOAL_SETS] = settings.goalSets
            preferences[INITIAL_PROGRAM] = settings.initialProgram
        }
    }
}
