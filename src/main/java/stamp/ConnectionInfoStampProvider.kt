/*
 * Builds the connection stamp from the network type reported by the network info helper. It is
 * computed on the first write and cached by LazyMapStamp. Every map holds connectionType. Mobile
 * networks add carrier and cell fields, wifi networks add the router BSSID, and any other type
 * leaves connectionType alone. A missing ModuleComponent throws MetrixException.
 */
package stamp

import app.device.NetworkType
import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import wiring.ModuleComponent

internal object ConnectionInfoStampProvider : LazyMapStamp() {
    override val stampType = StampType.CONNECTION_INFO_STAMP
    lateinit var metrix: ModuleComponent

    override fun collectData(): Map<String, Any?> {
        val moduleComponent = MetrixInternals.getComponent(ModuleComponent::class.java)
        if (moduleComponent != null) {
            metrix = moduleComponent
            val networkInfoHelper = moduleComponent.provideNetworkInfoHelper()
            val networkType = networkInfoHelper.getNetworkType()
            val output = mutableMapOf<String, Any?>("connectionType" to networkType.type)
            when (networkType) {
                is NetworkType.MobileNetwork -> {
                    output["networkType"] = networkType.dataNetwork
                    // Always true for a mobile network; this value is set here rather than read
                    // from the helper.
                    output["dataAvailability"] = true
                    output["networkGeneration"] = networkType.generation
                    output["mnc"] = networkType.mnc
                    output["mcc"] = networkType.mcc
                    output["gsmCid"] = networkType.cid
                    output["gsmLac"] = networkType.lac
                }
                is NetworkType.WifiNetwork -> {
                    output["wifiRouterBSSId"] = networkType.bssid
                }
                else -> Unit
            }
            return output
        } else {
            throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")
        }
    }
}
