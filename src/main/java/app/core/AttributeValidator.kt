/*
 * Checks event attribute maps against the count and byte-length limits in the server
 * configuration, and builds session start and stop events that it passes to the events post
 * manager to store. Both store methods read the session id and number from the shared session
 * state, and the network type, at the moment they are called. Each event therefore carries
 * whatever session is current at that time.
 */
package app.core

import app.device.NetworkInfoHelper
import ir.dorravo.SdkState
import ir.dorravo.internal.ServerConfig
import ir.dorravo.internal.utils.common.IdGenerator
import ir.dorravo.internal.utils.common.now
import ir.dorravo.messaging.EventsPostManager
import ir.dorravo.messaging.SessionStartEvent
import ir.dorravo.messaging.SessionStopEvent
import ir.dorravo.session.SessionActivity
import session.LastSessionEndTimeHolder
import session.SessionState

class AttributeValidator(
    internal val postOffice: EventsPostManager,
    internal val sessionState: SessionState,
    private val serverConfig: ServerConfig,
    internal val sdkState: SdkState,
    internal val lastSessionHolder: LastSessionEndTimeHolder,
    internal val networkInfoHelper: NetworkInfoHelper,
) {

    fun validateAttributes(
        attributes: Map<String, String>,
    ): Boolean {
        // Too many entries fails before any length is checked. With a limit of 5, a sixth
        // attribute returns false.
        if (attributes.size > serverConfig.config.maxEventAttributesCount) return false
        // Key and value are each measured in UTF-8 bytes, not characters, against the same limit.
        // With a limit of 4, the key "héllo" is 6 bytes and fails. An empty map returns true.
        return attributes.map { attr ->
            attr.key.toByteArray().size <= serverConfig.config.maxEventAttributesLength &&
                    (attr.value?.toByteArray()?.size ?: 0) <= serverConfig.config.maxEventAttributesLength
        }.all { it }
    }

    /**
     * The first session's start is posted at once; later ones wait for the next post.
     */
    fun storeSessionStart(isFirst: Boolean) {
        postOffice.storeEvent(
            SessionStartEvent(
                id = IdGenerator.generateId(),
                sessionId = sessionState.sessionId,
                sessionNum = sessionState.sessionNumber,
                time = now(),
                sendPriority = if (isFirst) SendingStrategy.IMMEDIATE else SendingStrategy.WHENEVER,
                connectionType = networkInfoHelper.getNetworkType().type,
            )
        )
    }

    /**
     * Stores the end of the session with its activity flow and the time spent in its activities.
     */
    fun storeSessionStop(sessionActivities: List<SessionActivity>) {
        // Duration is the sum of the activities' durations, and screenFlow keeps their list order.
        // An empty list gives an empty flow and zero duration.
        postOffice.storeEvent(
            SessionStopEvent(
                eventId = IdGenerator.generateId(),
                sessionId = sessionState.sessionId,
                sessionNum = sessionState.sessionNumber,
                time = now(),
                sendPriority = SendingStrategy.WHENEVER,
                screenFlow = sessionActivities.map { it.name },
                duration = sessionActivities.sumOf { it.duration },
                connectionType = networkInfoHelper.getNetworkType().type,
            )
        )
    }

}
