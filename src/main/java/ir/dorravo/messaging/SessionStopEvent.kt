/*
 * Holds a session-stop event, serialized by a Moshi generated adapter under renamed JSON keys
 * (eventType as type, time as timestamp, screenFlow as flow). eventType defaults to SESSION_STOP
 * and screenFlow to null, so the JSON may omit them.
 */
package ir.dorravo.messaging

import app.core.Event
import app.core.EventType
import app.core.SendingStrategy
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

@JsonClass(generateAdapter = true)
data class SessionStopEvent(
    @Json(name = "type") val eventType: EventType = EventType.SESSION_STOP,
    @Json(name = "id") val eventId: String,
    @Json(name = "sessionId") val sessionId: String,
    @Json(name = "sessionNum") val sessionNum: Int,
    @Json(name = "timestamp") override val time: Time,
    @Json(name = "sendPriority") override val sendPriority: SendingStrategy,
    @Json(name = "flow") val screenFlow: List<String>? = null,
    @Json(name = "duration") val duration: Long,
    @Json(name = "connectionType") override val connectionType: String
) : Event() {
    /**
     * type and id of Event forward to the renamed properties, so callers through Event see the
     * values that are serialized.
     */
    override val type get() = eventType
    override val id get() = eventId
}
