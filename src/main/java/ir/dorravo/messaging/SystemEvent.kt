/*
 * Declares an event record whose Moshi adapter is generated from @JsonClass. Its JSON keys come
 * from @Json, so time is read and written as "timestamp" and messageName as "name". type defaults
 * to METRIX_MESSAGE when absent.
 */
package ir.dorravo.messaging

import app.core.Event
import app.core.EventType
import app.core.SendingStrategy
import app.core.TriggerType
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

@JsonClass(generateAdapter = true)
data class SystemEvent(
    @Json(name = "type")
    override val type: EventType = EventType.METRIX_MESSAGE,
    @Json(name = "id")
    override val id: String,
    @Json(name = "timestamp")
    override val time: Time,
    @Json(name = "sendPriority")
    override val sendPriority: SendingStrategy,
    @Json(name = "name")
    val messageName: TriggerType,
    @Json(name = "data")
    val data: Map<String, String>,
    @Json(name = "connectionType")
    override val connectionType: String,
) : Event()
