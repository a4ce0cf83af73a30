/*
 * Lazily creates an SdkState; clearing the public instance field makes the next get() build a new
 * one.
 */
package ir.dorravo

import ir.dorravo.internal.utils.common.di.Provider

internal object SdkStateProvider : Provider<SdkState> {
    @JvmField
    var instance: SdkState? = null

    override fun get(): SdkState {
        if (instance == null) {
            instance = SdkState()
        }
        return instance!!
    }
}
