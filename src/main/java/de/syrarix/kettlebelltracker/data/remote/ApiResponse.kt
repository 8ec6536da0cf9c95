/*
 * Generic JSON envelope with a status string, an optional message and an optional typed payload.
 */
package de.syrarix.kettlebelltracker.data.remote

data class ApiResponse<T>(
    val status: String,
    val message: String?,
    val data: T?
)
