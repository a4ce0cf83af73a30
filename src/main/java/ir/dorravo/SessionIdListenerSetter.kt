/*
 * Registers a session id listener on the session state. When the state reports no started session,
 * it also notifies the listener at once on the UI executor.
 */
package ir.dorravo

import ir.dorravo.internal.uiExecutor
import ir.dorravo.session.SessionIdListener
import session.SessionIdNotifier

class SessionIdListenerSetter(private val sessionIdListener: SessionIdListener) : () -> Unit {
    override fun invoke() {
        val sessionState = ServiceRegistry.obtainComponent("Unable to set session id listener")
            ?.provideSessionState()
        if (sessionState != null) {
            sessionState.sessionIdListener = sessionIdListener
            if (!sessionState.sessionStarted) {
                uiExecutor(SessionIdNotifier(sessionIdListener, sessionState))
            }
        }
    }
}
