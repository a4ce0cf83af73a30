/*
 * Collects SIM details into a map. IMSI and subscriber id are read only through the SDK state's
 * invokeIfEnabled, the subscription manager is checked, and the network operator name is reported
 * as carrier. The module component is fetched on each collection, and collection throws when the
 * component is missing.
 */
package stamp

import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import wiring.ModuleComponent

internal object SimInfoStamp : LazyMapStamp() {
    override val stampType = StampType.SIM_INFO_STAMP

    override fun collectData(): Map<String, Any?> {
        metrix = MetrixInternals.getComponent(ModuleComponent::class.java)
            ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")
        val sdkState = metrix.provideSdkState()
        val telephonyHelper = metrix.provideTelephonyHelper()
        // Any error while reading the operator name is swallowed, so carrier is null when the
        // manager is absent or when the call throws.
        val carrier: String? = try {
            telephonyHelper.telephonyManager.value?.networkOperatorName
        } catch (t: Throwable) {
            null
        }
        return mapOf(
            "imsi" to sdkState.invokeIfEnabled(ImsiLookup(telephonyHelper)),
            "subscriberId" to sdkState.invokeIfEnabled(SubscriberIdLookup(telephonyHelper)),
            // The lookup still runs, but no value is reported
            "activeSubscription" to run {
                telephonyHelper.checkSubscriptionManager()
                null
            },
            "carrier" to carrier
        )
    }

    private lateinit var metrix: ModuleComponent
}
