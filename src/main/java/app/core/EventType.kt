/*
 * Kinds of events. Each constant's Json name and toString value are the same string, so serialized
 * and logged names match.
 */
package app.core

import com.squareup.moshi.Json

enum class EventType(private val presentName: String) {
    @Json(name = "sessionStart")
    SESSION_START("sessionStart"),

    @Json(name = "sessionStop")
    SESSION_STOP("sessionStop"),

    @Json(name = "custom")
    CUSTOM("custom"),

    @Json(name = "revenue")
    REVENUE("revenue"),

    @Json(name = "metrixMessage")
    METRIX_MESSAGE("metrixMessage");

    override fun toString(): String {
        return presentName
    }
}
