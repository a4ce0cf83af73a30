/*
 * Process-wide slot for LifecycleComponents; getInstance returns null until setInstance stores
 * one, and passing null clears it again.
 */
package ir.dorravo.internal

import ir.dorravo.internal.utils.common.di.Provider

internal object LifecycleComponentsProvider : Provider<LifecycleComponents?> {
    private var instance: LifecycleComponents? = null
    override fun getInstance(): LifecycleComponents? {
        return instance
    }

    override fun setInstance(value: LifecycleComponents?) {
        instance = value
    }
}
