/*
 * Stamps the tracker token and store from the SDK state, sending null in place of either value
 * when it is empty.
 */
package stamp

import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import wiring.ModuleComponent

internal object SystemAttributesStamp : DirectMapStamp() {
    override val stampType: StampType = StampType.SYSTEM_ATTRIBUTES_STAMP

    override fun collectData(): Map<String, Any?> {
        metrix = MetrixInternals.getComponent(ModuleComponent::class.java)
            ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")
        val sdkState = metrix.provideSdkState()

        return mapOf(
            "trackerToken" to sdkState.storeKey.ifNotEmpty(),
            "store" to sdkState.storeValue.ifNotEmpty()
        )
    }

    /**
     * Example: a storeValue of "" is sent as store = null, while "x" is sent unchanged.
     */
    private fun String.ifNotEmpty(): String? = ifEmpty { null }

    private lateinit var metrix: ModuleComponent
}
