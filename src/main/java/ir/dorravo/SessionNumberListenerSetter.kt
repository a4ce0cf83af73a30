/*
 * Registers a session number listener on the session state. If no session has started, it also
 * schedules an immediate notification on the UI executor.
 */
package ir.dorravo

import ir.dorravo.internal.uiExecutor
import ir.dorravo.session.SessionNumberListener
import session.SessionNumberNotifier

class SessionNumberListenerSetter(private val sessionNumberListener: SessionNumberListener) : () -> Unit {
    override fun invoke() {
        // A missing component leaves the listener unset; obtainComponent logs that unless
        // developer mode is on.
        val sessionState =
            ServiceRegistry.obtainComponent("Unable to set session number listener")
                ?.provideSessionState()
        if (sessionState != null) {
            sessionState.sessionNumberListener = sessionNumberListener
            if (!sessionState.sessionStarted) {
                uiExecutor(SessionNumberNotifier(sessionNumberListener, sessionState))
            }
        }
    }
}
