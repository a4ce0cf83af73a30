package ir.dorravo.messaging

import app.core.Event
import core.EventType
import app.core.SendingStrategy
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

/**
 * Keys differ from property names: eventId is "id", time is "timestamp", screenFlow is "flow".
 * eventType and screenFlow have defaults, so either may be absent from the JSON.
 */
@JsonClass(generateAdapter = true)
data class SessionStopEvent(
    @Json(name = "type") val eventType: EventType = EventType.SESSION_STOP,
    @Json(name = "id") val eventId: String,
    @Json(name = "sessionId") val sessionId: String,
    @Json(name = "sessionNum") val sessionNum: Int,
    @Json(name = "timestamp") val time: Time,
    @Json(name = "sendPriority") val sendPriority: SendingStrategy,
    @Json(name = "flow") val screenFlow: List<String>? = null,
    @Json(name = "duration") val duration: Long,
    @Json(name = "connectionType") val connectionType: String
) : Event() {
    override fun getType() = eventType
    override fun getId() = eventId
    override fun getTimestamp() = time
    override fun getSession() = sendPriority
    override fun getName() = connectionType
}
