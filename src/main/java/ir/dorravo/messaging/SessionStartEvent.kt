/*
 * Declares the session-start event as a data class that Moshi reads and writes. Each @Json
 * annotation fixes the JSON key, with time stored under "timestamp".
 */
package ir.dorravo.messaging

import app.core.Event
import app.core.EventType
import app.core.SendingStrategy
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

/**
 * Because type has a default of SESSION_START, the generated adapter can decode input that lacks
 * "type".
 */
@JsonClass(generateAdapter = true)
data class SessionStartEvent(
    @Json(name = "type")
    override val type: EventType = EventType.SESSION_START,
    @Json(name = "id")
    override val id: String,
    @Json(name = "sessionId")
    val sessionId: String,
    @Json(name = "sessionNum")
    val sessionNum: Int,
    @Json(name = "timestamp")
    override val time: Time,
    @Json(name = "sendPriority")
    override val sendPriority: SendingStrategy,
    @Json(name = "connectionType")
    override val connectionType: String
) : Event()
