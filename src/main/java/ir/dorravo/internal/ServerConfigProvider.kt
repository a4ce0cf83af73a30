/*
 * Process-wide slot for the ServerConfigHolder; getInstance returns the last value passed to
 * setInstance, or null before any call.
 */
package ir.dorravo.internal

import ir.dorravo.internal.utils.common.di.Provider

internal object ServerConfigProvider : Provider<ServerConfigHolder?> {
    private var instance: ServerConfigHolder? = null

    override fun setInstance(value: ServerConfigHolder?) {
        instance = value
    }

    override fun getInstance(): ServerConfigHolder? = instance
}
