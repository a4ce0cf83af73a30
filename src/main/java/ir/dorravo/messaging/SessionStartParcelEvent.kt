/*
 * Session-start event kept as a StoredEvent and serialized by a Moshi generated adapter under the
 * @Json key names; it lacks the sendPriority key of SessionStartEvent, and an absent "type"
 * defaults to SESSION_START.
 */
package ir.dorravo.messaging

import app.core.EventType
import app.core.StoredEvent
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

@JsonClass(generateAdapter = true)
data class SessionStartParcelEvent(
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
    @Json(name = "connectionType")
    val connectionType: String
) : StoredEvent()
