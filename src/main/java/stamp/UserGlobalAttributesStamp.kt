/*
 * Returns the SDK state's properties map unchanged as the stamp's data. The module component is
 * fetched again on each collection, and collection throws when it is unavailable.
 */
package stamp

import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import wiring.ModuleComponent

internal object UserGlobalAttributesStamp : DirectMapStamp() {
    override val stampType: StampType = StampType.USER_GLOBAL_ATTRIBUTES_STAMP

    override fun collectData(): Map<String, Any?> {
        metrix = MetrixInternals.getComponent(ModuleComponent::class.java)
            ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")
        val sdkState = metrix.provideSdkState()
        return sdkState.properties
    }

    private lateinit var metrix: ModuleComponent
}
