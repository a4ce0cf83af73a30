/*
 * Holds the single end-time holder; get throws a NullPointerException until instance is assigned.
 */
package session

import ir.dorravo.internal.utils.common.di.Provider

object LastSessionEndTimeProvider : Provider<LastSessionEndTimeHolder> {
    @JvmField
    var instance: LastSessionEndTimeHolder? = null

    override fun get(): LastSessionEndTimeHolder = instance!!
}
