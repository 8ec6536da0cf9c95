/*
 * Builds the app's shared dependencies on first use and hands them to view models through a single
 * factory. These are a Room database, the settings store, a Retrofit API client with its
 * repository, and a per-install ID. onCreate sets the Compose content and gives App a function
 * that turns a view model class into that factory, so screens get their view models with these
 * dependencies injected. Nothing is built until the factory's create first needs it. The database
 * is also kept in a companion field so later activity instances reuse it.
 */
package de.syrarix.kettlebelltracker

import android.content.Context
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.runtime.remember
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.room.Room
import de.syrarix.kettlebelltracker.data.datastore.SettingsDataStore
import de.syrarix.kettlebelltracker.data.local.AppDatabase
import de.syrarix.kettlebelltracker.data.remote.ApiService
import de.syrarix.kettlebelltracker.repositories.ApiRepository
import de.syrarix.kettlebelltracker.ui.theme.KettlebellTrackerTheme
import de.syrarix.kettlebelltracker.viewmodels.HistoryViewModel
import de.syrarix.kettlebelltracker.viewmodels.HomeViewModel
import de.syrarix.kettlebelltracker.viewmodels.SettingsViewModel
import de.syrarix.kettlebelltracker.viewmodels.TrainingViewModel
import java.util.UUID
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class MainActivity : ComponentActivity() {
    /**
     * Built on first access and shared by every activity instance, so a recreated activity uses
     * the same database object as the view models that outlive it.
     */
    private val db by lazy {
        // The companion field is read first. Only when no earlier instance has stored a database
        // is a new one built and saved there.
        database ?: Room.databaseBuilder(
            applicationContext,
            AppDatabase::class.java,
            "kettlebell_tracker.db"
        ).build().also { database = it }
    }

    private val settingsDataStore by lazy {
        SettingsDataStore(applicationContext)
    }

    private val apiService: ApiService by lazy {
        // The base URL comes from the JVM system property tracker.api.url when it is set,
        // otherwise from the fixed default, and Gson converts request and response bodies.
        Retrofit.Builder()
            .baseUrl(System.getProperty("tracker.api.url") ?: "https://tracker-api.example/")
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(ApiService::class.java)
    }

    private val apiRepository by lazy {
        ApiRepository(apiService)
    }

    // Stable per-install identifier, generated once and persisted
    private val appUUID: String by lazy {
        val sharedPref = getSharedPreferences("app_prefs", Context.MODE_PRIVATE)
        var uuid = sharedPref.getString("app_uuid", null)
        
        // On the first launch nothing is stored, so a random UUID is created and written with
        // apply, which returns before the disk write finishes. Later launches read the saved value
        // back.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString()
            sharedPref.edit().putString("app_uuid", uuid).apply()
        }
        
        uuid
    }

    /**
     * Scoped to this activity's ViewModelStore, so every access returns the same instance, which
     * HomeViewModel also receives.
     */
    private val trainingViewModel by lazy {
        ViewModelProvider(
            this,
            createViewModelFactory(TrainingViewModel::class.java)
        )[TrainingViewModel::class.java]
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            KettlebellTrackerTheme {
                // remember(this) keeps one lambda across recompositions while the activity stays
                // the same, so App receives a stable provider.
                val viewModelFactoryProvider: (Class<ViewModel>) -> ViewModelProvider.Factory = remember(this) {
                    { modelClass -> createViewModelFactory(modelClass) }
                }
                App(viewModelFactoryProvider = viewModelFactoryProvider)
            }
        }
    }

    companion object {
        internal var database: AppDatabase? = null
    }

    /**
     * The modelClass given here is not used. The returned factory's create chooses what to build
     * from the class it is called with.
     */
    fun <T : ViewModel> createViewModelFactory(modelClass: Class<T>): ViewModelProvider.Factory {
        return object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // Checks run top to bottom and the first assignable match wins; for example,
                // asking for HistoryViewModel fails the first two checks and builds the third
                // branch. An unlisted class throws IllegalArgumentException.
                return when {
                    modelClass.isAssignableFrom(TrainingViewModel::class.java) -> {
                        TrainingViewModel(
                            db.trainingSessionDao(),
                            settingsDataStore,
                            apiRepository,
                            appUUID
                        ) as T
                    }
                    modelClass.isAssignableFrom(HomeViewModel::class.java) -> {
                        // Reading trainingViewModel here creates it through this same factory if
                        // the activity has no TrainingViewModel yet.
                        HomeViewModel(
                            db.trainingSessionDao(),
                            trainingViewModel
                        ) as T
                    }
                    modelClass.isAssignableFrom(HistoryViewModel::class.java) -> {
                        HistoryViewModel(db.trainingSessionDao()) as T
                    }
                    modelClass.isAssignableFrom(SettingsViewModel::class.java) -> {
                        SettingsViewModel(settingsDataStore) as T
                    }
                    else -> throw IllegalArgumentException("Unknown ViewModel class")
                }
            }
        }
    }
}
