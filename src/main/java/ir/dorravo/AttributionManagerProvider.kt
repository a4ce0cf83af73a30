/*
 * Builds one AttributionManager on the first request from other providers and the component
 * registry, then returns that same instance on every later call.
 */
package ir.dorravo

import api.AnalyticsClientProvider
import app.core.AttributeValidatorProvider
import ir.dorravo.internal.LifecycleComponentsProvider
import ir.dorravo.internal.utils.common.di.Provider
import session.ActivityResumeListenerProvider
import wiring.ComponentRegistry

internal object AttributionManagerProvider : Provider<AttributionManager> {
    /**
     * Null until the first successful get(); nothing here clears it.
     */
    private var cachedManager: AttributionManager? = null

    override fun get(): AttributionManager {
        if(cachedManager == null) {
            // If LifecycleComponentsProvider returns null, the !! throws here and nothing is
            // cached, so the next get() tries again.
            cachedManager = AttributionManager(
                metrixLifecycle = LifecycleComponentsProvider.get()!!,
                analyticsClient = AnalyticsClientProvider.get(),
                attributeValidator = AttributeValidatorProvider.get(),
                applicationInfoHelper = ComponentRegistry.metrixInternalComponent.applicationInfoHelper(),
                activityResumeListener = ActivityResumeListenerProvider.get(),
                metrixStorage = ComponentRegistry.referrerComponent.metrixStorage()
            )
        }
        return cachedManager!!
    }
}
