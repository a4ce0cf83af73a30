/*
 * Deferred action that logs a revenue entry and stores it as a Revenue event with a fresh id, the
 * current session, the time and the network type. No attribute validation runs; the validator
 * serves only as the source of session, network and post office objects. If the registry or
 * validator lookup yields null, nothing is logged or stored.
 */
package ir.dorravo

import ir.dorravo.internal.log.Mlog
import ir.dorravo.internal.utils.common.IdGenerator
import ir.dorravo.internal.utils.common.now
import ir.dorravo.messaging.Revenue
import ir.dorravo.messaging.RevenueCurrency
import app.core.SendingStrategy

internal class RevenueSender(
    private val slug: String, private val revenue: Double,
    private val currency: RevenueCurrency, private val orderId: String?
) : Function0<Unit> {

    override fun invoke() {
        ServiceRegistry.obtainComponent("Unable to send new revenue")?.let { components ->
            components.provideAttributeValidator()?.let { validator ->
                Mlog.info(
                    "Event",
                    "New revenue received",
                    "Slug" to slug,
                    "Revenue" to revenue,
                    "Currency" to currency,
                    "OrderId" to orderId
                )
                // orderId is passed through unchanged and may be null.
                val event = Revenue(name = slug,
                    revenue = revenue, currency = currency, orderId = orderId,
                    id = IdGenerator.generateId(),
                    sessionId = validator.sessionState.sessionId,
                    sessionNum = validator.sessionState.sessionNumber,
                    time = now(), sendPriority = SendingStrategy.WHENEVER,
                    connectionType = validator.networkInfoHelper.getNetworkType().type
                )
                validator.postOffice.storeEvent(event)
            }
        }
    }

}
