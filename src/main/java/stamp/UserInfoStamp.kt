/*
 * Stamps the user id taken from the user id manager, and throws when the module component cannot
 * be retrieved.
 */
package stamp

import ir.dorravo.internal.MetrixException
import ir.dorravo.internal.MetrixInternals
import wiring.ModuleComponent

internal object UserInfoStamp : DirectMapStamp() {
    override val stampType = StampType.USER_INFO_STAMP

    override fun collectData(): Map<String, Any?> {
        metrix = MetrixInternals.getComponent(ModuleComponent::class.java)
            ?: throw MetrixException("Error trying to retrieve Metrix instance in stamp data provider")
        // An empty id is sent as null, so a user with no id yet produces userId = null instead of
        // "".
        val userId = metrix.provideUserIdManager().userId.ifEmpty { null }
        return mapOf(
            "userId" to userId
        )
    }

    private lateinit var metrix: ModuleComponent
}
