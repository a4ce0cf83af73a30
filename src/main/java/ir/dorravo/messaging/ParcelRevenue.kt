/*
 * A revenue event whose Moshi-generated adapter uses the @Json names, so time is written as
 * "timestamp".
 */
package ir.dorravo.messaging

import app.core.EventType
import app.core.StoredEvent
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

@JsonClass(generateAdapter = true)
data class ParcelRevenue(
    @Json(name = "type")
    override val type: EventType = EventType.REVENUE,
    @Json(name = "id")
    override val id: String,
    @Json(name = "sessionId")
    val sessionId: String,
    @Json(name = "sessionNum")
    val sessionNum: Int,
    @Json(name = "timestamp")
    override val time: Time,
    @Json(name = "name")
    val name: String,
    @Json(name = "revenue")
    val revenue: Double,
    @Json(name = "orderId")
    val orderId: String?,
    @Json(name = "currency")
    val currency: RevenueCurrency,
    @Json(name = "connectionType")
    val connectionType: String
) : StoredEvent()
