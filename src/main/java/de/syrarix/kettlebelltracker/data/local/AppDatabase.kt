/*
 * Room database holding the training_sessions table, with Converters registered so Date columns
 * are stored as epoch-millisecond Longs.
 */
package de.syrarix.kettlebelltracker.data.local

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverters

@Database(entities = [TrainingSession::class], version = 4)
@TypeConverters(Converters::class)
abstract class AppDatabase : RoomDatabase() {
    abstract fun trainingSessionDao(): TrainingSessionDao
}
