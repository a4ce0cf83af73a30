/*
 * Supplies the config stamp, whose only entry is the current time in milliseconds, taken anew on
 * each write.
 */
package stamp

import ir.dorravo.internal.utils.common.nowMillis

internal object ConfigStampProvider : DirectMapStamp() {
    override val stampType = StampType.CONFIG_STAMP

    override fun collectData(): Map<String, Any?> {
        return mapOf("timestamp" to nowMillis())
    }
}
