package de.syrarix.kettlebelltracker.util

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Formats a duration in seconds into the "MM:SS" format.
 */
fun formatDuration(totalSeconds: Long): String {
    // Negative input is clamped to zero rather than producing a leading minus sign.
    if (totalSeconds < 0) return "00:00"
    // Minutes are not capped at 60, so 3725 seconds gives "62:05".
    val minutes = totalSeconds / 60
    val seconds = totalSeconds % 60
    return String.format("%02d:%02d", minutes, seconds)
}

fun formatDuration(totalSeconds: Int): String = formatDuration(totalSeconds.toLong())

/**
 * Formats a Date object into a user-friendly string (DD.MM.YYYY).
 */
fun formatDate(date: Date): String {
    val formatter = SimpleDateFormat("dd.MM.yyyy", Locale.getDefault())
    return formatter.format(date)
}
