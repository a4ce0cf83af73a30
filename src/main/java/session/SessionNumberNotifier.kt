/*
 * Passes the session number to the listener, reading it when invoked rather than when constructed.
 */
package session

import ir.dorravo.session.SessionNumberListener

class SessionNumberNotifier(
    private val sessionNumberListener: SessionNumberListener,
    private val sessionState: SessionState
) : () -> Unit {
    override fun invoke() {
        sessionNumberListener.onSessionNumberChanged(sessionState.sessionNumber)
    }
}
