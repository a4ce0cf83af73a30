package wiring

import ir.dorravo.internal.di.MetrixInternalComponent
import ir.dorravo.lifecycle.di.LifecycleComponent
import ir.dorravo.referrer.di.ReferrerComponent

/**
 * Provides access to the components this module depends on.
 */
object ComponentRegistry {
    /**
     * Each must be assigned before first use; reading one that is still unset throws
     * UninitializedPropertyAccessException.
     */
    lateinit var metrixInternalComponent: MetrixInternalComponent
    lateinit var referrerComponent: ReferrerComponent
    lateinit var lifecycleComponent: LifecycleComponent
}
