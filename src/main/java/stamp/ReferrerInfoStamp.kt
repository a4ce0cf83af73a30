/*
 * Builds the referrer info stamp as a map of availability, install begin time, referral time and
 * referrer, all taken from the module component's referrer data.
 */
package stamp

import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import wiring.ModuleComponent

internal object ReferrerInfoStamp : DirectMapStamp() {
    override val stampType = StampType.REFERRER_INFO_STAMP
    override fun collectData(): Map<String, Any?> {
        // The component is looked up again on every collection, and collecting throws a
        // MetrixException whenever the lookup returns null.
        metrix = MetrixInternals.getComponent(ModuleComponent::class.java)
            ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")

        return metrix.getReferrer().getReferrerData().run {
            mapOf(
                "available" to availability,
                "ibt" to installBeginTime,
                "referralTime" to referralTime,
                "referrer" to referrer
            )
        }
    }

    private lateinit var metrix: ModuleComponent
}
