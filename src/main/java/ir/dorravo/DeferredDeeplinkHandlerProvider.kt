/*
 * Builds one DeferredDeeplinkHandler on the first get() from the session state, the analytics
 * client and registry components, then returns that same instance on every later call.
 */
package ir.dorravo

import api.AnalyticsClientProvider
import ir.dorravo.internal.utils.common.di.Provider
import session.SessionStateProvider
import wiring.ComponentRegistry

@Suppress("UNCHECKED_CAST")
internal object DeferredDeeplinkHandlerProvider : Provider<DeferredDeeplinkHandler> {
    /**
     * SdkTest.restartProcess sets this to null through reflection, so the next get() builds a
     * fresh handler.
     */
    private var instance: DeferredDeeplinkHandler? = null

    override fun get(): DeferredDeeplinkHandler {
        if (instance == null) {
            instance = DeferredDeeplinkHandler(SessionStateProvider.get(), AnalyticsClientProvider.get(), ComponentRegistry.referrerComponent.referrerLifecycle(), ComponentRegistry.referrerComponent.referrer(), ComponentRegistry.referrerComponent.context(), ComponentRegistry.metrixInternalComponent.applicationInfoHelper(), ComponentRegistry.referrerComponent.metrixStorage())
        }
        return instance!!
    }
}
