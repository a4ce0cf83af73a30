package ir.dorravo.referrer.internal

import ir.dorravo.internal.utils.common.LifecycleState

/**
 * Reached once the install referrer was asked for, whether the store answered or not.
 */
class ReferrerLifecycle {
    private val referrerData = LifecycleState()

    fun referrerDataRetrieved() = referrerData.complete()

    fun waitForReferrerData(callback: () -> Unit) = referrerData.wait(callback)
}
