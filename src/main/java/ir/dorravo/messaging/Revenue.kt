package ir.dorravo.messaging

import app.core.Event
import app.core.EventType
import app.core.SendingStrategy
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import ir.dorravo.internal.utils.common.Time

/**
 * An event that represents revenue generation.
 */

@JsonClass(generateAdapter = true)
data class Revenue(
    /**
     * Type of event [EventType.REVENUE]
     */
    @Json(name = "type")
    override val type: EventType = EventType.REVENUE,
    /**
     * unique id of this event.
     */
    @Json(name = "id")
    override val id: String,
    /**
     * session id of current session
     */
    @Json(name = "sessionId")
    val sessionId: String,
    /**
     * number of current session
     */
    @Json(name = "sessionNum")
    val sessionNum: Int,
    /**
     * time stamp of the event.
     */
    @Json(name = "timestamp")
    override val time: Time,
    /**
     * priority of the current event.
     */
    @Json(name = "sendPriority")
    override val sendPriority: SendingStrategy,

    /**
     * name of current event
     */
    @Json(name = "name")
    val name: String,
    /**
     * revenue received from customer
     */
    @Json(name = "revenue")
    val revenue: Double,

    /**
     * id of the order which we have created the revenue for
     */
    @Json(name = "orderId")
    val orderId: String?,

    /**
     * currency of the revenue.
     */
    @Json(name = "currency")
    val currency: RevenueCurrency,

    /**
     * Connection type in which we recorded the user action.
     */
    @Json(name = "connectionType")
    override val connectionType: String
) : Event()
