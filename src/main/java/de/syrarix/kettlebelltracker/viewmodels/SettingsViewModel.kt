package de.syrarix.kettlebelltracker.viewmodels

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import de.syrarix.kettlebelltracker.data.datastore.Settings
import de.syrarix.kettlebelltracker.data.datastore.SettingsDataStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * ViewModel for the Settings Screen.
 * Manages the user's preferences and interacts with the DataStore to persist them.
 *
 * @property settingsDataStore The repository for accessing and saving settings.
 */
class SettingsViewModel(private val settingsDataStore: SettingsDataStore) : ViewModel() {

    /**
     * A StateFlow that exposes the current settings.
     * The UI observes this to display the current values.
     */
    val settings: StateFlow<Settings> = settingsDataStore.settingsFlow
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.WhileSubscribed(5000),
            initialValue = Settings(0, 0.0, 0.0, 0, "") // Default empty settings
        )

    /**
     * Saves the updated settings to the DataStore, keeping the remaining values of the current settings.
     *
     * @param time The new training time.
     * @param sets The new number of sets.
     * @param weightLeft The new training weight for the left hand.
     * @param weightRight The new training weight for the right hand.
     */
    fun saveSettings(
        time: Int,
        sets: Int,
        weightLeft: Double,
        weightRight: Double
    ): Job = viewModelScope.launch {
        // The copy arguments are positional and follow the Settings constructor order (time,
        // weightLeft, weightRight, sets), not this function's parameter order. The fifth field is
        // kept from settings.value, which is the placeholder initialValue until settingsFlow has
        // emitted.
        settingsDataStore.saveSettings(settings.value.copy(
            time,
            weightLeft,
            weightRight,
            sets
        ))
    }

}
