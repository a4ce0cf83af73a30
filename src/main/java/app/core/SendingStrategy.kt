package app.core

import com.squareup.moshi.Json

/**
 * This enum represents various strategies for posting events to our endpoint.
 */
enum class SendingStrategy {
    /**
     * Moshi reads and writes these lowercase names instead of the constant names.
     */
    @Json(name = "whenever")
    WHENEVER,
    @Json(name = "buffer")
    BUFFER,
    /**
     * Sends immediately
     */
    @Json(name = "immediate")
    IMMEDIATE
}
