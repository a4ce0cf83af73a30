/*
 * Lazily builds one SessionFlow and returns that same instance on later calls. On the first call
 * it takes the validator, server config, context and storage from the shared registries. The
 * resume listener, session state and last-session holder come from helpers that create each one
 * only if its provider holds none yet. Each new object is stored on its provider, so other code
 * that reads those providers gets the same object SessionFlow uses.
 */
package session

import android.content.Context
import app.core.AttributeValidatorProvider
import ir.dorravo.internal.utils.common.di.Provider
import wiring.ComponentRegistry

internal object SessionFlowProvider : Provider<SessionFlow> {
    /**
     * Null until the first get(); nothing here resets it afterwards.
     */
    private var instance: SessionFlow? = null

    override fun get(): SessionFlow {
        if (instance == null) {
            val attributeValidator = AttributeValidatorProvider.get()

            // The server config is read again inside activityResumeListener() when that listener
            // is first created.
            val serverConfig = ComponentRegistry.metrixInternalComponent.serverConfig()

            val activityResumeListener: ActivityResumeListener =
                activityResumeListener()
            val sessionState: SessionState = sessionState()

            val context: Context = ComponentRegistry.referrerComponent.context()

            val lastSessionHolder: LastSessionEndTimeHolder =
                lastSessionHolder()

            // The storage passed here comes from the same referrer component accessor used for
            // SessionState and LastSessionEndTimeHolder.
            instance = SessionFlow(
                attributeValidator,
                serverConfig,
                activityResumeListener,
                sessionState,
                context,
                lastSessionHolder,
                ComponentRegistry.referrerComponent.metrixStorage()
            )
        }
        // The !! cannot fail because the branch above assigns instance whenever it was null.
        return instance!!
    }

    // Creates the shared listener on first use
    private fun activityResumeListener(): ActivityResumeListener {
        if (ActivityResumeListenerProvider.instance == null) {
            // Lifecycle and server config come from ComponentRegistry, so those components must be
            // available before the first get().
            ActivityResumeListenerProvider.instance = ActivityResumeListener(
                ComponentRegistry.lifecycleComponent.lifecycle(),
                ComponentRegistry.metrixInternalComponent.serverConfig()
            )
        }
        return ActivityResumeListenerProvider.instance!!
    }

    // Creates the shared session state on first use
    private fun sessionState(): SessionState {
        // Created once and stored on SessionStateProvider for reuse by other callers.
        if (SessionStateProvider.instance == null) {
            SessionStateProvider.instance =
                SessionState(ComponentRegistry.referrerComponent.metrixStorage())
        }
        return SessionStateProvider.instance!!
    }

    // Creates the shared last session holder on first use
    private fun lastSessionHolder(): LastSessionEndTimeHolder {
        // Created once and stored on LastSessionEndTimeProvider for reuse by other callers.
        if (LastSessionEndTimeProvider.instance == null) {
            LastSessionEndTimeProvider.instance =
                LastSessionEndTimeHolder(ComponentRegistry.referrerComponent.metrixStorage())
        }
        return LastSessionEndTimeProvider.instance!!
    }
}
