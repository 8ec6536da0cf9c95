/*
 * Room access to training_sessions. Flow-returning queries emit again whenever the table changes,
 * and the suspend writes run inside coroutines. Date ordering compares the stored millisecond
 * values.
 */
package de.syrarix.kettlebelltracker.data.local

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface TrainingSessionDao {
    @Query("SELECT * FROM training_sessions ORDER BY date ASC")
    fun getAllSessions(): Flow<List<TrainingSession>>

    /**
     * Emits null while the table is empty, otherwise the row with the latest date.
     */
    @Query("SELECT * FROM training_sessions ORDER BY date DESC LIMIT 1")
    fun getLastSession(): Flow<TrainingSession?>

    @Insert
    suspend fun insert(session: TrainingSession)

    /**
     * Room matches the row by primary key, so the session's id must already exist in the table.
     */
    @Update
    suspend fun update(session: TrainingSession)

    /**
     * Deletion is also keyed on id, so a session built with id 0 matches no stored row.
     */
    @Delete
    suspend fun delete(session: TrainingSession)

    @Query("DELETE FROM training_sessions WHERE id = :sessionId")
    suspend fun deleteById(sessionId: Long)

    @Query("SELECT COUNT(*) FROM training_sessions")
    fun getTrainingCount(): Flow<Int>

    @Query("SELECT * FROM training_sessions ORDER BY date DESC")
    fun getHistory(): Flow<List<TrainingSession>>
}
