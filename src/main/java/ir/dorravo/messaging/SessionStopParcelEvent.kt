/*
 * Declares the session-stop event as a StoredEvent whose properties Moshi codegen maps to JSON
 * keys, with type defaulting to SESSION_STOP and screenFlow defaulting to null.
 */
package ir.dorravo.messaging

import app.core.EventType
import app.core.StoredEvent
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

/**
 * Only type and screenFlow have defaults, so the other six keys must be present in the JSON.
 */
@JsonClass(generateAdapter = true)
data class SessionStopParcelEvent(

    @Json(name = "type")
    override val type: EventType = EventType.SESSION_STOP,

    @Json(name = "id")
    override val id: String,

    @Json(name = "sessionId")
    val sessionId: String,

    @Json(name = "sessionNum")
    val sessionNum: Int,

    @Json(name = "timestamp")
    override val time: Time,

    @Json(name = "flow")
    val screenFlow: List<String>? = null,

    @Json(name = "duration")
    val duration: Long,

    @Json(name = "connectionType")
    val connectionType: String
) : StoredEvent()
