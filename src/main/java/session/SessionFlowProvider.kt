package session

import android.content.Context
import app.core.AttributeValidatorProvider
import ir.dorravo.internal.utils.common.di.Provider
import wiring.ComponentRegistry

/**
 * Builds one SessionFlow on first request and returns that same object afterwards.
 */
internal object SessionFlowProvider : Provider<SessionFlow> {
    private var instance: SessionFlow? = null

    override fun get(): SessionFlow {
        // The component lookups below run only on the first call; later calls reuse the objects
        // captured then.
        if (instance == null) {
            val eventCourier = AttributeValidatorProvider.get()

            val serverConfig = ComponentRegistry.metrixInternalComponent.serverConfig()

            // Taken from the shared provider objects, so any other code using those providers sees
            // the same instances.
            val appLifecycleListener: AppLifecycleListener =
                appLifecycleListener()
            val sessionProvider: SessionIdProvider = sessionIdProvider()

            val context: Context = ComponentRegistry.referrerComponent.context()

            val lastSessionHolder: LastSessionHolder =
                lastSessionHolder()

            instance = SessionFlow(
                eventCourier,
                serverConfig,
                appLifecycleListener,
                sessionProvider,
                context,
                lastSessionHolder,
                ComponentRegistry.referrerComponent.metrixStorage()
            )
        }
        // Not null here, because the branch above assigns it whenever it was missing.
        return instance!!
    }

    // Creates the shared listener on first use
    private fun appLifecycleListener(): AppLifecycleListener {
        // Reuses the listener if another code path already created it. Otherwise it creates and
        // stores one.
        if (AppLifecycleListenerProvider.instance == null) {
            AppLifecycleListenerProvider.instance = AppLifecycleListener(
                ComponentRegistry.lifecycleComponent.lifecycle(),
                ComponentRegistry.metrixInternalComponent.serverConfig()
            )
        }
        return AppLifecycleListenerProvider.instance!!
    }

    // Creates the shared session id provider on first use
    private fun sessionIdProvider(): SessionIdProvider {
        // Created once and stored on SessionIdProviderProvider for reuse by other callers.
        if (SessionIdProviderProvider.instance == null) {
            SessionIdProviderProvider.instance =
                SessionIdProvider(ComponentRegistry.referrerComponent.metrixStorage())
        }
        return SessionIdProviderProvider.instance!!
    }

    // Creates the shared last session holder on first use
    private fun lastSessionHolder(): LastSessionHolder {
        // Created once and stored on LastSessionHolderProvider for reuse by other callers.
        if (LastSessionHolderProvider.instance == null) {
            LastSessionHolderProvider.instance =
                LastSessionHolder(ComponentRegistry.referrerComponent.metrixStorage())
        }
        return LastSessionHolderProvider.instance!!
    }
}
