/*
 * Deferred action that validates a custom event's attributes and, if they pass, builds a
 * CustomEvent stamped with a fresh id, the current session, the time and the network type, then
 * stores it through the validator's post office. The registry component and the attribute
 * validator must both be non-null, otherwise invoke does nothing. When validation fails, the event
 * is dropped and a warning goes to both the internal logger and the Android log.
 */
package ir.dorravo

import android.util.Log
import app.core.SendingStrategy
import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.IdGenerator
import ir.dorravo.internal.utils.common.now
import ir.dorravo.messaging.CustomEvent

internal class CustomEventSender(
    private val eventName: String,
    private val attributes: Map<String, String>?,
) : Function0<Unit> {
    override fun invoke() {
        ServiceRegistry.obtainComponent("Unable to send new event")?.let { components ->
            components.provideAttributeValidator()?.let { validator ->
                val safeAttributes = attributes ?: mapOf()
                val validationResult = validator.validateAttributes(safeAttributes)
                if (validationResult) {
                    // The log records the original attributes value, which may still be null here.
                    Mlog.info(
                        "Event",
                        "New custom event received",
                        "Slug" to eventName,
                        "Attributes" to attributes
                    )

                    // Session id and number come from the validator's session state at the moment
                    // of invoke, not when the sender was created.
                    val event = CustomEvent(
                        id = IdGenerator.generateId(),
                        sessionId = validator.sessionState.sessionId,
                        sessionNum = validator.sessionState.sessionNumber,
                        time = now(),
                        sendPriority = SendingStrategy.WHENEVER,
                        name = eventName,
                        attributes = safeAttributes,
                        metrics = mapOf(),
                        connectionType = validator.networkInfoHelper.getNetworkType().type,
                    )

                    validator.postOffice.storeEvent(event)
                } else {
                    Mlog.warn(
                        "Event",
                        "Event attributes exceed the limits. The event will be ignored",
                        "EventName" to eventName
                    )
                    Log.w(
                        "Metrix",
                        "Event attributes exceed the Metrix limits. The event will be ignored. Event slug: $eventName"
                    )
                }
            }
        }
    }
}
