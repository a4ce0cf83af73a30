/*
 * Supplies one shared TelephonyHelper through the Provider interface by reading a companion field.
 */
package app.device

import ir.dorravo.internal.utils.common.di.Provider

internal class TelephonyHelperHolder : Provider<TelephonyHelper> {
    override val value: TelephonyHelper
        get() = instance

    internal companion object {
        /**
         * This must be assigned before value is read, or the lateinit access throws
         * UninitializedPropertyAccessException. Every holder returns this same object.
         */
        lateinit var instance: TelephonyHelper
    }
}
