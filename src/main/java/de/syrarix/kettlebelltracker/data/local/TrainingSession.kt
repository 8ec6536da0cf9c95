/*
 * Room entity for one logged training session, kept as a row of training_sessions; its date is
 * stored through Converters as epoch milliseconds.
 */
package de.syrarix.kettlebelltracker.data.local

import androidx.room.Entity
import androidx.room.PrimaryKey
import java.util.Date

@Entity(tableName = "training_sessions")
data class TrainingSession(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val date: Date,
    val sets: Int,
    val weightLeft: Double,
    val weightRight: Double,
    val repsPerSet: Int,
    val duration: Long,
    val program: String,
    val blockDay: Int
)
