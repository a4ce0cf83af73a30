package stamp

import app.device.NetworkType2
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import wiring.ModuleComponent

/**
 * Lazy, so the connection details are fixed at the first write even if the network changes later.
 */
internal object ConnectionInfoStampProvider : LazyMapStamp() {
    override val stampType = StampType.CONNECTION_INFO_STAMP
    lateinit var metrix: ModuleComponent

    override fun collectData(): Map<String, Any?> {
        val moduleComponent = MetrixInternals.getComponent(ModuleComponent::class.java)
        if (moduleComponent != null) {
            metrix = moduleComponent
            val networkInfoHelper = moduleComponent.provideNetworkInfoHelper()
            val networkType = networkInfoHelper.getNetworkType()
            // connectionType is always written. The remaining keys depend on the subtype, and
            // neither group is written for any other subtype.
            val output = mutableMapOf<String, Any?>("connectionType" to networkType.type)
            when (networkType) {
                is NetworkType2.MobileNetwork -> {
                    output["networkType"] = networkType.dataNetwork
                    // Written only for mobile networks, and always true there.
                    output["dataAvailability"] = true
                    output["networkGeneration"] = networkType.generation
                    output["mnc"] = networkType.extraInt1
                    output["mcc"] = networkType.extraInt2
                    output["gsmCid"] = networkType.extraInt3
                    output["gsmLac"] = networkType.extraInt4
                }
                is NetworkType2.WifiNetwork -> {
                    output["wifiRouterBSSId"] = networkType.ssid
                }
                else -> Unit
            }
            return output
        } else {
            throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")
        }
    }
}
