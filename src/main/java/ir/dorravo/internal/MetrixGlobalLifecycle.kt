package ir.dorravo.internal

import ir.dorravo.internal.utils.common.LifecycleState

/**
 * The SDK-wide states: pre-init (the start has built everything) and config update.
 */
class MetrixGlobalLifecycle {
    private val preInit = LifecycleState()
    private val configUpdate = LifecycleState()

    fun preInitCompleted() = preInit.complete()

    fun configUpdated() = configUpdate.complete()

    fun waitForPreInit(block: () -> Unit) = preInit.wait(block)

    fun waitForConfigUpdate(block: () -> Unit) = configUpdate.wait(block)
}
