/*
 * Describes a stored event that Moshi maps through the generated adapter. "type" may be absent and
 * then defaults to EventType.METRIX_MESSAGE, while the other five properties are required under
 * their @Json key names.
 */
package ir.dorravo.messaging

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.core.EventType
import app.core.StoredEvent
import app.core.TriggerType
import ir.dorravo.internal.utils.common.Time

@JsonClass(generateAdapter = true)
data class SystemParcelEvent(
    @Json(name = "type")
    override val type: EventType = EventType.METRIX_MESSAGE,
    @Json(name = "id")
    override val id: String,
    @Json(name = "timestamp")
    override val time: Time,
    @Json(name = "name")
    val messageName: TriggerType,
    @Json(name = "data")
    val data: Map<String, String>,
    @Json(name = "connectionType")
    val connectionType: String
) : StoredEvent()
