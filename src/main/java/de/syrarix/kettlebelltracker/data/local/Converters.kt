/*
 * Room type converters between java.util.Date and epoch milliseconds; a null value passes through
 * unchanged in both directions.
 */
package de.syrarix.kettlebelltracker.data.local

import androidx.room.TypeConverter
import java.util.Date

class Converters {
    @TypeConverter
    fun fromTimestamp(value: Long?): Date? {
        return value?.let { Date(it) }
    }

    @TypeConverter
    fun dateToTimestamp(date: Date?): Long? {
        return date?.time
    }
}
