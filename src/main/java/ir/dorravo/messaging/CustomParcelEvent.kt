/*
 * Declares a stored event whose fields mirror CustomEvent's JSON keys without sendPriority, with a
 * Moshi-generated adapter.
 */
package ir.dorravo.messaging

import app.core.EventType
import app.core.StoredEvent
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

/**
 * type defaults to EventType.CUSTOM, so JSON lacking "type" still parses; map values here are
 * declared nullable.
 */
@JsonClass(generateAdapter = true)
data class CustomParcelEvent(
    @Json(name = "type") override val type: EventType = EventType.CUSTOM,
    @Json(name = "id") override val id: String,
    @Json(name = "sessionId") val sessionId: String,
    @Json(name = "sessionNum") val sessionNum: Int,
    @Json(name = "timestamp") override val time: Time,
    @Json(name = "name") val name: String,
    @Json(name = "attributes") val attributes: Map<String, String?>,
    @Json(name = "metrics") val metrics: Map<String, Double?>,
    @Json(name = "connectionType") val connectionType:String
) : StoredEvent()
