package de.syrarix.kettlebelltracker.data.datastore

// Data class for settings
data class Settings(
    val trainingTimeMinutes: Int,
    val weightLeft: Double,
    val weightRight: Double,
    val goalSets: Int,
    val initialProgram: String
)
